package com.baidu.simeji.common.statistic;

/**
 * Has no members. Being final, it cannot be subclassed.
 */
public final class StatisticHelper {
}

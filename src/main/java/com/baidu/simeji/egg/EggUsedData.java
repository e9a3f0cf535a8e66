/*
 * Per-egg hit counters, stored as JSON keyed by checkCode, that EggsDataManager.isLimited reads
 * and updates.
 */
package com.baidu.simeji.egg;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class EggUsedData {
    public long lastBuild; //最后一次点击的时间，用于过滤时间间隔
    public int  remainCount; //剩余未点击的次数
    public long lastUpdate; //最后一次更新的时间，用于每日刷新次数
}

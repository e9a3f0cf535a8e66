/*
 * Empty interface with no methods, so implementing it only tags a type.
 */
package com.baidu.simeji.inputview;

public interface Marker {}

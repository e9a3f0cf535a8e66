package com.baidu.simeji.dictionary.engine;

/**
 * Stand-in for the maker's native dictionary engine: the callback through which the engine
 * reports its internal events (a dictionary that failed to load, a learn file that was reset).
 */
public interface EventListener {
    void onEvent(int eventCode, String eventMsg);
}

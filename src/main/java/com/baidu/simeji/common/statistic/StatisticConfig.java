/*
 * Holds the settings for statistics upload as final fields, filled through Builder. Values that
 * are never set stay null or false; only the executor gets a default. StatisticHelper installs one
 * with StatisticManager.setCallback when none is set, and ActionStatistic reads it back from
 * StatisticManager.statisticCallback.
 */
package com.baidu.simeji.common.statistic;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StatisticConfig {
    public final String production;
    public final String packet;
    public final String version;
    public final String channel;
    public final String uuid;
    public final String appKey;
    public final String uploadUrl;
    public final boolean debugMode;
    public final Executor executor;
    public final String extraInfo;

    private StatisticConfig(String production, String packet, String version, String channel, String uuid, String appKey, String uploadUrl, boolean debugMode, Executor executor, String extraInfo) {
        this.production = production;
        this.packet = packet;
        this.version = version;
        this.channel = channel;
        this.uuid = uuid;
        this.appKey = appKey;
        this.uploadUrl = uploadUrl;
        this.debugMode = debugMode;
        // A null executor is replaced by a new single-thread executor, so each config built
        // without one has its own.
        this.executor = (executor == null ? Executors.newSingleThreadExecutor() : executor);
        this.extraInfo = extraInfo;
    }

    /**
     * Each setter returns the builder for chaining and may be called in any order or not at all.
     * build passes the current values to the constructor, so one builder can produce several
     * configs.
     */
    public static class Builder {
        private String production;
        private String packet;
        private String version;
        private String channel;
        private String uuid;
        private String appKey;
        private String uploadUrl;
        private boolean debugMode;
        private Executor executor;
        private String extraInfo;

        public StatisticConfig build() {
            return new StatisticConfig(production, packet, version, channel, uuid, appKey, uploadUrl, debugMode, executor, extraInfo);
        }

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setPacket(String packet) {
            this.packet = packet;
            return this;
        }

        public Builder setProduction(String production) {
            this.production = production;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }
    }
}

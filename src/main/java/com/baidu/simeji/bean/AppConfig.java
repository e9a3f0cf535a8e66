/*
 * Holds mutable logging limits and three boolean switches, each with a default. They are exposed
 * through plain getters and setters that do no range or sign checking.
 */
package com.baidu.simeji.bean;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class AppConfig {
    /**
     * Default is 5 * 1024 * 1024 = 5242880, the same default as logMaxOtherSize.
     */
    private int logMaxActSize = 5 * 1024 * 1024;
    private int logMaxOtherSize = 5 * 1024 * 1024;
    /**
     * Default is 100 * 1024 = 102400, so the default logMaxActSize is 5242880 / 102400 = 51.2
     * times this value.
     */
    private int logSingleFileSize = 100 * 1024;
    private int logMaxActTimes = 400;
    private int logRate = 10;
    /**
     * All three switches default to true until a setter changes them.
     */
    private boolean logSwitch = true;
    private boolean crabSwitch = true;
    private boolean iplSwitch = true;


    public int getLogMaxActSize() {
        return logMaxActSize;
    }

    public int getLogMaxActTimes() {
        return logMaxActTimes;
    }

    public int getLogMaxOtherSize() {
        return logMaxOtherSize;
    }

    public int getLogRate() {
        return logRate;
    }

    public int getLogSingleFileSize() {
        return logSingleFileSize;
    }

    public boolean isCrabSwitch() {
        return crabSwitch;
    }

    public boolean isIplSwitch() {
        return iplSwitch;
    }

    public boolean isLogSwitch() {
        return logSwitch;
    }

    public void setCrabSwitch(boolean crabSwitch) {
        this.crabSwitch = crabSwitch;
    }

    public void setIplSwitch(boolean iplSwitch) {
        this.iplSwitch = iplSwitch;
    }

    public void setLogMaxActSize(int logMaxActSize) {
        this.logMaxActSize = logMaxActSize;
    }

    public void setLogMaxActTimes(int logMaxActTimes) {
        this.logMaxActTimes = logMaxActTimes;
    }

    public void setLogMaxOtherSize(int logMaxOtherSize) {
        this.logMaxOtherSize = logMaxOtherSize;
    }

    public void setLogRate(int logRate) {
        this.logRate = logRate;
    }

    public void setLogSingleFileSize(int logSingleFileSize) {
        this.logSingleFileSize = logSingleFileSize;
    }

    public void setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }
}

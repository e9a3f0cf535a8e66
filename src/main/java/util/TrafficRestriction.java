/*
 * Holds back repeated requests for a key after an error. A per-key record of the first error time
 * and a request count is kept as JSON in string preferences. initRecord starts the record,
 * recordRequest raises its count, clearRecord empties it, and isAllowed compares the count with a
 * limit that grows as time since the first error passes. A request is refused once the count
 * reaches the limit for the current window. The record is cleared when the first error is 24 hours
 * or more back, or lies in the future.
 */
package util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.PrefStringUtils;
import com.baidu.simeji.common.statistic.StatisticManager2;

public class TrafficRestriction {

    /**
     * The preference name uses the key's hash code, so keys with equal hash codes share one
     * record.
     */
    private static String buildKey(String key) {
        return "traffic_restriction_" + key.hashCode();
    }

    public static boolean isAllowed(String key) {
        boolean allow = true;
        RestrictionRecord record = loadRecord(key);
        if (record == null) {
            return true;
        }
        // Elapsed time since the first error picks the limit. isAllowed never raises the count
        // itself; the count grows only through recordRequest.
        long elapsed = System.currentTimeMillis() - record.getFirstErrorTime();
        int level = getRestrictionLevel(elapsed);
        if (level == -1) {
            allow = true;
            clearRecord(key);
        } else {
            // Allowed while the count is below the limit. Three minutes after the first error the
            // limit is 8, so a count of 7 passes, while a count of 8 is refused and sent as a
            // statistic event.
            if (level > record.getRequestedTimes()) {
                allow = true;
            } else {
                String reqStatisticValue = key + "|" + level + "|" +
                        record.getRequestedTimes() + "|" + record.getFirstErrorTime() +
                        "|" + System.currentTimeMillis();
                StatisticManager2.sendEvent(200617, reqStatisticValue);
                allow = false;
            }
        }
        return allow;
    }

    /**
     * Maps elapsed milliseconds to a request limit: 8 under 5 minutes, 9 under 10 minutes, 10
     * under an hour, 11 under 6 hours and 12 under 24 hours. Negative times and 24 hours or more
     * give -1, which makes the caller reset the record.
     */
    private static int getRestrictionLevel(long time) {
        if (time < 0) {
            return -1;
        } else if (time < 5 * 60 * 1000) {
            return 8;
        } else if (time < 10 * 60 * 1000) {
            return 9;
        } else if (time < 60 * 60 * 1000) {
            return 10;
        } else if (time < 6 * 60 * 60 * 1000) {
            return 11;
        } else if (time < 24 * 60 * 60 * 1000) {
            return 12;
        } else {
            return -1;
        }
    }

    private static RestrictionRecord loadRecord(String key) {
        RestrictionRecord record = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String uniqueKey = buildKey(key);
        String recordData = PrefStringUtils.getString(uniqueKey, null);
        // An empty string, as written by clearRecord, counts as no record.
        if (!TextUtils.isEmpty(recordData)) {
            record = RestrictionRecord.fromJson(recordData);
        }
        return record;
    }

    public static void recordRequest(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String uniqueKey = buildKey(key);
        String recordData = PrefStringUtils.getString(uniqueKey, null);
        RestrictionRecord record = null;
        // A key with no stored record is not counted; counting starts only after initRecord.
        if (!TextUtils.isEmpty(recordData)) {
            record = RestrictionRecord.fromJson(recordData);
            record.setRequestedTimes(record.getRequestedTimes() + 1);
            PrefStringUtils.putString(uniqueKey, record.toString());
        }
    }

    public static void clearRecord(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String uniqueKey = buildKey(key);
        PrefStringUtils.putString(uniqueKey, "");
    }

    public static void initRecord(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String uniqueKey = buildKey(key);
        String record = PrefStringUtils.getString(uniqueKey, null);
        // A fresh record starts with a count of 0. An existing record is kept, so a repeated error
        // does not restart the time windows.
        if (TextUtils.isEmpty(record)) {
            RestrictionRecord restrictionRecord = new RestrictionRecord();
            restrictionRecord.setFirstErrorTime(System.currentTimeMillis());
            restrictionRecord.setRequestedTimes(0);
            PrefStringUtils.putString(uniqueKey, restrictionRecord.toString());
        } else {
            RestrictionRecord restrictionRecord = RestrictionRecord.fromJson(record);
            // A first error time of zero, which fromJson leaves when the stored text cannot be
            // parsed, is treated as unset and restarted.
            if (restrictionRecord.getFirstErrorTime() == 0) {
                restrictionRecord.setFirstErrorTime(System.currentTimeMillis());
                restrictionRecord.setRequestedTimes(0);
                PrefStringUtils.putString(uniqueKey, restrictionRecord.toString());
            }
        }
    }

    public static class RestrictionRecord {
        private long firstErrorTime;
        private int requestedTimes;

        public long getFirstErrorTime() {
            return firstErrorTime;
        }

        public void setFirstErrorTime(long firstErrorTime) {
            this.firstErrorTime = firstErrorTime;
        }

        public int getRequestedTimes() {
            return requestedTimes;
        }

        public void setRequestedTimes(int requestedTimes) {
            this.requestedTimes = requestedTimes;
        }

        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("firstErrorTime", firstErrorTime);
                jsonObject.put("requestedTimes", requestedTimes);
            } catch (JSONException e) {
                if (Logger.enabled) {
                    Logger.errorTag("TrafficRestrictionUtils", e.toString());
                }
            }
            return jsonObject.toString();
        }

        /**
         * On malformed JSON or missing fields the error is logged and a record with default values
         * is returned, never null. If only requestedTimes is missing, firstErrorTime is still
         * kept.
         */
        public static RestrictionRecord fromJson(String jsonString) {
            RestrictionRecord record = new RestrictionRecord();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                long errorTime = jsonObject.getLong("firstErrorTime");
                int requestedTimes = jsonObject.getInt("requestedTimes");
                record.setFirstErrorTime(errorTime);
                record.setRequestedTimes(requestedTimes);
            } catch (JSONException e) {
                if (Logger.enabled) {
                    Logger.errorTag("TrafficRestrictionUtils", e.toString());
                }
            }
            return record;
        }
    }
}

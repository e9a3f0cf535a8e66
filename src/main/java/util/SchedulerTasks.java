/*
 * Removes entries from the stored "|"-separated list of failed uploads whose text parses to a
 * non-empty id. It keeps the rest once each, in their first order.
 */
package util;

import android.os.AsyncTask;
import android.text.TextUtils;

import app3.CommonApplication;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;

public class SchedulerTasks extends AsyncTask<Object, Void, Boolean> {

    public static void retryFailedUploads() {
        String failed = UserPreference.getString(CommonApplication.requireApplication(), "key_ranking_custom_upload_failed", "");
        if (TextUtils.isEmpty(failed)) {
            return;
        }

        String[] arr = failed.split("\\|");
        String newArr = "";
        for (int i = 0; i < arr.length; i++) {
            try {
                // An entry is dropped only when it parses to a non-empty id. One that parses to
                // empty, or whose parse throws, falls through and is kept.
                String id = new DataStringParser(new StringSource(arr[i])).get();
                if (!TextUtils.isEmpty(id)) {
                    continue;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(newArr)) {
                newArr = arr[i];
            } else if (!("|" + newArr + "|").contains("|" + arr[i] + "|")) {
                newArr = newArr + "|" + arr[i];
            }
        }
        UserPreference.putString(CommonApplication.requireApplication(), "key_ranking_custom_upload_failed", newArr);
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        throw new AbstractMethodError();
    }
}

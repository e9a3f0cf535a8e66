/*
 * Decides once, for a new user, whether the number row and long-press symbol hints start enabled,
 * based on screen size. getAbPlan computes plan A or B once and caches it, so both handlers see
 * the same plan. handleAbTests passes three guards, runs both handlers and then stores a handled
 * flag, so later launches skip the test. Each setter writes its flag to two preference stores.
 */
package abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import util.Logger;

import app3.CommonApplication;

import app.util2.DisplayUtils;
import app.util2.ProcessUtils;

import prefs.UserPreference;

public class NumberSymbolAbPolicy {

    private static final String TAG = "NumberSymbolABPolicy";

    private static final int WHAT_PLAN_A = 1;

    private static final int WHAT_PLAN_B = 2;

    /**
     * 第一行符号
     * @param context
     * @param enable :true or false
     */
    public static void setNumberRowEnabled(Context context, boolean enable) {
        // Writes the same value to the default shared preferences and to UserPreference under a
        // separate key, so readers of either store agree; apply() saves asynchronously.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putBoolean("number_row", enable).apply();

        UserPreference.putBoolean(context, "key_number_row_enabled", enable);
    }

    /**
     * 长按输入符号
     * @param context
     * @param enable :true or false
     */
    public static void setSymbolHintEnabled(Context context, boolean enable) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putBoolean("symbol_hint", enable).apply();

        UserPreference.putBoolean(context, "key_symbol_enabled", enable);
    }

    /**
     * -1 means not yet computed; afterwards it holds 1 or 2 for the rest of the process.
     */
    private static int cachedPlan = -1;

    public static int getAbPlan() {
        if (cachedPlan != -1) {
            return cachedPlan;
        }
        float physicsThreshold = DisplayUtils.getScreenInches(CommonApplication.requireApplication());//物理尺寸
        Logger.debugTag(TAG, "Screen physical size threshold : " + physicsThreshold);
        // Screens under 5.0 skip the pixel check and get plan A.
        if (physicsThreshold >= 5.0f) {
            DisplayMetrics dm = CommonApplication.requireApplication().getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;
            Logger.debugTag(TAG, "DisplayMetrics H*W: " + h_screen + "*" + w_screen);
            // Both bounds are strict: width 1080 and height 1920 give plan B, while exactly 540 by
            // 960 gives plan A. The pixel values follow the current orientation.
            if (960 < h_screen && 540 < w_screen) {
                Logger.debugTag(TAG, "Hit Plan B Policy");
                cachedPlan = WHAT_PLAN_B;
                return cachedPlan;
            }
        }
        cachedPlan = WHAT_PLAN_A;
        return cachedPlan;
    }

    public static void handleAbTests(Context context){
        // Each guard returns before anything is written, so the handled flag is only set after
        // both settings have been applied.
        if (!CommonApplication.getNewUser()) { //新用户才进入AB测试策略
            return;
        }
        if (!ProcessUtils.isCurrentProcess(context, null)) {
            return;
        }


        if(UserPreference.getBoolean(context,"number_symbol_ab_test_handled",false)){ //已经测试过了，不再进入
            return;
        }
        handleNumberRowAbTest(context);
        handleSymbolHintAbTest(context);

        // Stored after both handlers, so an interruption before this line lets the test run again
        // on a later launch.
        UserPreference.putBoolean(context,"number_symbol_ab_test_handled",true); //设置已经测试过了

    }

    private static void handleNumberRowAbTest( Context context){
        // There is no default branch; getAbPlan only returns 1 or 2, so exactly one case runs.
        switch (getAbPlan()){
            case WHAT_PLAN_A:
                Logger.debugTag(TAG,"handleNumberRowABTest: PLAN_A");
                NumberSymbolAbPolicy.setNumberRowEnabled(context,false);
                break;
            case WHAT_PLAN_B:
                Logger.debugTag(TAG,"handleNumberRowABTest: PLAN_B");
                NumberSymbolAbPolicy.setNumberRowEnabled(context,true);
                break;

        }

    }

    private static void handleSymbolHintAbTest(Context context){

        switch (getAbPlan()){
            case WHAT_PLAN_A:
                Logger.debugTag(TAG,"handleSymbolHintABTest: PLAN_A");
                NumberSymbolAbPolicy.setSymbolHintEnabled(context,false);
                break;
            case WHAT_PLAN_B:
                Logger.debugTag(TAG,"handleSymbolHintABTest: PLAN_B");
                NumberSymbolAbPolicy.setSymbolHintEnabled(context,true);
                break;
        }
    }




}

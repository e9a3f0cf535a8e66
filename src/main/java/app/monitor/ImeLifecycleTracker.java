/*
 * Times IME lifecycle phases in two sessions, cool and warm, each with its own map of start marks
 * keyed by event name. beginEvent opens a session only when its map is empty and that session's
 * start key arrives; after that it records marks only for keys listed for the session, checking
 * the cool session first. endEvent measures the elapsed time for a key, reports session totals to
 * statistics and copies three phase times into ColdStartMonitor. Ending a session's start key
 * clears its map, which closes the session.
 */
package app.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.simeji.common.statistic.StatisticManager2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Inner api for monitor ime lifecycle procedure
 */
public class ImeLifecycleTracker {
    private static final String TAG = "ImeLifecycleTracker";
    public static boolean debug = false;

    /**
     * IME生命周期相关
     **/
    private static final String IME_LIFECYCLE_COOL_START = "ime_lifecycle_cool_start";
    private static final String ON_CREATE                = "ime_lifecycle_onCreate";
    private static final String ON_START_INPUT            = "ime_lifecycle_onStartInput";
    private static final String ON_CREATE_INPUT_VIEW = "ime_lifecycle_onCreateInputView";
    private static final String ON_START_INPUT_VIEW   = "ime_lifecycle_onStartInputView";
    private static final String ON_WINDOW_SHOWN         = "ime_lifecycle_onWindowShown";
    private static final String ON_START_INPUT_COST       = "ime_lifecycle_onCreate_2_onStartInput";
    private static final String ON_INPUT_VIEW_COST    = "ime_lifecycle_onStartInput_2_onCreateInputView";
    private static final String ON_INPUT_VIEW_START_COST = "ime_lifecycle_onCreateInputView_2_onStartInputView";
    private static final String ON_WINDOW_SHOWN_COST  = "ime_lifecycle_onStartInputView_2_onWindowShown";
    private static final String KEYBOARD_TOTAL_DRAW     = "ime_lifecycle_Keyboard_total_draw";


    //热启动相关
    private static final String IME_LIFECYCLE_WARM_START = "ime_lifecycle_warm_start";
    private static final String KEYBOARD_CONTAINER_DRAW = "ime_lifecycle_KeyboardContainer_onDraw";
    private static final String KEYBOARD_VIEW_DRAW = "ime_lifecycle_KeyboardView_onDraw";
    /**
     * Thirteen keys may be timed during a cool session, including the draw keys declared in the
     * warm section.
     */
    private static String[] coolStartKeys = {
            IME_LIFECYCLE_COOL_START,
            ON_CREATE,
            ON_START_INPUT_COST,
            ON_START_INPUT,
            ON_INPUT_VIEW_COST,
            ON_CREATE_INPUT_VIEW,
            ON_INPUT_VIEW_START_COST,
            ON_START_INPUT_VIEW,
            ON_WINDOW_SHOWN_COST,
            ON_WINDOW_SHOWN,
            KEYBOARD_TOTAL_DRAW,
            KEYBOARD_CONTAINER_DRAW,
            KEYBOARD_VIEW_DRAW
    };

    /**
     * Eight keys. onCreate, onCreateInputView and every cost key except the window-shown cost are
     * never timed in a warm session.
     */
    private static String[] warmStartKeys = {
            IME_LIFECYCLE_WARM_START,
            ON_START_INPUT,
            ON_START_INPUT_VIEW,
            ON_WINDOW_SHOWN_COST,
            ON_WINDOW_SHOWN,
            KEYBOARD_TOTAL_DRAW,
            KEYBOARD_CONTAINER_DRAW,
            KEYBOARD_VIEW_DRAW
    };

    private static final Map<String, TimeMark> coolStartTimes = new HashMap<>();
    private static final Map<String, TimeMark> warmStartTimes = new HashMap<>();

    /**
     * Builds a list view over the array on each call and searches it linearly.
     */
    private static boolean isCoolStartKey(String key){
        return Arrays.asList(coolStartKeys).contains(key);
    }

    private static boolean isWarmStartKey(String key){
        return Arrays.asList(warmStartKeys).contains(key);
    }

    public static void beginEvent(String key){
        if (TextUtils.isEmpty(key)){
            return;
        }

        // Opens the cool session. The next check then records the same key again, which only
        // refreshes its start time.
        if (coolStartTimes.isEmpty() && IME_LIFECYCLE_COOL_START.equals(key)){
            coolStartTimes.put(key, new TimeMark(System.currentTimeMillis()));
        }

        // While a cool session is open, every cool key goes to the cool map, so a key shared with
        // the warm list never reaches the warm branch. A repeated begin for the same key
        // overwrites the earlier start.
        if (coolStartTimes.get(IME_LIFECYCLE_COOL_START) != null && isCoolStartKey(key)){
            coolStartTimes.put(key, new TimeMark(System.currentTimeMillis()));
        }else {
            // Reached for keys outside the cool list or when no cool session is open; opening and
            // recording work the same way as in the cool branch.
            if (warmStartTimes.isEmpty() && IME_LIFECYCLE_WARM_START.equals(key)){
                warmStartTimes.put(key, new TimeMark(System.currentTimeMillis()));
            }

            if (warmStartTimes.get(IME_LIFECYCLE_WARM_START) != null && isWarmStartKey(key)){
                warmStartTimes.put(key, new TimeMark(System.currentTimeMillis()));
            }
        }

    }


    public static void endEvent(String key){
        if (TextUtils.isEmpty(key)){
            return;
        }
        Map<String, TimeMark> token = null;
        // A nonempty cool map means a cool session is open, so warm marks cannot be ended until
        // the cool start key ends and clears the map.
        if (!coolStartTimes.isEmpty()){
            token = coolStartTimes;
        }else {
            token = warmStartTimes;
        }

        TimeMark timeMark = token.get(key);
        if (timeMark != null){
            // Milliseconds since the matching beginEvent. A key with no mark in the chosen map is
            // ignored.
            long delta = System.currentTimeMillis() - timeMark.startTime;
            if (debug){
                Log.d(TAG, key + " costTime = " + delta);
            }
            if (IME_LIFECYCLE_COOL_START.equals(key)){
                // Reported in 100 ms units, so 2350 ms gives 23 after truncation.
                StatisticManager2.onEventValue(200600, (int)(delta / 100));
                coolStartTimes.clear();
            }else if (IME_LIFECYCLE_WARM_START.equals(key)){
                // Uses 50 ms units, so 2350 ms gives 47. Ending the warm start also drops every
                // unfinished warm mark.
                StatisticManager2.onEventValue(200601, (int)(delta / 50));
                warmStartTimes.clear();
            }else if (ON_START_INPUT_COST.equals(key)){
                ColdStartMonitor.getInstance().startInputTime = delta;
            }else if (ON_START_INPUT_VIEW.equals(key)){
                ColdStartMonitor.getInstance().startInputViewTime = delta;
            }else if (ON_WINDOW_SHOWN_COST.equals(key)){
                ColdStartMonitor.getInstance().windowShownTime = delta;
            }

            // Removes the mark, so a second endEvent for the key does nothing until the key begins
            // again.
            token.remove(key);
        }
    }


    private static class  TimeMark{
        long startTime;
        TimeMark(long startTime){
            this.startTime = startTime;
        }
    }

}

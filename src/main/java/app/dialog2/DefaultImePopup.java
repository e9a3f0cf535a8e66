/*
 * Decides whether the default-keyboard popup may be shown, using a show counter and a timestamp
 * kept in UserPreference. The first show needs 5 days since the first check, no recorded action,
 * no skins in SkinManager, and at least one custom or package skin. Those counts come from
 * observers posted to the given Handler, while the calling thread polls two volatile fields every
 * 100 ms. The second and third shows each need 5 more days and no rating flag. A true result
 * advances the counter and restarts the clock; from the fourth call on the answer is always false.
 */
package app.dialog2;

import android.content.Context;
import android.os.Handler;

import util.Logger;

import app.data.SharedDataSource;
import app.flow.Consumer;
import prefs.UserPreference;
import skin.GallerySkin;
import skin.PackageSkin;

import com.baidu.simeji.App;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.skins.data.SkinManager;

import skin.SkinItem;

import java.util.List;

public class DefaultImePopup {
    /**
     * -1 means "not reported yet". The fields are written by observers on the handler's thread and
     * read by the polling thread, which is why they are volatile.
     */
    private static volatile int firstListCount;
    private static volatile int secondListCount;

    static void setSecondListCount(int secondListCount) {
        DefaultImePopup.secondListCount = secondListCount;
    }

    static void setFirstListCount(int firstListCount) {
        DefaultImePopup.firstListCount = firstListCount;
    }


    /**
     * Must not be called on the handler's own thread: the posted observer could not run while the
     * wait loop spins, and the loop would never end.
     */
    public static boolean shouldShowDefaultImePopup(Context context, Handler handler) {
        try {
            if (context == null) return false;
            // Number of times the popup has been shown. Values 0, 1 and 2 are handled; anything
            // else returns false, so it shows at most three times.
            int userPreferenceInt = UserPreference.getInt(context, "key_show_default_ime_popup_count", 0);
            long switchTime = UserPreference.getLong(context, "key_switch_to_default_ime_time", 0L);
            boolean rate;
            switch (userPreferenceInt) {
                case 0: {
                    // The first call with no stored time records now, so the 5-day wait counts
                    // from the first check.
                    if (switchTime == 0L) {
                        switchTime = System.currentTimeMillis();
                        UserPreference.putLong(context, "key_switch_to_default_ime_time", switchTime);
                    }
                    // 5 days
                    if (System.currentTimeMillis() - switchTime >= 432000000L) {
                        List<SkinItem> moreSkins = SkinManager.getInstance().getSkins();
                        // An earlier action, or any skin at all in SkinManager, suppresses the
                        // popup for good at this stage.
                        if (UserPreference.getBoolean(App.requireInstance(), "key_show_default_ime_popup_action_done", false) || (moreSkins != null && moreSkins.size() > 0)) {
                            return false;
                        }
                        // Reset before the observers are registered, so the loops wait for fresh
                        // counts and not for values left from an earlier call.
                        firstListCount = -1;
                        secondListCount = -1;
                        // A null list reports 0, so the wait loops still finish.
                        Consumer<List<GallerySkin>> firstObserver = skins -> setFirstListCount(null != skins ? skins.size() : 0);
                        Consumer<List<PackageSkin>> secondObserver = skins -> setSecondListCount(null != skins ? skins.size() : 0);
                        SkinDataSource skinDataSource = (SkinDataSource) SharedDataSource.getInstance().get("key_gallery_data");
                        // With a null handler no observer is registered. Both counts stay -1,
                        // which is ≤ 0, so the method returns false.
                        if (handler != null) {
                            // Block until the observer posted to the handler's thread has reported a count.
                            handler.post(() -> skinDataSource.addSourceObserver(CustomSkinLoader.TAG, firstObserver));
                            // Polls every 100 ms. An interrupt is printed and the wait goes on.
                            while (true) {
                                if (firstListCount != -1) {
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The second source is observed only after the first has reported, so
                            // the sources are queried one after another.
                            handler.post(() -> skinDataSource.addSourceObserver(ApkSkinProvider.TAG, secondObserver));
                            while (true) {
                                if (secondListCount != -1) {
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleanup is posted and not awaited. It removes both observers and the
                            // shared "key_gallery_data" entry.
                            handler.post(() -> {
                                skinDataSource.removeSourceObserver(CustomSkinLoader.TAG, firstObserver);
                                skinDataSource.removeSourceObserver(ApkSkinProvider.TAG, secondObserver);
                                SharedDataSource.getInstance().remove("key_gallery_data");
                            });
                        }
                        // The popup needs at least one non-empty list; for example, counts 0 and 2
                        // let it proceed.
                        if (firstListCount <= 0 && secondListCount <= 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;
                }
                case 1:
                    // Stages 1 and 2 apply the same rule: at least 432000000 ms since the last
                    // show, and no rating recorded.
                    rate = UserPreference.getBoolean(context, "key_default_ime_popup_rate", false);
                    if (System.currentTimeMillis() - switchTime < 432000000L || rate) {
                        return false;
                    }
                    break;
                case 2:
                    rate = UserPreference.getBoolean(context, "key_default_ime_popup_rate", false);
                    if (System.currentTimeMillis() - switchTime < 432000000L || rate) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            // Reached only on the showing path. Saving the time here makes the next stage wait
            // another 5 days from this show.
            userPreferenceInt++;
            UserPreference.putInt(context, "key_show_default_ime_popup_count", userPreferenceInt);
            UserPreference.putLong(context, "key_switch_to_default_ime_time", System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            // Any exception is logged and the answer becomes false.
            Logger.logStackTrace(e);
        }
        return false;
    }

    /**
     * Returns null unless the show flag is set. Otherwise the stored JSON goes to optUpdateBean.
     */
    public static UpdateInfoBean getUpdateInfo() {
        boolean show = UserPreference.getBoolean(App.requireInstance(), "key_update_keyboard_show", false);
        if (!show) return null;
        String jsonStr = UserPreference.getString(App.requireInstance(), "key_update_keyboard_dialog", "");
        return UpdateInfoBean.optUpdateBean(jsonStr);
    }


    /**
     * One-way flag; once set, stage 0 never shows the popup again.
     */
    public static void markDefaultImePopupDone() {
        if (!UserPreference.getBoolean(App.requireInstance(), "key_show_default_ime_popup_action_done", false)) {
            UserPreference.putBoolean(App.requireInstance(), "key_show_default_ime_popup_action_done", true);
        }
    }
}

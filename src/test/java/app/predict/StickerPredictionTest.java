package app.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.Bar;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import prefs.AppVersionPreference;
import prefs.UserPreference;
import harness.Reflect;
import harness.Session;
import harness.Views;
import util.AppUtils;

/**
 * Panels job 7, from the start: "party" typed in WhatsApp's message field on Wi-Fi offers the
 * server's sticker, which a tap sends to WhatsApp (StickerPredictionRuleTest: the config's rules).
 * Its own class, so no other test's stored prediction config or counts are left in the app's
 * preference stores.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPredictionTest {
    @Test
    public void triggerWordTypedInWhatsappOffersAStickerThatIsSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Session s = typingInWhatsapp(app);

        s.type("Party ");
        Object manager = Reflect.declaredField(InputViewSwitcher.getInstance().getPanelController(), "mPredictView");
        Views.waitFor(() -> Reflect.declaredField(manager, "popupWindow") != null);
        PopupWindow popup = (PopupWindow) Reflect.declaredField(manager, "popupWindow");
        RecyclerView stickers = popup.getContentView().findViewById(R.id.recycler);
        Views.waitFor(() -> stickers.getChildCount() > 0);
        // A finger's tap on the first sticker, where it shows in the popup.
        s.command("tap item_gif");

        ShadowApplication shadowApp = Shadows.shadowOf((Application) app);
        Views.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        Intent shared = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("image/gif", shared.getType());
    }

    @Test
    public void triggerWordPastTheDailyLimitOffersNoSticker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Session s = typingInWhatsapp(app);
        // Today's shows have reached the config's valid_num (20).
        AppVersionPreference.putString(app, "predict_show_date", AppUtils.getDateString());
        AppVersionPreference.putInt(app, "predict_daily_show_count", 20);

        s.type("Party ");
        Object predictor = InputViewSwitcher.getInstance().getPanelController();
        // The worker has checked the word (it sets the popup host), and no popup comes.
        Views.waitFor(() -> Reflect.declaredField(predictor, "mPopupHelper") != null);
        Object manager = Reflect.declaredField(predictor, "mPredictView");
        boolean offered = Bar.settle(() -> Reflect.declaredField(manager, "popupWindow") != null, 5);
        // The preference stores outlive a test: the class's other case starts with none shown today.
        AppVersionPreference.putInt(app, "predict_daily_show_count", 0);
        assertFalse(offered);
    }

    /** The keyboard on WhatsApp's message field, on Wi-Fi, once the server has switched prediction on. */
    private static Session typingInWhatsapp(Context app) throws Exception {
        // The phone is on Wi-Fi, and the server's gif_predict message has switched prediction on.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UserPreference.putBoolean(app, "key_gif_predict", true);
        Session s = Session.quiet();
        s.startServer();
        s.startIme();
        Session.installChatApp("com.whatsapp");
        // WhatsApp's message field: its input type and the send action.
        EditText field = s.newField(180225);
        field.setImeOptions(EditorInfo.IME_ACTION_SEND);
        s.showOn(field);
        s.startInputFrom("com.whatsapp");
        Views.waitFor(() -> AppVersionPreference.getLong(app, "register_request", 0) != 0);
        return s;
    }
}

/*
 * Checks that system broadcasts sent through Robolectric's application reach the app's receivers
 * and change shared static state: CommonApplication's charging flag, a screen listener's log, and
 * ExternalStrageUtil's mediaMounted field read by reflection. Each test sends its broadcasts and
 * then idles the main looper, so the queued receivers have run before anything is asserted.
 */
package com.baidu.simeji.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app3.CommonApplication;
import broadcast.ScreenStateReceiver;
import harness.Reflect;

/** Job 5: system broadcasts reach the receivers, which update the app's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemEventsTest {

    @Test
    public void powerAndScreenBroadcastsUpdateState() {
        Application app = RuntimeEnvironment.getApplication();
        // CommonApplication is set up first, and the battery and screen receivers are registered
        // by hand, because this test runs with the plain Application.
        CommonApplication.init(app);
        BatteryReceiver.registerChargingReceiver(app, new BatteryReceiver());
        ScreenStateReceiver.register(app);
        // The list records the listener's callbacks in arrival order; it is final so the anonymous
        // listener can add to it.
        final List<String> screen = new ArrayList<>();
        ScreenStateReceiver.addListener(new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                screen.add("on");
            }

            @Override
            public void onScreenOff() {
                screen.add("off");
            }

            @Override
            public void onUserPresent() {
                screen.add("present");
            }
        });

        // Each power change is paired with a sticky battery intent whose status matches it, so the
        // battery state and the power event agree when the receivers run.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are queued on the main looper; without idling it, the assertions below would
        // still see the old state.
        ShadowLooper.idleMainLooper();
        assertTrue(CommonApplication.charging);
        // SCREEN_OFF is the only screen broadcast sent, so the first entry recorded must be "off".
        assertEquals("off", screen.get(0));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertFalse(CommonApplication.charging);
        // The screen receiver is registered with the shared application, so it is unregistered
        // before the test ends.
        ScreenStateReceiver.unregister(app);
    }

    /** The storage ejected, then mounted again: the app's mount flag follows (ExternalStrageUtil's receiver). */
    @Test
    public void storageBroadcastsUpdateTheMountFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // (Robolectric registers the manifest's receivers by their actions alone, so the volume's
        // file: address is left off.)
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
        ShadowLooper.idleMainLooper();
        // The private static field is read by reflection and comes back boxed, so it is compared
        // with a Boolean false rather than asserted directly.
        assertEquals(false, Reflect.staticField("com.baidu.simeji.common.util.ExternalStrageUtil", "mediaMounted"));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        ShadowLooper.idleMainLooper();
        assertEquals(true, Reflect.staticField("com.baidu.simeji.common.util.ExternalStrageUtil", "mediaMounted"));
    }
}

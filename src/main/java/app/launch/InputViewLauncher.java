/*
 * Starts an activity through StartHelper and, just before the launch, hides the input method
 * window if InputViewSwitcher holds one; an intercepted start skips the hiding.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.inputview.InputViewSwitcher;

public class InputViewLauncher {
    public static void launch(Context context, Intent intent) {
        StartHelper.startActivityWithCallback(context, intent, new Runnable() {
            @Override
            public void run() {
                // The null check lets a launch go ahead even when no input method is attached.
                if (InputViewSwitcher.getInstance().getIme() != null) {
                    InputViewSwitcher.getInstance().getIme().hideImeWindow();
                }
            }
        });
    }
}

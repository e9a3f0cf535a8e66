package com.baidu.simeji.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveActivityTest {
    @Test
    public void showsTheBatterySteps_andOkClosesTheScreen() {
        PowerSaveActivity activity = Robolectric.buildActivity(PowerSaveActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PowerSaveDialogFragment");
        View view = dialog.getView();

        assertEquals(activity.getString(R.string.power_save_dialog_step1), ((TextView) view.findViewById(R.id.step1)).getText().toString());
        assertEquals(activity.getString(R.string.power_save_dialog_step2), ((TextView) view.findViewById(R.id.step2)).getText().toString());
        view.findViewById(R.id.ok).performClick();

        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric test checking that the space-management screen, after its cache row and then its
 * clear button are clicked, deletes a file placed in the app's cache directory and finishes
 * itself.
 */
package com.baidu.simeji.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {
    @Test
    public void clearWithCacheTickedDeletesTheCacheFiles() throws Exception {
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        File cached = new File(activity.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());

        // The cache row is clicked before the clear button, giving the ticked-cache case that the
        // test is named for.
        activity.findViewById(R.id.cache).performClick();
        activity.findViewById(R.id.btn_clear).performClick();

        assertFalse(cached.exists());
        assertTrue(activity.isFinishing());
    }
}

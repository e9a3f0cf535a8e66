package com.baidu.simeji.skins.customskin.imagepickerold;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionUtils;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The picker for phones below Android 13, storage granted: its photos page is AlbumFragment's grid. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    @Test
    public void grantedPickerShowsThePhotosGrid() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.createIntent(0)).setup().get();
        Views.waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlbumFragment && f.getView() instanceof RecyclerView) {
                    RecyclerView grid = (RecyclerView) f.getView();
                    return grid.getAdapter() instanceof AlbumAdapter && grid.getLayoutManager() instanceof GridLayoutManager;
                }
            }
            return false;
        });
    }
}

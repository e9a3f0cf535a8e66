/*
 * Robolectric tests that open ImagePickerActivity with storage permission granted and check that
 * its AlbumFragment shows a RecyclerView grid whose photos bind as SimpleDraweeView children. Each
 * test grants the permission before building the activity, then polls with Views.waitFor, since
 * the fragment and its view may appear after setup returns. photosPage finds the fragment once its
 * view is a RecyclerView, and photoBindsAsAnImageView hands it one ImageItem and waits for a
 * single child tagged with that file's path. The third test runs the same check after a detach and
 * attach has rebuilt the fragment's view.
 */
package com.baidu.simeji.skins.customskin.imagepickerold;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import model.ImageItem;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Collections;

/** The picker for phones below Android 13, storage granted: its photos page is AlbumFragment's grid, a photo an image view in it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    @Test
    public void grantedPickerShowsThePhotosGrid() {
        // Granted before the activity is built, so the permission is already in place when setup
        // drives the activity through its lifecycle.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.createIntent(0)).setup().get();
        Views.waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                // The first AlbumFragment that has a RecyclerView decides the poll: it passes only
                // with an AlbumAdapter and a GridLayoutManager, and otherwise the wait tries again
                // later.
                if (f instanceof AlbumFragment && f.getView() instanceof RecyclerView) {
                    RecyclerView grid = (RecyclerView) f.getView();
                    return grid.getAdapter() instanceof AlbumAdapter && grid.getLayoutManager() instanceof GridLayoutManager;
                }
            }
            return false;
        });
    }

    @Test
    public void anAlbumsPhotosBindAsTheGridsImageViews() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.createIntent(0)).setup().get();
        photoBindsAsAnImageView(photosPage(picker));
    }

    /** The photos page's view made again (its fragment detached and attached, as a pager does) still binds the photos. */
    @Test
    public void photosGridMadeAgainStillBindsPhotos() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.createIntent(0)).setup().get();
        AlbumFragment photos = photosPage(picker);
        // Detaching destroys the fragment's view and attaching creates a new one, and commitNow
        // runs both at once, so the grid checked afterwards is the rebuilt view.
        picker.getSupportFragmentManager().beginTransaction().detach(photos).commitNow();
        picker.getSupportFragmentManager().beginTransaction().attach(photos).commitNow();
        photoBindsAsAnImageView(photos);
    }

    private static AlbumFragment photosPage(ImagePickerActivity picker) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // pass the found fragment back out.
        AlbumFragment[] photos = new AlbumFragment[1];
        Views.waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                // The loop does not stop at a match, so if several fragments qualify the last one
                // is returned.
                if (f instanceof AlbumFragment && f.getView() instanceof RecyclerView) photos[0] = (AlbumFragment) f;
            }
            return photos[0] != null;
        });
        return photos[0];
    }

    private static void photoBindsAsAnImageView(AlbumFragment photos) {
        // An absolute path, so the tag comparison below matches this exact string.
        String path = new File("src/test/resources/customskin/photo.png").getAbsolutePath();
        photos.setImages(Collections.singletonList(new ImageItem(1, path, 1, 0, "image/png")));
        // The view is read after setImages, so in the detach and attach test this is the recreated
        // grid.
        RecyclerView grid = (RecyclerView) photos.getView();
        Views.waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0) instanceof SimpleDraweeView
                && path.equals(grid.getChildAt(0).getTag()));
    }
}

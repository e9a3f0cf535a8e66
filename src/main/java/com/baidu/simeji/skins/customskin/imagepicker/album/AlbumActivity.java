/*
 * Shows the device's image albums and lets the user pick one picture to return to the caller.
 * initData starts an AlbumLoader thread, and its callbacks pass results to MessageHandler on the
 * main thread. A success message stores the album ids, folders and images, puts the AlbumFragment
 * list on screen and shows it; an error message shows a toast. openAlbum then swaps the list for a
 * five-column grid of one folder's images, backed by ImageGridAdapter, which finishes the activity
 * once an image is chosen. The static viewState decides what back does: 0 before loading, 1 on the
 * list, 2 in a folder grid.
 */
package com.baidu.simeji.skins.customskin.imagepicker.album;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.TemplateActivity;
import com.facemoji.lite.indian.R;

import picker.AlbumFragment;
import picker.AppPathUtil;
import model.AlbumFolder;
import model.AlbumResult;
import model.ImageItem;

import util.AlbumLoader;
import util.ThreadUtils;
import util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends TemplateActivity {

    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    /**
     * Base path with its last character removed, e.g. "/x/y/" becomes "/x/y"; getBasePath is
     * called twice, so both calls must return the same string.
     */
    private static final String basePath
            = (AppPathUtil.getBasePath()).substring(0, AppPathUtil.getBasePath().length() - 1);

    private FrameLayout contentFrame;

    private SettingTopView topView;

    private View emptyView;

        /**
         * Created on the main thread along with the activity, so the no-argument Handler
         * constructor binds it to the main looper and handleMessage runs on the UI thread.
         */
        private MessageHandler messageHandler = new MessageHandler(this);

    private Thread loaderThread;

    private List<ImageItem> allImages = new ArrayList<>();

    private List<AlbumFolder> albums = new ArrayList<>();

    private List<ImageItem> filteredImages = new ArrayList<>();

    private List<Integer> albumIds = new ArrayList<>();

    /**
     * Static, so one value is shared by every instance of this activity and outlives each of them.
     */
    private static volatile int viewState = 0;

    private RecyclerView imageRecyclerView = null;

    private AlbumFragment albumFragment;

    /**
     * Interrupts a running loader and then blocks the caller in join until that loader ends, so at
     * most one loader runs at a time; an interrupted join is only logged.
     */
    private void stopLoaderThread() {
        if (loaderThread == null) {
            return;
        }
        if (loaderThread.isAlive()) {
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private AlbumFragment getAlbumFragment() {
        if (albumFragment == null) {
            albumFragment = AlbumFragment.newInstance(false);
        }

        return albumFragment;
    }

    /**
     * Keeps every non-null image whose albumId appears in albumIds, e.g. ids [2, 5] keep albums 2
     * and 5 and drop album 3. When the fragment is missing or m0() returns false, it then puts the
     * fragment into content_frame and gives it the folders.
     */
    private void showFilteredImages() {

        filteredImages.clear();

        for (ImageItem file : this.allImages) {
            if (file == null) {
                continue;
            }
            int albumId = file.albumId;

            for (Integer dir : albumIds) {
                if (albumId == dir) {
                    filteredImages.add(file);
                    break;
                }
            }
        }

        boolean mediaFilesViewIsNotVisible =
                albumFragment == null || !albumFragment.m0();

        if (mediaFilesViewIsNotVisible) {
            y().m()
                    .b(R.id.content_frame, getAlbumFragment(), null)
                    .h();
            if (albumFragment != null) {
                albumFragment.setAlbums(albums);
            }
        }
    }

    /**
     * Stops any earlier loader first. The callbacks never touch the lists themselves: success
     * (what 1) and failure (what -1) go through messageHandler, and the empty case goes through
     * runOnMainThread.
     */
    private void startLoading() {
        stopLoaderThread();

        loaderThread = new AlbumLoader(new AlbumLoader.AlbumListener() {
            @Override
            public void onAlbumsLoaded(AlbumResult albums) {
                if(messageHandler != null){
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = albums;
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception error) {
                if(messageHandler != null){
                    messageHandler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onEmpty() {
                // Only reveals the empty view; no message is sent, so the lists and viewState stay
                // as they were.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

        }).startLoading(-1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.album_activity;
    }

    @Override
    protected void initViews() {

        emptyView = findViewById(R.id.image_picker_empty_view);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        topView = (SettingTopView) findViewById(R.id.albums_top_view);
        topView.setTitle(getResources().getString(R.string.custom_skin_album));
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                handleBack();
            }
        });
    }

    public List<AlbumFolder> getAlbums() {
        return albums;
    }

    /**
     * In states 0 and 1 this finishes with result code 10 and an empty intent; in state 2 it
     * returns to the album list without finishing.
     */
    public void handleBack() {
        StatisticManager2.onEvent(101075);
        switch (viewState) {
            case 0:
            case 1:
                Intent intent = new Intent();
                setResult(10, intent);
                finish();
                break;
            case 2:
                showAlbumList();
                break;
        }
    }

    /**
     * Undoes openAlbum: shows content_frame, hides the grid, restores the title, and shows the
     * empty view only when no folders were loaded.
     */
    private void showAlbumList() {
        viewState = 1;
        contentFrame.setVisibility(View.VISIBLE);
        if (imageRecyclerView != null) {
            imageRecyclerView.setVisibility(View.GONE);
        }
        topView.setTitle(getResources().getString(R.string.custom_skin_album));
        if(albums.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void openAlbum(AlbumFolder folder) {

        contentFrame.setVisibility(View.GONE);
        topView.setTitle(folder.name);
        int dir = folder.id;
        List<ImageItem> currentImages = new ArrayList<>();

        // Images are collected only when folder.id is below the folder count; e.g. with 3 folders
        // an id of 3 yields nothing and shows the empty view.
        if (dir < albums.size()) {
            for (ImageItem f : allImages) {
                if (f == null) {
                    continue;
                }
                if (f.albumId == dir) {
                    currentImages.add(f);
                }
            }
        }
        viewState = 2;
        // The grid sits behind a stub that is made visible on first use and given a 5-column
        // layout; later calls just show it again.
        if (imageRecyclerView == null) {
            findViewById(R.id.albums_album_imgs_stub).setVisibility(View.VISIBLE);
            imageRecyclerView = (RecyclerView) findViewById(R.id.albums_album_imgs);
            imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        } else {
            imageRecyclerView.setVisibility(View.VISIBLE);
        }

        if(currentImages.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }

        RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> albumImagesAdapter =
                new ImageGridAdapter(this, currentImages);
        imageRecyclerView.setAdapter(albumImagesAdapter);
        albumImagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void initData() {
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Interrupts the loader without joining, so destruction does not wait for it to stop.
        if (loaderThread != null) {
            loaderThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so queued messages don't keep it alive, and drops messages once it
     * has been collected.
     */
    private static class MessageHandler extends Handler
    {
        WeakReference<AlbumActivity> activityRef;
        MessageHandler(final AlbumActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AlbumActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what) {
                case 1:
                    AlbumResult albums = (AlbumResult) msg.obj;
                    activity.albumIds = albums.albumIds;
                    activity.albums = albums.albums;
                    activity.allImages = albums.images;
                    activity.showFilteredImages();
                    activity.showAlbumList();
                    break;
                case -1:
                    final String text = activity.getString(R.string.image_picker_open_photo_album_error);
                    ToastHelper.getInstance().showWithInterceptor(text, Toast.LENGTH_LONG);
                    break;
            }
        }
    }

}

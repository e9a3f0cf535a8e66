/*
 * Lets the user pick an image from the device's external media store, showing a pager with an
 * album list page and a home-images page, and a grid for a single album. Each scan is gated by a
 * storage-permission check in loadImages, then ImageLoadTask queries MediaStore on a background
 * thread, groups rows into albums by parent folder, and posts a ScanResult to MediaHandler on the
 * main thread. The handler accepts only the result of the thread still held in loadThread, swaps
 * in the lists and refreshes both pager fragments. A ContentObserver and onResume each trigger a
 * fresh scan, and each new scan interrupts the previous one. Back navigation depends on the static
 * currentMode, which the tabs, the pager callbacks and showAlbumImages keep updated.
 */
package com.baidu.simeji.skins.customskin.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.q;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.util.ExceptionUtil;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.ScreenUtil;
import com.baidu.simeji.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionConstants;
import com.baidu.simeji.permission.PermissionHelper;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.simeji.preferences.PreferenceUtil;
import com.baidu.simeji.skins.customskin.CustomSkinHelper;
import com.baidu.simeji.util.LogUtil;
import com.baidu.simeji.util.ThreadUtil;
import com.baidu.simeji.util.ToastUtil;
import com.facemoji.lite.indian.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is split across the pager (page 0 holds albums, page 1 holds home images), the
 * lazily inflated album grid, the empty view and the permission view; each show method toggles
 * these together, so a new view added here must be hidden or shown in each of them.
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ImagePickerActivity.class.getSimpleName();
    private static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * Drops the last character of the image directory, so for a value ending in a separator the
     * later lastIndexOf("/") lands on the folder's own name rather than on that separator.
     */
    private static final String IMAGE_DIR = ImagePathProvider.getImageDir().substring(0, ImagePathProvider.getImageDir().length() - 1);

    private SettingTopView topView;
    private TextView emptyTipOne;
    private TextView emptyTipTwo;

    private ViewPager viewPager;
    private ImageView tabLine;
    private int tabLineWidth;
    private RelativeLayout tabsLayout;
    private TextView photoTab;
    private TextView albumTab;
    private View emptyView;
    private View permissionView;
    private Button permissionButton;

    private Context appContext;
    private ImagePagerAdapter pagerAdapter;
    private ImagePickerFragment imageFragment;
    private AlbumListFragment albumFragment;
    private Thread loadThread;
    private ContentObserver contentObserver;

    /**
     * Static, so the mode is shared by all instances of this activity and outlives any one of
     * them; handleBack reads it to decide between leaving the album grid and finishing.
     */
    private static volatile PickerMode currentMode = PickerMode.None;

    private enum PickerMode {
        HomeImages, HomeAlbums,
        ImagesInFolder, None
    }

    /**
     * Replaced as a whole by MediaHandler on each accepted scan, never filled in place on the main
     * thread, so fragments holding the old list keep a consistent snapshot.
     */
    private List<ImageItem> allImages = new ArrayList<>();
    private List<ImageAlbum> albums = new ArrayList<>();
    private List<ImageItem> homeImages = new ArrayList<>();
    /**
     * Ids of the leading priority albums (app image folder, Camera, DCIM subfolders);
     * refreshHomeImages keeps only images whose albumId is in this list.
     */
    private List<Integer> albumIds = new ArrayList<>();
    private RecyclerView albumImagesRecycler = null;
    private ProgressDialog progressDialog = null;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * scan thread posts here and the content observer is dispatched here.
     */
    private MediaHandler handler = new MediaHandler(this);
    private boolean showTip;
    private PermissionHelper permissionHelper;
    /**
     * Lets onResume skip exactly one reload after a permission result has already started a scan;
     * it is set back to true by that skipped resume.
     */
    private boolean resumeRefresh = false;

    /**
     * CLEAR_TOP reuses an existing instance above which others are removed; the tip value is read
     * once in onCreate.
     */
    public static Intent newIntent(int extraInfo) {
        Intent intent = new Intent(App.requireInstance(), ImagePickerActivity.class);
        intent.putExtra("extra_tip", extraInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            final int tip = intent.getIntExtra("extra_tip", 0);
            // Clears the extra on the held intent so any later read of it gets 0 rather than the
            // tip value again.
            intent.putExtra("extra_tip", 0);
            if (tip == 20) {
                showTip = true;
            } else {
                showTip = false;
            }
        }
        // The observer watches all image URIs under the external content root (descendants
        // included), so any add, delete or edit rescans without the settings tip; it is removed in
        // onDestroy.
        if (contentObserver == null) {
            contentObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    loadImages(false);
                }
            };
            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    contentObserver);
        }

        getSupportActionBar().b();
        setContentView(R.layout.albums_activity);
        appContext = getApplicationContext();
        findViews();
        setupViews();
        bindListeners();
        initItemLayoutParams();
        permissionHelper = new PermissionHelper();
        // Guarantees the first onResume after creation runs a scan, which is also where the first
        // permission check happens.
        resumeRefresh = true;

        CustomSkinHelper.setFlag(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadImages(true);
                }
            });
        } else {
            resumeRefresh = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        permissionHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the current scan thread, so a result it still posts is ignored.
        cancelLoadTask();
        // unregister observer of content update
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        // Dropping pending messages and nulling the handler also stops a still-running scan from
        // posting, because ImageLoadTask checks handler for null before sending.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Writes the flag only once; later destroys find it already true and skip the write.
        if (!PreferenceUtil.getBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", false)) {
            PreferenceUtil.saveBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", true);
        }
    }

    /**
     * Filters allImages down to the priority albums: an image with albumId 3 is kept only if 3 is
     * in albumIds, and each image is added at most once thanks to the break.
     */
    private void refreshHomeImages() {
        homeImages.clear();
        for (ImageItem image : allImages) {
            if (image != null) {
                int albumId = image.albumId;
                for (Integer id : albumIds) {
                    if (albumId == id) {
                        homeImages.add(image);
                        break;
                    }
                }
            }
        }
        // The fragment may have been created by the pager adapter instead of setupViews, so it is
        // created here if still absent before receiving the list.
        if (imageFragment == null) {
            imageFragment = ImagePickerFragment.newInstance();
        }
        imageFragment.setImages(homeImages);
        // Page 0 is the album list, so every accepted scan returns the pager to albums.
        viewPager.setCurrentItem(0);
        albumFragment.setAlbums(albums);
    }

    /**
     * Restores the pager and tabs hidden by showAlbumImages or the permission paths, and hides the
     * album grid if it was ever inflated.
     */
    private void showHomeAlbums() {
        currentMode = PickerMode.HomeAlbums;
        viewPager.setVisibility(View.VISIBLE);
        tabsLayout.setVisibility(View.VISIBLE);
        if (albumImagesRecycler != null) {
            albumImagesRecycler.setVisibility(View.GONE);
        }
        topView.setTitle(getString(R.string.skin_select_image));
        // set empty view
        if (albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the images of the given album.
     *
     * @param album the album to open
     */
    public void showAlbumImages(ImageAlbum album) {
        // Album ids are assigned as albums.size() at creation during the scan, so they run from 0
        // to albums.size()-1 and the bound check passes for any album from the current scan; an
        // album from an older, larger scan may fail it and show an empty grid.
        tabsLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        topView.setTitle(album.name);

        List<ImageItem> imagesInAlbum = new ArrayList<>();
        int albumId = album.id;
        if (albumId < albums.size()) {
            for (ImageItem item : allImages) {
                if (item != null && item.albumId == albumId) {
                    imagesInAlbum.add(item);
                }
            }
        }
        currentMode = PickerMode.ImagesInFolder;

        // The grid lives in a view stub that is inflated on first use; afterwards the same
        // RecyclerView is reused and only its adapter is replaced per album.
        if (albumImagesRecycler == null) {
            findViewById(R.id.albums_album_imgs_stub).setVisibility(View.VISIBLE);
            albumImagesRecycler = (RecyclerView) findViewById(R.id.albums_album_imgs);
            albumImagesRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            albumImagesRecycler.setVisibility(View.VISIBLE);
        }
        if (imagesInAlbum.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        ImageGridAdapter adapter = new ImageGridAdapter(this, imagesInAlbum);
        albumImagesRecycler.setAdapter(adapter);
        adapter.refresh();
    }

    private void findViews() {
        topView = (SettingTopView) findViewById(R.id.albums_top_view);
        viewPager = (ViewPager) findViewById(R.id.albums_pager);
        tabsLayout = (RelativeLayout) findViewById(R.id.layout_albums_tabs);
        photoTab = (TextView) findViewById(R.id.albums_tab_photo);
        albumTab = (TextView) findViewById(R.id.albums_tab_album);
        emptyView = findViewById(R.id.image_picker_empty_view);
        emptyTipOne = (TextView) findViewById(R.id.empty_view_tip_one_tv);
        emptyTipTwo = (TextView) findViewById(R.id.empty_view_tip_two_tv);
        permissionView = findViewById(R.id.image_picker_permission_view);
        permissionButton = (Button) findViewById(R.id.btn_permission_open);

        topView.setBackgroundColor(-5317);
    }

    /**
     * Both fragments exist before the pager adapter is attached, so the adapter's lazy creation
     * only runs if these fields are later null.
     */
    private void setupViews() {
        initTabLine();
        setupEmptyText();
        imageFragment = ImagePickerFragment.newInstance();
        albumFragment = AlbumListFragment.newInstance(false);
        getSupportActionBar().a().setClickable(false);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        topView.setImageResource(R.drawable.actionbar_quit_drawable);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupEmptyText() {
        // Chooses tip texts by storage availability once at setup; the texts are not updated if
        // storage state changes later.
        if (ExternalStrageUtil.isExternalStorageAvailable()) {
            emptyTipOne.setText(R.string.image_picker_empty_view_tip_one);
            emptyTipTwo.setText(R.string.image_picker_empty_view_tip_two);
        }else {
            emptyTipOne.setText(R.string.image_picker_storage_view_tip_one);
            emptyTipTwo.setText(R.string.image_picker_storage_view_tip_two);
        }
    }

    /**
     * Every scan goes through this permission check: on grant the current scan is restarted, on
     * denial the pager views are hidden and storage permission is requested with code 105, which
     * onRequestPermissionsResult matches.
     */
    private void loadImages(final boolean showSettingTip) {
        PermissionManager.getInstance().checkPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                permissionView.setVisibility(View.GONE);
                startLoadTask();
            }

            @Override
            public void onDenied() {
                topView.setTitle(getString(R.string.skin_select_image));
                emptyView.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                tabsLayout.setVisibility(View.GONE);
                // The permission view appears here only after a previous denial saved this flag in
                // onRequestPermissionsResult.
                if (PreferenceUtil.getBoolean(ImagePickerActivity.this, "no_storage_permission_warning", false)) {
                    permissionView.setVisibility(View.VISIBLE);
                }
                // Only the onResume path passes true, so the helper's settings tip is armed for
                // resumes but not for observer changes or the retry button.
                if (showSettingTip) {
                    permissionHelper.setShowSettingTip(true);
                }
                permissionHelper.requestPermissions(ImagePickerActivity.this, PermissionConstants.STORAGE, 105);
            }
        }, PermissionConstants.STORAGE);
    }

    private void startLoadTask() {
        // Only the latest scan thread delivers results. The old scan is interrupted, not waited
        // for.
        cancelLoadTask();
        // Each scan gets a fresh thread object; MediaHandler compares result.loader with
        // loadThread, so only this thread's result is applied.
        ImageLoadTask task = new ImageLoadTask();
        loadThread = new Thread(task);
        loadThread.start();
    }

    private void cancelLoadTask() {
        // Interrupt only asks the old task to stop at its next Thread.interrupted() check; nulling
        // loadThread alone is what makes its posted result ignored.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        loadThread = null;
    }

    private void bindListeners() {
        topView.setLeftIconClickListener(this);
        photoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the home-images page and page 0 the albums page; the mode is set right
                // away so back handling is correct before the pager settles.
                viewPager.setCurrentItem(1);
                currentMode = PickerMode.HomeImages;
            }
        });
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                currentMode = PickerMode.HomeAlbums;
            }
        });
        // The anonymous callback keeps the tab underline, the tab enabled states and the empty
        // view in step with the pager.
        viewPager.a(new ViewPager.e() {
            @Override
            public void a(int position, float offset, int offsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                // The line moves by half the screen width per page: with tabLineWidth 1080,
                // position 0 and offset 0.5 give 270 px, and position 1 with offset 0 gives 540
                // px.
                params.leftMargin = (int) ((position + offset) * tabLineWidth / 2.0f);
                tabLine.setLayoutParams(params);
            }

            @Override
            public void b(int position) {
                // Derives the mode from the page index so it matches the visible page even when
                // reached by swiping rather than a tab click.
                if (position == 1) {
                    currentMode = PickerMode.HomeImages;
                } else {
                    currentMode = PickerMode.HomeAlbums;
                }
                updateTabState(currentMode);
            }

            @Override
            public void a(int state) {
                // State 1 hides the empty view while that state lasts; state 0 restores it through
                // updateTabState for the current mode.
                if (state == 1) {
                    emptyView.setVisibility(View.GONE);
                } else if (state == 0) {
                    updateTabState(currentMode);
                }
            }
        });
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.recordEvent(200648);
                loadImages(false);
            }
        });
    }

    /**
     * The active tab is disabled and the other enabled; the empty view reflects the list that page
     * shows, homeImages for HomeImages and albums for any other mode.
     */
    private void updateTabState(PickerMode mode) {
        if (mode == PickerMode.HomeImages) {
            photoTab.setEnabled(false);
            albumTab.setEnabled(true);
            // set empty view
            if (homeImages.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            photoTab.setEnabled(true);
            albumTab.setEnabled(false);
            // set empty view
            if (albums.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void initItemLayoutParams() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) getResources().getDimension(R.dimen.album_select_width);

        // Square items of the configured dimension, with a left margin of a tenth of it, e.g. 100
        // px wide gives a 10 px margin.
        itemLayoutParams = new LinearLayout.LayoutParams(width,
                width);
        itemLayoutParams.setMargins(width / 10, 0, 0, 0);
    }

    public List<ImageItem> getHomeImages() {
        return homeImages;
    }

    public List<ImageAlbum> getAlbums() {
        return albums;
    }

    /**
     * Static with a weak reference, so pending messages from the scan thread do not keep a
     * finished activity alive; messages arriving after it is collected are dropped.
     */
    private static class MediaHandler extends Handler {
        WeakReference<ImagePickerActivity> activityRef;

        MediaHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case -1:
                        ToastUtil.getInstance().showToast(activity.getString(R.string.image_picker_open_photo_album_error),
                                Toast.LENGTH_LONG);
                        break;
                    case 1:
                        ScanResult result = (ScanResult) msg.obj;
                        // Drops results from a scan that was replaced or cancelled: after
                        // onDestroy or a newer startLoadTask, loadThread no longer equals the
                        // thread that produced this result.
                        if (result.loader != activity.loadThread) {
                            break;
                        }
                        // All three lists are swapped before refreshHomeImages, which reads
                        // allImages and albumIds, and before showHomeAlbums, which reads albums.
                        activity.albumIds = result.albumIds;
                        activity.albums = result.albums;
                        activity.allImages = result.images;
                        activity.refreshHomeImages();
                        activity.showHomeAlbums();
                        break;
                }
            }
        }
    }

    /**
     * Inner class so the task can read appContext, emptyView and handler from the activity; it
     * builds its own lists and never touches the activity's lists directly.
     */
    private class ImageLoadTask implements Runnable {

        @Override
        public void run() {
            // When the preference is true, webp and gif also pass the mime-type and file-name
            // checks.
            final boolean mimeTypeSupport = PreferenceUtil.getBoolean(appContext, "key_image_support_mine_type", false);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            List<ImageItem> images;
            List<ImageAlbum> albums;
            List<Integer> albumIds;
            Cursor cursor = null;

            // A scan interrupted before it starts returns without posting, leaving the previous
            // lists on screen.
            if (Thread.interrupted()) {
                return;
            }
            images = new ArrayList<>();
            albums = new ArrayList<>();
            albumIds = new ArrayList<>();
            try {
                String[] columns = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DISPLAY_NAME};
                try {
                    cursor = MediaStore.Images.Media.query(appContext.getContentResolver(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                            null, null, "date_modified desc");
                } catch (Exception e) {
                    LogUtil.log(TAG, e.toString());
                }
                // A failed query shows the empty view on the main thread and posts no result, so
                // the current lists stay as they are.
                if (cursor == null) {
                    // show the empty view
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    return;
                }

                int index = IMAGE_DIR.lastIndexOf("/");
                String albumName = IMAGE_DIR.substring(index + 1);
                boolean hasCameraAlbum = false;
                boolean hasImageDirAlbum = false;
                // Only the last path segment of the DCIM directory is kept, so an album counts as
                // a DCIM subfolder whenever its grandparent folder has that name.
                String dcimName = DCIM_PATH.substring(DCIM_PATH.lastIndexOf("/") + 1);

                if (cursor.getCount() > 0) {
                    // Counts albums inserted at the front; every such insert goes at an index no
                    // greater than len, so the first len entries of albums are always exactly the
                    // priority albums.
                    int len = 0;
                    cursor.moveToFirst();
                    boolean hasNext;
                    do {
                        try {
                            // Returning here exits through the finally block, which closes the
                            // cursor, and skips posting, so an interrupted scan never delivers
                            // partial lists.
                            if (Thread.interrupted()) {
                                return;
                            }
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                            File file = new File(path);
                            // Rows whose file path is empty or whose file no longer exists are
                            // skipped but the cursor still advances.
                            if (!path.equals("") && file.exists()) {
                                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                                long imageCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

                                // The file-name check runs only when the mime type fails, so a row
                                // with a bad mime type but a .jpg name is still accepted.
                                if (isSupportedMimeType(mimeType, mimeTypeSupport) || isSupportedFileName(displayName, mimeTypeSupport)) {
                                    int lastSlash = path.lastIndexOf("/");
                                    if (lastSlash >= 0) {
                                        String parentDir = path.substring(0, lastSlash);
                                        // Albums are keyed by full parent directory, so two
                                        // folders with the same name in different places become
                                        // separate albums.
                                        ImageAlbum album = findAlbumByPath(albums, parentDir);
                                        int albumIndex;
                                        if (album == null) {
                                            // The id is the creation count, not the list position,
                                            // because front inserts shift positions while ids must
                                            // stay fixed for ImageItem.albumId.
                                            albumIndex = albums.size();
                                            int pos = parentDir.lastIndexOf("/");
                                            String name = parentDir.substring(pos + 1);
                                            // For path /storage/emulated/0/DCIM/Camera/a.jpg,
                                            // parentDir is /storage/emulated/0/DCIM/Camera, name
                                            // is Camera, and parentDirName ends up as DCIM.
                                            String parentDirName = parentDir.substring(0, pos);
                                            parentDirName = parentDirName.substring(parentDirName.lastIndexOf("/") + 1);
                                            // place the app's image album on the top
                                            if (name.equalsIgnoreCase(albumName)) {
                                                albums.add(0, new ImageAlbum(albumIndex, name, parentDir, path, id, imageCreateTime));
                                                len++;
                                                hasImageDirAlbum = true;
                                            } else if ("Camera".equalsIgnoreCase(name)) {
                                                // Camera sits right after the app's folder if that
                                                // exists, otherwise at the top.
                                                albums.add(hasImageDirAlbum ? 1 : 0,
                                                        new ImageAlbum(albumIndex, name, parentDir, path, id, imageCreateTime));
                                                len++;
                                                hasCameraAlbum = true;
                                            } else if (dcimName.equalsIgnoreCase(parentDirName)) {
                                                ImageAlbum newAlbum = new ImageAlbum(albumIndex, name, parentDir, path, id, imageCreateTime);
                                                // DCIM subfolders go right after whichever of the
                                                // app folder and Camera already exist, e.g. index 1
                                                // when only Camera was found.
                                                if (hasCameraAlbum && hasImageDirAlbum) {
                                                    albums.add(2, newAlbum);
                                                } else if (!hasCameraAlbum && !hasImageDirAlbum) {
                                                    albums.add(0, newAlbum);
                                                } else {
                                                    albums.add(1, newAlbum);
                                                }
                                                len++;
                                            } else {
                                                // Other albums are appended in order of their newest
                                                // image, since rows arrive sorted by date_modified
                                                // descending; they do not count towards len.
                                                albums.add(new ImageAlbum(albumIndex, name, parentDir, path, id, imageCreateTime));
                                            }
                                        } else {
                                            albumIndex = album.id;
                                            // Images after the first in a folder only bump its
                                            // count; the first image's path, id and time stay on
                                            // the album.
                                            album.imageCount += 1;
                                        }
                                        images.add(new ImageItem(albumIndex, path, id, imageCreateTime, mimeType));
                                    }
                                }
                            }
                            hasNext = cursor.moveToNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failing row is logged and skipped; advancing here keeps the loop
                            // from retrying the same row forever.
                            hasNext = cursor.moveToNext();
                        }
                    } while (hasNext);

                    // Takes ids, not positions, of the leading priority albums, because
                    // refreshHomeImages matches them against ImageItem.albumId.
                    for (int i = 0; i < len; i++) {
                        albumIds.add(albums.get(i).id);
                    }
                }
            } catch (IllegalStateException e) {
                ExceptionUtil.handle(e);
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // A result is posted even when the cursor was empty or an exception ended the scan, so
            // the screen then shows empty lists.
            if (handler != null) {
                ScanResult result = new ScanResult();
                result.loader = Thread.currentThread();
                result.albums = albums;
                result.images = images;
                result.albumIds = albumIds;
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            // Clears any interrupt flag set after the last check before the thread ends.
            Thread.interrupted();
        }
    }

    /**
     * Carries the scanning thread along with its lists so MediaHandler can tell whether this scan
     * is still the current one.
     */
    private static class ScanResult {
        public List<ImageItem> images;
        public List<ImageAlbum> albums;
        public List<Integer> albumIds;
        public Thread loader;
    }

    /**
     * Linear scan by exact path; called once per accepted row, so cost grows with rows times
     * albums.
     */
    private ImageAlbum findAlbumByPath(List<ImageAlbum> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            ImageAlbum album = list.get(i);
            if (album.path.equals(path)) {
                return album;
            }
        }
        return null;
    }

    private boolean isSupportedFileName(final String displayName, boolean mimeTypeSupport) {
        boolean result = false;
        if (TextUtils.isEmpty(displayName)) {
            return result;
        }
        // Takes the text after the last dot, or the whole name if there is none: "photo.JPG" gives
        // "JPG", which matches case-insensitively.
        String format = displayName.substring(displayName.lastIndexOf(".") + 1);
        result = format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpe")
                || format.equalsIgnoreCase("png") || format.equalsIgnoreCase("bmp");
        if (!result && mimeTypeSupport) {
            result = format.equalsIgnoreCase("webp") || format.equalsIgnoreCase("gif");
        }
        // Each rejected name is recorded with the name itself as event info.
        if (!result) {
            StatisticManager.recordEventWithInfo(200593, "displayName is " + displayName);
        }
        return result;
    }

    /**
     * Each rejected mime type, including null, is recorded, even when the file-name check later
     * accepts the row.
     */
    private boolean isSupportedMimeType(final String mineType, boolean mimeTypeSupport) {
        boolean result = ("image/jpeg".equalsIgnoreCase(mineType) ||
                "image/png".equalsIgnoreCase(mineType) ||
                "image/jpg".equalsIgnoreCase(mineType) ||
                "image/x-ms-bmp".equalsIgnoreCase(mineType));
        if (!result && mimeTypeSupport) {
            result = ("image/webp".equalsIgnoreCase(mineType) || "image/gif".equalsIgnoreCase(mineType));
        }
        if (!result) {
            StatisticManager.recordEventWithInfo(200593, "mineType is " + mineType);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        handleBack();
    }

    /**
     * Leaving an album grid returns to the album list page; any other mode, including None before
     * the first scan, finishes with RESULT_CANCELED and entry value 2.
     */
    public void handleBack() {
        switch (currentMode) {
            case ImagesInFolder:
                showHomeAlbums();
                viewPager.setCurrentItem(0);
                if (albums.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case HomeImages:
            case HomeAlbums:
            case None:
                Intent intent = new Intent();
                intent.putExtra("extra_entry", 2);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isAvailable = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            isAvailable = true;
        } else {
            isAvailable = super.onKeyUp(keyCode, event);
        }
        return isAvailable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ExternalStrageUtil sees every request code, but only code 105 with at least one result
        // continues to the grant handling below.
        if (permissions == null || grantResults == null) {
            return;
        }
        ExternalStrageUtil.onRequestPermissionsResult(App.requireInstance(), requestCode, permissions, grantResults);
        if (requestCode != 105 || grantResults.length <= 0) {
            return;
        }
        // The scan started here makes the next onResume reload unneeded, so that one resume is
        // skipped.
        resumeRefresh = false;
        permissionHelper.setShowSettingTip(false);
        // Only the first result is checked, as the storage request is handled as a single outcome.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionView.setVisibility(View.GONE);
            startLoadTask();
            StatisticManager.recordEvent(200646);
        } else {
            StatisticManager.recordEvent(200647);
            permissionView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.GONE);
            // When no rationale should be shown after a denial, the saved flag makes later denials
            // in loadImages show the permission view.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PreferenceUtil.saveBoolean(App.requireInstance(), "no_storage_permission_warning", true);
            }
        }
    }

    /**
     * Serves the two pager pages from the activity's fragment fields, creating either one only if
     * it is null.
     */
    protected class ImagePagerAdapter extends q {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            Fragment fragment = null;
            // Position 1 maps to the image fragment and 0 to the album fragment; any other
            // position yields null.
            if (position == 1) {
                if (imageFragment == null) {
                    imageFragment = ImagePickerFragment.newInstance();
                }
                fragment = imageFragment;
            } else if (position == 0) {
                if (albumFragment == null) {
                    albumFragment = AlbumListFragment.newInstance(false);
                }
                fragment = albumFragment;
            }
            return fragment;
        }

        @Override
        public int b() {
            return 2;
        }
    }

    /**
     * The underline spans half the screen, one tab's width, matching the per-page offset used in
     * the pager callback.
     */
    private void initTabLine() {
        tabLine = (ImageView) findViewById(R.id.albums_tab_line);
        tabLineWidth = ScreenUtil.getScreenWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine
                .getLayoutParams();
        lp.width = tabLineWidth / 2;
        tabLine.setLayoutParams(lp);
    }
}

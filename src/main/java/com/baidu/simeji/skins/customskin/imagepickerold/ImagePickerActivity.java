/*
 * Lets the user choose a photo from the device's external image store. A background LoadImagesTask
 * queries MediaStore and groups the images into albums by parent directory. It hands the result to
 * ImagePickerHandler, which installs it only when it came from the current loadThread, then calls
 * refreshImageList and showAlbumsView. Two pages are shown: page 0 is the album list and page 1 is
 * the photos from the leading albums; openAlbum swaps in a grid for one album. Storage permission
 * gates every load, through onResume, the retry button and the media ContentObserver. The static
 * pickerState decides what back navigation does.
 */
package com.baidu.simeji.skins.customskin.imagepickerold;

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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import util.ThreadUtils;
import util.ToastHelper;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.customskin.CustomSkinNetManager;
import com.baidu.simeji.widget.ViewPagerFixed;
import com.facemoji.lite.indian.R;

import app.album.Album;
import app.album.AlbumListFragment;
import model.ImageItem;
import app.album.StoragePaths;

import app.permission.PermissionCallback;
import app.permission.PermissionDialogHandler;
import app.permission.PermissionManager;
import app.permission.PermissionUtils;

import app.util2.DisplayUtils;
import app.util2.ErrorReporter;

import prefs.UserPreference;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Evaluated once when the class loads; only its last path segment is used, to recognise albums
     * whose parent folder has that name.
     */
    private static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * Drops the last character of the app files dir path; if that path ends with a separator, the
     * later lastIndexOf("/") then yields the folder's own name instead of an empty string.
     */
    private static final String skinDirPath = StoragePaths.getAppFilesDir().substring(0, StoragePaths.getAppFilesDir().length() - 1);
    /**
     * Static and volatile, so it is shared by every instance and read by static accessors; the
     * writes in the shown code happen on the main thread.
     */
    private static volatile PickerState pickerState = PickerState.None;
    private List<ImageItem> allImages = new ArrayList<>(); // 保存所有的图片
    private List<Album> albums = new ArrayList<>(); // 保存专辑信息
    /**
     * Images from the albums whose ids are in albumIds; rebuilt by refreshImageList and shown on
     * page 1.
     */
    private List<ImageItem> albumImages = new ArrayList<>(); // 专辑照片列表
    /**
     * Ids of the leading, prioritised albums (skin folder, Camera, DCIM subfolders) taken from a
     * load result; refreshImageList keeps only images whose albumId is in this list.
     */
    private List<Integer> albumIds = new ArrayList<>();
    private SettingTopView topView;
    private RelativeLayout tabsLayout;
    private ImageView tabLine;
    private LinearLayout.LayoutParams tabLineParams;
    private TextView photoTab;
    private TextView albumTab;
    private ViewPagerFixed viewPager;
    private AlbumFragment imageFragment;
    private AlbumListFragment albumFragment;
    private ImagePagerAdapter pagerAdapter;
    private View emptyView;
    private TextView emptyTipOne;
    private TextView emptyTipTwo;
    private View permissionView;
    private Button permissionButton;
    private RecyclerView recyclerView = null;
    private Thread loadThread;
    private Context appContext;
    private ProgressDialog progressDialog = null;
    /**
     * Created on the main thread with the activity, so its messages and the ContentObserver
     * callbacks run there; set to null in onDestroy, which the loader checks before posting.
     */
    private ImagePickerHandler handler = new ImagePickerHandler(this);

    private PermissionDialogHandler permissionHelper;
    private ContentObserver mediaObserver;
    /**
     * True means the next onResume should re-check storage permission; onRequestPermissionsResult
     * clears it once, so the resume that follows the system permission dialog does not ask again.
     */
    private boolean resumeRefresh = false;

    /**
     * Screen width in pixels from initTabLine; the tab indicator is half of it, and onPageScrolled
     * slides it across the same range.
     */
    private int tabLineWidth;

    public List<Album> getAlbums() {
        return albums;
    }

    public List<ImageItem> getAlbumImages() {
        return albumImages;
    }

    @Override
    protected boolean shouldInitActionBar() {
        return false;
    }

    @Override
    protected void reportDisplayed() {
        super.reportDisplayed();
    }

    static String getDcimPath() {
        return dcimPath;
    }

    static String getSkinDirPath() {
        return skinDirPath;
    }

    static PickerState getPickerState() {
        return pickerState;
    }

    static void setPickerState(PickerState pickerState) {
        ImagePickerActivity.pickerState = pickerState;
    }

    /**
     * Reached from the top bar's left icon and from the hardware Back key via onKeyUp.
     */
    public void onBackAction() {
        StatisticManager2.onEvent(101075);
        switch (pickerState) {
            // Inside a single album the back action goes back to the album list page instead of
            // leaving.
            case ImagesInFolder:
                showAlbumsView();
                viewPager.setCurrentItem(0);
                if (albums.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case HomeAlbums:
            case HomeImages:
            // On any home page, or before a state is set, the activity closes and reports
            // RESULT_CANCELED with extra_entry 2 to the caller.
            case None:
                Intent intent = new Intent();
                intent.putExtra("extra_entry", 2);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
        }
    }

    /**
     * Linear search by the bucket field; it is called once per cursor row, so the cost grows with
     * rows times albums, and it returns null when no album matches.
     */
    private Album findAlbumByDir(List<Album> albums, String path) {
        for (int i = 0; i < albums.size(); ++i) {
            Album album = albums.get(i);
            if (album.bucket.equals(path)) {
                return album;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread and does not wait for the loader. The loader checks for
     * interrupts only at its start and once per cursor row, not during the query itself; any
     * result it still posts is ignored because it is no longer the current loader.
     */
    private void stopLoadingThread() {
        if (loadThread == null) {
            return;
        }
        if (loadThread.isAlive()) {
            loadThread.interrupt();
        }
        loadThread = null;
    }

    /**
     * Builds square params sized by album_select_width with a left margin of a tenth of that size,
     * e.g. 100 px gives a 10 px margin.
     */
    private void initLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int size = (int) getResources().getDimension(R.dimen.album_select_width);
        tabLineParams = new LinearLayout.LayoutParams(size, size);
        tabLineParams.setMargins(size / 10, 0, 0, 0);
    }

    /**
     * Carries one scan's lists together with the thread that produced them, so the handler can
     * drop the results of any loader that is no longer loadThread.
     */
    private static class LoadResult {
        public List<ImageItem> images;
        public List<Album> albums;
        public List<Integer> albumIds;
        public Thread loader;
    }

    /**
     * The empty view explains either "no images" or "storage not mounted", depending on the
     * storage state at the time of the call.
     */
    private void updateEmptyViewText() {
        if (ExternalStrageUtil.isExternalStorageMounted()) {
            emptyTipOne.setText(R.string.image_picker_empty_view_tip_one);
            emptyTipTwo.setText(R.string.image_picker_empty_view_tip_two);
        } else {
            emptyTipOne.setText(R.string.image_picker_storage_view_tip_one);
            emptyTipTwo.setText(R.string.image_picker_storage_view_tip_two);
        }
    }

    /**
     * Must run after bindViews, since it sizes the tab line and sets the adapter on views that
     * method looks up.
     */
    private void initAdapters() {
        initTabLine();
        updateEmptyViewText();
        imageFragment = AlbumFragment.newInstance();
        albumFragment = AlbumListFragment.newInstance(false);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        topView.setImageResource(R.drawable.actionbar_quit_drawable);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Rebuilds albumImages by keeping every non-null image whose albumId appears in albumIds, then
     * pushes the lists to both fragments and returns to page 0.
     */
    private void refreshImageList() {
        albumImages.clear();
        boolean fount = false;
        for (ImageItem imageInfo : allImages) {
            if (null == imageInfo) {
                continue;
            }
            int id = imageInfo.albumId;
            fount = false;
            // Linear check against the prioritised ids; with no ids the Photos page receives an
            // empty list.
            for (int mId : albumIds) {
                if (id == mId) {
                    fount = true;
                    break;
                }
            }
            if (fount) {
                albumImages.add(imageInfo);
            }
        }
        if (imageFragment == null) {
            imageFragment = AlbumFragment.newInstance();
        }
        // The fragment receives the same list object, so later clear() calls in this method also
        // affect what it holds.
        imageFragment.setImages(albumImages);
        viewPager.setCurrentItem(0);
        albumFragment.setAlbums(albums);
    }

    /**
     * Tab clicks set the page and the state together; onPageSelected then sets the same state
     * again, keeping both in step when the user swipes instead.
     */
    private void bindListeners() {
        topView.setLeftIconClickListener(this);
        photoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                setPickerState(PickerState.HomeImages);
            }
        });
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                setPickerState(PickerState.HomeAlbums);
            }
        });

        // The empty view is hidden while the pager is dragged and re-evaluated once it settles, so
        // it never sits over a half-scrolled page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    emptyView.setVisibility(View.GONE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Re-applies the tab enable state and the empty view for the page now in
                    // pickerState.
                    updateTabSelection(getPickerState());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine
                        .getLayoutParams();
                // Both branches compute (position + offset) * width / 2; e.g. width 1080 gives 270
                // px at position 0 with offset 0.5, and 540 px fully on page 1.
                if (position == 0) {
                    lp.leftMargin = (int) (positionOffset * tabLineWidth / 2);
                } else {
                    lp.leftMargin = (int) ((positionOffset + position)
                            * tabLineWidth / 2);
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the Photos page and page 0 the Albums page, matching
                // ImagePagerAdapter.getItem.
                if (position == 1) {
                    setPickerState(PickerState.HomeImages);
                } else {
                    setPickerState(PickerState.HomeAlbums);
                }
                updateTabSelection(getPickerState());
            }
        });
        // The button on the permission screen asks again without suppressing the explanatory
        // dialog.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(200648);
                requestStoragePermission(false);
            }
        });
    }

    /**
     * Takes the text after the last dot as the extension, or the whole name when there is no dot,
     * so "IMG.JPG" gives "JPG" and matches case-insensitively.
     */
    private boolean isSupportedImageName(String fileName, boolean useMimeCheck) {

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        boolean valid =
                extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("jpeg") ||
                        extension.equalsIgnoreCase("jpe") ||
                        extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("bmp")
                ;
        // The "key_image_support_mine_type" preference widens the accepted set to webp and gif.
        if (!valid && useMimeCheck) {
            valid = extension.equalsIgnoreCase("webp")
                    || extension.equalsIgnoreCase("gif");
        }
        // Each rejection sends an event with the rejected name; the loader calls this only after
        // the MIME check fails, so a row can report up to two events.
        if (!valid) {
            StatisticManager2.sendEvent(200593, "displayName is " + fileName);
        }
        return valid;
    }

    /**
     * A null MIME type fails every equalsIgnoreCase test, so such rows depend on the file name
     * check.
     */
    private boolean isSupportedMimeType(String mineType, boolean useMimeCheck) {
        boolean valid =
                "image/jpeg".equalsIgnoreCase(mineType) ||
                        "image/png".equalsIgnoreCase(mineType) ||
                        "image/jpg".equalsIgnoreCase(mineType) ||
                        "image/x-ms-bmp".equalsIgnoreCase(mineType);
        if (!valid && useMimeCheck) {
            valid = "image/webp".equalsIgnoreCase(mineType) ||
                    "image/gif".equalsIgnoreCase(mineType);
        }
        if (!valid) {
            StatisticManager2.sendEvent(200593, "mineType is " + mineType);
        }
        return valid;
    }

    /**
     * skipDialog is true only for the automatic check from onResume; it tells the dialog helper to
     * skip its next dialog before the system request is made.
     */
    private void requestStoragePermission(final boolean skipDialog) {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                permissionView.setVisibility(View.GONE);
                startLoadImages();
            }

            @Override
            public void onDenied() {
                topView.setTitle(getString(R.string.skin_select_image));
                emptyView.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                tabsLayout.setVisibility(View.GONE);

                // The permission screen appears at once only after an earlier denial stored the
                // "no_storage_permission_warning" flag; otherwise only the request is made.
                if (UserPreference.getBoolean(ImagePickerActivity.this, "no_storage_permission_warning", false)) {
                    permissionView.setVisibility(View.VISIBLE);
                }

                if (skipDialog) {
                    permissionHelper.setSkipNextDialog(true);
                }
                permissionHelper.requestPermission(ImagePickerActivity.this,
                        PermissionUtils.storagePermissions, 105);
            }
        };
        // On grant, the callback hides the permission screen and starts a fresh load; on deny it
        // hides the pickers and requests with code 105, which onRequestPermissionsResult handles.
        PermissionManager.getInstance().checkPermission(this, callback, PermissionUtils.storagePermissions);
    }

    /**
     * The indicator spans half the screen because there are exactly two tabs.
     */
    private void initTabLine() {
        tabLine = (ImageView) findViewById(R.id.albums_tab_line);
        tabLineWidth = DisplayUtils.getRealWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLine
                .getLayoutParams();
        lp.width = tabLineWidth/2;
        tabLine.setLayoutParams(lp);
    }

    private void bindViews() {
        topView = (SettingTopView) findViewById(R.id.albums_top_view);
        viewPager = (ViewPagerFixed) findViewById(R.id.albums_pager);
        tabsLayout = (RelativeLayout) findViewById(R.id.layout_albums_tabs);
        photoTab = (TextView) findViewById(R.id.albums_tab_photo);
        albumTab = (TextView) findViewById(R.id.albums_tab_album);
        emptyView = findViewById(R.id.image_picker_empty_view);
        emptyTipOne = (TextView) findViewById(R.id.empty_view_tip_one_tv);
        emptyTipTwo = (TextView) findViewById(R.id.empty_view_tip_two_tv);

        permissionView = findViewById(R.id.image_picker_permission_view);
        permissionButton = (Button) findViewById(R.id.btn_permission_open);
        topView.setBackgroundColor(0xffffeb3b);
    }

    /**
     * HomeImages and HomeAlbums are the two pager pages, ImagesInFolder is the single-album grid,
     * and None is the value before any navigation.
     */
    private enum PickerState {
        HomeImages,
        HomeAlbums,
        ImagesInFolder,
        None
    }

    /**
     * Runs on loadThread at background priority and touches no views except through posted
     * runnables and handler messages.
     */
    private class LoadImagesTask implements Runnable {
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Interrupted before doing any work: it returns without querying or posting anything.
            if (Thread.interrupted()) {
                return;
            }
            List<ImageItem> imgs = new ArrayList<>();
            List<Album> albs = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            Cursor c = null;
            // Read once per scan, so a preference change applies from the next load.
            boolean useMimeCheck = UserPreference.getBoolean(appContext, "key_image_support_mine_type", false);
            try {
                int index = 0;
                String[] columns = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        "mime_type",
                        "_display_name"
                };

                try {
                    // Rows come newest-modified first, so the first image seen in each folder is
                    // its most recent and becomes the album cover passed to the Album constructor.
                    c = MediaStore.Images.Media.query(appContext.getContentResolver(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " desc");
                } catch (Exception e) {
                    Logger.debugTag("ImagePickerActivity", e.toString());
                }
                // A failed or null query shows the empty view and posts nothing, so the lists from
                // any earlier load stay in place.
                if (c == null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    return;
                }
                // Only folder names are compared, not full paths, so a same-named folder anywhere
                // on storage matches.
                int skinIndex = getSkinDirPath().lastIndexOf("/");
                String skinDir = getSkinDirPath().substring(skinIndex + 1);
                String dcimDir = getDcimPath().substring(getDcimPath().lastIndexOf("/") + 1);
                if (c.getCount() > 0) {
                    boolean hasDcim = false;
                    boolean hasSkinImage = false;
                    c.moveToFirst();
                    // A failure on one row skips that row; the scan goes on with the next
                    try {
                        do {
                            try {
                            // Returning here still closes the cursor in the outer finally, and no
                            // result is posted.
                            if (Thread.interrupted()) {
                                return;
                            }
                            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            File file = new File(path);
                            // Rows whose file is gone from disk are skipped even though the media
                            // store still lists them.
                            if (!path.equals("") && file.exists()) {
                                int imageID = c.getInt(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                long dateAdded = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                                String mineType = c.getString(c.getColumnIndexOrThrow("mime_type"));
                                String displayName = c.getString(c.getColumnIndexOrThrow("_display_name"));
                                // A row is kept when either its MIME type or its display-name
                                // extension is accepted.
                                if (isSupportedMimeType(mineType, useMimeCheck)
                                        || isSupportedImageName(displayName, useMimeCheck)) {
                                    // Despite the name, this is the last separator; the text
                                    // before it is the image's directory, which becomes the album
                                    // key.
                                    int secondLastIndex = path.lastIndexOf("/");
                                    if (secondLastIndex < 0) {
                                        continue;
                                    }
                                    String dirPath = path.substring(0, secondLastIndex);
                                    Album album = findAlbumByDir(albs, dirPath);
                                    int albumId;
                                    if (album != null) {
                                        albumId = album.id;
                                        album.count++;
                                    } else {
                                        // Ids follow creation order (0, 1, 2, ...), while the list
                                        // position depends on the priority insertions below, so an
                                        // album's id is not its index in albs.
                                        albumId = albs.size();
                                        // For "/s/DCIM/Camera/a.jpg": dirPath is "/s/DCIM/Camera",
                                        // dir is "Camera", parentPath is "/s/DCIM" and dirParent is
                                        // "DCIM".
                                        String dir = dirPath.substring(dirPath.lastIndexOf("/") + 1);
                                        String parentPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
                                        String dirParent = parentPath.substring(parentPath.lastIndexOf("/") + 1);
                                        // Skin folder first, then Camera, then the other DCIM folders
                                        if (dir.equalsIgnoreCase(skinDir)) {
                                            album = new Album(albumId, dir, dirPath, path, imageID, dateAdded);
                                            albs.add(0, album);
                                            hasSkinImage = true;
                                            ++index;
                                        } else if ("Camera".equalsIgnoreCase(dir)) {
                                            album = new Album(albumId, dir, dirPath, path, imageID, dateAdded);
                                            // Camera goes to the front, or right after the skin
                                            // album when one exists.
                                            albs.add(hasSkinImage ? 1 : 0, album);
                                            hasDcim = true;
                                            ++index;
                                        } else if (dcimDir.equalsIgnoreCase(dirParent)) {
                                            album = new Album(albumId, dir, dirPath, path, imageID, dateAdded);
                                            // Inserted just after whichever of skin and Camera
                                            // already exist: index 0 with neither, 1 with one, 2
                                            // with both.
                                            if (!hasDcim || !hasSkinImage) {
                                                if (!hasDcim && !hasSkinImage) {
                                                    albs.add(0, album);
                                                } else {
                                                    albs.add(1, album);
                                                }
                                            } else {
                                                albs.add(2, album);
                                            }
                                            ++index;
                                        } else {
                                            album = new Album(albumId, dir, dirPath, path, imageID, dateAdded);
                                            // All other folders are appended in the order first
                                            // seen, i.e. by their newest image.
                                            albs.add(album);
                                        }
                                    }

                                    // Every accepted image records its album's id, whether the
                                    // album is new or was found, so openAlbum and refreshImageList
                                    // can filter allImages by it.
                                    ImageItem imageInfo = new ImageItem(albumId, path, imageID, dateAdded, mineType);
                                    imgs.add(imageInfo);
                                }
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (c.moveToNext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The priority insertions always land within the leading run of prioritised
                    // albums, so the first index entries of albs are exactly those albums and
                    // their ids form albumIds.
                    for (int i = 0; i < index; i++) {
                        ids.add(albs.get(i).id);
                    }
                }
            } catch (IllegalStateException e) {
                ErrorReporter.report(e);
            } catch (Exception e) {
                ErrorReporter.report(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // The handler is cleared only in onDestroy; results from a stopped loader are ignored.
            if (handler != null) {
                LoadResult result = new LoadResult();
                result.loader = Thread.currentThread();
                result.albums = albs;
                result.images = imgs;
                result.albumIds = ids;
                Message message = handler.obtainMessage();
                message.obj = result;
                message.what = 1;
                handler.sendMessage(message);
            }
            Thread.interrupted();
        }
    }

    /**
     * Called only on the main thread, from the permission grant paths, so loadThread is only
     * reassigned there.
     */
    private void startLoadImages() {
        // Only the latest loader delivers results. A reload interrupts the previous scan before
        // starting a new one.
        stopLoadingThread();
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        loadThread = new Thread(loadImagesTask);
        loadThread.start();
    }

    /**
     * CLEAR_TOP brings an existing instance to the front and clears activities above it, instead
     * of stacking a second picker.
     */
    public static Intent createIntent(int extra) {
        Intent intent = new Intent(App.requireInstance(), ImagePickerActivity.class);
        intent.putExtra("extra_tip", extra);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Restores the home pager, hides the single-album grid, and shows the empty view when no
     * albums were found.
     */
    private void showAlbumsView() {
        pickerState = PickerState.HomeAlbums;
        viewPager.setVisibility(View.VISIBLE);
        tabsLayout.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        topView.setTitle(getString(R.string.skin_select_image));
        if (albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The enabled state marks the inactive tab: the tab for the current page is disabled so it
     * cannot be tapped again.
     */
    private void updateTabSelection(PickerState state) {
        if (state == PickerState.HomeImages) {
            photoTab.setEnabled(false);
            albumTab.setEnabled(true);
            if (albumImages.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            photoTab.setEnabled(true);
            albumTab.setEnabled(false);
            if (albums.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from outside this class with an album from getAlbums(); it hides the pager and shows
     * a 4-column grid of that album's images.
     */
    public void openAlbum(Album album) {
        viewPager.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.GONE);
        topView.setTitle(album.name);
        int albumId = album.id;
        List<ImageItem> imgs = new ArrayList<>();
        // Ids run from 0 to size minus one, so an album from the current list passes; an id at or
        // above the size leaves the grid empty.
        if (albumId < albums.size()) {
            for (ImageItem imageInfo : allImages) {
                if (imageInfo == null) {
                    continue;
                }
                int id = imageInfo.albumId;
                if (albumId == id) {
                    imgs.add(imageInfo);
                }
            }
        }
        pickerState = PickerState.ImagesInFolder;
        if (recyclerView == null) {
            // On first use, making the stub visible inflates the grid layout, which is then found
            // by its own id; later calls just show the existing grid.
            View stub = findViewById(R.id.albums_album_imgs_stub);
            stub.setVisibility(View.VISIBLE);
            recyclerView = (RecyclerView) findViewById(R.id.albums_album_imgs);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (imgs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A new adapter is built on every open, so no image list is carried over from the previous
        // album.
        AlbumAdapter adapter = new AlbumAdapter(this, imgs);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        onBackAction();
    }

    /**
     * resumeRefresh is set here, so the permission check and first load happen in the onResume
     * that follows, not in onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ensures Fresco is set up before setContentView inflates the layout.
        if (!App.requireInstance().isFrescoInitialized()) {
            App.requireInstance().initFresco();
        }

        if (mediaObserver == null) {
            // Any change to external images re-runs the permission check, which starts a new load
            // when access is granted; the callback runs on the main thread through handler.
            mediaObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    requestStoragePermission(false);
                }
            };
            // With notifyForDescendants true, notifications on the collection URI and on
            // single-image URIs below it are received.
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        }

        setContentView(R.layout.albums_activity);

        appContext = getApplicationContext();
        bindViews();
        initAdapters();
        bindListeners();

        initLayoutParams();
        permissionHelper = new PermissionDialogHandler();
        // Makes the first onResume post the permission check and load.
        resumeRefresh = true;
        CustomSkinNetManager.requestSkinData(false);

        StatisticManager2.onEvent(101078);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping here clears the current loader, so any result posted after teardown is
        // ignored.
        stopLoadingThread();

        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }

        // Dropping queued messages and nulling the handler stops any pending LoadResult from
        // touching the destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Marks that the user has reached this screen, storing true the first time it is closed.
        if (!UserPreference.getBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", false)) {
            UserPreference.putBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", true);
        }
    }

    /**
     * Activity屏幕回调函数，此处响应物理Back键，进入Activity管理系统返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Dismisses any permission explanation dialog the helper shows, so it is not left attached to
     * a backgrounded activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        permissionHelper.dismissDialog();
    }


    /**
     * Storage results are also forwarded to ExternalStrageUtil before request 105 is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissions == null || grantResults == null) {
            return;
        }
        ExternalStrageUtil.onStoragePermissionResult(App.requireInstance(), requestCode, permissions, grantResults);
        switch (requestCode) {
            case 105:
                if (grantResults.length > 0) {
                    // Clearing resumeRefresh stops the resume that follows the system dialog from
                    // asking again; the helper's skip flag is reset so later requests may show its
                    // dialog.
                    resumeRefresh = false;
                    permissionHelper.setSkipNextDialog(false);
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionView.setVisibility(View.GONE);
                        startLoadImages();
                        StatisticManager2.onEvent(200646);
                    } else {
                        StatisticManager2.onEvent(200647);
                        permissionView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        tabsLayout.setVisibility(View.GONE);
                        // If the system will not show a rationale after this denial, the user
                        // chose not to be asked again; the stored flag makes onDenied show the
                        // permission screen right away next time.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionUtils.storagePermission)) {
                            // 被拒绝，并且不再提示
                            UserPreference.putBoolean(App.requireInstance(), "no_storage_permission_warning", true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The check is posted to the main thread rather than run inline, so it runs after onResume
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When the flag was cleared by a permission result, this resume only re-arms it for the
        // next one.
        if (resumeRefresh) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    requestStoragePermission(true);
                }
            });
        } else {
            resumeRefresh = true;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class ImagePickerHandler extends Handler {
        WeakReference<ImagePickerActivity> activityRef;

        ImagePickerHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ImagePickerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    ToastHelper.getInstance().showWithInterceptor(activity.getString(R.string.image_picker_open_photo_album_error), Toast.LENGTH_LONG);
                    break;
                case 1:
                    LoadResult result = (LoadResult) msg.obj;
                    // A result from a loader that was stopped or replaced no longer equals
                    // loadThread and is discarded.
                    if (result.loader != activity.loadThread) {
                        break;
                    }
                    activity.albumIds = result.albumIds;
                    activity.albums = result.albums;
                    activity.allImages = result.images;
                    activity.refreshImageList();
                    activity.showAlbumsView();
                    break;
            }
        }
    }

    /**
     * Exactly two pages: position 0 is the album list and position 1 the photo grid.
     */
    protected class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return 2;
        }

        /**
         * Returns the fragments created in initAdapters, recreating one only if it is null; any
         * other position yields null.
         */
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 1) {
                if (imageFragment == null) {
                    imageFragment = AlbumFragment.newInstance();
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
    }
}

package com.baidu.simeji.skins.customskin.imagepicker.choose;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ba.AlbumListAdapter;
import ba.AlbumSectionView;
import ba.AlbumGridAdapter;

import aa.AlbumItem;
import aa.ImageLoadResult;

import w8.PermissionHelper;
import w8.PermissionCallback;
import w8.PermissionChecker;
import w8.StoragePermissions;

import p5.HttpRequest;
import l9.PrefsUtil;
import e5.ApiConfig;
import app.util2.ErrorReporter;
import f6.DensityUtil;

import wa.ImageLoadTask;
import wa.JsonParser;
import wa.ThreadUtil;
import wa.ToastManager;

import com.android.inputmethod.latin.utils.DialogUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.SimejiActivity;
import com.baidu.simeji.skins.customskin.CustomSkinManager;
import com.baidu.simeji.skins.customskin.imagepicker.album.SettingTopView;
import com.baidu.simeji.skins.customskin.imagepicker.bean.LangsBean;
import com.baidu.simeji.skins.customskin.imagepicker.bean.NetImageListBean;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ImageChooseActivity extends SimejiActivity {

    private SettingTopView topView;
    private RecyclerView recyclerView;

    private View progressView;
    /*网络连接失败*/
    private View connectFailView;
    private Button refreshButton;

    private LinearLayout contentLayout;
    private View permissionView;
    private Button permissionButton;

    private Thread loadThread;
    private List<AlbumItem> albums = new ArrayList<>();
    private AlbumListAdapter albumAdapter;
    private ContentObserver mediaObserver;
    private Handler handler = new ChooseHandler(this);
    private ProgressDialog progressDialog;
    GridLayoutManager layoutManager;
    private PermissionHelper permissionHelper;
    private boolean resumeReady = false;
    private boolean dataLoaded = false;
    private View emptyView;


    /**
     * Static, holding the activity weakly, so queued messages do not keep a destroyed activity
     * alive; messages arriving after it is collected are dropped.
     */
    private static class ChooseHandler extends Handler {
        WeakReference<ImageChooseActivity> activityRef;

        ChooseHandler(ImageChooseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageChooseActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case -1:
                    ToastManager.getInstance().showToast(activity.getString(R.string.image_picker_open_photo_album_error), 1);
                    break;
                case 1:
                    // Only message 1 carries a payload, and it must be the List<AlbumItem> posted
                    // by onLoaded.
                    List<AlbumItem> list = (List<AlbumItem>) msg.obj;
                    activity.albums = new ArrayList<>();
                    // The list always starts with a placeholder "First-Image" entry ahead of the
                    // loaded albums, so positions are shifted by one.
                    activity.albums.add(new AlbumItem("First-Image"));
                    activity.albums.addAll(list);
                    activity.setupAlbumList();
                    break;

            }
        }
    }

    private void setConnectFailVisible(boolean b) {
        if (b) {
            connectFailView.setVisibility(View.VISIBLE);
        } else {
            connectFailView.setVisibility(View.GONE);
        }
    }

    private void showAlbums(NetImageListBean bean) {
        // Set before the null check, so even an empty or unparseable-but-nonnull response blocks
        // any later loadNetAlbums call, including the refresh button.
        dataLoaded = true;
        setConnectFailVisible(false);
        if (bean == null || bean.getData() == null) return;
        int padding = DensityUtil.dp2px(context, 10.0F);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < bean.getData().size(); i++) {

            NetImageListBean.DataBean data = bean.getData().get(i);
            TextView textView = new TextView(context);
            String textStr = data.getTag();
            List<LangsBean> langs = bean.getData().get(i).getLangs();
            Locale myLocale = context.getResources().getConfiguration().locale;
            String language = myLocale.getLanguage();
            String languageLang = language + "-" + myLocale.getCountry();
            // English always uses the raw tag. Other locales take the first entry matching either
            // the bare language or language-country, e.g. "pt" or "pt-BR" for a pt_BR locale.
            if (!language.equals("en") && langs != null && langs.size() > 0) {
                for (int j = 0; j < langs.size(); j++) {
                    if (langs.get(j).getLang().equals(language) || langs.get(j).getLang().equals(languageLang)) {
                        textStr = langs.get(j).getName();
                        break;
                    }
                }
            }
            textView.setText(textStr);
            textView.setLayoutParams(lp);
            textView.setTextSize(16);
            textView.setPadding(padding, (int) (padding * 1.8), padding, 0);
            contentLayout.addView(textView);
            AlbumSectionView newGridView = new AlbumSectionView(context);
            newGridView.setLayoutParams(lp);
            // With padding = 10dp, each grid gets 5dp top padding and each title 18dp, and only
            // the last grid adds 10dp at the bottom.
            if (i == (bean.getData().size() - 1)) {
                newGridView.setPadding(padding, padding / 2, 0, padding);
            } else {
                newGridView.setPadding(padding, padding / 2, 0, 0);
            }
            contentLayout.addView(newGridView);
            AlbumGridAdapter gridAdapter = new AlbumGridAdapter(context, data.getList(), true, data.getTag());
            GridLayoutManager lm;
            // A single image gets a one-row grid; otherwise two horizontal rows, and only then is
            // the manager handed to the adapter.
            if (bean.getData().get(i).getList().size() == 1) {
                lm = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
            } else {
                lm = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
                gridAdapter.bindLayoutManager(lm);
            }
            newGridView.setLayoutManager(lm);
            newGridView.setAdapter(gridAdapter);
            int imageCount = data.getList().size();
            // Each section list must hold at least one image; an empty list makes the index -1 and
            // throws.
            String lastId = data.getList().get(imageCount - 1).getId();
            // The last id is the paging cursor, and more pages are only fetched when the first
            // batch held more than 10 images.
            newGridView.setLoadMoreInfo(data.getTag(), lastId, imageCount > 10);
        }
    }

    private void setContentVisible(boolean b) {
        if (b) {
            permissionView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void stopLoadThread() {
        if (loadThread == null || !loadThread.isAlive())
            return;
        loadThread.interrupt();
        try {
            // Blocks the caller until the old thread ends, so at most one load thread is running
            // and its late results cannot interleave with the new one.
            loadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private String buildListUrl() {
        // With no stored area the query reads "country=none".
        String country = PrefsUtil.getString(App.requireInstance(), "key_current_area", "none");
        String url = ApiConfig.IMAGE_LIST_URL + "?" +
                "country=" + country +
                "&app_version=" + "471" +
                "&channel=" + App.requireInstance().getChannel();
        return url;
    }

    private void checkStoragePermission(final boolean resumeCheck) {
        PermissionChecker.getInstance().checkPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                startLoadImages();
            }

            @Override
            public void onDenied() {
                // The content is hidden only after the user has chosen "don't ask again"; that
                // flag is written in onRequestPermissionsResult.
                if (PrefsUtil.getBoolean(ImageChooseActivity.this,
                        "no_storage_permission_warning", false)) {
                    setContentVisible(false);
                }
                if (resumeCheck) permissionHelper.setFromResume(true);
                // Request code 105 must match the check in onRequestPermissionsResult, or the
                // grant is ignored there.
                permissionHelper.requestPermissions(ImageChooseActivity.this, StoragePermissions.PERMISSIONS, 105);
            }
        }, StoragePermissions.PERMISSIONS);

    }

    private void startLoadImages() {
        stopLoadThread();
        loadThread = new ImageLoadTask(new ImageLoadTask.LoadCallback() {
            @Override
            public void onEmpty() {
                // Posted to the UI thread, since this callback runs on the load thread. Loaded
                // results and errors take the handler route instead.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onLoaded(ImageLoadResult result) {
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.obj = result.items;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Exception e) {
                if (handler != null) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }).startLoad(19);
    }

    private void loadNetAlbums() {
        if (dataLoaded) return;
        progressView.setVisibility(View.VISIBLE);
        setConnectFailVisible(false);
        Task.callInHigh(new Callable<Object>() {
            @Override
            public Object call() {
                NetImageListBean info = null;
                String url = buildListUrl();
                HttpRequest httpRequest = new HttpRequest(url);
                httpRequest.setRetryCount(5);
                String response = httpRequest.request();
                // Throwing faults the task, so a failed request and an unparseable body both end
                // in the connect-fail view.
                if (response == null) {
                    throw new RuntimeException("request data error url is " + url);
                }
                Object o = JsonParser.fromJson(response, NetImageListBean.class);
                if (o == null) {
                    return null;
                }
                info = (NetImageListBean) o;
                return info;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                progressView.setVisibility(View.GONE);
                // Checked again on the UI thread because a second request started from the refresh
                // button may have already filled the sections while this one was running.
                if (dataLoaded) return null;
                if (task.isFaulted() || task.getResult() == null) {
                    setConnectFailVisible(true);
                } else {
                    NetImageListBean itemInfoList = (NetImageListBean) task.getResult();
                    showAlbums(itemInfoList);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Both back and the top-left icon end with result code 5 and an empty intent.
        setResult(5, data);
        finish();
    }

    private void setupAlbumList() {
        // Set list adapter
        setContentVisible(true);
        albumAdapter = new AlbumListAdapter(this, albums);
        albumAdapter.setGridLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        // setupAlbumList runs on every local reload and builds a new adapter each time, while the
        // network sections load only once.
        loadNetAlbums();
    }

    @Override
    protected void initViews() {
        // Registered once per activity; onDestroy unregisters it.
        if (mediaObserver == null) {
            // Callbacks arrive on the handler's thread. Any change to external images re-runs the
            // permission check, which reloads the local albums when granted.
            mediaObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    checkStoragePermission(false);
                }
            };
            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    mediaObserver);
        }
        topView = findViewById(R.id.albums_top_view);
        recyclerView = findViewById(R.id.recycler_album);
        progressView = findViewById(R.id.progressview);
        contentLayout = findViewById(R.id.linear_layout);
        permissionView = findViewById(R.id.image_picker_permission_view);
        permissionButton = findViewById(R.id.btn_permission_open);
        connectFailView = findViewById(R.id.view_connect_fail);
        emptyView = findViewById(R.id.image_picker_empty_view);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNetAlbums();
            }
        });
        // Five columns, shared with the album adapter through setGridLayoutManager.
        layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.logAction(200648);
                checkStoragePermission(false);
            }
        });
        CustomSkinManager.setState(false);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mediaObserver);
        dismissProgress(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null) {
            return;
        }
        ExternalStrageUtil.handlePermissionsResult(App.requireInstance(), requestCode, permissions, grantResults);
        if (requestCode != 105 || grantResults.length <= 0) {
            return;
        }
        // Cleared so that the onResume that follows the closing permission dialog does not check
        // again; that onResume sets it back to true, so only the resume after that rechecks.
        resumeReady = false;
        permissionHelper.setFromResume(false);
        // Only the first permission's result decides the outcome.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setContentVisible(true);
            startLoadImages();
            StatisticManager.logAction(200646);
        } else {
            StatisticManager.logAction(200647);
            setContentVisible(false);
            // Don't have permission, don't ask again selected
            if (!ActivityCompat.shouldShowRequestPermissionRationale(ImageChooseActivity.this, StoragePermissions.RATIONALE_PERMISSION)) {
                PrefsUtil.saveBoolean(App.requireInstance(),
                        "no_storage_permission_warning", true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When armed, the check is posted rather than run inline, and it flags the request as
        // coming from resume.
        if (resumeReady) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    checkStoragePermission(true);
                }
            });
        } else {
            resumeReady = true;
        }
    }

    public void dismissProgress(boolean in) {
        if (progressDialog == null) {
            return;
        }
        try {
            // True shows the dialog and dismisses it 200 ms later; false only dismisses it if it
            // is showing.
            if (in) {
                DialogUtils.showDialog(progressDialog);
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200L);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (WindowManager.BadTokenException e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void initData() {
        permissionHelper = new PermissionHelper();
        resumeReady = true;
        dataLoaded = false;
        topView.setTitle(getResources().getString(R.string.custom_skin_album_choose_title));
        topView.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        progressDialog = new ProgressDialog(this, 3);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so it closes only through dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage(getString(R.string.skin_crop_loading_img));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_image;
    }
}

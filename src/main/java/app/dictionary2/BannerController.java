/*
 * Shows and drives a dictionary-download banner above the keyboard for the current locale.
 * attachRegion binds the view stub from the keyboard region, and refreshBanner decides off the
 * main thread whether the banner should appear, then inflates and shows it on the main thread. A
 * tap on the progress bar starts a download, and its progress reaches onProgress through
 * ListenerRegistry. A per-locale preference flag "dic_banner_<locale>" records that the banner was
 * shown, so it is not shown again until onInputStarted clears it. hideBanner ends the cycle by
 * hiding the view and unregistering from progress updates.
 */
package app.dictionary2;

import action.ActionDispatcher;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.util2.DisplayUtils;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewStub;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.bean.DictionaryBean;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.widget.GLTextProgressBar;
import com.facemoji.lite.indian.R;
import prefs.AppVersionPreference;
import util.InputContextChecker;
import app.util2.WorkerThreadPool;
import util.ToastHelper;

public class BannerController implements GLView.OnClickListener,ListenerRegistry.ProgressListener {
    /**
     * Eagerly created single instance. All view state below belongs to it and is dropped when
     * attachRegion sees a different region.
     */
    private static BannerController instance = new BannerController();

    private GLViewStub downloadStub;
    private GLTextProgressBar progressBar;
    private GLTextView languageText;
    private GLView region;
    /**
     * Pixel height set on inflation; hideBanner uses it, so it stays 0 until the banner has been
     * inflated once.
     */
    private int bannerHeight;

    private GLView bannerView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BannerController getInstance() {
        return instance;
    }

    @Override
    public void onProgress(final String dictName, final int progress, boolean complete) {
        String cur = DictionaryUtils.getCurrentLocaleTag();
        if (cur != null && cur.equalsIgnoreCase(dictName)) {
            if (progressBar != null && progressBar.getDisplayMode() == 2) {
                progressBar.setProgress(progress);
                if (complete && progress == 100) {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBanner();
                        }
                    }, 100);
                    StatisticManager2.onEvent(100904);
                }
            }
        }
    }

    /**
     * Only a visible banner is hidden and unregistered, so a second call only refreshes the
     * layout, which runs either way so the keyboard can reclaim the banner's space.
     */
    public void hideBanner() {
        GLView bannerView = getBannerView();
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            // Called with the banner height and the keyboard offset reduced by that height, before
            // the view turns GONE.
            KeyboardViewUtils.showPreviewBackground(InputViewSwitcher.getInstance().getPopupCompatView(), -1, bannerHeight, 0, KeyboardViewUtils.getKeyboardOffset() - bannerHeight, 20);
            bannerView.setVisibility(View.GONE);
            ListenerRegistry.getInstance().removeListener(this);
        }
        InputViewSwitcher.getInstance().refreshLayout();
    }

    /**
     * Inflates at most once per attached region. It does nothing if a banner already exists, if no
     * stub was found, or if the stub no longer has a parent. The click listener goes on both the
     * progress bar and the close button, and the layout height is forced to 112 dp converted to
     * pixels.
     */
    public synchronized void inflateBanner() {
        if (bannerView == null) {
            if (downloadStub != null && downloadStub.getParent() != null) {
                bannerView = downloadStub.inflate();
                progressBar = (GLTextProgressBar) bannerView.findViewById(R.id.banner_download_progress_bar);
                languageText = (GLTextView) bannerView.findViewById(R.id.tv_banner_language);
                progressBar.setOnClickListener(this);

                bannerView.findViewById(R.id.download_close).setOnClickListener(this);

                bannerHeight = DisplayUtils.dpToPx(App.requireInstance(), 112F);

                GLViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
                layoutParams.height = bannerHeight;

                bannerView.setLayoutParams(layoutParams);
            }
        }
    }

    public GLView getBannerView() {
        return bannerView;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * A new region drops the cached banner views so the next inflateBanner works against that
     * region's stub, while the same region keeps them. downloadStub is looked up again in both
     * cases.
     */
    public void attachRegion(KeyboardRegion inflatedRegion) {
        if (region != inflatedRegion) {
            region = null;
            bannerView = null;
            progressBar = null;
            languageText = null;
        }

        region = inflatedRegion;
        downloadStub = (GLViewStub) inflatedRegion.findViewById(R.id.download_container);
    }

    /**
     * 清除当前词库的banner已显示标记，交互状态下重新判断是否显示banner
     */
    public void onInputStarted() {
        String cur = DictionaryUtils.getCurrentLocaleTag();
        AppVersionPreference.putBoolean(App.requireInstance(), "dic_banner_" + cur, false);
        // userTry is true here, so an existing temporary system dictionary also keeps the banner
        // hidden.
        if (InputViewSwitcher.getInstance().isInteractive()) {
            refreshBanner(true);
        }
    }

    /**
     * The checks run on a worker thread, and every view change is posted to the main-thread
     * handler. The banner is hidden when a system dictionary exists for the locale, when the
     * editor is a password field, or when userTry is set and a temporary system dictionary exists.
     * Otherwise it is shown only when the per-locale flag is false, InputContextChecker.isOwnApp()
     * is false, a list entry exists for the locale, and that entry's getSys() is non-null.
     */
    public void refreshBanner(final boolean userTry) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                final String currentDictionaryName = DictionaryUtils.getCurrentLocaleTag();
                SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                // A null IME counts as not a password field.
                boolean isPasswordInput = ime != null && com.android.inputmethod.latin.utils.InputTypeUtils.isPasswordField(ime.getCurrentInputEditorInfo());

                //如果系统有dic或处于密码输入则隐藏
                if (DictionaryUtils.hasSysDic(currentDictionaryName)
                        || isPasswordInput
                        || (userTry && DictionaryUtils.hasSysTmpDic(currentDictionaryName))) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideBanner();
                        }
                    });
                } else {
                    if (AppVersionPreference.getBoolean(App.requireInstance(), "dic_banner_" + currentDictionaryName, false)) {
                        return;
                    }
                    if (InputContextChecker.isOwnApp()) {
                        return;
                    }
                    DictionaryBean.DataEntity.ListEntity dicBean = DictionaryUtils.findListEntity(currentDictionaryName, DictionaryUtils.getCurrentLanguageBase());
                    if (dicBean == null) {
                        return;
                    }
                    if (dicBean.getSys() == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inflation yields nothing when no stub is attached, so the null check
                            // guards the rest.
                            inflateBanner();
                            if (getBannerView() == null) {
                                return;
                            }

                            ActionDispatcher.getInstance().dispatch();
                            InputViewSwitcher.getInstance().refreshLayout();
                            getBannerView().setVisibility(View.VISIBLE);
                            // Mode 0 is the idle state that onClick requires before starting a
                            // download.
                            progressBar.setDisplayMode(0);
                            languageText.setText(SubtypeManager.getLayoutName(SubtypeManager.getCurrentSubtype()));
                            // Setting the flag only after the view is visible keeps a later
                            // refreshBanner from showing it again for this locale.
                            AppVersionPreference.putBoolean(App.requireInstance(), "dic_banner_" + currentDictionaryName, true);
                            StatisticManager2.onEvent(100901);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(GLView glView) {
        // Event 100902 is logged for every tap on the bar, including offline taps and taps during
        // a download. A tap on the close button hides the banner and logs 100903.
        int id = glView.getId();
        if (id == R.id.banner_download_progress_bar) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Only idle mode 0 starts anything, so further taps while in mode 2 change
                // nothing. Registering before the download begins lets onProgress receive its
                // first update.
                if (progressBar.getDisplayMode() == 0) {
                    progressBar.setDisplayMode(2);
                    ListenerRegistry.getInstance().addListener(BannerController.this);
                    String currentDictionaryName = DictionaryUtils.getCurrentLocaleTag();
                    // When a system dictionary already exists, the bar jumps to 100 and hides
                    // after 100 ms; else the download starts and its progress moves the bar.
                    if (DictionaryUtils.hasSysDic(currentDictionaryName)) {
                        progressBar.setProgress(100);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BannerController.this.hideBanner();
                            }
                        }, 100);
                    } else {
                        progressBar.setProgress(0);
                        DictionaryUtils.downloadDictionary(currentDictionaryName, DictionaryUtils.getCurrentLanguageBase(), null, true);
                    }
                }
            }else {
                ToastHelper.getInstance().show2("No Internet connection. Try again later.\ufe0f");
            }
            StatisticManager2.onEvent(100902);
        }
        if (id == R.id.download_close) {
            hideBanner();
            StatisticManager2.onEvent(100903);
        }
    }
}

/*
 * Builds one emoji tab of the keyboard: a seven-column grid of the given JSON emoji list under a
 * title header, plus a download bar that appears only while the emoji zip is not yet downloaded.
 * Tapping an emoji logs events, closes open panels and commits the emoji through EmojiUtils with
 * this page's key. Tapping the bar throttles repeat taps, checks the network, switches the bar to
 * a spinning loading state and starts EmojiZipDownloader with downloadCallback. On success the
 * emoji data is reloaded in the background and the emoji view is refreshed on the UI thread; on
 * failure the bar returns to idle.
 */
package emoji;

import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import app.category.BaseTabPage;
import app.emoji.filter.EmojiScene;
import app.emoji.loader.EmojiSource;
import app.emoji.loader.InnerStyleEmojiLoader;
import app.emojipanel.EmojiArrayAdapter;
import app.emojipanel.EmojiTag;
import app.network.NetworkUtils;
import app.sampling.SessionLogHelper;
import app.ui.color.HeaderFooterAdapter;
import app.ui.color.TintedDrawable;
import app.util2.DisplayUtils;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import util.ColorAlphaUtils;
import util.ColorStateUtils;
import util.ThreadUtils;
import util.ToastHelper;


import java.util.concurrent.Callable;

import org.json.JSONArray;

public class EmojiPageFragment extends BaseTabPage implements RecentEmojiCallback {
    private final JSONArray emojiArray;
    private String title;
    private EmojiScene skinInfo;
    private String key;
    private GLRecyclerView recyclerView;
    private GLLinearLayout container;
    /**
     * Set by createPageView. showDownloadingState only starts the spinner once this is non-null.
     */
    private Context context;
    private GLImageView loadingIcon;
    private GLImageView downloadIcon;
    private GLTextView downloadText;
    /**
     * Holds the time in milliseconds of the last accepted download click. It starts at 0, so the
     * first click passes.
     */
    private long lastClickTime;
    /**
     * Created only in setupDownloadView. It stays null when the zip was already downloaded or no
     * theme was set, as do the icon and text fields.
     */
    private ObjectAnimator rotateAnimator;

    public EmojiPageFragment(EmojiScene skinInfo, JSONArray emojiArray, String title, String key) {
        this.skinInfo = skinInfo;
        this.emojiArray = emojiArray;
        this.title = title;
        this.key = key;
    }

    /**
     * Only views tagged with an EmojiTag commit anything. Other taps send the first event and stop
     * there.
     */
    private final GLView.OnClickListener itemClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            StatisticManager2.sendEvent(200408, "emoji");
            Object tag = v.getTag();
            if (tag instanceof EmojiTag) {
                StatisticManager2.onEvent(100273);
                InputViewSwitcher.getInstance().dismissPanels();
                SessionLogHelper.getInstance().onKeyUp("secondary_emoji", -1, -1, -1L);
                // The emoji comes from the tag, and the page key is passed as the commit's source.
                EmojiUtils.commitPickedEmojiGL(getPageListener(), ((EmojiTag) tag).emoji, v, getKey(EmojiPageFragment.this), true);
            }
        }
    };

    /**
     * Also stores the layout in container, and createPageView adds the returned view as the grid's
     * header. The title takes its color from the current theme when one exists; otherwise the text
     * view keeps its default color.
     */
    private GLView createTitleView(Context context) {
        container = new GLLinearLayout(context);
        container.setOrientation(android.widget.LinearLayout.VERTICAL);
        GLTextView tv = new GLTextView(context);
        tv.setText(title);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            tv.setTextColor(theme.getColorStateList("convenient", "ranking_text_color"));
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        tv.setPadding(DisplayUtils.dpToPx(context, 15f), DisplayUtils.dpToPx(context, 5f), 0, 0);

        container.addView(tv);
        return container;
    }

    private final GLView.OnClickListener downloadClickListener = new GLView.OnClickListener() {
        @Override
        public void onClick(GLView v) {
            // A click within 500 ms of the last accepted one is dropped before any event is
            // logged. When there is no network, a toast is shown and the bar stays idle.
            if (isClickTooFrequent()) {
                return;
            }

            StatisticManager2.onEvent(100927);
            if (!NetworkUtils.isNetworkConnected(App.requireInstance())) {
                ToastHelper.getInstance().showResource(R.string.emoji_network_error);
                return;
            }

            // The loading state is shown before the request starts. fetchAndDownloadEmojiZip
            // returns without calling the listener when the zip is already recorded as downloaded
            // or a fetch is already running.
            startDownloadingState(EmojiPageFragment.this);
            EmojiZipDownloader.fetchAndDownloadEmojiZip(downloadCallback);
        }
    };

    /**
     * Download callbacks may arrive off the UI thread. Failure touches views, so it is posted to
     * the UI thread; success posts the idle state to the UI thread and goes to applyEmojiChange.
     */
    final NetworkUtils.DownloadListener downloadCallback = new NetworkUtils.EmptyDownloadListener() {
        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            StatisticManager2.onEvent(100928);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showIdleState();
                }
            });
            // Runs on the callback's own thread. applyEmojiChange moves its reload work onto a
            // background task itself.
            EmojiPageFragment.onDownloadSuccess(EmojiPageFragment.this);
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().showResource(R.string.emoji_download_err);
                    EmojiPageFragment.onDownloadFailed(EmojiPageFragment.this);
                }
            });
        }
    };

    /**
     * The bar is wired up only while the zip is not downloaded; otherwise it is hidden. Icons,
     * text and animator are looked up only when a theme is present, which is why the state methods
     * null-check them.
     */
    private void setupDownloadView(GLView downloadLayout) {
        GLView download = downloadLayout.findViewById(R.id.emoji_download_layout);
        if (!EmojiConvenient.getInstance().hasDownloadedZip()) {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(downloadClickListener);
            ThemeConfig config = ThemeManager.getInstance().getTheme();
            if (config != null) {
                loadingIcon = (GLImageView)downloadLayout.findViewById(R.id.emoji_loading_gif);
                downloadIcon = (GLImageView)downloadLayout.findViewById(R.id.emoji_download_iv);
                // The spinner makes one full turn every 500 ms and repeats until showIdleState
                // cancels it.
                rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
                rotateAnimator.setDuration(500);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

                int downloadColor = 0xFFFFB800;
                // A built-in black theme gets its own background and a different tint value. Every
                // other theme keeps the default tint and the normal background.
                if (config instanceof BuiltInTheme && ((BuiltInTheme) config).isBlack()) {
                    download.setBackground(context.getResources().getDrawable(R.drawable.emoji_download_click_yellow));
                    downloadColor = 0xB3000000;
                } else {

                    download.setBackground(context.getResources().getDrawable(R.drawable.emoji_download_click_normal));
                }
                downloadIcon.setColorFilter(downloadColor);
                loadingIcon.setColorFilter(downloadColor);
                downloadText = (GLTextView)downloadLayout.findViewById(R.id.emoji_download_tv);
                downloadText.setText(R.string.emoji_download_more_emojis);
                Drawable bg = App.requireInstance().getResources().getDrawable(R.drawable.background_emoji_download);
                int color = config.getColor("convenient", "setting_icon_background_color");
                // The pressed state uses the theme color with alpha 0.12 applied.
                ColorStateList colorStateList = ColorStateUtils.pressedColorStateList(color, ColorAlphaUtils.applyAlpha(color, 0.12f));
                new TintedDrawable(bg, colorStateList);
            }
        } else {
            download.setVisibility(android.view.View.GONE);
        }
    }

    static void onDownloadSuccess(EmojiPageFragment page) {
        page.applyEmojiChange();
    }

    static void onDownloadFailed(EmojiPageFragment page) {
        page.showIdleState();
    }

    static void startDownloadingState(EmojiPageFragment page) {
        page.showDownloadingState();
    }

    /**
     * The background step marks the zip as downloaded and resets and reloads the emoji data. If
     * the cached provider's style is an InnerStyleEmojiLoader, it also reloads that style's map
     * from assets. The continuation then runs on the UI thread and runs even if the background
     * step threw, because continueWith does not check the task result. It switches the keyboard to
     * the emoji view and sends UPDATE_EMOJI, limited to this app's package.
     */
    private void applyEmojiChange() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                EmojiConvenient convenient = EmojiConvenient.getInstance();
                convenient.setHasDownloadZip(Boolean.TRUE);
                convenient.resetAllAndReload(App.requireInstance(), false);
                EmojiScene provider = EmojiConvenient.getInstance()
                        .getCachedProvider(App.requireInstance());
                if (provider != null) {
                    EmojiSource style = provider.getEmojiStyle();
                    if (style instanceof InnerStyleEmojiLoader) {
                        ((InnerStyleEmojiLoader) style).loadEmojiMapFromAssets();
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_EMOJI, true, true);
                Context context = App.requireInstance();
                Intent intent = new Intent("com.baidu.simeji.skins.UPDATE_EMOJI");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows the download icon, hides the spinner and stops its animation, and restores the default
     * label.
     */
    private void showIdleState() {
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.VISIBLE);
        }
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
        if (downloadText != null) {
            downloadText.setText(R.string.emoji_download_more_emojis);
        }

    }

    /**
     * The spinner only animates after createPageView has set context. The label switches to the
     * in-progress text.
     */
    private void showDownloadingState() {
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.INVISIBLE);
        }
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            if (context != null && rotateAnimator != null) {
                rotateAnimator.start();
            }
        }
        if (downloadText != null) {
            downloadText.setText(R.string.emoji_download_in_process);
        }
    }

    /**
     * Keeps the context for later state changes. The emoji adapter is wrapped so the title view
     * sits above the seven-column grid as a header.
     */
    @Override
    public GLView createPageView(Context context) {
        this.context = context;
        GLView keyboardView = LayoutInflater.from(context).inflate(R.layout.layout_emoji_page, null);
        setupDownloadView(keyboardView);
        recyclerView = (GLRecyclerView) keyboardView.findViewById(R.id.recycler);
        recyclerView.setPadding(5, 0, 5, 0);
        com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager celledGridLayoutManager =
                new com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager(context, 7);
        recyclerView.setLayoutManager(celledGridLayoutManager);

        EmojiArrayAdapter adapter = new EmojiArrayAdapter(context, emojiArray, skinInfo, itemClickListener);
        HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter(context, adapter);
        headerAdapter.attachToRecyclerView(recyclerView);
        headerAdapter.addHeader(createTitleView(context));
        recyclerView.setAdapter(headerAdapter);
        return keyboardView;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }

    /**
     * Static accessor that the item click listener uses to pass this page's key when committing an
     * emoji.
     */
    static String getKey(EmojiPageFragment page) {
        return page.key;
    }

    /**
     * Only accepted clicks update lastClickTime. For example, taps at 0, 300, 600, 900 and 1200 ms
     * are accepted at 0, 600 and 1200 ms only.
     */
    public boolean isClickTooFrequent() {
        long newTime = System.currentTimeMillis();
        if (newTime - lastClickTime < 500L) {
            return true;
        }

        lastClickTime = newTime;
        return false;
    }

    /**
     * Rebinds every grid item whenever the page becomes active and its view already exists.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active && recyclerView != null) {
            GLRecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getSourceTag() {
        return key;
    }

    /**
     * Each attach scrolls the grid back to the top, clears any touch listener and lets the parent
     * intercept touches again. If the zip is still not downloaded and the spinner was left
     * visible, meaning the bar is in its loading state, the animation restarts.
     */
    @Override
    public void onViewAttachedToWindow(GLView attachedView) {
        super.onViewAttachedToWindow(attachedView);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.setOnTouchListener(null);
            if (attachedView instanceof ViewParent) {
                ((ViewParent)attachedView).requestDisallowInterceptTouchEvent(false);
            }
        }
        if (!EmojiConvenient.getInstance().hasDownloadedZip() && context != null) {
            if (loadingIcon != null && loadingIcon.getVisibility() == View.VISIBLE) {
                if (rotateAnimator != null) {
                    rotateAnimator.start();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(GLView detachedView) {
        super.onViewDetachedFromWindow(detachedView);

    }

    /**
     * Does nothing until createPageView has created the grid.
     */
    @Override
    public void onSelectionChanged(int selection) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(selection);
        }
    }
}

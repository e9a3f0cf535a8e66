/*
 * Shows two horizontal skin lists in a keyboard panel and applies the skin a user taps. After
 * inflation, two SkinAdapter instances are bound to their recyclers. On attach the view takes a
 * shared SkinDataSource and registers observers that push custom skins into one adapter and
 * built-in or downloaded skins into the other; on detach it unregisters them and drops the shared
 * entry. A tap saves the current theme in mCurrentSkin, applies the skin, refreshes the selection
 * in both adapters and sets mFromApply, so the next onThemeChanged2 call can compare the old and
 * new themes before restyling the background and headers.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLLinearLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLScrollView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.convenient.gif.widget.GLImageViewReinforce;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.self.SelfActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ThemeRecoverCallbackManager;
import com.baidu.simeji.theme.ZipCustomTheme;
import com.facemoji.lite.indian.R;

import app.data.SharedDataSource;
import app.emoji.EmojiKeyProvider;
import app.flow.Consumer;
import app.launch.InputViewLauncher;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.util2.DisplayUtils;
import prefs.UserPreference;
import skin.DefaultSkin;
import skin.GallerySkin;
import skin.PackageSkin;
import skin.Skin;

import java.util.List;

/**
 * Registered as a ThemeManager listener only between onAttachedToWindow and onDetachedFromWindow,
 * so theme callbacks reach it only while it is attached.
 */
public class CandidateThemeView extends GLLinearLayout implements ThemeManager.ThemeChangeListener, ThemeRecoverCallbackManager.ThemeRecoverCallback {
    private GLRecyclerView mCustomRecycler;
    private GLRecyclerView mDownloadRecycler;
    private SkinAdapter mCustomAdapter;
    private SkinAdapter mDownloadAdapter;
    private SkinDataSource mGallerySource;
    private GLScrollView mScrollView;
    private GLLinearLayout mLayout;
    /**
     * Last piano-layout hint toast and its text, kept so that a repeated tap shows the same toast
     * again instead of stacking new ones.
     */
    private Toast mToast;
    private String mToastText;
    /**
     * Theme that was active just before the last tap applied a skin; isSameTheme compares it with
     * the theme current afterwards.
     */
    private ThemeConfig mCurrentSkin;
    /**
     * Set after a tap applies a skin and cleared by the next onThemeChanged2 or by attach and
     * detach, so the apply-only effects run once per tap and not for theme changes that start
     * elsewhere.
     */
    private boolean mFromApply;

    /**
     * Receives the custom (gallery) skin list. A null emission is ignored, so the adapter keeps
     * its previous list. mCustomAdapter must already exist, which onFinishInflate ensures before
     * any attach.
     */
    final private Consumer<List<GallerySkin>> mCustomObserver = new Consumer<List<GallerySkin>>() {
        @Override
        public void accept(List<GallerySkin> gallerySkins) {
            if (gallerySkins != null) {
                mCustomAdapter.setCustomSkins(gallerySkins);
            }
        }
    };

    /**
     * Same as the custom observer, but for built-in and downloaded skins and the download adapter.
     */
    final private Consumer<List<DefaultSkin>> mDownloadObserver = new Consumer<List<DefaultSkin>>() {
        @Override
        public void accept(List<DefaultSkin> defaultSkins) {
            if (defaultSkins != null) {
                mDownloadAdapter.setDownloadSkins(defaultSkins);
            }
        }
    };

    private OnClickListener mCustomClickListener = new OnClickListener() {
        @Override
        public void onClick(GLView view) {
            // The tag is the adapter position that onBindViewHolder stored on the item view.
            Object tag = view.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                // Position 0 of the custom list is the add tile (view type 0), so a tap there
                // opens the custom-skin editor instead of applying a skin.
                if (position == 0) {
                    final Context context = view.getContext();
                    RedPointManager.getInstance().clearRedPoint(context, "subcandidate_custom_theme_add");
                    StatisticManager2.sendEvent(200198, "subcandidate_custom_theme_add");
                    StatisticManager2.onEvent(100403);
                    if (InputViewSwitcher.getInstance().getIme() != null) {
                        InputViewSwitcher.getInstance().getIme();
                        SimejiIME.sKeepInputView = false;
                    }
                    Intent intent = new Intent(getContext(), SelfActivity.class);
                    intent.putExtra("start_custom_skin", true);
                    // When the focused editor belongs to this app's own package, the activity is
                    // started directly with only NEW_TASK. Otherwise the task is also cleared and
                    // the launch goes through InputViewLauncher.
                    if (InputViewSwitcher.getInstance().getIme().getCurrentInputEditorInfo().packageName.equals("com.facemoji.lite.indian")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("finish_when_cancel", true);
                        context.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("finish_when_cancel", true);
                        InputViewLauncher.launch(context, intent);
                    }
                } else {
                    if (mCustomAdapter != null) {
                        // Positions 1 and up resolve to customSkins[position - 1] through getItem;
                        // a null result means nothing is applied.
                        Skin skin = (Skin) mCustomAdapter.getItem(position);
                        if (skin != null) {
                            StatisticManager2.onEvent(100002);
                            StatisticManager2.onEvent(100227);
                            // Saved before applying so that onThemeChanged2 can tell whether the
                            // tap actually changed the theme.
                            mCurrentSkin = ThemeManager.getInstance().getTheme();
                            skin.applySkin(getContext(), 1);
                            // Both adapters are refreshed because the previously applied skin may
                            // be in the other list, and its check mark must be removed there.
                            mCustomAdapter.updateSelectedPosition();
                            mCustomAdapter.notifyDataSetChanged();
                            mDownloadAdapter.updateSelectedPosition();
                            mDownloadAdapter.notifyDataSetChanged();
                            // Marks the coming theme change as caused by this tap; onThemeChanged2
                            // consumes the flag.
                            mFromApply = true;
                            // 广播通知
                            Intent intent = new Intent();
                            intent.setPackage(App.requireInstance().getPackageName());
                            intent.setAction("simeji.action.update.theme");
                            App.requireInstance().sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };

    private OnClickListener mDownloadClickListener = new OnClickListener() {
        @Override
        public void onClick(GLView view) {
            Object tag = view.getTag();
            Context context = view.getContext();
            if (tag != null) {
                int position = (Integer) tag;
                if (mDownloadAdapter != null) {
                    Skin skin = (Skin) mDownloadAdapter.getItem(position);
                    if (skin != null) {
                        // setEnabled(false) hides this skin's add_new badge on the next bind,
                        // because onBindViewHolder shows that badge only for enabled skins that
                        // are not selected. The same false value is also stored under
                        // "key_skin_apply_" plus the skin id.
                        skin.setEnabled(false);
                        UserPreference.putBoolean(context, "key_skin_apply_" + skin.id, false);
                        StatisticManager2.onEvent(100002);
                        if (skin instanceof DefaultSkin) {
                            StatisticManager2.onEvent(100229);
                        } else {
                            StatisticManager2.onEvent(100228);
                        }
                        // A package skin whose version is not supported is never applied; an
                        // update dialog is shown instead and the adapters are left unchanged.
                        if (skin instanceof PackageSkin && !((PackageSkin) skin).isVersionSupported()) {
                            StatisticManager2.onEvent(100244);
                            InputViewSwitcher.getInstance().showUpdateDialogDefault();
                        } else {
                            // The piano skin is refused when the current subtype's layout base is
                            // not a supported layout. A short toast that names that layout base is
                            // shown, and the method returns before applying anything.
                            if ((skin instanceof PackageSkin) && TextUtils.equals(skin.getName(getContext()), "piano")) {
                                Subtype subtype = SubtypeManager.getCurrentSubtype();
                                if (!InputMethodSubtypeSettingActivity.isLayoutSupported(SubtypeManager.getLayoutBase(subtype))) {
                                    String base = App.requireInstance().getString(R.string.mushroom_language_change_hint_piano) + " "
                                            + SubtypeManager.getLayoutBase(subtype) + ".";
                                    // The existing toast is reused while its text matches. When
                                    // the text differs, the old toast is cancelled first so that
                                    // only one hint is visible.
                                    if (mToast == null || !TextUtils.equals(base, mToastText)) {
                                        if (mToast != null) {
                                            mToast.cancel();
                                        }
                                        mToastText = base;
                                        mToast = Toast.makeText(App.requireInstance(), mToastText, Toast.LENGTH_SHORT);
                                    }
                                    mToast.show();
                                    return;
                                }
                            }
                            // Same apply sequence as the custom listener, except that the download
                            // adapter is refreshed first.
                            mCurrentSkin = ThemeManager.getInstance().getTheme();
                            skin.applySkin(getContext(), 1);
                            mDownloadAdapter.updateSelectedPosition();
                            mDownloadAdapter.notifyDataSetChanged();
                            mCustomAdapter.updateSelectedPosition();
                            mCustomAdapter.notifyDataSetChanged();
                            mFromApply = true;
                            // 广播通知
                            Intent intent = new Intent();
                            intent.setPackage(App.requireInstance().getPackageName());
                            intent.setAction("simeji.action.update.theme");
                            App.requireInstance().sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };

    public CandidateThemeView(Context context, AttributeSet as) {
        this(context, as, 0);
    }

    public CandidateThemeView(Context context, AttributeSet as, int defStyle) {
        super(context, as, defStyle);
    }

    /**
     * Restyles the view from a recovered theme. The background changes only when the theme
     * provides a convenient background drawable, and both section headers take its
     * skin_icon_text_color.
     */
    @Override
    public void onThemeRecovered(ThemeConfig themeConfig) {
        Drawable bg = themeConfig.loadDrawable("convenient", "background");
        if (bg != null) {
            setBackgroundDrawable(bg);
        }
        GLTextViewExt tv = (GLTextView) findViewById(R.id.customized_themes);
        int color = themeConfig.getColor("convenient", "skin_icon_text_color");
        if (null != tv) {
            tv.setTextColor(color);
        }
        tv = (GLTextView) findViewById(R.id.downloaded_themes);
        if (null != tv) {
            tv.setTextColor(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so that a tap from an earlier attachment cannot trigger the apply effects.
        mFromApply = false;
        ThemeManager.getInstance().addListener(this, true);
        // mGallerySource is null on the first attach and after every detach, so each attach
        // fetches the source from SharedDataSource again and re-registers both observers. The cast
        // expects the stored value to be a SkinDataSource.
        if (mGallerySource == null) {
            mGallerySource = (SkinDataSource) SharedDataSource.getInstance().get("key_gallery_data");
            mGallerySource.addSourceObserver(BuiltinSkinLoader.TAG, mDownloadObserver);
            mGallerySource.addSourceObserver(CustomSkinLoader.TAG, mCustomObserver);
        }
        if (mLayout != null) {
            Resources resources = this.getResources();
            GLViewGroup.LayoutParams params = (LayoutParams) this.mLayout.getLayoutParams();
            // The height is the larger of a fixed minimum (224dp in portrait, 190dp otherwise,
            // converted by dpToPxScaled) and the keyboard input height. For example, if the
            // minimum converts to 600px and the input height is 650px, the layout gets 650px.
            params.height = Math.max(DisplayUtils.dpToPxScaled(getContext(), resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 224.0f : 190.0f), KeyboardSizeManager.getSizedInputHeight(getContext()));
            mLayout.setLayoutParams(params);
        }
        // Package skins start loading on every attach; this method does not wait for the load to
        // finish.
        ApkSkinProvider.getInstance().loadSkinsAsync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFromApply = false;
        ThemeManager.getInstance().removeListener(this);
        // Observers are removed before the shared entry is dropped and the field is nulled, so the
        // next attach fetches and registers again instead of doubling the observers.
        if (null != mGallerySource) {
            mGallerySource.removeSourceObserver(BuiltinSkinLoader.TAG, mDownloadObserver);
            mGallerySource.removeSourceObserver(CustomSkinLoader.TAG, mCustomObserver);
            SharedDataSource.getInstance().remove("key_gallery_data");
            mGallerySource = null;
        }
        // While the add tile's red point would still show, each detach increases the
        // key_custom_theme_enter counter through RedPointManager.
        if (RedPointManager.getInstance().shouldShowRedPoint(App.requireInstance(), "subcandidate_custom_theme_add")) {
            RedPointManager.increaseCounter(App.requireInstance(), "key_custom_theme_enter", 3);
        }
        // On the first detach ever, records that the panel was entered and sets
        // key_custom_theme_enter to 1; later detaches skip this block.
        if (!UserPreference.getBoolean(App.requireInstance(), "key_user_enter_keyboard_theme_second_page", false)) {
            UserPreference.putBoolean(App.requireInstance(), "key_user_enter_keyboard_theme_second_page", true);
            UserPreference.putInt(App.requireInstance(), "key_custom_theme_enter", 1);
        }
        mCustomRecycler.removeAllViews();
        mDownloadRecycler.removeAllViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScrollView = (GLScrollView) findViewById(R.id.sv_layout);
        mLayout = (GLLinearLayout) findViewById(R.id.layout);
        mCustomRecycler = (GLRecyclerView) this.findViewById(R.id.recycler_custom);
        mDownloadRecycler = (GLRecyclerView) this.findViewById(R.id.recycler_download);
        mCustomRecycler.setLayoutManager(new GLLinearLayoutManager(getContext(), 0, false));
        mDownloadRecycler.setLayoutManager(new GLLinearLayoutManager(getContext(), 0, false));
        // The adapters must exist before the first attach, because the data source observers call
        // into them directly.
        mCustomAdapter = new SkinAdapter(getContext(), mCustomClickListener);
        mDownloadAdapter = new SkinAdapter(getContext(), mDownloadClickListener);
        mCustomRecycler.setAdapter(mCustomAdapter);
        mDownloadRecycler.setAdapter(mDownloadAdapter);
    }

    @Override
    public void onThemeChanged2(ThemeConfig themeConfig) {
        // Apply-only effects run once for a tap, after which the flag is cleared so that later
        // theme changes skip them.
        if (mFromApply) {
            mFromApply = false;

            // isSameSkin is true only when the tapped skin left the theme unchanged. It is passed
            // to onOrientationSwitch, and when it is false the custom skin effect cool-down is
            // reset before the effect plays.
            boolean isSameSkin = isSameTheme();
            InputViewSwitcher.getInstance().onOrientationSwitch(isSameSkin);

            if (!isSameSkin) {
                CustomSkinEffectHelper.resetCoolDown();
            }
            CustomSkinEffectHelper eventHandler = InputViewSwitcher.getInstance().getEventHandler();
            if (eventHandler != null) {
                eventHandler.playEffect();
            }
        }
        // Switch theme background
        if (themeConfig != null) {
            Drawable bg = themeConfig.loadDrawable("convenient", "background");
            if (bg != null) {
                setBackgroundDrawable(bg);
            } else {
                // Without a background drawable, a ZipCustomTheme is recovered. The background is
                // set in onRecoverEnd only if the recovered theme then supplies one; otherwise the
                // old background stays.
                if (themeConfig instanceof ZipCustomTheme) {
                    ZipCustomTheme customTheme = (ZipCustomTheme) themeConfig;
                    customTheme.recoverSkin(new ZipCustomTheme.ThemeRecoverCallback() {
                        @Override
                        public void onRecoverStart(ThemeConfig themeConfig) {
                            StatisticManager2.onEvent(102065);
                            StatisticManager2.onEvent(102066);
                        }

                        @Override
                        public void onRecoverEnd(ThemeConfig themeConfig) {
                            Drawable bg = themeConfig.loadDrawable("convenient", "background");
                            if (null != bg) {
                                StatisticManager2.onEvent(102067);
                                setBackgroundDrawable(bg);
                            }
                        }
                    });
                }
            }
            // The header colors are updated whether or not a background was found.
            GLTextViewExt tv = (GLTextView) findViewById(R.id.customized_themes);
            int color = themeConfig.getColor("convenient", "skin_icon_text_color");
            if (null != tv) {
                tv.setTextColor(color);
            }
            tv = (GLTextView) findViewById(R.id.downloaded_themes);
            if (null != tv) {
                tv.setTextColor(color);
            }
        }
    }

    /**
     * Returns false when no theme was saved before an apply; otherwise it compares with
     * ThemeConfig.equals.
     */
    private boolean isSameTheme() {
        ThemeConfig skin = ThemeManager.getInstance().getTheme();
        if (mCurrentSkin != null) {
            return mCurrentSkin.equals(skin);
        }
        return false;
    }
    /**
     * Each instance is fed one list. With custom skins it has count + 1 items: position 0 is the
     * add tile and position p is customSkins[p - 1]. With downloaded skins, position p maps
     * directly to downloadSkins[p].
     */
    class SkinAdapter extends GLRecyclerView.Adapter {

        private List<GallerySkin> customSkins;
        private List<DefaultSkin> downloadSkins;
        private Context context;
        /**
         * Adapter position of the applied skin, or -1 when no skin in this adapter's list is
         * applied.
         */
        private int selectedPosition = -1;
        private OnClickListener clickListener;

        public SkinAdapter(Context context, OnClickListener listener) {
            this.context = context;
            clickListener = listener;
        }

        private boolean hasCustomSkins() {
            return customSkins != null;
        }

        private int getCustomCount() {
            int count = 0;
            if (customSkins != null) {
                count = customSkins.size();
            }
            return count;
        }

        private int getDownloadCount() {
            int count = 0;
            if (downloadSkins != null) {
                count = downloadSkins.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // show custom add item
            if (position == 0 && hasCustomSkins()) {
                // Type 0 is the add tile and type 2 a skin tile; these are the two types that
                // onCreateViewHolder builds.
                return 0;
            }
            return 2;
        }

        /**
         * The download list is checked first, then position - 1 indexes the custom list. For
         * example, with three custom skins and no download list, position 0 becomes -1 and returns
         * null (the add tile), while position 3 returns customSkins[2].
         */
        public Object getItem(int position) {
            //download theme first
            if (downloadSkins != null && position < downloadSkins.size()) {
                return downloadSkins.get(position);
            }
            // get custom item
            position -= 1;
            if (position >= 0 && customSkins != null && position < customSkins.size()) {
                return customSkins.get(position);
            }
            return null;
        }

        @Override
        public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
            // Any view type other than 0 or 2 leaves the holder null.
            GLRecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    GLView customView = LayoutInflater.from(context).inflate(R.layout.item_theme_add_custom, parent, false);
                    customView.setOnClickListener(clickListener);
                    // showNewBadge is passed as false, so onBindViewHolder never changes
                    // addNewIcon for this tile and only reports the red-point event when it is
                    // due.
                    AddThemeHolder customHolder = new AddThemeHolder(customView, false);
                    customHolder.setKey("subcandidate_custom_theme_add");
                    holder = customHolder;
                    break;
                case 2:
                    GLView skinView = LayoutInflater.from(context).inflate(R.layout.item_theme_skin, parent, false);
                    skinView.setOnClickListener(clickListener);
                    SkinHolder skinHolder = new SkinHolder(skinView);
                    holder = skinHolder;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
            if (holder != null) {
                // The tag carries the position to the click listeners, which cast it back to
                // Integer.
                holder.itemView.setTag(position);
                if (holder instanceof AddThemeHolder) {
                    AddThemeHolder mAddThemeHolder = (AddThemeHolder) holder;
                    if (mAddThemeHolder.showNewBadge) {
                        if (mAddThemeHolder.isAvailable(getContext())) {
                            StatisticManager2.sendEvent(200197, mAddThemeHolder.getKey());
                            mAddThemeHolder.addNewIcon.setVisibility(View.VISIBLE);
                        } else {
                            mAddThemeHolder.addNewIcon.setVisibility(View.GONE);
                        }
                    } else if (mAddThemeHolder.isAvailable(getContext())) {
                        StatisticManager2.sendEvent(200197, mAddThemeHolder.getKey());
                    }
                } else if (holder instanceof SkinHolder) {
                    SkinHolder skinHolder = (SkinHolder) holder;
                    Object item = getItem(position);
                    if (item != null && item instanceof Skin) {
                        Skin skin = (Skin) item;
                        skin.loadIcon(skinHolder.image);
                        // The add_new badge shows for enabled skins that are not the applied one,
                        // and the choice mark shows only on the applied one.
                        boolean addable = skin.isEnabled() && position != selectedPosition;
                        if (skinHolder.addNew != null) {
                            skinHolder.addNew.setVisibility(addable ? View.VISIBLE : View.GONE);
                        }
                        if (skinHolder.choice != null) {
                            skinHolder.choice.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // A non-null custom list, even an empty one, adds one slot for the add tile; for
            // example, an empty custom list yields one item.
            if (customSkins != null) {
                return getCustomCount() + 1;
            }
            return getDownloadCount();
        }

        /**
         * The selection is recalculated before notifying, so the check mark matches the new
         * contents.
         */
        public void setCustomSkins(List<GallerySkin> items) {
            customSkins = items;
            updateSelectedPosition();
            notifyDataSetChanged();
        }

        public void setDownloadSkins(List<DefaultSkin> items) {
            downloadSkins = items;
            updateSelectedPosition();
            notifyDataSetChanged();
        }

        /**
         * Finds the first applied skin, searching the custom list first. Custom index i maps to
         * position i + 1 to skip the add tile. Download index i maps to i plus the custom count,
         * which is 0 in the download adapter. Example: an applied customSkins[1] gives
         * selectedPosition 2.
         */
        public void updateSelectedPosition() {
            selectedPosition = -1;
            int position = -1;
            if (customSkins != null) {
                for (int i = 0; i < customSkins.size(); i++) {
                    Skin skin = (Skin) customSkins.get(i);
                    if (skin.isApplied(context)) {
                        position = i + 1;
                        selectedPosition = position;
                        return;
                    }
                }
            }

            if (downloadSkins != null) {
                for (int i = 0; i < downloadSkins.size(); i++) {
                    Skin skin = downloadSkins.get(i);
                    if (skin.isApplied(context)) {
                        position = i + getCustomCount();
                        selectedPosition = position;
                        return;
                    }
                }
            }
        }

        class SkinHolder extends GLRecyclerView.ViewHolder {

            public GLImageViewReinforce image;
            public GLImageView choice;
            public GLImageView addNew;

            public SkinHolder(GLView itemView) {
                super(itemView);
                image = (GLImageViewReinforce) itemView.findViewById(R.id.image);
                choice = (GLImageView) itemView.findViewById(R.id.choice);
                addNew = (GLImageView) itemView.findViewById(R.id.add_new);
            }
        }

        /**
         * Add-tile holder that exposes its red-point key through EmojiKeyProvider.
         */
        class AddThemeHolder extends GLRecyclerView.ViewHolder implements EmojiKeyProvider {

            public GLImageView addIcon;
            public GLImageView addNewIcon;
            public boolean showNewBadge;
            public String key;

            public AddThemeHolder(GLView itemView, boolean showNewBadge) {
                super(itemView);
                addIcon = (GLImageView) itemView.findViewById(R.id.add);
                addNewIcon = (GLImageView) itemView.findViewById(R.id.add_new);
                this.showNewBadge = showNewBadge;
            }

            @Override
            public boolean isAvailable(Context context) {
                String prefkey = getKey();
                // True only when a key has been set and RedPointManager reports that its red point
                // should show.
                return prefkey != null && RedPointManager.getInstance().shouldShowRedPoint(context, prefkey);
            }

            public void setKey(String prefkey) {
                key = prefkey;
            }

            @Override
            public String getKey() {
                return key;
            }
        }
    }

}

/*
 * Builds the background-effect list of the custom skin editor in a vertical RecyclerView with a
 * footer. Low-GPU devices get only basic presets. Other devices get effect presets followed by
 * online entries parsed once from a cached JSON preference. Online entries that have no icon yet
 * are left out and post message 213 on a weak-reference handler, which then refreshes the adapter
 * every 2 s until the view is destroyed. Between onStart and onStop the fragment also refreshes on
 * each SkinUpdateEvent.
 */
package com.baidu.simeji.skins.customskin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.cache.PrefStringUtils;
import app.skin.background.SkinBackgroundAdapter;
import app.ui.color.SkinListAdapter;
import app.util2.FileUtils;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.simeji.App;
import com.baidu.simeji.skins.customskin.cropper.CustomSkinPresets;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.widget.FloatNestRecyclerView;
import com.baidu.simeji.skins.customskin.imagepicker.bean.LangsBean;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import flags.SkinUpdateEvent;

import gpu.GLHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prefs.UserPreference;

public class CustomSkinBackGroundNewFragment extends CustomSkinResBaseFragment {
    private CustomSkinActivity activity;
    /**
     * Taken from the application when the fragment is constructed and set again in
     * onActivityCreated, so it can be used before the activity is attached.
     */
    private Context context = App.requireInstance();
    /**
     * The loaders clear and refill this list object in place, and setupAdapter hands the same
     * object to the adapter.
     */
    public List<CustomSkinResourceVo> resourceList = new ArrayList<>();
    public List<CustomSkinResourceVo> localList;
    public List<CustomSkinResourceVo> onlineList;
    private String selectedType = "original";
    private int selectedPosition = -1;
    private List<CustomSkinResourceVo> cachedEffectList;
    /**
     * Keyed by object identity. It records each cached entry's title before localizeTitle
     * overwrites it, so later passes over the same reused objects still build paths from the
     * original title.
     */
    public final Map<CustomSkinResourceVo, String> originalTitles = new IdentityHashMap<>();
    private FloatNestRecyclerView backgroundRecyclerView;
    private SkinBackgroundAdapter backgroundAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_skin_bg_new, container, false);
        // onDestroyView sets the handler to null, so a recreated view needs a new one; the field
        // initializer provides the first.
        if (handler == null) {
            handler = new RefreshHandler(this);
        }
        
        initRecyclerView(view);
        
        if (isLowGpu()) {
            loadLocalResources();
        } else {
            loadResourceList();
        }
        
        setupAdapter();
        return view;
    }




    private void initRecyclerView(View view) {
        backgroundRecyclerView = view.findViewById(R.id.custom_skin_background_recycler_view);
        
        backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        backgroundRecyclerView.setItemAnimator(null);
        backgroundRecyclerView.setHasFixedSize(true);
    }

    private void loadResourceList() {
        // loadAllResources returns resourceList itself, so this assignment leaves the reference
        // unchanged.
        resourceList = loadAllResources();
    }

    public List<CustomSkinResourceVo> loadAllResources() {
        // 清空资源列表
        resourceList.clear();

        // 加载本地资源
        localList = CustomSkinPresets.createEffectPresets(context);

        // 合并本地和在线资源
        resourceList.addAll(localList);
        onlineList = loadEffectResources();
        if (onlineList != null && onlineList.size() > 0) {
            resourceList.addAll(onlineList);
        }

        return resourceList;
    }

    private void loadLocalResources() {
        resourceList.clear();
        resourceList.addAll(CustomSkinPresets.createBasicEffectPresets(context));
    }

    private boolean isLowGpu() {
        // Below API 21 the device counts as low-GPU. Otherwise only a stored level equal to
        // GPU_POWER_WORSE counts, so an unknown level gets the full list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        int level = UserPreference.getInt(App.requireInstance(), "key_gpu_power_level", GLHelper.GpuPowerLevel.GPU_POWER_UNKNOWN.getValue());
        return level == GLHelper.GpuPowerLevel.GPU_POWER_WORSE.getValue();
    }

    private void setupAdapter() {
        backgroundAdapter = new SkinBackgroundAdapter(getActivity(), this, resourceList);
        // Fills the base-class fields recyclerView and adapter; the SkinListAdapter wraps the
        // background adapter and carries the footer row.
        recyclerView = backgroundRecyclerView;
        adapter = new SkinListAdapter(getContext(), backgroundAdapter);
        adapter.attachToRecyclerView(recyclerView);
        // The footer is inflated once and reused across view recreations.
        if (footView == null) {
            footView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        adapter.addFooterView(footView);
        backgroundRecyclerView.setAdapter(adapter);
    }

    private List<CustomSkinResourceVo> loadEffectResources() {
        List<CustomSkinResourceVo> list = new ArrayList<>();
        try {
            // Parsing happens only on the first call, and later calls reuse the same objects; this
            // is why titles are recovered through originalTitles. A null parse result gives an
            // empty list.
            if (cachedEffectList == null) {
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {}.getType();
                //使用Gson解析缓存的json列表
                cachedEffectList = new Gson().fromJson(PrefStringUtils.getString("key_custom_skin_back_ground_effect", ""), type);
            }
            if (cachedEffectList == null) return list;
            if (!cachedEffectList.isEmpty()) {
                boolean allDownload = true;
                for (CustomSkinResourceVo vo : cachedEffectList) {
                    String id = vo.getId();
                    checkNotEmpty("id", id);
                    // The first time an entry is seen, its raw title is stored; after that the
                    // stored title is used, even though localizeTitle has changed the entry's own
                    // title.
                    String title = originalTitles.get(vo);
                    if (title == null) {
                        title = vo.getTitle();
                        originalTitles.put(vo, title);
                    }
                    checkNotEmpty("title", title);
                    // 多语言设置
                    localizeTitle(vo);
                    // Every path comes from the id plus the original title. For a prefix P, the
                    // icon is P.png, the unpacked directory is P and the archive is P.zip.
                    String iconPath = CustomSkinLoader.getCropBgEffectPrePath(id, title) + ".png";
                    // An entry with neither a resource-map entry nor an icon file is not ready. It
                    // is left out of the list and marks the pass as incomplete.
                    if (!CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(7, vo)) && !FileUtils.isFileExists(iconPath)) {
                        allDownload = false;
                        continue;
                    }
                    vo.setIcon(iconPath);
                    
                    // 设置下载状态
                    boolean download = FileUtils.isDirExists(CustomSkinLoader.getCropBgEffectPrePath(id, title));
                    if (!download) {
                        download = FileUtils.isFileExists(CustomSkinLoader.getCropBgEffectPrePath(id, title) + ".zip");
                    }
                    // Status is 1 when either the unpacked directory or the zip exists, otherwise
                    // 0.
                    if (download) {
                        vo.setDownloadStatus(1);
                    } else {
                        vo.setDownloadStatus(0);
                    }
                    
                    list.add(vo);
                }
                // Removing pending messages before sending keeps at most one message 213 queued.
                if (!allDownload) {
                    handler.removeMessages(213);
                    handler.sendEmptyMessageDelayed(213, 2000);
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed cached JSON is only logged, and the empty list is returned.
            e.printStackTrace();
        }
        return list;
    }

    private void localizeTitle(CustomSkinResourceVo vo) {
        // The stored multiLang values are compared with both the bare language, for example "hi",
        // and language-country, for example "hi-IN". The first match replaces the title, and an
        // empty language or "en" keeps the current title.
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        String language = locale.getLanguage();
        if (!TextUtils.isEmpty(language) && !language.equals("en") && vo.getMultiLang() != null) {
            for (int i = 0; i < vo.getMultiLang().size(); i++) {
                if (language.equals(vo.getMultiLang().get(i).getLang()) || lang.equals(vo.getMultiLang().get(i).getLang())) {
                    vo.setTitle(vo.getMultiLang().get(i).getName());
                    break;
                }
            }
        }
    }

    public void resetAdapter() {
        selectedPosition = 0;
        if (backgroundAdapter != null) {
            backgroundAdapter.notifyDataSetChanged();
            backgroundAdapter.resetSliders();
        }
    }

    public void pauseAdapter() {
        if (backgroundAdapter != null) {
            backgroundAdapter.reportSliderStats();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle args) {
        super.onActivityCreated(args);
        context = App.requireInstance();
        activity = (CustomSkinActivity) getActivity();
    }

    /**
     * Calls refreshAfterDelay only when getOwner() still returns a fragment.
     */
    private static class RefreshHandler extends WeakReferenceHandler<CustomSkinBackGroundNewFragment> {
        RefreshHandler(CustomSkinBackGroundNewFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets a finished fragment be collected while messages are still
            // queued; in that case the message is dropped.
            CustomSkinBackGroundNewFragment fragment = getOwner();
            if (fragment != null) {
                fragment.refreshAfterDelay();
            }
        }
    }

    private RefreshHandler handler = new RefreshHandler(CustomSkinBackGroundNewFragment.this);


    /**
     * Each run refreshes the adapter and schedules itself again 2 s later while the cached list is
     * non-empty, so refreshes repeat until onDestroyView removes the message.
     */
    public void refreshAfterDelay() {
        if (cachedEffectList != null && !cachedEffectList.isEmpty()) {
            refreshAdapter();

            handler.removeMessages(213);
            handler.sendEmptyMessageDelayed(213, 2000);
        }
    }


    private void refreshAdapter() {
        // Does nothing until setupAdapter has created the background adapter.
        if (backgroundAdapter != null) {
            backgroundAdapter.refreshSkinList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Dropping the pending message ends the 2 s refresh loop once the view is gone.
            handler.removeMessages(213);
            handler = null;
        }
    }

    /**
     * The registration here is undone in onStop; the two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the latest SkinUpdateEvent posted before onStart also
     * triggers a refresh on the main thread as soon as the fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetDataUpdate(SkinUpdateEvent event) {
        refreshAdapter();
    }

    private void checkNotEmpty(String fieldName, String value) {
        TextUtils.isEmpty(value);
    }
}

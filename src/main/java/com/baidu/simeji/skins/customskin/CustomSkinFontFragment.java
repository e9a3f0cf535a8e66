/*
 * Shows a five-column grid of fonts for the custom skin editor and applies the tapped font through
 * the host CustomSkinActivity. buildItems merges three sources into items, which backs
 * fontAdapter: built-in resource fonts, system typefaces, and network fonts read from a cached
 * preference JSON. selectedIndex tracks the chosen position across rebuilds. Network fonts are
 * downloaded as zips through downloadListener, unpacked by the base class's unzipResource, and
 * then applied. Once a network list exists, FontHandler re-runs refreshItems every 2000 ms through
 * message 213 until onDestroyView removes it.
 */
package com.baidu.simeji.skins.customskin;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ToastHelper;
import util.AppUtils;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.network.NetworkUtils;
import app.ui.color.OnItemClickListener;
import app.ui.color.SkinListAdapter;
import app.skin.background.CustomSkinEntryAdapter;
import app.util2.FileUtils;
import app.cache.PrefStringUtils;
import flags.SkinUpdateEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomSkinFontFragment extends CustomSkinResBaseFragment{

    /**
     * Order is built-in fonts, then system Map.Entry<String, Typeface> pairs, then ready network
     * fonts. Adapter click positions and selectedIndex index into this list.
     */
    private List<Object> items;//当前显示的列表。

    private CustomSkinEntryAdapter fontAdapter;

    private List<CustomSkinResourceVo> localFonts; //本地内置字体
    /**
     * Its size counts built-in plus system fonts, and refreshItems compares against it to tell
     * whether network fonts are present.
     */
    private List<Object> typefaceEntries;
    private List<CustomSkinResourceVo> netFonts;//网络字体

    /**
     * Parsed from preferences once and then reused, so a download status set on these objects
     * survives later rebuilds of items.
     */
    private List<CustomSkinResourceVo> netFontList;
    private View headerView;
    private TextView titleView;
    /**
     * Size of items just before the latest rebuild in refreshItems.
     */
    private int lastSize;
    /**
     * Position in items that the user last tapped or that refreshItems re-mapped. A value of -1
     * makes selectItem do nothing.
     */
    private int selectedIndex = -1;
    private FontHandler handler = new FontHandler(this);

    /**
     * Status codes written to the adapter here are 2 on start, 1 once unpacked, and 0 on failure
     * or cancel. These match the values loadNetFonts assigns and onItemClick branches on. Each
     * callback finds the row by looking up the task's payload in the current items.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            super.onCanceled(task);
            if (items != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo payload = (CustomSkinResourceVo) task.payload;
                int index = items.indexOf(payload);
                fontAdapter.updateDownloadStatus(String.valueOf(index), 0);
            }
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double progress) {
            super.onProgress(task, progress);
            if (fontAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo payload = (CustomSkinResourceVo) task.payload;
                int index = items.indexOf(payload);
                // The progress is stored on the payload as a whole number before the row is
                // redrawn, so the adapter reads it from the item itself.
                payload.setDownloadProgress((int) progress);
                fontAdapter.notifyItemChanged(index);
            }
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            if (fontAdapter != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo payload = (CustomSkinResourceVo) task.payload;
                StatisticManager2.sendEvent(200532, payload.getId() + "_" + payload.getTitle());
                // The index is looked up after unpacking, in the current items, and compared with
                // selectedIndex. If the user tapped this font while it was downloading, it is
                // selected and applied with msg true.
                CustomSkinFontFragment.this.unzipResource(task.path, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, String message) {
                        if (result) {
                            int index = items.indexOf(payload);
                            fontAdapter.updateDownloadStatus(String.valueOf(index), 1);
                            if (index == selectedIndex) {
                                selectItem(true);
                            }
                        } else {
                            StatisticManager2.sendEvent(200591, "error : " + message);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart(NetworkUtils.DownloadTask task) {
            super.onStart(task);
            if (items != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo payload = (CustomSkinResourceVo) task.payload;
                int index = items.indexOf(payload);
                fontAdapter.updateDownloadStatus(String.valueOf(index), 2);
            }
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (items != null && task.payload instanceof CustomSkinResourceVo) {
                CustomSkinResourceVo payload = (CustomSkinResourceVo) task.payload;
                int index = items.indexOf(payload);
                fontAdapter.updateDownloadStatus(String.valueOf(index), 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_custom_skin_resources, container, false);
        bindRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a pending refresh would rebuild the list after the views are gone.
        // refreshNetFonts reschedules itself on every run, so this removal is what ends the cycle.
        handler.removeMessages(213);
    }

    /**
     * Applies a network font whose zip is already on disk. If the unpacked folder is missing, it
     * unzips path plus ".zip" first, then passes the folder to applyMusic with true.
     */
    private void downloadAndApply(final String id, final String title) {
        final String path = CustomSkinLoader.getCropFontPath(id, title);
        if (!FileUtils.isDirExists(path)) {
            unzipResource(path + ".zip", new ResultCallback() {
                @Override
                public void onResult(boolean result, String message) {
                    if (!result) {
                        StatisticManager2.sendEvent(200573, "error : " + message);
                    }
                    // The folder is checked again rather than trusting result. A font is still
                    // applied if its folder exists after an unzip error, and is skipped if the
                    // folder is absent.
                    if (!FileUtils.isDirExists(path)) {
                        return;
                    }

                    FragmentActivity activity = getActivity();
                    // Applying only works when the fragment is hosted by CustomSkinActivity; under
                    // any other activity the tap has no visible effect.
                    if (activity instanceof CustomSkinActivity) {
                        ((CustomSkinActivity)activity).applyMusic(path, true);
                    }
                }
            });
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof CustomSkinActivity) {
                ((CustomSkinActivity)activity).applyMusic(path, true);
            }
        }
    }
    private void checkParam(String name, String param) {
        TextUtils.isEmpty(param);
    }
    /**
     * contains uses CustomSkinResourceVo equality, so a font appearing twice keeps only its first
     * position. Example: 4 built-in fonts and 3 system entries put the first network font at index
     * 7.
     */
    private List<Object> buildItems() {
        List<Object> items = new ArrayList<>();

        if (localFonts != null && !localFonts.isEmpty()) {
            for (CustomSkinResourceVo localFont : localFonts) {
                if (!items.contains(localFont)) {
                    items.add(localFont);
                }
            }
        }
        // System fonts go in as Map.Entry objects, which the click handler recognises by type
        // rather than by dataType.
        Map<String, Typeface> sysFontMap = AppUtils.getSystemFontMap();
        if (sysFontMap != null) {
            items.addAll(sysFontMap.entrySet());
        }
        // This stores a copy of the list, so the net fonts added below do not appear in
        // typefaceEntries.
        typefaceEntries = new ArrayList<>(items);
        netFonts = loadNetFonts();
        if (netFonts != null && !netFonts.isEmpty()) {
            for (CustomSkinResourceVo netFont : netFonts) {
                if (!items.contains(netFont)) {
                    items.add(netFont);
                }
            }
        }
        return items;
    }
    /**
     * 从本地配置读取网络字体列表，只返回资源已就绪的字体。
     */
    private List<CustomSkinResourceVo> loadNetFonts() {
        List<CustomSkinResourceVo> netList = new ArrayList<>();
        try {
            // JSON is read only on the first call; later calls work on the same cached objects.
            if (netFontList == null) {
                String json = PrefStringUtils.getString("key_custom_skin_font_net_info", "");
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType();
                netFontList = new Gson().fromJson(json, type);
            }
            if (netFontList != null && !netFontList.isEmpty()) {
                boolean done = true;
                for (CustomSkinResourceVo info : netFontList) {
                    String id = info.getId();
                    checkParam("id", id);
                    String title = info.getTitle();
                    checkParam("title", title);
                    String icon_title = CustomSkinLoader.getCropFontPrePath(id, title) + ".png";
                    // A font counts as ready when its type-5 key is in CustomSkinResourceMap or
                    // its cropped icon PNG exists. Otherwise it is left out of the returned list
                    // and done becomes false.
                    if ((CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(5, info))
                            || FileUtils.isFileExists(icon_title))) {

                        info.setIcon(icon_title);
                        // Status becomes 1 when either the unpacked folder or the downloaded zip
                        // exists, because downloadAndApply can unzip the zip. Status 0 makes a tap
                        // start a download.
                        boolean extract = FileUtils.isDirExists(CustomSkinLoader.getCropFontPath(id, title));
                        if (!extract) {
                            extract = FileUtils.isFileExists(CustomSkinLoader.getCropFontPath(id, title) + ".zip");
                        }
                        if (extract) {
                            info.setDownloadStatus(1);
                        } else {
                            info.setDownloadStatus(0);
                        }

                        netList.add(info);
                    } else {
                        done = false;
                    }
                }
                if(!done){
                	// 有资源尚未就绪，稍后重新加载
                    handler.removeMessages(213);
                    handler.sendEmptyMessageDelayed(213, 2000);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

        }
        return netList;
    }


    /**
     * Rebuilds the built-in list and items. It then wraps fontAdapter in SkinListAdapter, which
     * places the header and footer around the font rows.
     */
    private void setupRecycler() {
        loadLocalFonts();
        items = buildItems();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);// 字体应该是1行5个

        fontAdapter = new CustomSkinEntryAdapter(getActivity(), 5);
        fontAdapter.setEntries(items);
        adapter = new SkinListAdapter(getContext() , fontAdapter);
        adapter.attachToRecyclerView(recyclerView);
        // Header and footer are inflated once and reused if setupRecycler runs again, so their
        // text is set only the first time.
        if (footView == null) {
            footView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        if (headerView == null) {
            headerView = View.inflate(getContext(), R.layout.custom_skin_header_view, null);
            titleView = headerView.findViewById(R.id.custom_skin_title_tv);
            titleView.setText(getResources().getText(R.string.custom_skin_page_font));
        }
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footView);
        recyclerView.setAdapter(adapter);

    }


    /**
     * Here position is treated as an index into items, and the chosen row is highlighted through
     * fontAdapter.
     */
    private void setupClickListener() {
        fontAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (items != null && !items.isEmpty()) {
                    int size = items.size();
                    if (getActivity() != null && position < size) {
                        Object o = items.get(position);
                        if (o instanceof CustomSkinResourceVo) {
                            CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                            // dataType 0 marks network fonts. Built-in fonts from loadLocalFonts
                            // use 1.
                            if (vo.getDataType() == 0) {
                                int status = vo.getDownloadStatus();
                                // Status 0 starts a download and status 1 applies the unpacked
                                // font. Status 2, a download in progress, only changes
                                // selectedIndex, so onSuccess applies the font when the download
                                // finishes.
                                if (status == 0) {
                                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                                        String id = vo.getId();
                                        checkParam("id", id);
                                        String title = vo.getTitle();
                                        checkParam("title", title);
                                        String md5 = vo.getMd5_zip();
                                        checkParam("md5", md5);
                                        String url = vo.getZip();
                                        checkParam("url", url);
                                        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(vo, downloadListener);
                                        // The zip is checked against md5_zip and saved at the crop
                                        // font path plus ".zip", the same file that loadNetFonts
                                        // and downloadAndApply look for.
                                        task.checkMd5 = true;
                                        task.md5 = md5;
                                        task.locale = String.valueOf(position);
                                        task.url = url;
                                        task.path = CustomSkinLoader.getCropFontPath(id, title)+ ".zip";
                                        // If enqueue is refused, the task is cancelled and
                                        // enqueued once more.
                                        if (!NetworkUtils.enqueueDownload(task)) {
                                            NetworkUtils.cancelDownload(task);
                                            NetworkUtils.enqueueDownload(task);
                                        }
                                        StatisticManager2.sendEvent(200531, id + "_" + title);
                                    } else {
                                        ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                                    }
                                } else if (status == 1) {
                                    downloadAndApply(vo.getId(), vo.getTitle());
                                    fontAdapter.setSelectedIndex(position);
                                }
                            } else {
                                String path = null;
                                // Position 0 applies a null path, the same value resetSelection
                                // uses. Every other built-in font resolves to its asset path from
                                // id and title.
                                if (position != 0) {
                                    String id = vo.getId();
                                    String title = vo.getTitle();
                                    path = CustomSkinLoader.getAssetFontPath(id, title);
                                }
                                FragmentActivity activity = getActivity();
                                if (activity instanceof CustomSkinActivity) {
                                    ((CustomSkinActivity)activity).applyMusic(path, true);
                                }
                                fontAdapter.setSelectedIndex(position);
                                StatisticManager2.onEvent(200829);
                            }
                        } else if (o instanceof Map.Entry) {
                            // System fonts are applied by name and Typeface instead of by a file
                            // path.
                            Map.Entry<String, Typeface> entry = (Map.Entry<String, Typeface>) o;
                            FragmentActivity activity = getActivity();
                            if (activity instanceof CustomSkinActivity) {
                                ((CustomSkinActivity)activity).applyTypeface(entry.getKey(), entry.getValue());
                            }
                            fontAdapter.setSelectedIndex(position);
                            StatisticManager2.onEvent(200829);
                        }
                    }
                }
                // Recorded for every tap, even one that applies nothing, such as a tap without
                // network or on a font still downloading.
                selectedIndex = position;
            }
        });
        // Position 0 is highlighted before any tap, matching the null-path default font.
        fontAdapter.setSelectedIndex(0);
    }

    //内置字体列表
    private void loadLocalFonts() {
        localFonts = new ArrayList<>();
        String[] fontNames = getResources().getStringArray(R.array.font_title_array);
        TypedArray fontNormalFonts = getResources().obtainTypedArray(R.array.font_res_array);
        for (int i = 0; i < fontNames.length; i++) {
            CustomSkinResourceVo info = new CustomSkinResourceVo();
            info.setId("0");
            info.setTitle(fontNames[i]);
            info.setResId(fontNormalFonts.getResourceId(i, 0));
            info.setDataType(1);
            info.setDownloadStatus(1);
            localFonts.add(info);
        }

        // Returns the TypedArray to the system; it must not be read after this.
        fontNormalFonts.recycle();
    }

    private void bindRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.custom_skin_button_recycler_view);
    }


    /**
     * Keeps the selection on the same font across a rebuild by remembering the object and finding
     * it again with indexOf.
     */
    private void refreshItems() {
        try {
            Object oldItem = null;
            if (selectedIndex >= 0) {
                oldItem = items.get(selectedIndex);
            }
            if (items != null) {
                lastSize = items.size();
            }
            items = buildItems();

            if (items == null || typefaceEntries == null) {
                return;
            }
            // Skips the adapter update when the count is unchanged and network fonts are present.
            // Example: with lastSize 7, typefaceEntries 5 and a new size of 7, it returns here.
            // With no network fonts, the sizes match and the update goes ahead.
            if (lastSize == items.size() && items.size() != typefaceEntries.size()) {
                return;
            }
            if (oldItem != null) {
                int newIndex = items.indexOf(oldItem);
                if (newIndex > -1) {
                    selectedIndex = newIndex;
                } else {
                    // If the previously selected font is gone, the last item is selected instead.
                    selectedIndex = items.size() - 1;
                }
            }
            if (fontAdapter != null) {
                fontAdapter.setEntries(items);
                // Re-applies the selection with msg false.
                selectItem(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * msg reaches applyMusic only for built-in fonts. Network fonts go through downloadAndApply,
     * which passes true. System typeface entries are highlighted but not re-applied here.
     */
    private void selectItem(boolean msg) {
        if (-1 != selectedIndex) {
            if (items != null && !items.isEmpty()) {
                final int size = items.size();
                if (selectedIndex < size) {
                    // Both the old and the new selected positions are passed to fontAdapter.o so that
                    // both rows are updated.
                    int count = fontAdapter.getSelectedIndex();
                    if (count != -1) {
                        fontAdapter.notifyItemChanged(count);
                    }
                    fontAdapter.setSelectedIndex(selectedIndex);
                    fontAdapter.notifyItemChanged(selectedIndex);

                    Object o = fontAdapter.getItem(selectedIndex);
                    if (o instanceof CustomSkinResourceVo) {
                        CustomSkinResourceVo vo = (CustomSkinResourceVo) o;
                        if (vo.getDataType() == 0) {
                            //远程字体，解压并应用
                            downloadAndApply(vo.getId(), vo.getTitle());
                        } else {
                            //显示
                            String path = null;
                            // As in the click handler, position 0 maps to a null path.
                            if (selectedIndex != 0) {
                                String id = vo.getId();
                                String title = vo.getTitle();
                                path = CustomSkinLoader.getAssetFontPath(id, title);
                            }
                            FragmentActivity activity = getActivity();
                            if (activity instanceof CustomSkinActivity) {
                                ((CustomSkinActivity)activity).applyMusic(path, msg);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Because it is sticky, the last posted SkinUpdateEvent is delivered again each time onStart
     * registers, which triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetDataUpdate(SkinUpdateEvent message) {
        refreshItems();
    }

    /**
     * Does nothing until a network list has been parsed and is non-empty. After that, every call
     * schedules the next one, so refreshes repeat every 2000 ms.
     */
    public void refreshNetFonts() {
        if (netFontList != null && !netFontList.isEmpty()) {
            refreshItems();
            handler.removeMessages(213);
            handler.sendEmptyMessageDelayed(213, 2000);
        }
    }
    /**
     * Returns to the default font. It applies a null path with msg false, redraws the old row, and
     * sets position 0 in both the adapter and selectedIndex.
     */
    public void resetSelection() {
        // Scrolling happens only once rows have been laid out.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
        if (fontAdapter != null) {
            int index = fontAdapter.getSelectedIndex();
            FragmentActivity activity = getActivity();
            if (activity instanceof CustomSkinActivity) {
                ((CustomSkinActivity)activity).applyMusic(null, false);
            }
            if (index != -1) {
                fontAdapter.notifyItemChanged(index);
            }
            if (index != 0) {
                fontAdapter.setSelectedIndex(0);
            }
            selectedIndex = 0;
        }
    }
    //定时刷新网络字体
    private static class FontHandler extends WeakReferenceHandler<CustomSkinFontFragment> {

        FontHandler(CustomSkinFontFragment font) {
            super(font);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomSkinFontFragment dialog = getOwner();
            if (dialog != null) {
                dialog.refreshNetFonts();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here must stay paired with the unregister in onStop. Otherwise the bus keeps
        // delivering refreshes to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. setupRecycler creates fontAdapter, which the click listener and
        // refreshItems both use.
        setupRecycler();
        setupClickListener();
        refreshItems();

    }



}

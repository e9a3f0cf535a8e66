/*
 * Shows a five-column grid of button styles and applies the one the user picks through the hosting
 * CustomSkinActivity. The grid's list merges local entries with network entries parsed from a
 * preference string, and keeps only network entries whose preview icon is already on disk. A tap
 * on an item with no local files downloads its zip. The download listener moves the row's status
 * from 2 to 1 or 0, then unzips the file and applies it if the item is still the selected one.
 * onCreate sets a flag so the first onResume refreshes the list and resets to the borderless
 * style. While any preview icon is missing, RefreshHandler re-checks every two seconds and
 * rebuilds the list.
 */
package com.baidu.simeji.skins.customskin;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import util.ToastHelper;

import com.android.inputmethod.latin.utils.WeakReferenceHandler;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.skins.widget.FloatNestRecyclerView;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.network.NetworkUtils;
import app.skin.background.CustomSkinButtonAdapter;
import app.ui.color.OnItemClickListener;
import app.ui.color.SkinListAdapter;
import app.util2.FileUtils;
import app.cache.PrefStringUtils;
import flags.SkinUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomSkinButtonFragment extends CustomSkinResBaseFragment {

    /**
     * Net entries kept by the last merge: only those whose preview icon exists, each with its icon
     * path and download status already set.
     */
    private List<CustomSkinResourceVo> netResourceList;
    public FloatNestRecyclerView buttonRecyclerView;
    public CustomSkinButtonAdapter buttonAdapter;
    private List<CustomSkinResourceVo> localResourceList;
    /**
     * The merged list the adapter shows. Listeners find a task's row with indexOf, so the row
     * follows the item even after a refresh reorders the list.
     */
    private List<CustomSkinResourceVo> resourceList;
    /**
     * Index of the last tapped item, with -1 meaning none. selectCurrentItem and onSuccess use it
     * to decide what to apply.
     */
    public int selectedIndex = -1;
    /**
     * Opacity bar value treated as untouched; reportDownloadStats sends the bar value only when it
     * differs from this.
     */
    public int maxProgress = 255;
    /**
     * Parsed from the preference JSON on first use and reused afterwards. The same objects are
     * mutated by loadNetResources on each merge, so equals and indexOf keep matching across
     * refreshes.
     */
    private List<CustomSkinResourceVo> cachedNetResourceList;
    /**
     * Set in onCreate and cleared on the first onResume, so that refresh runs once per fragment
     * creation rather than on every resume.
     */
    private boolean pendingRefresh;
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    /**
     * "id_title" of the last applied button style. Empty means none was applied, and
     * reportDownloadStats then sends no style event.
     */
    String currentSkinKey = "";
    GridLayoutManager layoutManager;

    /**
     * Holds the fragment through WeakReferenceHandler. Whatever message arrives, it re-checks the
     * net icons, and drops the message if getOwner returns null.
     */
    private static class RefreshHandler extends WeakReferenceHandler<CustomSkinButtonFragment> {

        RefreshHandler(CustomSkinButtonFragment referenceObject) {
            super(referenceObject);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomSkinButtonFragment owner = getOwner();
            if (owner == null) return;
            owner.checkNetIconsAndRefresh();
        }
    }


    /**
     * Maps each download back to its row through the task payload. Tasks whose payload is not a
     * CustomSkinResourceVo, or that arrive before the adapter exists, are ignored. The row status
     * is set to 2 on start, 1 after a successful unzip, and 0 on failure or cancel.
     */
    private NetworkUtils.EmptyDownloadListener downloadListener = new NetworkUtils.EmptyDownloadListener() {

        @Override
        public void onStart(final NetworkUtils.DownloadTask task) {
            super.onStart(task);
            if (buttonAdapter == null || !(task.payload instanceof CustomSkinResourceVo)) {
                return;
            }

            CustomSkinResourceVo taskItem = (CustomSkinResourceVo) task.payload;
            int index = resourceList.indexOf(taskItem);
            buttonAdapter.updateDownloadStatus(String.valueOf(index), 2);
        }

        @Override
        public void onProgress(NetworkUtils.DownloadTask task, double targetProgress) {
            super.onProgress(task, targetProgress);
            if (buttonAdapter == null || !(task.payload instanceof CustomSkinResourceVo)) {
                return;
            }

            CustomSkinResourceVo taskItem = (CustomSkinResourceVo) task.payload;
            int indexToUpdate = resourceList.indexOf(taskItem);
            int progress = taskItem.getDownloadProgress();
            int realProgress = (int) targetProgress;
            // The value passed in as targetProgress is the target, and the shown progress
            // creeps toward it. For example, at 40 with a target of 41 the gap of 1 is raised to a
            // step of 3, giving 43. Once the shown value reaches 97 it jumps straight to the
            // target. If the shown value is already at or past the target, nothing changes.
            int gap = progress < realProgress ? realProgress - taskItem.getDownloadProgress() : 0;
            if (gap != 0 && gap > 0) {
                int step = gap < 3 ? 3 : gap;
                int newProgress = taskItem.getDownloadProgress() < 97 ? taskItem.getDownloadProgress() + step : (int) targetProgress;
                taskItem.setDownloadProgress(newProgress);

                // Adapter positions include header rows, so the list index is shifted by the
                // header count. For example, index 3 with one header notifies position 4.
                buttonAdapter.notifyItemChanged(indexToUpdate + buttonAdapter.getHeaderCount());
            }
        }

        @Override
        public void onSuccess(final NetworkUtils.DownloadTask task) {
            super.onSuccess(task);
            if (buttonAdapter == null || !(task.payload instanceof CustomSkinResourceVo)) {
                return;
            }
            CustomSkinResourceVo res = (CustomSkinResourceVo) task.payload;
            StatisticManager2.sendEvent(200287, res.getId() + "_" + res.getTitle());
            // The index is looked up when the unzip finishes, in the current list, and compared
            // with selectedIndex. Only the item the user tapped last is applied.
            unzipResource(task.path, new ResultCallback() {

                @Override
                public void onResult(boolean ok, String message) {
                    if (ok) {
                        // Status 1 marks the files as present, so a later tap on this row applies
                        // it directly instead of downloading again.
                        int index = resourceList.indexOf(res);
                        buttonAdapter.updateDownloadStatus(String.valueOf(index), 1);
                        if (index == selectedIndex) {
                            selectCurrentItem(true);
                            StatisticManager2.onEvent(101207);
                        }
                    } else {
                        StatisticManager2.sendEvent(200589, "error : " + message);
                    }
                }
            });
        }

        @Override
        public void onFailure(NetworkUtils.DownloadTask task) {
            super.onFailure(task);
            if (buttonAdapter == null || !(task.payload instanceof CustomSkinResourceVo)) {
                return;
            }

            CustomSkinResourceVo taskItem = (CustomSkinResourceVo) task.payload;
            int index = resourceList.indexOf(taskItem);
            buttonAdapter.updateDownloadStatus(String.valueOf(index), 0);
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadTask task) {
            super.onCanceled(task);
            if (buttonAdapter == null || !(task.payload instanceof CustomSkinResourceVo)) {
                return;
            }

            CustomSkinResourceVo taskItem = (CustomSkinResourceVo) task.payload;
            int index = resourceList.indexOf(taskItem);
            buttonAdapter.updateDownloadStatus(String.valueOf(index), 0);
        }
    };

    /**
     * Applies the button style from its extracted folder. If the folder is absent, it first unzips
     * path + ".zip", which is where the item click stores downloads. Nothing is applied unless the
     * host activity is a CustomSkinActivity.
     */
    private void downloadAndApplySkin(final String id, final String title, final int position, final boolean needApply) {
        final String path = CustomSkinLoader.getButtonPath(id, title);
        if (!FileUtils.isDirExists(path)) {
            // 文件夹不存在
            unzipResource(path + ".zip", new ResultCallback() {
                @Override
                public void onResult(boolean ok, String message) {
                    if (!ok) {
                        StatisticManager2.sendEvent(200570, "error : " + message);
                    }
                    // A failed unzip is reported, but the folder is checked again; if it exists
                    // anyway the style is still applied, otherwise the call ends quietly.
                    if (!FileUtils.isDirExists(path)) return;

                    FragmentActivity activity = getActivity();
                    if (activity instanceof CustomSkinActivity) {
                        if (buttonAdapter != null) {
                            buttonAdapter.dismissFloat(position);
                        }
                        CustomSkinActivity csa = (CustomSkinActivity) activity;
                        csa.applyPreset();
                        csa.applyTextStyle(path, position, needApply);
                        // Recorded only after applyTextStyle runs, so reportDownloadStats names
                        // only styles that were actually applied.
                        currentSkinKey = id + "_" + title;
                        if (buttonAdapter != null) {
                            buttonAdapter.setOpacityEnabled(true);
                        }
                    }
                }
            });

        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof CustomSkinActivity) {
                if (buttonAdapter != null) {
                    buttonAdapter.dismissFloat(position);
                }
                CustomSkinActivity csa = (CustomSkinActivity) activity;
                csa.applyPreset();
                csa.applyTextStyle(path, position, needApply);
                currentSkinKey = id + "_" + title;
                if (buttonAdapter != null) {
                    buttonAdapter.setOpacityEnabled(true);
                }
            }
        }
    }

    /**
     * Re-selects and re-applies selectedIndex after a list change or a finished download. If
     * selectedIndex is not below the adapter's item count, the adapter's own selected position is
     * used instead. The item is fetched at headerCount + position; with one header and position 3,
     * that is getItem(4). Only data type 0 items go on to be applied.
     */
    private void selectCurrentItem(boolean needApply) {
        if (selectedIndex == -1) return;

        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        // Bounds-checks selectedIndex against the adapter, so a stale index does not reach
        // getItem.
        int position = selectedIndex < buttonAdapter.getItemCount() ? selectedIndex : buttonAdapter.getSelectedPosition();
        int index = buttonAdapter.getHeaderCount() + position;
        CustomSkinResourceVo res = (CustomSkinResourceVo) buttonAdapter.getItem(index);
        if (res == null) return;
        buttonAdapter.selectPosition(position);
        if (res.getDataType() == 0) {
            downloadAndApplySkin(res.getId(), res.getTitle(), position, needApply);
        }
    }

    private void checkParam(String key, String value) {
        TextUtils.isEmpty(value);
    }

    /**
     * adapter item click
     */
    private void initItemClickListener() {
        // position indexes the adapter's skin resource list and is bounds-checked. Status 0 starts
        // a download when the network is connected, and status 1 applies at once. Any other
        // status, such as 2 while downloading, does nothing here; onSuccess applies the item later
        // if it is still the selected one.
        buttonAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                List<CustomSkinResourceVo> list = buttonAdapter.getSkinResources();
                if (list == null || list.isEmpty()) return;
                int size = list.size();
                if (getActivity() == null || position >= size || position < 0) {
                    return;
                }

                CustomSkinResourceVo item = list.get(position);
                if (item.getDataType() == 0) {
                    switch (item.getDownloadStatus()) {
                        case 0:
                            if (NetworkUtils.isNetworkConnected(getActivity())) {

                                String id = item.getId();
                                checkParam("id", id);
                                String title = item.getTitle();
                                checkParam("title", title);
                                String md5 = item.getMd5_zip();
                                checkParam("md5", md5);
                                String url = item.getZip();
                                checkParam("url", url);

                                // The item is the payload so the listener can find its row again.
                                // The zip is MD5-checked and saved next to the folder that
                                // downloadAndApplySkin unzips into. locale carries the tapped
                                // position as text.
                                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask(item, downloadListener);
                                task.checkMd5 = true;
                                task.md5 = md5;
                                task.url = url;
                                task.locale = position + "";
                                task.path = CustomSkinLoader.getButtonPath(id, title) + ".zip";

                                boolean success = NetworkUtils.enqueueDownload(task);
                                if (!success) {
                                    //入队失败时先取消该任务，再重新入队
                                    NetworkUtils.cancelDownload(task);
                                    NetworkUtils.enqueueDownload(task);
                                }
                                StatisticManager2.sendEvent(200285, id + "_" + title);
                            } else {
                                ToastHelper.getInstance().showResource(R.string.sticker_detail_network_fail);
                            }
                            break;

                        case 1:
                            buttonAdapter.selectPosition(position);
                            downloadAndApplySkin(item.getId(), item.getTitle(), position, true);
                            StatisticManager2.onEvent(101207);
                            break;
                    }
                }

                // Set for every in-range tap, even one that only shows the network toast, so the
                // latest tap wins when several downloads finish.
                selectedIndex = position;
            }
        });
    }

    private void bindRecyclerView(View view) {
        recyclerView = buttonRecyclerView = (FloatNestRecyclerView) view.findViewById(R.id.custom_skin_button_recycler_view);
    }

    /**
     * Must run after bindRecyclerView, because it uses buttonRecyclerView. The list is merged
     * before the adapter is built so the adapter starts with the current data.
     */
    private void initRecyclerView() {
        resourceList = mergeResourceLists();
        buttonRecyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getContext(), 5);
        // Skin items take one of the five cells. Every other row, such as headers and the footer
        // added below, spans the full width of 5. Before the adapter exists, everything counts as
        // one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (buttonAdapter == null || buttonAdapter.isSkinItem(position)) {
                    return 1;
                }
                return 5;
            }
        });

        buttonRecyclerView.setLayoutManager(layoutManager);
        buttonAdapter = new CustomSkinButtonAdapter(getActivity(), this, resourceList, 1, buttonRecyclerView);
        initItemClickListener();
        // The button adapter is wrapped in SkinListAdapter, which carries the footer view. The
        // recycler view is given the wrapper, not the inner adapter.
        adapter = new SkinListAdapter(getContext(), buttonAdapter);
        adapter.attachToRecyclerView(buttonRecyclerView);

        if (footView == null) {
            footView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        adapter.addFooterView(footView);
        buttonRecyclerView.setAdapter(adapter);
        // Posted so the sheet height is restored after the recycler view has its adapter and
        // layout.
        buttonRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity fa = getActivity();
                if (fa != null && fa instanceof CustomSkinActivity) {
                    CustomSkinActivity csa = (CustomSkinActivity) fa;
                    csa.restoreSheetHeight();
                }
            }
        });
    }


    /**
     * Local entries come first, then net entries. An entry equal to one already added is skipped,
     * so the first copy keeps its place. This also refreshes netResourceList and may schedule an
     * icon poll through loadNetResources.
     */
    private List<CustomSkinResourceVo> mergeResourceLists() {
        List<CustomSkinResourceVo> combineList = new ArrayList<>();
        if (localResourceList != null && !localResourceList.isEmpty()) {
            for (CustomSkinResourceVo resourceVo : localResourceList) {
                if (combineList.contains(resourceVo)) {
                    continue;
                }
                combineList.add(resourceVo);
            }
        }

        netResourceList = loadNetResources();
        if (netResourceList != null && !netResourceList.isEmpty()) {
            for (CustomSkinResourceVo resourceVo : netResourceList) {
                if (combineList.contains(resourceVo)) {
                    continue;
                }
                combineList.add(resourceVo);
            }
        }

        return combineList;
    }

    /**
     * An entry is kept only if its preview icon exists, either in CustomSkinResourceMap or as a
     * .png file; its icon is then pointed at that .png path. Status becomes 1 if the extracted
     * folder or the zip exists, else 0. If any icon is missing, one message is queued for two
     * seconds later; earlier ones are removed so only one check stays pending. Malformed JSON is
     * caught and yields whatever entries were gathered, an empty list on a parse failure.
     */
    private List<CustomSkinResourceVo> loadNetResources() {
        List<CustomSkinResourceVo> res = new ArrayList<>();
        try {
            if (cachedNetResourceList == null) {
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType();
                cachedNetResourceList = new Gson().fromJson(PrefStringUtils.getString("key_custom_skin_button_net_info", ""), type);
            }

            if (cachedNetResourceList == null || cachedNetResourceList.isEmpty()) {
                return res;
            }

            boolean allReady = true;
            boolean bd_exists;
            for (CustomSkinResourceVo vo : cachedNetResourceList) {
                String id = vo.getId();
                checkParam("id", id);
                String title = vo.getTitle();
                checkParam("title", title);

                String path = CustomSkinLoader.getBtnPreNewPath(id, title) + ".png";
                bd_exists = CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(1, vo))
                        || FileUtils.isFileExists(path);

                if (!bd_exists) {
                    allReady = false;
                    continue;
                }

                vo.setIcon(path);

                bd_exists = FileUtils.isDirExists(CustomSkinLoader.getButtonPath(id, title));
                if (!bd_exists) {
                    bd_exists = FileUtils.isFileExists(CustomSkinLoader.getButtonPath(id, title) + ".zip");
                }
                if (bd_exists) {
                    vo.setDownloadStatus(1);
                } else {
                    vo.setDownloadStatus(0);
                }

                res.add(vo);
            }

            if (!allReady) {
                refreshHandler.removeMessages(213);
                refreshHandler.sendEmptyMessageDelayed(213, 2000L);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_skin_button, container, false);
        bindRecyclerView(view);
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending icon check so no refresh runs after destroy.
        refreshHandler.removeMessages(213);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Remembers the selected item by value, rebuilds the list, and finds that item again. If it is
     * gone, the last item is selected instead: with five items, a vanished selection becomes index
     * 4. Re-applying uses needApply false. Any exception, such as a selectedIndex past the end of
     * the old list, is printed and leaves the old list in place.
     */
    private void refreshList() {
        try {
            CustomSkinResourceVo selectedItem = null;
            if (selectedIndex >= 0) {
                selectedItem = resourceList.get(selectedIndex);
            }

            resourceList = mergeResourceLists();

            // 找到原选中的item，重新设置selectedIndex
            if (selectedItem != null) {
                int newIndex = resourceList.indexOf(selectedItem);
                selectedIndex = newIndex > -1 ? newIndex : resourceList.size() - 1;
            }

            if (buttonAdapter != null) {
                buttonAdapter.setSkinResources(resourceList);
                selectCurrentItem(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            initItemClickListener();
            refreshList();
            applyBorderlessSkin();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop. Because the subscription is sticky, a
        // SkinUpdateEvent already posted as sticky is delivered on each registration and triggers
        // refreshList.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Stops at the first cached net entry whose preview icon is missing. When all icons exist, it
     * refreshes and stops polling. Otherwise it refreshes only while the adapter reports fewer
     * than 14 items, and queues another check two seconds later, so polling repeats until every
     * icon exists.
     */
    public void checkNetIconsAndRefresh() {
        if (cachedNetResourceList == null || cachedNetResourceList.isEmpty()) {
            return;
        }
        boolean bd_exists = true;
        boolean ok;
        for (CustomSkinResourceVo vo : cachedNetResourceList) {
            String id = vo.getId();
            checkParam("id", id);
            String title = vo.getTitle();
            checkParam("title", title);

            String path = CustomSkinLoader.getBtnPreNewPath(id, title) + ".png";
            ok = CustomSkinResourceMap.hasResource(CustomSkinResourceMap.buildKey(1, vo))
                    || FileUtils.isFileExists(path);

            if (!ok) {
                bd_exists = false;
                break;
            }
        }
        if (!bd_exists) {
            if (buttonAdapter != null && buttonAdapter.getItemCount() < 14) {
                refreshList();
            }
        } else {
            refreshList();
        }

        if (!bd_exists) {
            refreshHandler.removeMessages(213);
            refreshHandler.sendEmptyMessageDelayed(213, 2000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNetDataUpdate(SkinUpdateEvent event) {
        refreshList();
    }

    /**
     * 上报皮肤统计
     */
    public void reportDownloadStats() {
        if (buttonAdapter == null) {
            return;
        }
        buttonAdapter.reportStatistics();

        if (buttonAdapter.styleSelected || TextUtils.isEmpty(currentSkinKey)) {
            return;
        }
        StatisticManager2.sendEvent(200856, currentSkinKey);

        ProgressBar opacitySeekBar = buttonAdapter.opacitySeekBar;
        if (opacitySeekBar != null) {
            int cur = opacitySeekBar.getProgress();
            if (cur != maxProgress) {
                //只上报用户主动调整过透明度后的值
                StatisticManager2.onEventValue(200865, cur);
            }
        }
    }

    /**
     * Scrolls back to the top when rows exist, then applies the bundled borderless style with
     * position -1 and needApply false, and resets the adapter. selectedIndex and currentSkinKey
     * are left unchanged.
     */
    public void applyBorderlessSkin() {
        if (buttonRecyclerView != null && buttonRecyclerView.getChildCount() > 0) {
            buttonRecyclerView.scrollToPosition(0);
        }

        if (buttonAdapter == null) return;
        FragmentActivity fa = getActivity();
        if (fa instanceof CustomSkinActivity) {
            CustomSkinActivity csa = (CustomSkinActivity) fa;
            csa.applyTextStyle(CustomSkinLoader.getAssetButtonPath("0", "borderless"), -1, false);
            buttonAdapter.reset();
        }
    }

}

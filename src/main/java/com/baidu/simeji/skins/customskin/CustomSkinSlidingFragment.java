/*
 * Fills a list with the trail packages stored as JSON in preferences, keeping only those whose
 * preview icon exists and marking each as downloaded or not, and wraps it in an adapter with a
 * footer. The stroke setters pass values on to CustomSkinActivity when it hosts this fragment; the
 * dirty flag decides whether a reset also syncs the adapter back to the fragment.
 */
package com.baidu.simeji.skins.customskin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.cache.PrefStringUtils;
import app.skin.background.CustomSkinAdapter2;
import app.ui.color.SkinListAdapter;
import app.util2.FileUtils;

/**
 * The editor's sliding tab: the gesture-trail stroke widths and colour, then the trail packages
 * from the server (those whose preview icon is on the device). A choice is applied to the
 * preview keyboard through the activity.
 */
public class CustomSkinSlidingFragment extends CustomSkinResBaseFragment {

    /**
     * The inner adapter, kept apart from the wrapping one so resetSelection can reach it.
     */
    private CustomSkinAdapter2 slidingAdapter;
    private boolean dirty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_skin_resources, container, false);
        // recyclerView, adapter and footView are fields of the base fragment.
        recyclerView = rootView.findViewById(R.id.custom_skin_button_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        slidingAdapter = new CustomSkinAdapter2(getActivity(), loadSlidingList(), CustomSkinResourceVo.SLIDING_TYPE);
        slidingAdapter.setFragment(this);
        adapter = new SkinListAdapter(getActivity(), slidingAdapter);
        adapter.attachToRecyclerView(recyclerView);
        // The footer view is inflated once and reused when the view is made again.
        if (footView == null) {
            footView = View.inflate(getActivity(), R.layout.custom_skin_footer_view, null);
        }
        adapter.addFooterView(footView);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private List<CustomSkinResourceVo> loadSlidingList() {
        List<CustomSkinResourceVo> results = new ArrayList<>();
        // When nothing is stored Gson gives null and the list stays empty.
        List<CustomSkinResourceVo> net = new Gson().fromJson(
                PrefStringUtils.getString("key_custom_skin_sliding_net_info", ""),
                new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType());
        if (net == null) {
            return results;
        }
        for (CustomSkinResourceVo vo : net) {
            String icon = CustomSkinLoader.getSlidingPreNewPath(vo.getId(), vo.getTitle()) + ".png";
            // Packages whose icon is not yet on the device are left out.
            if (!FileUtils.isFileExists(icon)) {
                continue;
            }
            vo.setIcon(icon);
            String path = CustomSkinLoader.getSlidingPath(vo.getId(), vo.getTitle());
            // Status 1 when the package is unpacked as a folder or its .zip is present, else 0.
            vo.setDownloadStatus(FileUtils.isDirExists(path) || FileUtils.isFileExists(path + ".zip") ? 1 : 0);
            results.add(vo);
        }
        return results;
    }

    public void setStrokeWidth(int width) {
        FragmentActivity activity = getActivity();
        // Does nothing when another activity hosts this fragment, or none does.
        if (activity instanceof CustomSkinActivity) {
            ((CustomSkinActivity) activity).applyMask(width);
        }
    }

    public void setStrokeColor(int color) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CustomSkinActivity) {
            ((CustomSkinActivity) activity).applyLightness(color);
        }
    }

    /** Set once the user changed the trail on this tab; resetSelection clears it. */
    public void markDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Back to the default stroke and colour, when the editor resets all tabs. */
    public void resetSelection() {
        if (slidingAdapter != null) {
            slidingAdapter.reset();
            // syncFragment runs only after a change on this tab; with no change only the adapter
            // is reset.
            if (dirty) {
                slidingAdapter.syncFragment();
            }
        }
        // Cleared even without an adapter, so a later reset does no sync until markDirty sets it
        // again.
        dirty = false;
    }
}

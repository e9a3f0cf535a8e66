/*
 * Shows the picker's album images in a four-column grid. onAttach takes the list from the hosting
 * ImagePickerActivity and builds the AlbumAdapter. onCreateView then binds that adapter to the
 * RecyclerView, and setImages later replaces the adapter's contents.
 */
package com.baidu.simeji.skins.customskin.imagepickerold;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import model.ImageItem;

import java.util.List;

public class AlbumFragment extends Fragment {
    private AlbumAdapter adapter;
    private List<ImageItem> images;
    private ImagePickerActivity pickerActivity = null;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is any other activity.
        this.pickerActivity = (ImagePickerActivity) activity;
        this.images = this.pickerActivity.getAlbumImages();
        // Created in onAttach, which runs before onCreateView, so the adapter is ready when the
        // grid is set up.
        this.adapter = new AlbumAdapter(activity, this.images);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.albums_image_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.pickerActivity = null;
        this.adapter = null;
    }

    public void setImages(List<ImageItem> images) {

        // The adapter is null after onDetach until the next onAttach; images passed in that window
        // are dropped and not kept in the images field.
        if (this.adapter!= null) {
            this.adapter.setItems(images);
        }
    }
}

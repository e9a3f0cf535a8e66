/*
 * Builds the skin list by creating one DefaultSkin per index of the parallel arrays, appending
 * ApkSkinProvider's current skins, and publishing the result with setValue. Each addObserver call
 * also registers the shared addOnsObserver with ApkSkinProvider, so provider updates call load()
 * again. Each removeObserver call unregisters that same listener.
 */
package com.baidu.simeji.skins.data;

import com.facemoji.lite.indian.R;

import app.data.DataSource;
import app.flow.Consumer;
import skin.DefaultSkin;
import skin.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the two built-in skins, then the installed skin add-ons (ApkSkinProvider's list, which
 * reloads this one while it is observed). The five arrays below are read by the same index, so
 * they must keep equal length and matching order.
 */
public class BuiltinSkinLoader extends DataSource<List<Skin>> {
    /**
     * SkinDataSource uses this key to register the loader.
     */
    public static final String TAG = "com.baidu.simeji.skins.data.f";
    public static final int[] skinPreviewIds = {R.drawable.skin_white_preview,
                                                R.drawable.skin_black_preview};
    public static final int[] skinBoxIds     = {R.drawable.skin_white_box,
                                                R.drawable.skin_black_box};
    public static final int[] skinIconIds    = {R.drawable.skin_white_icon,
                                                R.drawable.skin_black_icon
    };

    public static final String[] skinNames = {"White",
                                              "Black"};

    public static final String[] skinThemeIds = {"white",
                                                 "black"};


    /**
     * The listener ignores the list it receives and calls load(), which reads getSkinList()
     * itself, so the two built-in skins stay at the front.
     */
    private final Consumer<List<Skin>> addOnsObserver = addOns -> load();

    @Override
    public void addObserver(Consumer<List<Skin>> consumer) {
        super.addObserver(consumer);
        ApkSkinProvider.getInstance().addObserver(addOnsObserver);
    }

    @Override
    public void removeObserver(Consumer<List<Skin>> consumer) {
        super.removeObserver(consumer);
        ApkSkinProvider.getInstance().removeObserver(addOnsObserver);
    }

    @Override
    public void load() {
        List<Skin> skins = new ArrayList<>();
        // The loop is bounded by skinPreviewIds only. At index 0 it builds theme "white" with the
        // skin_white_* drawables and name "White". At index 1 it builds "black".
        int size = skinPreviewIds.length;
        for (int index = 0; index < size; index++) {
            DefaultSkin skin = new DefaultSkin(skinThemeIds[index], skinPreviewIds[index], skinBoxIds[index], skinIconIds[index], skinNames[index]);
            skins.add(skin);
        }
        // Add-on skins come after the built-ins, so positions 0 and 1 always hold White and Black.
        skins.addAll(ApkSkinProvider.getInstance().getSkinList());
        // Each load publishes a new list rather than changing the previous one.
        setValue(skins);
    }

}

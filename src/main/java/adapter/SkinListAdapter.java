package adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.model.ListState;
import app.model.PositionedItem;
import app.model.SelectableItem;
import multitype.ItemList;
import multitype.MultiTypeAdapter;
import skin.Skin;

/**
 * The "my skins" grid: the user's own skins (pending ones first) under one category row, the
 * other local skins (built-in and installed) under another. Each skin is wrapped for its binder,
 * SelectableItem for own skins and PositionedItem for the others; a category row (ListState)
 * holds its wrapped skins so its manage button can switch them all into delete mode.
 */
public class SkinListAdapter extends MultiTypeAdapter {

    private final Context context;
    private List<?> customSkins;
    private List<?> pendingSkins;
    private List<?> otherSkins;

    /** Taps on skins go to the binders' listener, registered with them. */
    public SkinListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
    }

    /**
     * An ItemList is the grid's own row list (the binders hand back an edited copy); any other list
     * is the user's own skins.
     */
    @Override
    public void setItems(List<?> items) {
        if (items instanceof ItemList) {
            super.setItems(items);
            return;
        }
        customSkins = items;
        rebuild();
    }

    public void setPendingItems(List<?> items) {
        pendingSkins = items;
        rebuild();
    }

    public void setOtherItems(List<?> items) {
        otherSkins = items;
        rebuild();
    }

    /** Leaves delete mode everywhere; true when some row was in it. */
    public boolean clearSelection() {
        boolean cleared = false;
        List<?> rows = getItems();
        if (rows == null) {
            return false;
        }
        for (Object row : rows) {
            if (row instanceof ListState && ((ListState) row).dirty) {
                ((ListState) row).dirty = false;
                cleared = true;
            } else if (row instanceof PositionedItem && ((PositionedItem) row).selected) {
                ((PositionedItem) row).selected = false;
                cleared = true;
            } else if (row instanceof SelectableItem && ((SelectableItem) row).selected) {
                ((SelectableItem) row).selected = false;
                cleared = true;
            }
        }
        if (cleared) {
            notifyDataSetChanged();
        }
        return cleared;
    }

    private void rebuild() {
        ItemList rows = new ItemList();
        List<Skin> own = new ArrayList<>();
        addSkins(own, pendingSkins);
        addSkins(own, customSkins);
        if (!own.isEmpty()) {
            ListState category = new ListState();
            category.title = context.getString(com.facemoji.lite.indian.R.string.customized_themes);
            rows.add(category);
            for (int i = 0; i < own.size(); i++) {
                SelectableItem item = new SelectableItem();
                item.item = own.get(i);
                item.position = i;
                category.items.add(item);
                rows.add(item);
            }
            category.count = own.size();
        }
        List<Skin> others = new ArrayList<>();
        addSkins(others, otherSkins);
        if (!others.isEmpty()) {
            ListState category = new ListState();
            category.title = context.getString(com.facemoji.lite.indian.R.string.mybox_title);
            category.index = rows.size();
            rows.add(category);
            for (int i = 0; i < others.size(); i++) {
                PositionedItem item = new PositionedItem();
                item.item = others.get(i);
                item.position = i;
                category.items.add(item);
                rows.add(item);
            }
            category.count = others.size();
        }
        super.setItems(rows);
        notifyDataSetChanged();
    }

    private static void addSkins(List<Skin> into, List<?> from) {
        if (from == null) {
            return;
        }
        for (Object o : from) {
            if (o instanceof Skin && !into.contains(o)) {
                into.add((Skin) o);
            }
        }
    }
}

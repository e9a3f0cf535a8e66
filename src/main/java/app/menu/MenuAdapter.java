/*
 * Feeds a list of MenuItem2 entries to a list view, showing MenuItemImpl entries as icon-and-title
 * rows and every other entry as a divider. getItemViewType picks the row kind and getView
 * dispatches on it. Each menu row keeps a ViewHolder in its view tag so recycled views skip the
 * findViewById lookups. Each drawn item is given its holder so it can later hide its own red dot.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facemoji.lite.indian.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    /**
     * Caches the three child views of one menu row; stored as the row's tag.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView redPoint;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.menu_icon);
            title = view.findViewById(R.id.menu_title);
            redPoint = view.findViewById(R.id.menu_red_point);
        }
    }

    private Context context;
    private List<MenuItem2> items;

    public MenuAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a MenuItemImpl, including a null entry, is drawn as a divider.
        return getItem(position) instanceof MenuItemImpl ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return getMenuItemView(position, convertView, parent);
            case 1:
                return getDividerView(position, convertView, parent);
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or the list could hand back a view of
        // the wrong kind.
        return 2;
    }

    private View getDividerView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A divider has no per-item content, so a recycled one is returned as is.
            convertView = LayoutInflater.from(context).inflate(R.layout.include_menu_divider, parent, false);
        }

        return convertView;
    }

    private View getMenuItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_menu, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The list view recycles only views of the same type, so this tag is the ViewHolder
            // set above.
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItemImpl item = (MenuItemImpl) getItem(position);
        // Binding on every draw keeps the item pointing at the row currently showing it.
        item.bindHolder(holder);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);

        // The red dot follows isAvailable each time the row is drawn.
        if (item.isAvailable(context)) {
            holder.redPoint.setVisibility(View.VISIBLE);
        } else {
            holder.redPoint.setVisibility(View.GONE);
        }

        return convertView;
    }

}

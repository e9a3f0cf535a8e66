/*
 * Grid adapter for text items in a GL recycler view. setItems measures each string, turns its
 * width plus padding into a column span, and packs the items into rows with
 * WeightedItem.WeightedItemPicker. The spans are served by getItemTypeProvider, which the grid
 * layout manager has to be given. Holders are EmojiTextGlHolder instances built with the click
 * listener current at creation time.
 */
package peltelix;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;

import app.emojipanel.BaseGlEmojiHolder;
import app.emojipanel.EmojiTextGlHolder;
import app.emojipanel.WeightedItem;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLGridLayoutManager;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter where each britenix spans as many columns as its measured text width needs.
 */
public class BritenixPageAdapter extends GLRecyclerView.Adapter<BaseGlEmojiHolder> {

    private final Context context;
    private final TextPaint textPaint;
    private final int itemPadding;
    private final int itemSpacing;
    private int columnCount;

    private GLView.OnClickListener clickListener;
    private List<WeightedItem<String>> items;

    /**
     * A span equals the item's weight; it relies on items having been set before the layout asks.
     */
    private final GLGridLayoutManager.SpanSizeLookup itemTypeProvider = new GLGridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {
            return items.get(position).weight;
        }
    };

    public BritenixPageAdapter(final Context context, final int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.item_britenix_page_text_size));
        // 22dp is added to each measured text width, and 16dp is taken off the keyboard width
        // before it is split into columns.
        itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    public GLGridLayoutManager.SpanSizeLookup getItemTypeProvider() {
        return itemTypeProvider;
    }

    @Override
    public void onBindViewHolder(final BaseGlEmojiHolder holder, final int position) {
        holder.bind(items.get(position).item);
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the grid is empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public BaseGlEmojiHolder onCreateViewHolder(GLViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        GLView itemView = layoutInflater.inflate(R.layout.item_britenix_page, parent, false);
        // The listener is captured here, so setOnItemClickListener affects only holders created
        // afterwards.
        return new EmojiTextGlHolder(itemView, clickListener);
    }

    // Splits the items into rows; an item wider than one column spans several columns.
    private List<WeightedItem<String>> buildRows(final List<String> input) {
        final List<WeightedItem<String>> result = new ArrayList<>();
        if (input == null) {
            return result;
        }
        final int size = input.size();
        final int column = columnCount;
        // For a 1080px keyboard, 48px spacing and 4 columns, one column is (1080 - 48) / 4 =
        // 258px.
        final int itemWith = (KeyboardSizeManager.getLastKeyboardWidth(context) - itemSpacing) / column;
        final WeightedItem.WeightedItemPicker<String> picker = new WeightedItem.WeightedItemPicker<>(column);
        for (int index = 0; index < size; index++) {
            final String item = input.get(index);
            int weight = 1;
            final float width = textPaint.measureText(item) + itemPadding;
            if (width > (float)itemWith) {
                // Ceiling division: a width of 600 gives 2.33 + 1, truncated to 3 columns; 516
                // gives exactly 2.
                weight = (int) (width / itemWith + (width % itemWith == 0 ? 0 : 1));
            }
            picker.add(item, weight);
        }

        List<WeightedItem<String>> itemsInARow = null;
        // pick returns one row at a time and an empty list once all items are placed.
        while ((itemsInARow = picker.pick()).size() > 0) {
            result.addAll(itemsInARow);
        }
        return result;
    }

    public void setItems(final List<String> items) {
        // Rows are rebuilt from scratch with the current column count on every call.
        this.items = buildRows(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final GLView.OnClickListener listener) {
        clickListener = listener;
    }
}

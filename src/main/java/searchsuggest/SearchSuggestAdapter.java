/*
 * Lists search suggestions in a RecyclerView, each row showing a text and an icon and sharing one
 * click listener. getItemViewType tells history entries (type 1, history icon) from other entries
 * (type 2, read as SearchSugItem, search logo). onBindViewHolder fills the row and stores the item
 * as the text's tag.
 */
package searchsuggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import app.search.SearchHistoryStore;
import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;

import java.util.List;

public class SearchSuggestAdapter extends RecyclerView.Adapter<SearchSuggestAdapter.SuggestionViewHolder> {
    private Context context;
    private List<SearchHistoryEntry> suggestions;
    private View.OnClickListener clickListener;

    public SearchSuggestAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, which is 0 while suggestions is
        // null, so the list is not read before setData.
        if (suggestions.get(position) instanceof SearchHistoryStore.HistoryItem) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // Guards against a position past the current list size, in which case the row keeps
        // whatever it last showed.
        if (null != suggestions && position < suggestions.size()) {
            switch (getItemViewType(position)) {
                case 1: {
                    SearchHistoryStore.HistoryItem historyItem = (SearchHistoryStore.HistoryItem) suggestions.get(position);
                    if (historyItem != null) {
                        // The click listener is attached once in the holder, so this tag is how it
                        // learns which item the reused view now shows.
                        holder.text.setTag(historyItem);
                        holder.text.setText(historyItem.value);
                        holder.icon.setImageResource(R.drawable.web_search_history);
                    }
                    break;
                }
                case 2: {
                    SearchSugItem sugItem = (SearchSugItem) suggestions.get(position);
                    if (sugItem != null) {
                        sugItem.bindTo(holder.text);
                        holder.text.setTag(sugItem);
                        holder.icon.setImageResource(R.drawable.web_search_logo_in_item);
                    }
                    break;
                }
                default:
                    break;
            }
            // Only the last row hides its divider: with three items, position 2 hides it and
            // positions 0 and 1 show it.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_suggestion, parent, false);
        return new SuggestionViewHolder(view, clickListener);
    }

    /**
     * The first call adopts the caller's list, and later calls clear and refill that same list.
     * Passing that list back in therefore empties it, as a null does. Callers must notify the
     * adapter themselves.
     */
    public void setData(List<SearchHistoryEntry> data) {
        if (suggestions == null) {
            suggestions = data;
        } else {
            suggestions.clear();
            if (data != null) {
                suggestions.addAll(data);
            }
        }
    }

    @Override
    public int getItemCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView icon;
        View divider;

        public SuggestionViewHolder(View view, View.OnClickListener listener) {
            super(view);
            icon = view.findViewById(R.id.iv_minovik_search_icon);
            text = view.findViewById(R.id.tv_web_search_word);
            // The listener is set only on the text view, not on the icon or divider.
            text.setOnClickListener(listener);
            divider = view.findViewById(R.id.v_web_search_divider_line);
        }
    }
}

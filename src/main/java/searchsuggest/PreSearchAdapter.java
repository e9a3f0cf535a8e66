/*
 * Shows pre-search suggestions as a RecyclerView list headed by a title row. setItems fills the
 * adapter's own list with a placeholder at index 0 followed by the given entries, so entry i sits
 * at position i + 1. View type 1 marks the title and 2 every other row. Word rows show their
 * position as a number and hand clicks to the supplied listener.
 */
package searchsuggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;

import java.util.ArrayList;
import java.util.List;

public class PreSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SearchHistoryEntry> items;
    private View.OnClickListener clickListener;

    public PreSearchAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setItems(List<SearchHistoryEntry> items) {
        // The list is created once and then reused, so the caller's list is copied, not kept; the
        // adapter is not notified here.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        // the first position holds the title row
        SearchSugItem sugItem = new SearchSugItem();
        this.items.add(sugItem);
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Type follows position only, so the title row appears whenever setItems has run, even
            // with no entries.
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                // The title row keeps its layout as inflated; nothing is bound to it.
                break;
            }
            case 2: {
                if (holder instanceof WordItemViewHolder) {
                    WordItemViewHolder wordHolder = (WordItemViewHolder) holder;
                    SearchSugItem item = (SearchSugItem) items.get(position);
                    // Entries start at position 1, so the first entry shows 1 and the third shows
                    // 3.
                    wordHolder.numView.setText(String.valueOf(position));
                    item.bindTo(wordHolder.wordView);
                    // The tag lets the shared click listener find which item was tapped.
                    wordHolder.wordView.setTag(item);
                    wordHolder.wordView.setOnClickListener(clickListener);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_pre_search_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_pre_search_word, parent, false);
                holder = new WordItemViewHolder(view);
                break;
            }
            default:
                break;
        }
        // getItemViewType yields only types 1 and 2, so the null default is not reached.
        return holder;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View view) {
            super(view);
        }
    }

    private static class WordItemViewHolder extends RecyclerView.ViewHolder {
        TextView numView;
        TextView wordView;

        public WordItemViewHolder(View view) {
            super(view);
            numView = view.findViewById(R.id.tv_num);
            wordView = view.findViewById(R.id.tv_word);
        }
    }
}

/*
 * Shows typed-word suggestions in a RecyclerView, one row per entry. Each entry is read as
 * SearchSugItem and bound to a single text view that carries the item as its tag and forwards taps
 * to the shared listener.
 */
package searchsuggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facemoji.lite.indian.R;

import search.helper.WordHelper;
import search.helper.WordHelperCallback;
import search.helper.WordHelperImpl;
import search.suggest.SearchHistoryEntry;
import search.suggest.SearchSugItem;

import java.util.List;

public class WordInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchHistoryEntry> words;
    private Context context;
    private View.OnClickListener clickListener;
    private WordHelper helper;

    public WordInputAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        helper = new WordHelperImpl();
        helper.setCallback(new WordHelperCallback());
    }

    private static class WordViewHolder extends RecyclerView.ViewHolder {
        TextView wordView;

        public WordViewHolder(View view) {
            super(view);
            wordView = view.findViewById(R.id.tv_word_input);
        }
    }

    public void setWords(List<SearchHistoryEntry> words) {
        // Keeps the caller's list itself, not a copy, and does not notify the adapter, so callers
        // call a notify method after changing it.
        this.words = words;
    }

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The check holds for every holder made here, since onCreateViewHolder returns an
        // anonymous subclass of WordViewHolder for every view type.
        if (holder instanceof WordViewHolder) {
            WordViewHolder wordHolder = (WordViewHolder) holder;
            SearchSugItem item = (SearchSugItem) words.get(position);
            item.bindTo(wordHolder.wordView);
            // The tag is how the shared listener finds the tapped item.
            wordHolder.wordView.setTag(item);
            wordHolder.wordView.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_input_search_word, parent, false);
        return new WordViewHolder(view) {};
    }
}

/*
 * Pages a SuggestedWords list into rows of three words for a GL recycler view. getItemCount gives
 * the row count, and each bind slices out one row with buildPage and hands it, with the shared
 * candidate listener, to a MainSuggestionView. setSuggestions only stores the list, so the caller
 * must notify the adapter afterwards. Row height follows the keyboard's bottom padding.
 */
package app.suggestion;

import android.content.Context;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

import app.keyboard.action.CandidateActionListener;

import java.util.ArrayList;

public class SuggestionAdapter extends GLRecyclerView.Adapter<SuggestionAdapter.ViewHolder> {
    /**
     * Words per row; getItemCount and buildPage both divide by it, so it must stay above zero.
     */
    private int columns = 3;
    private SuggestedWords suggestions;
    private Context context;
    private CandidateActionListener candidateListener;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Height is set again on every bind because recycled views keep whatever params they had.
        GLViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            params = new GLViewGroup.LayoutParams(0, 0);
        }
        params.height = KeyboardSizeManager.getBottomPadding(context);
        holder.itemView.setLayoutParams(params);
        // The cast holds because onCreateViewHolder inflates a MainSuggestionView for every row.
        MainSuggestionView view = (MainSuggestionView) holder.itemView;
        view.setSuggestions(buildPage(position));
        view.setListener(candidateListener);
    }

    /**
     * Returns null when no list is set; a page past the end yields an empty SuggestedWords. Only
     * typedWord, inputStyle and showAllInBatchMode come from the full list, and the remaining
     * arguments are fixed.
     */
    private SuggestedWords buildPage(int page) {
        ArrayList<SuggestedWords.SuggestedWordInfo> suggestedWords = new ArrayList<>();
        // Row p covers indexes columns*p up to min(columns*(p+1), getSuggestionCount()). With 3 columns and 7
        // words, row 2 holds only index 6.
        if (suggestions != null && columns * page < suggestions.getSuggestionCount()) {
            final int indexEnd = Math.min(columns * (page + 1), suggestions.getSuggestionCount());
            for (int i = columns * page; i < indexEnd; i++) {
                suggestedWords.add(suggestions.getInfo(i));
            }
        }

        SuggestedWords result = null;
        if (suggestions != null) {
            result = new SuggestedWords(suggestedWords,
                suggestedWords,
                suggestions.typedWord,
                false,
                false,
                false,
                suggestions.inputStyle,
                -1);
            // showAllInBatchMode is copied separately because the constructor does not take it.
            result.showAllInBatchMode = suggestions.showAllInBatchMode;
        }
        return result;
    }

    @Override
    public SuggestionAdapter.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // Rows are inflated unattached and switched to minimal mode before being wrapped.
        GLView inflate = LayoutInflater.from(context).inflate(R.layout
                .layout_candidate_suggestion,
            parent, false);
        ((MainSuggestionView)inflate).setMinimal(true);
        return new SuggestionAdapter.ViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (suggestions != null && suggestions.getSuggestionCount() > 0) {
            // Ceiling division: 7 words over 3 columns gives 2 + 1 = 3 rows, while 6 words gives
            // exactly 2.
            count = suggestions.getSuggestionCount() / columns + ((suggestions.getSuggestionCount() % columns > 0) ? 1 : 0);
        }
        return count;
    }

    static class ViewHolder extends GLRecyclerView.ViewHolder {

        ViewHolder(GLView itemView) {
            super(itemView);
        }
    }

    public SuggestedWords getSuggestions() {
        return suggestions;
    }

    /**
     * Does not notify; SuggestionBar.setSuggestions calls notifyDataSetChanged right after.
     */
    public void setSuggestions(SuggestedWords suggestions) {
        this.suggestions = suggestions;
    }

    public void setCandidateListener(CandidateActionListener listener) {
        candidateListener = listener;
    }
}

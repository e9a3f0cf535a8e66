/*
 * Pages a SuggestedWords list into rows of four words for a GL recycler view. Each row is a
 * MainSuggestionViewCN that is 48dp high and spans the full width. Every bind slices one row with
 * buildPage and gives the row the commit listener and the dismiss callback. setSuggestions only
 * stores the list; SuggestionPanel notifies after calling it.
 */
package app.suggestion;

import android.content.Context;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.suggestions.MainSuggestionViewCN;

import app.keyboard.action.CandidateActionListener;

import java.util.ArrayList;

import app.util2.DisplayUtils;

public class SuggestionLineAdapter extends GLRecyclerView.Adapter<SuggestionLineAdapter.ViewHolder> {
    /**
     * Words per row; getItemCount and buildPage divide by it, so it must stay above zero.
     */
    private int columns = 4;
    private SuggestedWords suggestions;
    /**
     * Passed unchanged to every bound row as its callback.
     */
    private SuggestionDismissListener dismissListener;
    private Context context;
    private CandidateActionListener candidateListener;

    public SuggestionLineAdapter(Context context, SuggestionDismissListener listener) {
        dismissListener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are inflated without a parent, so params can be null on a row's first bind.
        GLViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            params = new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.width = GLViewGroup.LayoutParams.MATCH_PARENT;
        // 48 dp converted to pixels for the current display, reapplied on each bind since views
        // are recycled.
        params.height = DisplayUtils.dpToPx(context, 48.0f);
        holder.itemView.setLayoutParams(params);
        MainSuggestionViewCN view = (MainSuggestionViewCN) holder.itemView;
        view.updateSuggestions(buildPage(position));
        view.setCommitListener(candidateListener);
        view.setCallback(dismissListener);
    }

    @Override
    public SuggestionLineAdapter.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        GLView inflate = GLView.inflate(context, R.layout.layout_suggestion_line_cn, null);
        return new SuggestionLineAdapter.ViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (suggestions != null && suggestions.getSuggestionCount() > 0) {
            // Ceiling division: 10 words over 4 columns gives 2 + 1 = 3 rows.
            count = suggestions.getSuggestionCount() / columns + ((suggestions.getSuggestionCount() % columns > 0) ? 1 : 0);
        }
        return count;
    }

    static class ViewHolder extends GLRecyclerView.ViewHolder {

        ViewHolder(GLView itemView) {
            super(itemView);
        }
    }

    public void setSuggestions(SuggestedWords words) {
        this.suggestions = words;
    }

    /**
     * Returns null when no list is set; a page past the end yields an empty SuggestedWords. Only
     * typedWord, inputStyle and showAllInBatchMode come from the full list.
     */
    private SuggestedWords buildPage(int page) {
        ArrayList<SuggestedWords.SuggestedWordInfo> suggestedWords = new ArrayList<>();
        // Row p covers indexes 4p up to min(4p+4, getSuggestionCount()). With 10 words, row 2 holds indexes 8 and
        // 9.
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
            // showAllInBatchMode is not a constructor argument, so it is copied after construction.
            result.showAllInBatchMode = suggestions.showAllInBatchMode;
        }
        return result;
    }

    public void setCandidateListener(CandidateActionListener listener) {
        candidateListener = listener;
    }
}

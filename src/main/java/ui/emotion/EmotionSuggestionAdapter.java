/*
 * RecyclerView adapter that groups a flat list of emoticons into rows of columnCount (3) items,
 * with one EmotionSuggestionView per row. getItemCount returns the number of rows, rounded up.
 * onBindViewHolder gives each row its slice from getPageItems and sizes the view to the keyboard
 * width and bottom padding. setListener must be called before views are created, because
 * onCreateViewHolder passes the listener to each new view.
 */
package ui.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.emotion.EmotionSuggestionView;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

import app.keyboard.action.CandidateActionListener;

public class EmotionSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<String> data;
  private CandidateActionListener listener;
  private int columnCount;

  public EmotionSuggestionAdapter(Context c) {
    this.context = c;
    this.columnCount = 3;
  }

  private List<String> getPageItems(int position) {
    List<String> list = new ArrayList<>();
    // Rows past the end of the data get an empty list. With 7 items, row 2 starts at index 6 and
    // ends at min(9, 7), so it holds one item.
    if (data != null && columnCount * position < data.size()) {
      int startIndex = columnCount * position;
      int endIndex = Math.min(startIndex + columnCount, data.size());
      for (int i = startIndex; i < endIndex; i++) {
        list.add(data.get(i));
      }
    }
    return list;
  }

  public void setData(@NonNull List<String> data) {
    this.data = data;
  }

  public void setListener(CandidateActionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    if (data != null && data.size() > 0) {
      // Rounds up: 7 items give 7 / 3 = 2 rows, plus 1 for the remainder, so 3 rows. Null or empty
      // data gives 0.
      return data.size() / columnCount + (data.size() % columnCount > 0 ? 1 : 0);
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The position is checked against the current row count before a slice is taken.
    if (holder instanceof EmotionViewHolder && position < getItemCount()) {
      EmotionSuggestionView emotionSuggestionView = (EmotionSuggestionView) holder.itemView;
      emotionSuggestionView.setData(getPageItems(position));
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) emotionSuggestionView.getLayoutParams();
      if (layoutParams == null) {
        // The view is inflated with a null parent and may have no params, so new ones are created
        // before sizing.
        layoutParams = new RecyclerView.LayoutParams(0,0);
      }
      layoutParams.height = KeyboardSizeManager.getBottomPadding(context);
      layoutParams.width = KeyboardSizeManager.getLastKeyboardWidth(context);
      emotionSuggestionView.setLayoutParams(layoutParams);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    EmotionSuggestionView emotionSuggestionView = (EmotionSuggestionView) LayoutInflater.from(context).inflate(R.layout.layout_emotion_sugview, null);
    emotionSuggestionView.setViewType(1);
    emotionSuggestionView.setListener(listener);
    return new EmotionViewHolder(emotionSuggestionView);
  }

  public class EmotionViewHolder extends RecyclerView.ViewHolder {

    public EmotionViewHolder(View itemView) {
      super(itemView);
    }
  }
}

/*
 * Recycler adapter for hashtag chips. Each chip is a text view whose tag holds its string, so the
 * shared click listener can read which tag was tapped. On bind, it may log the shown tag, and it
 * styles text and border from the current theme: a pressed chip uses the theme's selected color,
 * otherwise the normal color. The list is kept by reference, not copied.
 */
package ui.gif;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.util.List;

import prefs.MainProcessPrefs;

public class TagAdapter extends GLRecyclerView.Adapter {
    private Context context;
    private List<String> tags;
    private GLView.OnClickListener clickListener;

    public TagAdapter(Context context, GLView.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setTags(List<String> tags) {
        // The caller's list is kept, not copied, so changing it without calling setTags again
        // leaves the recycler's counts out of date.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TagViewHolder) {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            GLTextView item = (GLTextView) tagHolder.itemView;

            String tag = tags.get(position);
            item.setText(tag);
            // The view tag carries the tag text so the listener set in onCreateViewHolder can tell
            // which chip was clicked.
            item.setTag(tag);

            // When the preference is on, an event is sent on every bind, so scrolling a chip back
            // into view sends it again.
            if (MainProcessPrefs.getBoolean(App.requireInstance(), "key_show_session_log_value", false)) {
                StatisticManager2.sendEvent(200330, tag);
            }
            ThemeConfig config = ThemeManager.getInstance().getTheme();
            if(config != null) {
                int backgroundColor = config.getColor("convenient", "setting_icon_background_color");
                int normalColor = config.getColor("convenient", "setting_icon_color");
                ColorStateList colorStateList = config.getColorStateList("convenient", "tab_icon_color");
                // Takes the selected-state color from tab_icon_color, falling back to the normal
                // color if that list is missing or has no match.
                int selectColor = colorStateList != null ? colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, normalColor) : normalColor;

                int[] stateId = new int[]{android.R.attr.state_pressed};
                // ColorStateList picks the first matching state set; the empty set matches
                // everything, so it must come after the pressed state or pressed would never show.
                int[][] state = new int[][]{stateId, new int[0]};
                int[] states = new int[]{selectColor, normalColor};
                item.setTextColor(new ColorStateList(state, states));

                Drawable drawable = item.getBackground();
                if (drawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) drawable;

                    gradientDrawable.setColor(backgroundColor);
                    int[] colors = new int[]{selectColor, backgroundColor};
                    int strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.gif_search_tag_stroke_width);
                    // The ColorStateList overload of setStroke exists from API 21, the first level
                    // above KITKAT_WATCH, so only there does the border change color when pressed.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        gradientDrawable.setStroke(strokeWidth, new ColorStateList(state, colors));
                    } else {
                        // On older versions the stroke matches the fill, so the border does not
                        // show.
                        gradientDrawable.setStroke(strokeWidth, backgroundColor);
                    }
                    item.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        // Inflated without a parent, so the chip keeps its own size until the recycler lays it
        // out.
        GLTextView tagView = (GLTextView) GLTextView.inflate(context, R.layout.item_hash_tag, null);
        tagView.setOnClickListener(clickListener);
        return new TagViewHolder(tagView);
    }

    class TagViewHolder extends GLRecyclerView.ViewHolder{
        public TagViewHolder(GLView itemView) {
            super(itemView);
        }
    }
}

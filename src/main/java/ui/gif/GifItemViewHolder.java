/*
 * Holder for one GIF grid cell: it finds the image, row loading overlay and page spinner views,
 * rounds the image corners and wires the spinner into the image view. If a theme is set, it colors
 * the image background and spinner from it.
 */
package ui.gif;

import android.graphics.Color;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.v7.widget.GLRecyclerView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.convenient.gif.widget.GLGlideImageView;
import com.baidu.simeji.inputview.convenient.gif.widget.GLLoadingView;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;

public class GifItemViewHolder extends GLRecyclerView.ViewHolder {
    public GLView loadingView;
    public GLGlideImageView gifView;
    public GLLoadingView pageLoadingView;

    public GifItemViewHolder(GLView itemView) {
        super(itemView);

        gifView = (GLGlideImageView) itemView.findViewById(R.id.item_gif);
        // The 4dp corner radius is converted to pixels with the application context, so the
        // rounding looks the same at every screen density.
        gifView.setRadius(DisplayUtils.dpToPx(App.requireInstance(), 4.0F));
        loadingView = itemView.findViewById(R.id.loading);
        pageLoadingView = (GLLoadingView) itemView.findViewById(R.id.page_loading_gif);
        // The image view gets the spinner to show while its content loads; setLoading below
        // controls a different overlay.
        gifView.setLoadingView(pageLoadingView);

        ThemeConfig config = ThemeManager.getInstance().getTheme();
        if(config != null){
            int gifColor = config.getColor("convenient", "aa_item_background");
            gifView.setBackgroundColor(gifColor);

            int paintColor = config.getColor("convenient", "ranking_text_color");
            // Keeps the theme text color's RGB but sets alpha to 138 of 255, so 0xFF336699 becomes
            // 0x8A336699.
            paintColor = Color.argb(138, Color.red(paintColor), Color.green(paintColor), Color.blue(paintColor));
            pageLoadingView.setPaintColor(paintColor);
        }
    }

    public void setLoadingColor(int color) {
        pageLoadingView.setPaintColor(color);
    }

    /**
     * GONE rather than INVISIBLE also drops the overlay from layout.
     */
    public void setLoading(boolean show) {
        if(show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}

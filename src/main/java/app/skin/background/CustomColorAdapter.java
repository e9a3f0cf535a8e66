/*
 * Shows a fixed palette of 21 color resources as circular swatches in a RecyclerView and keeps one
 * swatch checked. onBindViewHolder paints each swatch from colorResIds and checks it only when its
 * position equals selectedPosition. A click in the holder moves that selection, redraws all rows,
 * logs a statistic event and then passes the position to the listener set through setListener.
 */
package app.skin.background;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.skins.customskin.CircleColorView;
import com.facemoji.lite.indian.R;

import app.ui.color.OnItemClickListener;

public class CustomColorAdapter extends RecyclerView.Adapter<CustomColorAdapter.ColorViewHolder> {

    /**
     * The order here sets the adapter positions: index n is row n, and the array length is the
     * item count.
     */
    public static final int[] colorResIds = {
            R.color.custom_skin_color_1, R.color.custom_skin_color_2, R.color.custom_skin_color_3,
            R.color.custom_skin_color_4, R.color.custom_skin_color_5, R.color.custom_skin_color_6,
            R.color.custom_skin_color_7, R.color.custom_skin_color_8, R.color.custom_skin_color_9,
            R.color.custom_skin_color_10, R.color.custom_skin_color_11, R.color.custom_skin_color_12,
            R.color.custom_skin_color_13, R.color.custom_skin_color_14, R.color.custom_skin_color_15,
            R.color.custom_skin_color_16, R.color.custom_skin_color_17, R.color.custom_skin_color_18,
            R.color.custom_skin_color_19, R.color.custom_skin_color_20, R.color.custom_skin_color_21
    };

    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Starts at 4, so the fifth swatch is checked until a click or selectPosition changes it.
     */
    private int selectedPosition;
    private Resources resources;

    public CustomColorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        selectedPosition = 4;
    }

    @Override
    public int getItemCount() {
        return colorResIds.length;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.colorView.setColor(resources.getColor(colorResIds[position]));
        if(selectedPosition == position) {
            holder.colorView.setCheck(true);
        } else {
            holder.colorView.setCheck(false);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.custom_color_viewholder, parent, false);
        return new ColorViewHolder(itemView);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index and does not notify, so rows that are already bound keep their old
     * check until the adapter is refreshed or they are rebound.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleColorView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (CircleColorView) itemView.findViewById(R.id.color_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, which is returned once the holder is no longer bound
            // to a row, so the click is dropped.
            if (position == -1) {
                return;
            }
            if (position != selectedPosition) {
                selectedPosition = position;
                // A full refresh makes both the previously checked row and the new one rebind. A
                // click on the swatch that is already checked skips the refresh but is still
                // logged and still reaches the listener.
                notifyDataSetChanged();
            }
            StatisticManager2.onEvent(200838);
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }
    }

}

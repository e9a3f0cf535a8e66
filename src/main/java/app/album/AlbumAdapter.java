/*
 * Binds a list of Album entries to list rows. Each row shows a thumbnail loaded from the album's
 * path, the album name and the item count. Rows are recycled through a ViewHolder stored as the
 * row view's tag. On the first bind, while textMaxWidth is still zero, the width left for the name
 * is worked out from the parent and the row's layout params. That value is then kept and reused
 * for every later row.
 */
package app.album;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facemoji.lite.indian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class AlbumAdapter extends BaseAdapter {
    protected Context context;
    protected List<Album> albums;
    /**
     * Zero means not yet measured. getView fills both fields on the first bind and skips the
     * measurement while textMaxWidth is non-zero.
     */
    protected int itemWidth = 0;
    protected int textMaxWidth = 0;

    protected class ViewHolder {
        public String position;
        SimpleDraweeView photo;
        LinearLayout textWrapper;
        TextView name;
        TextView count;
    }

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        setAlbums(albums);
    }

    /**
     * Returns the drawn width in pixels of the view's current text, measured with the view's own
     * paint so the applied font size and typeface count.
     */
    private float measureTextWidth(TextView textView) {
        String text = textView.getText().toString();
        return textView.getPaint().measureText(text, 0, text.length());
    }

    protected ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.iv_albums_item_photo);
        holder.textWrapper = (LinearLayout) convertView.findViewById(R.id.albums_textwrapper);
        holder.name = (TextView) convertView.findViewById(R.id.tv_albums_name);
        holder.count = (TextView) convertView.findViewById(R.id.tv_album_count);
        return holder;
    }

    /**
     * Makes a new list from the given one, so later changes to the caller's list do not reach the
     * adapter. A null list becomes an empty one. The list view is then told to refresh.
     */
    public void setAlbums(List<Album> albums) {
        if (albums == null) {
            this.albums = new ArrayList<Album>();
        } else {
            this.albums = new ArrayList<Album>(albums);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        return (albums != null && (position >= 0 && position < albums.size())) ? albums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Its holder goes into the tag so a
        // reused row skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.albums_activity_item, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Album album = albums.get(position);
        String albumName = album.name;
        String albumCount = String.valueOf(album.count);

        holder.count.setText(albumCount);
        // The name width is the parent's inner width minus the photo's width and horizontal
        // margins and the count's horizontal margins. For example, a 1080 px parent with no
        // padding, a 200 px photo with 16 px margins and a count with 8 px margins gives
        // 1080-16-16-200-8-8 = 832.
        if (textMaxWidth == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.photo.getLayoutParams();
            LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) holder.count.getLayoutParams();
            itemWidth = layoutParams.width;
            textMaxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - layoutParams.leftMargin - layoutParams.rightMargin - layoutParams.width - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin;
        }

        // The count's text width is taken off so that name and count share the line. With 832 px
        // available and a count measuring 40 px, the name is capped at 792 px.
        holder.name.setMaxWidth((int)(textMaxWidth - measureTextWidth(holder.count)));
        holder.name.setText(albumName);
        holder.position = String.valueOf(position);
        ImageLoader.loadImage(holder.photo, Uri.fromFile(new File(album.path)));
        // The photo view's tag carries the Album itself, while holder.position holds the row index
        // as a string.
        holder.photo.setTag(album);
        return convertView;
    }
}

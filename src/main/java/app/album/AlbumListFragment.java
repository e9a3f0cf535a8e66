/*
 * Lists the host activity's albums and passes the tapped album to that activity's openAlbum.
 * onAttach casts the host to ImagePickerActivity and builds the adapter from its album list.
 * onDetach drops both references. The pick-mode flag arrives through the fragment arguments
 * written by newInstance.
 */
package app.album;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.baidu.simeji.skins.customskin.imagepickerold.ImagePickerActivity;
import com.facemoji.lite.indian.R;

import java.util.List;

public class AlbumListFragment extends Fragment {

    private AlbumAdapter adapter;
    private ImagePickerActivity pickerActivity = null;
    private boolean pickMode;


    /**
     * Stores the flag under "is_pick_mode" in the arguments bundle, which onCreate reads back.
     * Arguments are kept when the fragment is re-created.
     */
    public final static AlbumListFragment newInstance(boolean pickMode) {
        AlbumListFragment f = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_pick_mode", pickMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pickerActivity = (ImagePickerActivity) activity;
        adapter = new AlbumAdapter(activity, pickerActivity.getAlbums());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, pickMode stays false.
            pickMode = arguments.getBoolean("is_pick_mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        final ListView listView = (ListView)inflater.inflate(R.layout.albums_album_list, container, false);
        // Outside pick mode, the list gets a one-pixel divider drawn in the item divider color.
        if (!pickMode) {
            Drawable drawable = getResources().getDrawable(R.color.imgpick_item_divider);
            listView.setDivider(drawable);
            listView.setDividerHeight(1);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                pickerActivity.openAlbum((Album) adapter.getItem(position));
            }
        });
        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pickerActivity = null;
        adapter = null;
    }

    /**
     * Forwards to the adapter, which copies the list and refreshes. The call is ignored before
     * attach and after detach, while the adapter is null.
     */
    public void setAlbums(List<Album> albums) {
        if (adapter != null) {
            adapter.setAlbums(albums);
        }
    }
}

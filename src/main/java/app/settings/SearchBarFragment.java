/*
 * A search-bar fragment that, once its view exists, looks up the subtype named by its "locale"
 * argument and moves it to the end of SubtypeManager's list. It then shows an edit field with
 * focus and the soft keyboard, and a clear button appears only while the field has text. Tapping
 * the outer container or receiving the "simeji.action.hide.share" broadcast hides the bar, removes
 * the fragment by its TAG and closes the keyboard. The receiver is registered in onStart and
 * unregistered in onStop.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.locale.Subtype;
import app.locale.SubtypeManager;

import com.baidu.simeji.components.BaseFragment;
import com.facemoji.lite.indian.R;

import util.Logger;

public class SearchBarFragment extends BaseFragment {
    public static final String TAG = "g";

    private View editLayout;
    private EditText editText;
    private ImageView clearButton;
    private View container;
    private Subtype locale;

    private TextWatcher textWatcher;

    /**
     * These static accessors give the anonymous listeners and runnables below access to the
     * private fields and methods.
     */
    static EditText getEditText(SearchBarFragment f) {
        return f.editText;
    }

    static ImageView getClearButton(SearchBarFragment f) {
        return f.clearButton;
    }

    static void hideSearch(SearchBarFragment f) {
        f.hide();
    }

    static boolean tryShowKeyboard(SearchBarFragment f) {
        return f.showKeyboard();
    }

    /**
     * Shared by all instances and created when the class is initialized, so it posts to the looper
     * of the thread that first loads the class.
     */
    private static final Handler handler = new Handler();

    static Handler getHandler() {
        return handler;
    }

    /**
     * Instances should come from here so that onViewCreated finds the "locale" argument; without
     * arguments, getArguments returns null and the lookup throws.
     */
    public static SearchBarFragment newInstance(String locale) {
        SearchBarFragment fragment = new SearchBarFragment();
        Bundle args = new Bundle();
        args.putString("locale", locale);
        fragment.setArguments(args);
        return fragment;
    }

    private void hide() {
        editLayout.setVisibility(View.GONE);
        editText.clearFocus();
        // The fragment is removed only if it was added with TAG; the view is hidden and the
        // keyboard closed either way.
        SearchBarFragment f = (SearchBarFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        InputMethodManager imeManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private BroadcastReceiver hideShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits "simeji.action.update.theme", but only the hide action has an
            // effect here.
            if (intent.getAction().equals("simeji.action.hide.share")) {
                hideSearch(SearchBarFragment.this);
            }
        }
    };

    private void bindViews(View v) {
        editText = v.findViewById(R.id.action_bar_edit);
        editLayout = v.findViewById(R.id.action_bar_edit_layout);
        clearButton = v.findViewById(R.id.action_bar_x);
        container = v.findViewById(R.id.ll);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearch(SearchBarFragment.this);
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including the empty text set by the clear button, so
                // clearing the field hides the button again.
                getClearButton(SearchBarFragment.this).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEditText(SearchBarFragment.this).setText("");
            }
        });
        showSearch();
    }

    private boolean showKeyboard() {
        InputMethodManager imeManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imeManager.showSoftInput(editText, 0);
    }

    private void showSearch() {
        editLayout.setVisibility(View.VISIBLE);
        editText.setText("");
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // showSoftInput returns false when the keyboard cannot be shown yet, for example before
        // the window has focus. The runnable then re-posts itself on each pass of the handler's
        // queue until an attempt succeeds.
        if (!showKeyboard()) {
            // Keep reposting until the soft keyboard is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!tryShowKeyboard(SearchBarFragment.this)) {
                        getHandler().post(this);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_layout_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editText.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws, so the failure is logged
            // instead of crashing.
            getActivity().unregisterReceiver(hideShareReceiver);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("simeji.action.hide.share");
        intentFilter.addAction("simeji.action.update.theme");
        // From API 33 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(hideShareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(hideShareReceiver, intentFilter);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locale = SubtypeManager.getSubtype(getArguments().getString("locale"));
        // Done before bindViews, which shows the search field.
        SubtypeManager.moveToEnd(locale);
        bindViews(view);
    }
}

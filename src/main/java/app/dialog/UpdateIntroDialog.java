/*
 * Shows a paged introduction to new features in a full-screen dialog over the keyboard.
 * createDialog inflates the layout and calls initViews, which copies each info's image path, title
 * and summary into three parallel lists, builds the adapter from them, and wires up the pager,
 * indicator and buttons. updateNavigation keeps the back, next and OK buttons in step with the
 * current page, and the OK and close buttons end the dialog through dismissDialog.
 * IntroPagerAdapter builds every page view up front and hands out those same views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateInfoBean;
import com.baidu.simeji.util.abtesthelper.MockEmojiTextView;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateIntroDialog extends BaseDialogProvider {

    private Context context;
    /**
     * Assigned in createDialog after initViews; the button handlers read it only when tapped, by
     * which time it is set.
     */
    private WeakReference<Dialog> dialogRef;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ImageView nextButton, backButton, closeButton;
    private TextView okButton;
    private IntroPagerAdapter adapter;
    private List<NewUpdateInfoBean> updateInfos;
    /**
     * Parallel lists where index i of each list holds the same info's data, which the adapter
     * relies on to fill page i.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> summaries = new ArrayList<String>();

    public UpdateIntroDialog(Context context, List<NewUpdateInfoBean> infos) {
        this.context = context;
        this.updateInfos = infos;
    }

    private void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
    }

    private void initViews(View updateIntroLayout) {
        viewPager = (ViewPager) updateIntroLayout.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) updateIntroLayout.findViewById(R.id.cindicator);
        okButton = (TextView) updateIntroLayout.findViewById(R.id.ok);
        nextButton = (ImageView) updateIntroLayout.findViewById(R.id.next);
        backButton = (ImageView) updateIntroLayout.findViewById(R.id.back);
        closeButton = (ImageView) updateIntroLayout.findViewById(R.id.close);
        // A null info list leaves the lists empty and gives an adapter with zero pages.
        if (updateInfos != null) {
            // Entries are appended to field lists that initViews never clears, so each call adds
            // one more copy of every entry.
            for (int i = 0; i < updateInfos.size(); ++i) {
                imagePaths.add(updateInfos.get(i).getImagePath());
                summaries.add(updateInfos.get(i).getSummary());
                titles.add(updateInfos.get(i).getTitle());
            }
        }
        adapter = new IntroPagerAdapter(context, imagePaths, titles, summaries);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selection is passed to the indicator directly, and the buttons are refreshed
                // for the new page.
                indicator.onPageSelected(position);
                updateNavigation(position);
            }

        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only from the last page. With zero pages the bound is -1, so position
                // 0 passes and OK closes the dialog.
                if (viewPager.getCurrentItem() >= adapter.getCount() - 1) {
                    StatisticManager2.onEvent(100688);
                    dismissDialog();
                }
            }

        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100685);
                dismissDialog();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves back one page only from page 1 or later.
                if (viewPager.getCurrentItem() >= 1) {
                    StatisticManager2.onEvent(100686);
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances only while a later page exists, for example from page 0 or 1 of 3.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    StatisticManager2.onEvent(100687);
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }

        });
        // Sets the starting button state for page 0, since the listener fires only on later
        // selections.
        updateNavigation(0);
    }

    private void updateNavigation(int position) {
        // Back is INVISIBLE rather than GONE on page 0, so it keeps its space and the other
        // buttons don't shift.
        if (position == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // With 3 pages, positions 0 and 1 show next and hide OK, and position 2 swaps them and
        // sets the OK label. With 0 pages, position 0 already counts as the last page.
        if (position < adapter.getCount() - 1) {
            okButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            okButton.setText(R.string.new_guide_popup_ok);
        }
    }

    @Override
    public Dialog createDialog() {
        View updateIntroLayout = LayoutInflater.from(context).inflate(R.layout.dialog_new_update, null);
        initViews(updateIntroLayout);

        // The dialog comes from DialogBuilder on the application instance, not the constructor
        // context, and its content view is then replaced by the intro layout.
        Dialog dialog = new DialogBuilder(App.requireInstance()).create();
        dialogRef = new WeakReference<>(dialog);
        dialog.setContentView(updateIntroLayout);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        View inputView = InputViewSwitcher.getInstance().getInputView();
        // The views and listeners already exist at this point; with no input view they are
        // discarded and null is returned.
        if (inputView == null) {
            return null;
        }
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    public static class IntroPagerAdapter extends PagerAdapter {

        /**
         * Holds every page view, built once in the constructor and reused by instantiateItem.
         */
        private List<View> pageViews = new ArrayList<View>();

        public IntroPagerAdapter(Context context, ArrayList<String> imagePaths, ArrayList<String> titles,
                ArrayList<String> summaries) {
            // The page count follows imagePaths, so titles and summaries need at least as many
            // entries, which holds when all three are filled together in initViews.
            for (int i = 0; i < imagePaths.size(); i++) {
                View pageView = LayoutInflater.from(context)
                        .inflate(R.layout.new_update_dialog_intro_content_layout, null);
                ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
                // Each file is decoded synchronously during construction; decodeFile returns null
                // for a file it cannot decode, which leaves the image view empty.
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(i)));
                MockEmojiTextView titleView = (MockEmojiTextView) pageView.findViewById(R.id.title);
                titleView.setEmojiMixed(true);
                titleView.setText(titles.get(i));
                MockEmojiTextView summaryView = (MockEmojiTextView) pageView.findViewById(R.id.summary);
                summaryView.setEmojiMixed(true);
                summaryView.setText(summaries.get(i));
                pageViews.add(pageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in pageViews, so it can be added again
            // when the page comes back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt view itself as the page key, which isViewFromObject then
            // matches by identity.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public int getPriority() {
        return 2;
    }
}

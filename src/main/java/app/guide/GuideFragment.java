/*
 * Shows the two-step screen for enabling and then selecting the keyboard. onCreateView chooses and
 * inflates the layout and binds the views; onViewCreated adjusts margins and widths and wires
 * clicks. Each onResume reads the current step from InputMethodUtils.getImeStep and enables and
 * animates only the matching step. A click on step one or step two passes 1 or 2 to the host
 * activity's StepListener, which is captured in onAttach and cleared in onDetach. The footer links
 * open the agreement page or PrivacyActivity, and onPause clears the step animations.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.components.BaseFragment;
import com.baidu.simeji.settings.PrivacyActivity;
import com.baidu.simeji.widget.BreathRippleView;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;
import app.util2.ViewUtils;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "t9.d";

    private BreathRippleView stepOneLayout;
    private BreathRippleView stepTwoLayout;
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView privacyText;
    private TextView agreementText;
    private ImageView titleImage;
    private ImageView iconImage;

    /**
     * Null when the host activity does not implement StepListener; onClick then ignores every
     * click, including the agreement and privacy links.
     */
    private StepListener listener;
    private InputMethodManager inputMethodManager;

    private void bindClicks() {
        this.privacyText.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
        this.stepOneLayout.setOnClickListener(this);
        this.stepTwoLayout.setOnClickListener(this);
    }

    private void bindViews(View view) {
        this.titleImage = view.findViewById(R.id.guiding_user_title);
        this.iconImage = view.findViewById(R.id.guiding_user_icon);
        this.stepOneLayout = view.findViewById(R.id.guide_step_one_layout);
        this.stepTwoLayout = view.findViewById(R.id.guide_step_two_layout);
        this.stepOneText = view.findViewById(R.id.guide_step_one_tv);
        this.stepTwoText = view.findViewById(R.id.guide_step_two_tv);
        this.privacyText = view.findViewById(R.id.guide_privacy);
        this.agreementText = view.findViewById(R.id.guide_agreement);
    }

    /**
     * Margins are scaled only for screens exactly 1080 px wide and taller than 1920 px. Each top
     * margin is multiplied by height / 1920 and truncated: at 1080×2160 the ratio is 1.125, so a
     * 100 px dimension becomes 112 px.
     */
    private void setupLayout() {
        int w = DisplayUtils.getRealWidth();
        int h = DisplayUtils.getRealHeight();
        if (w == 1080 && h > 1920) {
            float wRatio = (float) h / 1920.0f;
            final Resources resource = getResources();
            int titleTop = (int) (resource.getDimension(R.dimen.guide_title_margin_top) * wRatio);
            int iconTop = (int) (resource.getDimension(R.dimen.guide_icon_margin_top) * wRatio);
            int step1Top = (int) (resource.getDimension(R.dimen.guide_step1_margin_top) * wRatio);
            int step2Top = (int) (resource.getDimension(R.dimen.guide_step2_margin_top) * wRatio);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) this.titleImage.getLayoutParams();
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) this.iconImage.getLayoutParams();
            RelativeLayout.LayoutParams stepOneParams = (RelativeLayout.LayoutParams) this.stepOneLayout.getLayoutParams();
            RelativeLayout.LayoutParams stepTwoParams = (RelativeLayout.LayoutParams) this.stepTwoLayout.getLayoutParams();

            titleParams.setMargins(0, titleTop, 0, 0);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.titleImage.requestLayout();

            iconParams.setMargins(0, iconTop, 0, 0);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.iconImage.requestLayout();

            stepOneParams.setMargins(0, step1Top, 0, 0);
            stepOneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.stepOneLayout.requestLayout();

            stepTwoParams.setMargins(0, step2Top, 0, 0);
            stepTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.stepTwoLayout.requestLayout();
        }

        // Give step two at least the width of step one once both are laid out
        this.stepOneLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the width is read only once, after the first layout pass, when
                // getWidth is no longer 0.
                stepOneLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int stepOneWidth = stepOneLayout.getWidth();

                // A second listener waits for step two's own layout so both widths are real before
                // they are compared.
                stepTwoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        stepTwoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int stepTwoWidth = stepTwoLayout.getWidth();
                        // The minimum width ends up as the larger of the two: step one at 400 px
                        // and step two at 320 px gives step two a minimum of 400, while the else
                        // branch keeps step two's own width.
                        if (stepOneWidth > stepTwoWidth) {
                            stepTwoLayout.setMinimumWidth(stepOneWidth);
                        } else {
                            stepTwoLayout.setMinimumWidth(stepTwoWidth);
                        }
                    }
                });
            }
        });
    }

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    /**
     * Checks that some app can handle the view intent before starting it; otherwise it shows a
     * toast instead of throwing.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        if (i.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(i);
        } else {
            Toast.makeText(getContext(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same enabled state to every view passed in, used to switch a step's button and
     * its label together.
     */
    private void setViewsEnabled(boolean enabled, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setEnabled(enabled);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for getActivationState and set to null again in onDetach.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof StepListener) {
            this.listener = (StepListener) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the raw display width in pixels. Only widths of exactly 540, 720 or 1080 on a
        // version before KitKat get the alternate layout; every other case uses the normal one.
        int sWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        View v = null;
        if (((540 == sWidth || 720 == sWidth || 1080 == sWidth) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            v = inflater.inflate(R.layout.fragment_enable_guide_below_kitkat, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_enable_guide, container, false);
        }
        // The views are bound here, before onViewCreated, because setupLayout and bindClicks there
        // use these fields.
        bindViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.inputMethodManager != null) {
            this.inputMethodManager = null;
        }
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the step again on every resume, so the screen follows any change made while the
        // fragment was paused.
        updateStep(getActivationState());
        ViewUtils.autoScaleText(this.stepOneText);
        ViewUtils.autoScaleText(this.stepTwoText);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLayout();
        bindClicks();
    }

    /**
     * Returns the step value that updateStep maps: 0 for step one, 1 for step two and 2 for done.
     */
    private int getActivationState() {
        return InputMethodUtils.getImeStep(getActivity(), this.inputMethodManager);
    }

    /**
     * Step 0 activates step one and step 1 activates step two. Step 2 disables and stills both,
     * and any other value leaves them as they are; the text is rescaled in every case. It does
     * nothing while the fragment has no activity.
     */
    public void updateStep(int step) {
        if (getActivity() != null) {
            if (step == 0) {
                setViewsEnabled(true, this.stepOneLayout, this.stepOneText);
                setViewsEnabled(false, this.stepTwoLayout, this.stepTwoText);
                this.stepOneLayout.setAnimEnabled(true);
                this.stepTwoLayout.setAnimEnabled(false);
            } else if (step == 1) {
                setViewsEnabled(false, this.stepOneLayout, this.stepOneText);
                setViewsEnabled(true, this.stepTwoLayout, this.stepTwoText);
                this.stepOneLayout.setAnimEnabled(false);
                this.stepTwoLayout.setAnimEnabled(true);
            } else if (step == 2) {
                setViewsEnabled(false, this.stepOneLayout, this.stepOneText);
                setViewsEnabled(false, this.stepTwoLayout, this.stepTwoText);
                this.stepOneLayout.setAnimEnabled(false);
                this.stepTwoLayout.setAnimEnabled(false);
            }
            ViewUtils.autoScaleText(this.stepOneText);
            ViewUtils.autoScaleText(this.stepTwoText);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while detached or when the host gives no StepListener.
        if (getActivity() != null && this.listener != null) {
            switch (v.getId()) {
                case R.id.guide_agreement:
                    openUrl("https://www.keyboard.example/page/terms/agreement.html");
                    break;
                case R.id.guide_privacy:
                    PrivacyActivity.start(getContext());
                    break;
                case R.id.guide_step_one_layout:
                    // Stops the step's running animation before the host reacts to the selection.
                    this.stepOneLayout.clearAnimation();
                    this.listener.onStepSelected(1);
                    break;
                case R.id.guide_step_two_layout:
                    this.stepTwoLayout.clearAnimation();
                    this.listener.onStepSelected(2);
                    break;
            }
        }
    }

    /**
     * The null checks cover a pause that comes before the views have been bound.
     */
    private void stopAnimations() {
        if (this.stepOneLayout != null) {
            this.stepOneLayout.clearAnimation();
        }
        if (this.stepTwoLayout != null) {
            this.stepTwoLayout.clearAnimation();
        }
    }

}

/*
 * Prompts the user to activate the keyboard, with a pulsing activate button. The pulse scales the
 * button up to 1.25 times over 1800 ms with an elastic curve, then restarts 200 ms after each run
 * ends. Tapping the button sends the user to AgreeGuideActivity through startAgreeGuide when
 * consent is pending. Otherwise it opens SkinIndexActivity with entry 17 and the launching
 * intent's notification_index. The close button, Back and the Home key all finish the screen, and
 * onCreate records the current time as the last show time in DialogManager.
 */
package com.baidu.simeji.settings.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import util.AppUtils;

import app.dialog2.DialogManager;
import app.util2.ImageLoader;

import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facemoji.lite.indian.R;

public class GuideActivateActivity extends BaseActivity implements View.OnClickListener {

    private TextView contentText;
    private SimpleDraweeView image;
    private ImageView activeButton;

    private int notificationIndex;

    private Handler handler;
    private AnimatorSet animatorSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().hide();
        DialogManager.saveLastShowTime(System.currentTimeMillis());
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public void onHomeKey(Context context, Intent intent) {
                finish();
            }
        });

        setContentView(R.layout.activity_guide_activate);
        initViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator set is built in initViews during onCreate, so it already exists when the
        // view is attached.
        animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);

        image = (SimpleDraweeView) findViewById(R.id.img);

        contentText.setText(getString(R.string.ime_guide_active_content) + "\uD83D\uDE02\uD83D\uDC4D");
        ImageLoader.loadImageWithFlag(image, Uri.parse("res://com.zalbetia/2131231151"), false);

        findViewById(R.id.btn_close).setOnClickListener(this);
        activeButton = (ImageView) findViewById(R.id.active_btn);
        activeButton.setOnClickListener(this);

        handler = AppUtils.getMainHandler();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(activeButton, "scaleX", 1.0f, 1.25f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(activeButton, "scaleY", 1.0f, 1.25f);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1800);
        animatorSet.setInterpolator(new ElasticInterpolator(0.66f));
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting through the main handler after 200 ms turns the single animation into
                // an endless pulse with a short pause between runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet.start();
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Defaults to 0 when the intent has no notification_index extra. It is passed on unchanged
        // to SkinIndexActivity.
        notificationIndex = getIntent().getIntExtra("notification_index", 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.active_btn) {
            if (needShowPrivacyGuide()) {
                startAgreeGuide();
            } else {
                Intent intent = new Intent(this, SkinIndexActivity.class);
                intent.putExtra("extra_entry", 17);
                intent.putExtra("notification_index", notificationIndex);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.btn_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel comes first because AnimatorSet.cancel also calls onAnimationEnd, which posts a
        // restart. Removing the handler callbacks afterwards drops that pending post.
        animatorSet.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 弹性插值器
     */
    public class ElasticInterpolator implements Interpolator {

        private float tension;

        public ElasticInterpolator(float tension) {
            this.tension = tension;
        }

        @Override
        public float getInterpolation(float t) {
            // f(t) = 1 + 2^(-10t) * sin(2π(t - p/4)/p), where p is the tension. At t = 0 the sine
            // term is sin(-π/2), so f = 0. With p = 0.66 and t = 0.33 the sine reaches 1 and f ≈
            // 1.10, which overshoots the button scale to about 1.275. At t = 1 the curve settles
            // near 1.001.
            return (float) (1.0f + Math.pow(2f, -10f * t) * Math.sin(2.0 * Math.PI * (t - (tension / 4f)) / (double) tension));
        }
    }

}

/*
 * Shows a three-card carousel (light, dark, customize) as an onboarding step for choosing a
 * keyboard skin. From here the user either applies a built-in skin and goes on to the skin index,
 * or opens the custom-skin page through InputViewLauncher. The activity subscribes to the shared
 * gallery data source in onCreate so the skin list is ready when apply is pressed, and it
 * unsubscribes in onDestroy. Unless "pref_animation_show" is already set, a hand animation plays
 * twice and each run advances the carousel by one card; while it runs, carousel touches are
 * swallowed and apply clicks are ignored.
 */
package com.baidu.simeji.settings.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.data.BuiltinSkinLoader;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.widget.IndicatorLayout;
import com.baidu.simeji.widget.carousel.CarouselView;
import com.facemoji.lite.indian.R;

import java.util.List;

import app.data.SharedDataSource;
import app.flow.Consumer;
import app.launch.InputViewLauncher;
import app.util2.DisplayUtils;
import prefs.AppVersionPreference;
import prefs.UserPreference;
import skin.Skin;
import util.Logger;

public class GuideSelectSkinActivity extends BaseActivity implements View.OnClickListener,
        CarouselView.OnCarouselScrollListener, View.OnTouchListener {
    private static final String TAG = "GuideSelectSkinActivity";
    private CarouselView carouselView;
    private Button applyButton;
    private SkinDataSource galleryData;
    private List<Skin> skinList;
    private IndicatorLayout indicatorLayout;
    private View handView;
    // Number of finished hand animation runs; the hand is played twice before it is hidden.
    private int step;
    /**
     * Set to true when the first hand run starts and cleared only when the second run ends;
     * onTouch and onClick both read it to block input in between.
     */
    private boolean animating;
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Fires 700 ms into each 900 ms run and moves to the next card, wrapping from the last
            // card to the first; with three cards, position 2 goes to 0.
            handView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollIndex = carouselView.getSelectedItemPosition() ==
                            carouselView.getCount() - 1 ? 0 : carouselView.getSelectedItemPosition() + 1;
                    carouselView.scrollToPosition(scrollIndex);
                    carouselView.invalidate();
                    Logger.debugTag(TAG, "scrollToChild: " + scrollIndex);
                }
            }, 700);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // step is incremented after this branch, so 0 means the first run just ended and it
            // replays after 80 ms, while 1 means the second run ended and the hand is hidden and
            // the shown flag is persisted.
            if (step == 0) {
                handView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debugTag(TAG, "onAnimationEnd: ");
                        playHandAnimation();
                    }
                }, 80);
            } else if (step == 1) {
                handView.clearAnimation();
                handView.setVisibility(View.GONE);
                applyButton.setText(R.string.guide_custom);
                applyButton.setVisibility(View.VISIBLE);

                AppVersionPreference.putBoolean(App.requireInstance(), "pref_animation_show", true);
                animating = false;
            }
            step++;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Only keeps the latest list; onClick applies a built-in skin only after this has delivered a
     * non-null list.
     */
    private final Consumer<List<Skin>> dataListener = new Consumer<List<Skin>>() {
        @Override
        public void accept(List<Skin> data) {
            skinList = data;
            if (Logger.enabled) {
                for (Skin skin : data) {
                    Logger.debugTag(TAG, "onDataChanged: " + skin.id + ", title"
                            + skin.getName(App.requireInstance()));
                }
            }
        }
    };

    @Override
    protected boolean shouldInitActionBar() {
        return false;
    }

    @Override
    public void onItemPressed(int position) {
        // Only a press on the customize card (position 2) while it is already the selected card
        // acts; pressing any other card, or this card while it is off-center, does nothing here.
        if (position == carouselView.getSelectedItemPosition() && position == 2) {
            openCustomSkinPage();
            StatisticManager2.onEvent(100454);
            finish();
        }
    }

    @Override
    public void onItemSelected(int index) {
        indicatorLayout.setSelectPosition(index);
        // Position 2 is the customize card, the third one added in initViews.
        applyButton.setText(index == 2 ? R.string.guide_custom : R.string.guide_apply);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openSkinIndex();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.apply) {
            if (animating) {
                return;
            }
            // Position 2 opens the custom page; any other position applies a built-in skin, and if
            // skinList has not arrived yet the click does nothing.
            int index = carouselView.getSelectedItemPosition();
            if (index == 2) {
                openCustomSkinPage();
                StatisticManager2.onEvent(100453);
                finish();
            } else if (skinList != null){
                // Stays 0 when no skin matches the theme name, so the skin index still opens at
                // position 0 with nothing applied.
                int findIndex = 0;
                for (Skin skin : skinList) {
                    if (TextUtils.equals(skin.id, getThemeName(index))) {
                        findIndex = findSkinIndex(skin.id);
                        skin.applySkin(this, 5);
                        StatisticManager2.sendEvent(200321, skin.id);
                        break;
                    }
                }

                // This flag is stored before the skin index is opened with entry 19 and the theme
                // index that was found.
                UserPreference.putBoolean(App.requireInstance(), "key_keyboard_up_from_guide_page", true);
                Intent skinIntent = new Intent(this, SkinIndexActivity.class);
                skinIntent.putExtra("extra_entry", 19);
                skinIntent.putExtra("extra_default_theme_index", findIndex);
                skinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(skinIntent);
                finish();
            }
        }
    }

    /**
     * Linear scan of BuiltinSkinLoader.skinThemeIds; an id that is not found also returns 0, the
     * same value as a match at the first slot.
     */
    private int findSkinIndex(String id) {
        int index = 0;
        for (int i = 0; i < BuiltinSkinLoader.skinThemeIds.length; i++) {
            if (TextUtils.equals(id, BuiltinSkinLoader.skinThemeIds[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Maps a carousel position to a built-in skin id: 1 gives "black", and 0 or any other value
     * gives "white". Position 2 never reaches here because onClick handles it first.
     */
    private String getThemeName(int index) {
        switch (index) {
            case 1:
                return "black";

            case 0:
            default:
                return "white";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_select_skin);
        initViews();
        loadGalleryData();

        // The first hand run is delayed 200 ms after the views and data observer are set up.
        handView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debugTag(TAG, "onCreate: ");
                playHandAnimation();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        galleryData.removeSourceObserver(BuiltinSkinLoader.TAG, dataListener);
    }

    /**
     * Finishing on every stop means that leaving for the skin index, or sending the app to the
     * background, ends the guide.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private void openCustomSkinPage() {
        Intent intent = new Intent(this, SkinIndexActivity.class);
        intent.putExtra("extra_entry", 20);
        intent.putExtra("extra_input_type", "skin_type");
        // CLEAR_TASK, unlike the CLEAR_TOP used elsewhere, starts the custom page in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        InputViewLauncher.launch(this, intent);
    }

    private void openSkinIndex() {
        Intent intent = new Intent(this, SkinIndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void loadGalleryData() {
        // The cast assumes the shared entry under "key_gallery_data" is a SkinDataSource; the
        // observer is registered under BuiltinSkinLoader.TAG, the same key onDestroy uses to
        // remove it.
        galleryData = (SkinDataSource) SharedDataSource.getInstance().get("key_gallery_data");
        galleryData.addSourceObserver(BuiltinSkinLoader.TAG, dataListener);
        StatisticManager2.onEvent(100452);
    }

    private void initViews() {
        carouselView = findViewById(R.id.carouselView);
        carouselView.setCarouselScrollListener(this);
        applyButton = findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
        handView = findViewById(R.id.hand_anim);
        carouselView.setOnTouchListener(this);

        // All three cards share this one 215×136 dp params object.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(App.requireInstance(), 215),
                DisplayUtils.dpToPx(App.requireInstance(), 136));

        ImageView imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_light);
        imageView.setLayoutParams(lp);
        carouselView.addView(imageView);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_dark);
        imageView.setLayoutParams(lp);
        carouselView.addView(imageView);

        imageView = (ImageView) View.inflate(this, R.layout.widget_guide_skin, null);
        imageView.setImageResource(R.drawable.card_customize);
        imageView.setLayoutParams(lp);
        // Unlike the first two cards, the customize card is added through addItem with this
        // activity passed in, and refresh runs once after all three are added.
        carouselView.addItem(imageView, this);
        carouselView.refresh();

        indicatorLayout = findViewById(R.id.indicator);
        // The indicator count comes from the carousel, then onItemSelected syncs the indicator and
        // button label with the initial selection.
        indicatorLayout.setIndicatorNum(carouselView.getCount());
        onItemSelected(carouselView.getSelectedItemPosition());
    }

    private void playHandAnimation() {
        // Once the flag is saved at the end of the second run, later calls just hide the hand.
        boolean isAnimShow = AppVersionPreference.getBoolean(this, "pref_animation_show", false);
        if (!isAnimShow) {
            animating = true;

            // Slides the hand 88 dp to the right over 900 ms; with fillAfter false it snaps back
            // to its start before the next run.
            TranslateAnimation animation = new TranslateAnimation(0, DisplayUtils
                    .dpToPx(App.requireInstance(), 88), 0, 0);
            animation.setFillAfter(false);
            animation.setDuration(900);
            animation.setAnimationListener(animationListener);
            handView.startAnimation(animation);
        } else {
            handView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event, so the carousel cannot be dragged while the hand is
        // animating.
        return animating;
    }
}

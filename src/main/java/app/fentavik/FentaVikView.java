/*
 * Shows a dismissible FAQ tip bar, inflated from a layout into this linear layout, whose text and
 * statistic events depend on a type the subclass supplies through getFaqType. The type is read
 * once in the constructor and stored in faqType. onAttachedToWindow looks up the child views and
 * applies the type; a click either opens the FAQ screen at that type or hides the bar, and
 * detaching marks the tip as shown. Types 1 and 4 have their own statistic events and
 * shown-markers, while other types only choose the tip text.
 */
package app.fentavik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateTipManager;
import com.baidu.simeji.settings.FaqActivity;
import com.facemoji.lite.indian.R;

public abstract class FentaVikView extends GLLinearLayout implements GLView.OnClickListener {

    private GLTextView tipsText;
    /**
     * Starts at -1 and is overwritten by getFaqType in the constructor; after that, bindType only
     * replaces it with values of 1 or more.
     */
    private int faqType = -1;

    public FentaVikView(Context context) {
        this(context, null);
    }

    public FentaVikView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FentaVikView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.include_faq_tips, this, true);

        // getFaqType runs from the constructor, before the subclass's own constructor body, so its
        // result must not depend on subclass fields.
        faqType = getFaqType();
        // type 1: emoji tips, type 4: font tips
        switch (faqType) {
            case 1:
                StatisticManager2.onEvent(200150);
                break;
            case 4:
                StatisticManager2.onEvent(200153);
        }
    }

    private void setTipText(String content) {
        if (tipsText != null) {
            tipsText.setText(content);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        GLView iv_faq_tips_close = (GLImageView) findViewById(R.id.iv_faq_tips_close);
        tipsText = (GLTextView) findViewById(R.id.tv_faq_tips);
        // tipsText is only found here, so a bindType call made before attaching cannot set any
        // text; binding faqType again here applies the text once the view exists.
        bindType(faqType);

        findViewById(R.id.rl_learn_more).setOnClickListener(this);
        iv_faq_tips_close.setOnClickListener(this);
    }

    @Override
    public void onClick(GLView view) {
        switch (view.getId()) {
            case R.id.rl_learn_more:
                FaqActivity.startWithExpandItem(faqType);
                if (faqType == 1) {
                    StatisticManager2.onEvent(200151);
                } else if (faqType == 4) {
                    StatisticManager2.onEvent(200154);
                }
                break;
            case R.id.iv_faq_tips_close:
                // Hiding the bar does not mark the tip as shown; that happens only when the view
                // is detached.
                setVisibility(View.GONE);
                if (faqType == 1) {
                    StatisticManager2.onEvent(200152);
                } else if (faqType == 4) {
                    StatisticManager2.onEvent(200155);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        switch (faqType) {
            case 1:
                SubCandidateTipManager.getInstance().markEmojiTipShown();
                break;
            case 4:
                SubCandidateTipManager.getInstance().markFontTipShown();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void bindType(int type) {
        // Types below 1 leave both faqType and the text unchanged; 1 picks the emoji tip text, and
        // every other type, not just 4, picks the font tip text.
        if (type < 1) {
            return;
        }
        this.faqType = type;
        switch (type) {
            case 1:
                setTipText(getResources().getString(R.string.faq_tips_emoji));
                break;
            default:
                setTipText(getResources().getString(R.string.faq_tips_font));
        }
    }

    abstract public int getFaqType();

}

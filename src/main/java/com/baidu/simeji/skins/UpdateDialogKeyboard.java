/*
 * Keyboard-area container for an update prompt. Its dismiss turns off category selection on the
 * current convenient layout, if there is one, and then detaches itself from its parent view.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.util.AttributeSet;

import app.util2.ViewUtils2;

import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.GLConvenientLayout;

public class UpdateDialogKeyboard extends GLLinearLayout {
    public UpdateDialogKeyboard(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpdateDialogKeyboard(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void dismiss() {
        GLConvenientLayout gLConvenientLayout = InputViewSwitcher.getInstance().getConvenientLayout();
        if (gLConvenientLayout != null) {
            gLConvenientLayout.setCategoryEnabled(false);
        }
        // The view is removed even when no convenient layout exists.
        ViewUtils2.removeFromParent(this);
    }
}

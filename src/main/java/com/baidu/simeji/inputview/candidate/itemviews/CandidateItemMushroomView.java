package com.baidu.simeji.inputview.candidate.itemviews;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.simeji.inputview.candidate.CandidateItemView;

/**
 * The toolbar entry of the candidate menu (the first item), which opens the tools grid.
 */
public class CandidateItemMushroomView extends CandidateItemView {

    public CandidateItemMushroomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Shows a dialog with one button. The button closes the dialog and, 400 ms later on the main
 * thread, asks the BlockGuideManager that opened it to start enabling the input method.
 * BlockGuideManager.showGuide creates the dialog, supplies the manager through setManager and adds
 * it under FRAGMENT_TAG.
 */
package com.baidu.simeji.skins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import util.ThreadUtils;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

public class BlockGuideFragment extends NoTitleDialogFragment {
    public static final String FRAGMENT_TAG = "a";

    private BlockGuideManager manager;

    public static BlockGuideFragment newInstance() {
        Bundle args = new Bundle();
        BlockGuideFragment fragment = new BlockGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popwindow_block_guide, null);
        Button btn = view.findViewById(R.id.active_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and initHelper waits 400 ms, so the dialog closes
                // before the enabling flow starts. The runnable reads the manager that setManager
                // stored.
                dismiss();
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getManager(BlockGuideFragment.this).initHelper();
                    }
                }, 400);
                // Logged on every press, whatever the delayed call later does.
                StatisticManager2.onEvent(100506);
            }
        });
        return view;
    }

    public void setManager(BlockGuideManager manager) {
        this.manager = manager;
    }

    static BlockGuideManager getManager(BlockGuideFragment fragment) {
        return fragment.manager;
    }
}

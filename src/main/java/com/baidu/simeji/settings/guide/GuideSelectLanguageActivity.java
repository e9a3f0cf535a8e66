/*
 * Lists languages for the "area" intent extra through a LanguageFilterAdapter. The apply button
 * saves the adapter's selection and then opens GuideSelectSkinActivity. The screen finishes itself
 * on any stop, so it does not remain in the back stack once it leaves view.
 */
package com.baidu.simeji.settings.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.language.ui.LanguageFilterAdapter;

import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

public class GuideSelectLanguageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView languageList;
    private LanguageFilterAdapter languageAdapter;

    private String area;

    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().hide();
        setContentView(R.layout.activity_guide_select_language);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop finishes the activity, including the stop caused by starting the skin screen
        // and a stop caused by leaving the app.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.apply) {
            // The selection is saved before the next screen starts, so GuideSelectSkinActivity
            // opens after it is stored.
            languageAdapter.saveSelection();
            openSkinSelect();
        }
    }

    private void openSkinSelect() {
        Intent intent = new Intent(this, GuideSelectSkinActivity.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        // A missing extra yields null, which is passed to the adapter unchanged.
        area = getIntent().getStringExtra("area");

        languageAdapter = new LanguageFilterAdapter(this, area);

        languageList = (RecyclerView) findViewById(R.id.list);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) languageList.getItemAnimator()).setSupportsChangeAnimations(false);
        languageList.setAdapter(languageAdapter);

        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
    }
}

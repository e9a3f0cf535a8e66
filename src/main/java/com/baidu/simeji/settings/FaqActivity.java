/*
 * Builds the FAQ list at runtime by inflating one row per question and answer pair, each question
 * toggling its own answer; startWithExpandItem passes the row index to open.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

/**
 * The FAQ screen: one question per row, a tap shows or hides its answer. Opened with an item
 * number, that item starts expanded (the keyboard's tips open the emoji item 1 and the font
 * item 4).
 */
public class FaqActivity extends BaseActivity {
    public static final String EXTRA_EXPAND_ITEM = "extra_expand_item";

    /**
     * Started from the application context rather than an activity, so the new-task flag is
     * required.
     */
    public static void startWithExpandItem(int item) {
        Context context = App.requireInstance();
        Intent intent = new Intent(context, FaqActivity.class);
        intent.putExtra(EXTRA_EXPAND_ITEM, item);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ViewGroup list = (ViewGroup) findViewById(R.id.faq_list);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // With no extra the value is -1, which matches no row, so every answer starts hidden.
        int expand = getIntent().getIntExtra(EXTRA_EXPAND_ITEM, -1);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Rows stop at the shorter array, so a question without an answer is not shown.
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            View item = inflater.inflate(R.layout.item_faq, list, false);
            TextView question = (TextView) item.findViewById(R.id.faq_question);
            // Final so each row's listener toggles only its own answer.
            final TextView answer = (TextView) item.findViewById(R.id.faq_answer);
            question.setText(questions[i]);
            answer.setText(answers[i]);
            // Item numbers are zero-based row positions: 1 opens the second row.
            answer.setVisibility(i == expand ? View.VISIBLE : View.GONE);
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            list.addView(item);
        }
    }
}

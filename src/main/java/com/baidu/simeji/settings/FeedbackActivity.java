/*
 * Builds a plain form in code (message field, contact field, send button) and sends it on a worker
 * thread; the result comes back to the main thread, shows a toast and closes the screen on
 * success.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

import app.util2.WorkerThreadPool;
import feedback.FeedbackSender;
import util.ThreadUtils;

/**
 * The feedback form: what the user writes and how to reach them go to the feedback server
 * (FeedbackSender, ApiUrls.FEEDBACK_URL). The menu and the rating dialogs open it.
 */
public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText contactEdit;

    /**
     * A non-activity context has no task to join, so the new-task flag is added only then.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        contentEdit.setMinLines(4);
        contentEdit.setHint(R.string.feedback_content_hint);
        contactEdit = new EditText(this);
        contactEdit.setSingleLine(true);
        contactEdit.setHint(R.string.feedback_contact_hint);
        Button send = new Button(this);
        send.setId(R.id.send_feedback_btn);
        send.setText(R.string.menu_feedback);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(contentEdit);
        layout.addView(contactEdit);
        layout.addView(send);
        setContentView(layout);
    }

    /** Empty feedback is not sent. The answer comes back on the main thread. */
    void submit() {
        // Both fields are trimmed, so a message of only spaces counts as empty and nothing is
        // sent; the contact may be empty.
        final String content = contentEdit.getText().toString().trim();
        final String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The toast uses the application context, which stays valid if the screen is closed before
        // the answer arrives.
        final Context context = getApplicationContext();
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, off the main thread; a null result is taken as a
                // failure.
                final String result = FeedbackSender.submitFeedback(context, content, contact);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, result != null ? R.string.feedback_sent
                                : R.string.feedback_failed, Toast.LENGTH_SHORT).show();
                        if (result != null) {
                            // After a failure the screen stays open, so the text is kept and can
                            // be sent again.
                            finish();
                        }
                    }
                });
            }
        });
    }
}

package com.android.inputmethod.latin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The pushed message shown over the keyboard: its image, title and summary, an "ok" button that
 * opens the message's link and a "cancel" button that closes it. The message is the push payload
 * ("id", "title", "summary", "image" file, "ok", "cancel", "intent": {"data": link}).
 */
public class SessionLogView extends LinearLayout {

    /** Told when the view asks to be closed. */
    public interface CloseListener {
        void close();
    }

    /** The message's id, reported when it is shown. */
    public final String logContent;
    private CloseListener closeListener;

    public SessionLogView(Context context, JSONObject message) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        JSONObject m = message != null ? message : new JSONObject();
        logContent = m.optString("id");
        String image = m.optString("image");
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(BitmapFactory.decodeFile(image));
            addView(imageView);
        }
        TextView title = new TextView(context);
        title.setText(m.optString("title"));
        addView(title);
        TextView summary = new TextView(context);
        summary.setText(m.optString("summary"));
        addView(summary);
        JSONObject intent = m.optJSONObject("intent");
        final String link = intent != null ? intent.optString("data") : "";
        Button ok = new Button(context);
        ok.setText(m.optString("ok"));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        // No app opens the link: the message just closes.
                    }
                }
                close();
            }
        });
        addView(ok);
        Button cancel = new Button(context);
        cancel.setText(m.optString("cancel"));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(cancel);
    }

    public void setPopupWindowClose(CloseListener listener) {
        this.closeListener = listener;
    }

    /** Back closes the message. */
    public void handleBackPress() {
        close();
    }

    private void close() {
        if (closeListener != null) {
            closeListener.close();
        }
    }
}

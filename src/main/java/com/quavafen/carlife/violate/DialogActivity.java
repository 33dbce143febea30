/*
 * Shows a dialog-styled screen whose title, HTML body and action label come from Intent string
 * extras, and plays the same animation pair on entry and exit. Tapping the outer layout, the close
 * view or the action view only finishes the screen; none of them sets a result.
 */
package com.quavafen.carlife.violate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.quavafen.base.activity.BaseActivity;

public class DialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys that callers put on the Intent when starting this activity.
     */
    public static final String titleKey = "key_title";
    public static final String contentKey = "key_content";
    public static final String actionKey = "key_action";
    public static final String typeKey = "key_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same two animation resources that finish() applies on the way out.
        overridePendingTransition(R.anim.k, R.anim.l);
        this.setContentView(R.layout.b0);

        Intent intent = getIntent();
        if (intent != null) {
            final String title = intent.getStringExtra(titleKey);
            final String content = intent.getStringExtra(contentKey);
            final String action = intent.getStringExtra(actionKey);

            // The root layout also takes clicks, so a tap on the area around the dialog dismisses
            // it.
            findViewById(R.id.layout).setOnClickListener(this);
            findViewById(R.id.close).setOnClickListener(this);

            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);

            WebView webView = (WebView) findViewById(R.id.webView);
            // The body is treated as HTML with UTF-8 declared in the MIME type; with a null
            // encoding, WebView treats the data as URL-encoded text rather than base64.
            webView.loadData(content, "text/html; charset=UTF-8", null);

            TextView actionView = (TextView) findViewById(R.id.action);
            actionView.setText(action);
            actionView.setOnClickListener(this);
        } else {
            // Without an Intent there is nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout:
            case R.id.close:
            case R.id.action:
                finish();
                break;
        }
    }

    /**
     * Overridden so every close through finish(), including the three click targets, plays the
     * exit animation after the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.k, R.anim.l);
    }
}

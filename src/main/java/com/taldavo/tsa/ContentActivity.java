package com.taldavo.tsa;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A help page of the legacy client, which the first commit lacks (the current MyWebViewActivity shows addresses,
 * not text): ExplainActivity hands on its "title" and "content".
 */
public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_activity_text);
        ((TextView) findViewById(R.id.top_bar_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.content_text)).setText(getIntent().getStringExtra("content"));
    }
}

package com.telnolin.android.endconsumerappcomponents.webfiltering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

/**
 * Warns of a malicious page that a browser shows; the user leaves the page or stays on it. Each
 * subclass gives the warning of one kind of page.
 */
public abstract class UrlWarningScreen extends Activity {

    private static final String EXTRA_EVENT = "event";

    private InfectedWebPageFoundEvent event;

    public static void start(Context context, Class<? extends UrlWarningScreen> screen, InfectedWebPageFoundEvent event) {
        final Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_EVENT, event);
        // the context may be no activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @return the text that tells why the page is dangerous
     */
    protected abstract String getWarningText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_warning_screen);
        event = (InfectedWebPageFoundEvent) getIntent().getSerializableExtra(EXTRA_EVENT);
        ((TextView) findViewById(R.id.urlWarningText)).setText(getWarningText());
        ((TextView) findViewById(R.id.urlWarningUrl)).setText(event.getUrl());
        findViewById(R.id.urlWarningLeaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorrilixMalwareDetection.blockInfectedPage(event);
                finish();
            }
        });
        findViewById(R.id.urlWarningIgnoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TorrilixMalwareDetection.ignoreInfectedPage(event);
                finish();
            }
        });
    }
}

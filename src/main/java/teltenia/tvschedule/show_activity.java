/*
 * Opens a channel's page by posting the "show" action through preview.loadPage, over the same
 * layout the fragment uses.
 */
package teltenia.tvschedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** A channel's page; EXTRA_TEXT holds the channel as the results page names it. */
public class show_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activity);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The channel is URL-encoded because it lands in a form body; the content root holds the
        // layout's webView and progressBar.
        preview.loadPage(findViewById(android.R.id.content), "show", "&channel=" + Uri.encode(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
    }
}

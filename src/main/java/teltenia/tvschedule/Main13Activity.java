/*
 * Fills the screen with a script-enabled WebView that loads the embed page for the video id passed
 * in EXTRA_TEXT.
 */
package teltenia.tvschedule;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the YouTube video whose id is in EXTRA_TEXT. */
public class Main13Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        // The id is appended as is, so it must already be valid in a URL path; a missing extra
        // yields the text null.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Shows a schedule page from the server inside a fragment, and offers loadPage so activities with
 * the same layout can post other actions the same way. loadPage gathers the account name, owned
 * SKUs and version from MainActivity's static fields. It adds the panel_style and today_sub
 * preferences, the device id and the time-zone hour offset, and posts them all as a form body;
 * callers append their own fields.
 */
package teltenia.tvschedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.TimeZone;

/** A schedule section: the server's page for the argument curr_type. */
public class preview extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search_activity, container, false);
        // The fragment needs arguments holding curr_type; without arguments getArguments returns
        // null and this line throws.
        loadPage(rootView, "preview", "&curr_type=" + getArguments().getString("curr_type"));
        return rootView;
    }

    /**
     * Posts a page request of the server's controller action into rootView's webView, with the
     * fields search_activity sends too, and lets progressBar follow the load.
     */
    static void loadPage(View rootView, String action, String fields) {
        Context context = rootView.getContext();
        SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Whole hours only: integer division truncates, so a +05:30 offset of 19,800,000 ms gives
        // 5.
        int UserTime = TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000;

        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // The WebChromeClient reports progress from 0 to 100, which matches this maximum.
        progressBar.setMax(100);
        WebView webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps in the bundled error page in place of the failed one.
                view.loadUrl("file:///android_asset/error_page.html");
            }
        });

        // fields is appended directly, so it must begin with "&".
        String postData = "account_name2=" + MainActivity.account_name
                + "&panel_style=" + settings.getString("panel_style", "R1") + "&android_id=" + android_id + "&faceads=true"
                + "&ownedSkus=" + MainActivity.ownedSkus + "&today_sub=" + settings.getString("today_sub", "")
                + "&versioncode=" + MainActivity.versionCode
                + "&versionnav=largeimage&youtubeversion=true&fshare=true&allshare=true&UserTime=" + UserTime + fields;
        webView.postUrl("https://203.0.113.10/tvschedule/?controller=channel&action=" + action, postData.getBytes());
    }
}

/*
 * Shows search results in a WebView by POSTing the search word plus account, device and preference
 * values to a remote page, and lets that page call back into the app through a JavaScript bridge
 * named "Android". onCreate first decides from a timestamp in the "MyPrefs" preferences whether to
 * launch a rewarded-ad activity, then builds the POST body and loads it; onActivityResult closes
 * the screen when that ad reports anything but completion. The bridge opens other screens, stores
 * program reminders in the "tvschedule" table with matching alarms, and captures the WebView into
 * a shared JPEG. The user agent is a hash of the signing certificate, built by the helpers at the
 * end.
 */
package teltenia.tvschedule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class search_activity extends AppCompatActivity {
    Context mContext;

    View rootView ;

    /**
     * Stays "" when "today_sub" is absent, because the preference read uses this value as its own
     * default.
     */
    String today_sub = "";

    String type ="";


    /**
     * Read from preferences with "R1" as the default and sent to the server unchanged.
     */
    String panel_style;
    WebView myWebView = null;
    private ProgressBar progressBar;
    String android_id = "";


    /**
     * Both values are copied from MainActivity's static fields when this activity is constructed,
     * so reassigning those fields later does not reach this screen.
     */
    public String account_name = MainActivity.account_name;
    public String versionCode = MainActivity.versionCode;

    /**
     * Only the value "premium" skips the rewarded-ad timing in onCreate.
     */
    String ownedSkus = "" ;

    /**
     * Whole hours from UTC, as computed by gettimezoneoffset.
     */
    int UserTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_activity);

        // The completion listener is empty, so nothing in this screen waits for ad initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Forces right-to-left layout whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        ActionBar actionBar = getSupportActionBar();
        Drawable myDrawable = getResources().getDrawable(R.drawable.bg_header);
        actionBar.setBackgroundDrawable(myDrawable);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_down);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.search_result) ;


        mContext = getApplicationContext();
        SharedPreferences settings = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ownedSkus = MainActivity.ownedSkus ;

        if (!ownedSkus.equals("premium")) {

            long last_load_adv = new Date(System.currentTimeMillis()).getTime();
            long current_load_adv = settings.getLong("adv_last_load", 0);

            // Interval in milliseconds (two minutes). With a stored time of 1,000,000 and a
            // current time of 1,130,000, 1,130,000 − 120,000 = 1,010,000 is greater than
            // 1,000,000, so the ad activity starts.
            int ad_max = 120000;

            // Show a rewarded ad when the last one is older than the interval
            if (last_load_adv - ad_max > current_load_adv && current_load_adv != 0) {
                // Request code 11 is the one onActivityResult checks.
                startActivityForResult(new Intent(mContext, AdMob_Reward.class), 11);

            }

            // A stored 0 means no time was ever recorded: no ad is shown, and the current time is
            // saved so the interval starts counting. This method writes the key only in this case.
            if(current_load_adv == 0){
                last_load_adv = new Date(System.currentTimeMillis()).getTime();
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("adv_last_load", last_load_adv);
                editor.commit();
            }

        }

        panel_style = settings.getString("panel_style", "R1");

        today_sub = settings.getString("today_sub", today_sub);

        // Sent to the server as the android_id field of the POST body.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        UserTime = gettimezoneoffset();
        Intent intent = getIntent();

        String SearchWord  = intent.getStringExtra(Intent.EXTRA_TEXT) ;
        // A missing "type" extra is concatenated into the body as the text "null".
        String searchtype  = intent.getStringExtra("type") ;



        myWebView = findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDefaultTextEncodingName("utf-8");

        progressBar = findViewById(R.id.progressBar);

        progressBar.getProgressDrawable().setColorFilter(0xff003775, PorterDuff.Mode.SRC_IN);

        progressBar.setMax(100);

        // Returning true consumes the long click, so the WebView shows no selection or context
        // menu.
        myWebView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v){
                return true;
            }
        });

        // Page scripts reach the @JavascriptInterface methods of WebAppInterface as
        // window.Android.
        myWebView.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        // The hash of the signing certificate is sent as the user agent
        myWebView.getSettings().setUserAgentString(getCertificateSHA1Fingerprint());

        myWebView.setLongClickable(false);

        // Any load error replaces the page with the bundled error page.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                myWebView.loadUrl("file:///android_asset/error_page.html");
            }
        };

        myWebView.setWebViewClient(webViewClient);
        myWebView.setWebChromeClient(new MyWebChromeViewClient());
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);

        // capture_image reads the WebView's drawing cache, which needs this enabled.
        myWebView.setDrawingCacheEnabled(true);

        // Form-encoded name=value pairs; of all the values, only SearchWord is passed through
        // Uri.encode, and the rest go in as they are.
        String postData = "account_name2=" + account_name
                + "&panel_style=" + panel_style + "&android_id=" + android_id + "&faceads=true" +
                "&ownedSkus=" + ownedSkus + "&today_sub=" + today_sub + "&versioncode=" + versionCode;

        postData  = postData + "&versionnav=largeimage&youtubeversion=true&fshare=true&allshare=true&searchtype=" + searchtype + "&SearchWord=" + Uri.encode(SearchWord) +
                "&UserTime=" + UserTime ;


            // getBytes uses the platform default charset for the body.
            myWebView.postUrl("https://203.0.113.10/tvschedule/?controller=channel&action=search", postData.getBytes());



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate and home cases break to return true, share returns true at once, and unknown
        // items defer to the superclass.
        Intent i;
        int id = item.getItemId();
        Boolean return_val = true;
        switch (id) {

            case R.id.action_rate:
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=teltenia.tvschedule"));
                startActivity(i);

                break;
            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=teltenia.tvschedule");
                startActivity(Intent.createChooser(share, getString(R.string.sharing_string)));
                return true;

            case android.R.id.home:

                finish();

                break;
            default:
                return_val = super.onOptionsItemSelected(item);
        }
        return return_val;
    }


    /**
     * Methods exposed to JavaScript run on a WebView background thread, not the UI thread. The
     * unqualified startActivity and runOnUiThread calls resolve to the enclosing activity.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * onCreate passes the application context. It is used only to build intents, open the
         * database and show toasts.
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Passes the page's string to show_activity as EXTRA_TEXT.
         */
        @JavascriptInterface
        public void showchannel(String str) {
            Intent intent = new Intent(mContext, show_activity.class);
            intent.putExtra(Intent.EXTRA_TEXT, str);
            startActivity(intent);

        }

        /**
         * Same as showchannel, but opens Main13Activity.
         */
        @JavascriptInterface
        public void showtrailer(String str) {
            Intent intent = new Intent(mContext, Main13Activity.class);
            intent.putExtra(Intent.EXTRA_TEXT, str);
            startActivity(intent);

        }

        /**
         * Builds one reminder string from the arguments and uses it as the key: if a row with
         * identical content_str already exists, nothing is inserted or scheduled, and only the
         * same toast appears. Otherwise a row is stored and an alarm is set for the parsed time.
         */
        @JavascriptInterface
        public void setalarm3(String _timer, String _channelName, String _title, String _subject , String _program_id) {

            SQLiteOpenHelper tvscheduleDatabaseOpenHelper = new MyDatabaseHelper(mContext);

            SQLiteDatabase db = tvscheduleDatabaseOpenHelper.getWritableDatabase();
            String decoded_subject = "";

            try {
                // Only the subject is URL-decoded; if decoding fails it is kept raw. The other
                // arguments are stored exactly as received.
                decoded_subject = URLDecoder.decode(_subject, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decoded_subject = _subject;
            }

            // The timer is expected as "yyyy?MM?dd?HH?mm?ss"
            int date_year = Integer.parseInt(_timer.substring(0, 4));
            // Characters at indexes 4, 7, 10, 13 and 16 are skipped without any check. A timer
            // shorter than 19 characters throws StringIndexOutOfBoundsException, and non-digits in
            // a field throw NumberFormatException.
            int date_month = Integer.parseInt(_timer.substring(5, 7));
            int date_day = Integer.parseInt(_timer.substring(8, 10));

            int date_hour = Integer.parseInt(_timer.substring(11, 13));
            int date_min = Integer.parseInt(_timer.substring(14, 16));
            int date_sec = Integer.parseInt(_timer.substring(17, 19));

            Calendar calendarAlarm = Calendar.getInstance();
            // Every field is then overwritten, so the time is read in the device's default time
            // zone.
            calendarAlarm.setTimeInMillis(System.currentTimeMillis());
            calendarAlarm.set(Calendar.YEAR, date_year);
            // Calendar months are zero-based, so a parsed month of 3 is stored as 2.
            calendarAlarm.set(Calendar.MONTH, date_month - 1);
            calendarAlarm.set(Calendar.DAY_OF_MONTH, date_day);
            calendarAlarm.set(Calendar.HOUR_OF_DAY, date_hour);
            calendarAlarm.set(Calendar.MINUTE, date_min);
            calendarAlarm.set(Calendar.SECOND, date_sec);
            // Zeroing milliseconds makes the stored date and the alarm time land on the exact
            // second.
            calendarAlarm.set(Calendar.MILLISECOND, 0);


            // The same string serves as the duplicate-check key, the stored content and the
            // alarm's EXTRA_TEXT, joined by nine tildes.
            String str_content = _title + "~~~~~~~~~" + _channelName + "~~~~~~~~~" + _timer + "~~~~~~~~~" + decoded_subject + "~~~~~~~~~" + _program_id;

            Cursor cursor = db.query("tvschedule",
                    new String[]{"_id", "date", "content_str"},
                    "content_str = ?",
                    new String[]{str_content},
                    null,
                    null,
                    " _id ASC");

            if (cursor.getCount() == 0) {
                ContentValues alarm_cont_values = new ContentValues();

                alarm_cont_values.put("date", calendarAlarm.getTimeInMillis());

                alarm_cont_values.put("content_str", str_content);

                // insert returns -1 if the row could not be written, and that value then becomes
                // the request code below.
                long newRowId = db.insert("tvschedule", null, alarm_cont_values);

                Intent intent = new Intent(search_activity.this, AlarmReceiver.class);

                intent.putExtra(Intent.EXTRA_TEXT, str_content);

                intent.putExtra("newRowId", newRowId + "");
                intent.putExtra("ownedSkus", MainActivity.ownedSkus);


                // Using the row id as the request code gives each reminder its own PendingIntent.
                // An equal request code with an equal intent would return the existing one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) newRowId, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device at the wall-clock time. A time already in the past
                // triggers right away.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), pendingIntent);

                Toast.makeText(search_activity.this, "تم وضع تنبيه على : " + _channelName, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(search_activity.this, "تم وضع تنبيه على : " + _channelName, Toast.LENGTH_LONG).show();

            }
            // Runs after both branches, so the cursor and database are closed whether or not a row
            // was added.
            cursor.close();
            db.close();
        }


        @JavascriptInterface
        public void alert_toast(String _st) {
            Toast.makeText(mContext, _st, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void open_url(String _url) {

            // startActivity throws ActivityNotFoundException when no app handles the parsed URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            startActivity(browserIntent);

        }


        @JavascriptInterface
        public void capture_image() {

            // May show the system permission prompt. The capture below runs whatever this returns.
            isStoragePermissionGranted();

            // The view is read on the UI thread because bridge methods are called off it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myWebView.setDrawingCacheEnabled(true);

                    // The cache is copied before caching is turned off, because disabling it
                    // releases the cache bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(myWebView.getDrawingCache());
                    myWebView.setDrawingCacheEnabled(false);


                    saveImage(bitmap);
                }
            });

        }



        /**
         * Names the file by the current time to the second in the public Downloads folder, so a
         * second capture within the same second replaces the first. Writes JPEG at quality 50 and
         * offers a share chooser. On any write exception it logs and returns without sharing.
         */
        private void saveImage(Bitmap bitmapImage) {

            final String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String format = s.format(new Date());

            File file = new File(dir, "TVGuide_" + format + ".jpg");

            if (file.exists()) file.delete();

            try {

                FileOutputStream outputStream = new FileOutputStream(file);

                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Exception", "errorerror") ;
                return;
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dir + "/" + "TVGuide_" + format + ".jpg"));


            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=teltenia.tvschedule");

            startActivity(Intent.createChooser(shareIntent, "Share to.."));

        }



        /**
         * Below API 23 permissions are granted at install, so it returns true. Otherwise it
         * returns false and requests the permission with request code 1, which this class does not
         * handle.
         */
        public  boolean isStoragePermissionGranted() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION_GRANTED","Permission is granted");
                    return true;
                } else {

                    Log.d("PERMISSION_GRANTED","Permission is revoked");
                    ActivityCompat.requestPermissions(search_activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return false;
                }
            }
            else {
                Log.d("PERMISSION_GRANTED","Permission is granted");
                return true;
            }
        }





    }


    /**
     * progress comes from onProgressChanged as 0 to 100, matching setMax(100).
     */
    public void setValue(int progress) {


        this.progressBar.setProgress(progress);
    }


    /**
     * Forwards each page-load progress change to the progress bar before the default handling.
     */
    private class MyWebChromeViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * Integer division truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and −3:30 gives −3.
     * The offset is taken at the current instant, so daylight saving is included.
     */
    public int gettimezoneoffset(){
        final long timeZone = TimeZone.getDefault().getOffset(new Date().getTime())/3600000;
        return (int) timeZone;
    }



    /**
     * Only request 11 with RESULT_OK is inspected. A cancelled ad leaves the screen open, while an
     * OK result whose "result" extra is not "complete" shows an error toast and closes it.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                if (!result.equals("complete")) {
                    Toast.makeText(this, "خطأ: اغلاق الاعلان" , Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        // Uses the view from the layout, the same instance as myWebView.
        WebView wv = findViewById(R.id.webView);
        wv.clearHistory();
        // Passing true also clears the disk cache.
        wv.clearCache(true);
        // Loading a blank page ensures that the WebView isn't doing anything when it is destroyed.
        wv.loadUrl("about:blank");
        wv.destroy();


    }

    /**
     * Takes the first signature of this package, parses it as an X.509 certificate, SHA-1 hashes
     * its encoding, formats that as colon-separated uppercase hex, and returns the MD5 of that
     * text. Each caught exception is only printed, and execution continues with the value still
     * null.
     */
    private String getCertificateSHA1Fingerprint() {


        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return md5(hexString);
    }

    /**
     * Integer.toHexString sign-extends a negative byte, so -1 gives "ffffffff" and keeping the
     * last two characters yields "FF". A byte of 10 gives "a", which is padded to "0A". The bytes
     * {10, -1} therefore format as "0A:FF", and an empty array gives "".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();

    }

    /**
     * Each digest byte is appended with Integer.toHexString(0xFF & b) and no padding, so 0x0A adds
     * "a" and 0xAB adds "ab". The text is hashed with the platform default charset, and "" is
     * returned if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}

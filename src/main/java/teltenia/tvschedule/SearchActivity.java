/*
 * Lets the user type a search term, pick a channel category from a radio group, and send both to
 * search_activity in an intent. The category lives in the search_type field: the radio listener
 * writes it and the search button reads it when it builds the intent. Unless
 * MainActivity.ownedSkus equals "premium", the screen adds a smart banner and may request an
 * interstitial. That request waits for a random gap of 2 to 5 minutes, measured from a time kept
 * in preferences. The options menu closes the screen, opens the store listing, or shares a store
 * link.
 */
package teltenia.tvschedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Random;

public class SearchActivity extends AppCompatActivity {

    RadioButton myradio;
    private InterstitialAd google_interstitial;
    /**
     * An empty string stands for all channels, and the field stays empty until another radio
     * button is checked. A search with nothing selected therefore sends "" as the type.
     */
    String search_type = "";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // RTL 설정
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_action_down);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle(R.string.action_search);

        String ownedSkus = MainActivity.ownedSkus;

        // Only the exact value "premium" skips ads; every other value, including an empty string,
        // takes the ad branch.
        if (ownedSkus.equals("premium")) {
        }
        else
        {
            //Google AdMob 배너 호출
            AdView adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adView.setAdSize(AdSize.SMART_BANNER);
            ((RelativeLayout) findViewById(R.id.layout_admob)).addView(adView);

            // Google AdMob 광고 요청
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // prefs 호출
            SharedPreferences sharedPref =  getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            // 구글 전면 광고
            Date date = new Date(System.currentTimeMillis());
            long current_load = date.getTime();
            // Falls back to 0 when the key is absent, so on a fresh install the time check below
            // passes.
            long adv_last_load = (sharedPref.getLong("adv_last_load", 0));

            // 전면 유지 시간 생성
            Random generator = new Random();
            // nextInt(4) yields 0 to 3, so the gap between interstitials is 2 to 5 minutes.
            int adv_run_time = generator.nextInt(4) + 2;

            // Example: with adv_run_time 3 the gap is 3*60*1000 = 180000 ms. The interstitial is
            // requested only if more than 180000 ms have passed since adv_last_load.
            if ((current_load - (adv_run_time * 60 * 1000)) > adv_last_load) {
                // 광고 불러오기
                loadInterstitialAd();
            }
        }

        // 검색 버튼 동작
        Button btn_search = findViewById(R.id.button);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so the latest edit is sent; an empty field sends
                // an empty string.
                EditText Mytext = findViewById(R.id.MytextEdit);
                String message = Mytext.getText().toString();

                Intent searchIntent = new Intent(getApplicationContext(),search_activity.class);
                searchIntent.putExtra(Intent.EXTRA_TEXT,message);
                // The receiving screen gets the query under EXTRA_TEXT and the category under
                // "type".
                searchIntent.putExtra("type",search_type);
                startActivity(searchIntent);
            }
        });

        RadioGroup radioGroup = findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // Maps each radio id to a category string; an id that matches none of these leaves
                // search_type unchanged.
                if(i == R.id.all_channel){
                    search_type = "";
                }else if(i == R.id.movie_channel){
                    search_type = "movie";
                }else if(i == R.id.series_channel){
                    search_type = "series";
                }else if(i == R.id.general_channel){
                    search_type = "general";
                }else if(i == R.id.sport_channel){
                    search_type = "sport";
                }
            }
        });

    }

    /*
     Orientation 변화시
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        String ownedSkus = MainActivity.ownedSkus;

        if (ownedSkus.equals("premium")) {

        }
        else
        {
            // Runs on every configuration change this activity handles itself. It requests a new
            // interstitial without the time check used in onCreate.
            loadInterstitialAd();
        }
    }

    // 구글 전면광고
    private void loadInterstitialAd() {
        // Each call builds a new InterstitialAd and replaces whatever google_interstitial held
        // before.
        google_interstitial = new InterstitialAd(this);
        // 테스트시 Unit ID 변경
        google_interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Google AdMob 광고 요청
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        google_interstitial.loadAd(adRequest);

        //로딩후 화면에 보여줌
        google_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once loading completes, control passes to googledisplayInterstitial.
                googledisplayInterstitial();
            }
        });
    }

    // 구글 전면광고
    public void googledisplayInterstitial() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Home closes this screen and rate opens the store page through a market: URI. Share sends
        // a plain-text store link through a chooser, and any other item goes to the superclass.
        switch(id){
            case android.R.id.home :
                finish();
                break;
            case R.id.action_rate :
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=teltenia.tvschedule"));
                startActivity(in);
                break;
            case R.id.action_share :
                /*
                공유하기 버튼 선택시
                 */
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Starts the share target in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=teltenia.tvschedule");
                startActivity(Intent.createChooser(intent, getString(R.string.sharing_string)));
                break;
            default :
                return super.onOptionsItemSelected(item);
        }
        // Reports the handled items as consumed so no further processing happens.
        return true;
    }
}

/*
 * Loads one rewarded ad as soon as the activity is created, shows it at once, then finishes with
 * the outcome in the "result" extra. The reward listener and the dismissal callback share the
 * result field. The listener changes it while the ad is showing, so finishWithResult reports what
 * happened before the ad was dismissed.
 */
package teltenia.tvschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Shows a rewarded ad and answers with the extra "result": "complete" once the reward is earned
 * (recording adv_last_load), "closed" when the ad closes or fails without it.
 */
public class AdMob_Reward extends AppCompatActivity {

    /**
     * Stays "closed" unless the reward listener runs, so a failed load and an ad closed early both
     * report "closed".
     */
    private String result = "closed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedAd.load(this, getString(R.string.reward_ad_unit_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finishWithResult();
                    }
                });
                rewardedAd.show(AdMob_Reward.this, rewardItem -> {
                    result = "complete";
                    // commit writes synchronously, so the stored time is on disk before this
                    // activity finishes.
                    getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                            .putLong("adv_last_load", System.currentTimeMillis()).commit();
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}

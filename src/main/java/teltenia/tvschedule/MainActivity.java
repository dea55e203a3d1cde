/*
 * Hosts the app's main screen, a navigation drawer whose items swap a fragment into flContent,
 * plus an options menu for sharing, settings, help, contact and subscription purchase. On creation
 * it computes an encrypted user id, starts mobile ads, asks for a Google account if none is
 * stored, and connects to the billing library to work out whether a subscription is active. The
 * static fields versionCode, account_name and ownedSkus are shared with fragments such as
 * ManageAlert, which copies or reads them. A review prompt is shown at most once per 24 hours.
 */
package teltenia.tvschedule;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	IInAppBillingService mService = null;
	/**
	 * Set in onCreate; ManageAlert copies it into its own field when a fragment instance is
	 * constructed.
	 */
	public static String versionCode ="";
	private BillingClient billingClient;

	/**
	 * Holds the hex of the encrypted identity from Get_UserEmail, not a plain address; passed to
	 * the contact dialog and copied by ManageAlert.
	 */
	public static String account_name ="";
	private PurchasesUpdatedListener purchasesUpdatedListener;
	public static ArrayList<String> availableitem;
	/**
	 * Empty when no active subscription is found, otherwise "premium" (premium12 is folded into
	 * it); ManageAlert skips its rewarded ad only when this equals "premium".
	 */
	public static String ownedSkus = "";
	/**
	 * Filled asynchronously by the details query after billing setup, so they stay null until that
	 * response arrives; the two purchase menu items pass them to the billing flow.
	 */
	private SkuDetails skuDetails_premium,skuDetails_premium12;
	Fragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		versionCode ="164";
		// Computed before Account_verify, so on a first launch it holds the device-id fallback;
		// after an account is chosen the activity restarts and this line reads the stored name.
		account_name = Get_UserEmail();
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		// finish() only schedules the close, so the rest of onCreate still runs on a detected
		// emulator.
		if(isEmulator()) { finish(); }
		// Opens the account chooser only when no account name is stored; the choice comes back to
		// onActivityResult with request code 10.
		Account_verify();


		// Fires for purchases made through launchBillingFlow; the first purchase in PURCHASED
		// state marks the user premium and restarts the activity so every screen rebuilds with
		// that state.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
					for (Purchase purchase : purchases) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							ownedSkus = "premium";
							finish();startActivity(getIntent());
							break;
						}
					}
				} else {
					int x = billingResult.getResponseCode();
				}
			}
		};
		// The billing library requires enablePendingPurchases before build().
		billingClient = BillingClient.newBuilder(this)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		// Connection is asynchronous, so the callbacks below run after onCreate has returned and
		// ownedSkus is still its previous value meanwhile.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

					billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
							// Keeps the string form of the whole purchase list, not a single
							// token.
							PurchaseToken =""+ purchases.toString();
							// Each pass overwrites ownedSkus, so the last purchase in the list
							// decides the result, and only the first SKU of each purchase is
							// looked at. Example: [premium PURCHASED, premium12 PENDING] ends as
							// "" because the second entry resets it.
							for(int i=0;i<purchases.size();i++){
								ownedSkus = purchases.get(i).getSkus().get(0);
								if(purchases.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED
										|| (!ownedSkus.equals("premium") && !ownedSkus.equals("premium12"))){ ownedSkus = "";}
							}
							// Folds the yearly product into "premium" so other code needs to test
							// only one value.
							if(ownedSkus.equals("premium12")){ownedSkus = "premium";}


							List<String> skuList = new ArrayList<> ();
			                skuList.add("premium");
							skuList.add("premium12");

	                		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							// Details for both subscription ids are requested in one query.
							params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS); billingClient.querySkuDetailsAsync(params.build(),
					                new SkuDetailsResponseListener() {
				                    @Override
				                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					                    // Takes the list by position: the first entry backs the
					                    // premium menu item, the second the premium12 one.
					                    skuDetails_premium = skuDetailsList.get(0);
					                    skuDetails_premium12 = skuDetailsList.get(1);
				                    }
			                    });
						}
					});


				}
			}
			@Override
			public void onBillingServiceDisconnected() {

			}
		});



		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's drawer icon to the drawer's open state; syncState draws
		// the icon to match.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		navigationView = findViewById(R.id.nav_view);
		navigationView.setItemIconTintList(null);
		navigationView.setNavigationItemSelectedListener(this);
		// Preselects the ninth drawer item and opens its fragment, so the app starts on that
		// screen.
		navigationView.getMenu().getItem(8).setChecked(true);
		onNavigationItemSelected(navigationView.getMenu().getItem(8));
		Prompt_Review();
	}
	NavigationView navigationView ;
	private Menu menu;
	public static String PurchaseToken = "";

	/**
	 * The chooser is limited to Google accounts, and with alwaysPromptForAccount false it may
	 * return at once when only one account exists.
	 */
	private void Account_verify() {
		SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		String account_name = preferences.getString("account_name", "");
		if( account_name.equals("") ) {
			String[] accountTypes = new String[]{"com.google"};
			Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
			startActivityForResult(intent, 10);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
	    if (drawer.isDrawerOpen(GravityCompat.START)) {
	        drawer.closeDrawer(GravityCompat.START);
	    } else {
	        super.onBackPressed();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu ;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if( itemId == R.id.action_rate) {
			// The market scheme opens the app's store listing in the store app.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=teltenia.tvschedule"));
			startActivity(intent);
			return true;
		}
		if( itemId == R.id.action_facebook) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
			startActivity(intent);
			return true;
		}
		if( itemId == R.id.action_twitter) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplehandle"));
			startActivity(intent);
			return true;
		}
		if( itemId == R.id.action_share) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Sharing goes through a chooser with a plain-text link to the app's store page.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=teltenia.tvschedule");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.sharing_string)));
			return true;
		}
		if( itemId == R.id.action_setting) {
			final Intent myIntent = new Intent( getApplication(), SettingActivity.class);
			startActivity(myIntent);
			return true;
		}
		if( itemId== R.id.action_howtouse) {
			final Intent myIntent = new Intent( getApplication(), HowToUse.class);
			startActivity(myIntent);
			return true;
		}
		if( itemId== R.id.how_to_use_video) {
			final Intent myIntent = new Intent( this, Main13Activity.class);
			// Passes a fixed video id to the player activity through EXTRA_TEXT.
			myIntent.putExtra(Intent.EXTRA_TEXT, "IAdoxZk25O0");
			startActivity(myIntent);
			return true;
		}
		if( itemId== R.id.action_premium) {
			// Starts the purchase with details fetched at startup; the outcome arrives in
			// purchasesUpdatedListener, not in the returned result.
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails_premium)
					.build();
			BillingResult responseCode = billingClient.launchBillingFlow(this, flowParams);
			int oo = responseCode.getResponseCode();
			return true;
		}

		if( itemId== R.id.action_premium12) {
			BillingFlowParams	flowParams1 = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails_premium12)
					.build();
			BillingResult responseCode1 = billingClient.launchBillingFlow(this, flowParams1);
			int oo1 = responseCode1.getResponseCode();
			return true;
		}

		if( itemId== R.id.action_contact) {
			// Gives the dialog the encrypted id rather than the raw account name.
			ContactDialog.showRateDialog(MainActivity.this,this.account_name);

		}
		return super.onOptionsItemSelected(item);
	}
	private CharSequence mTitle;
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();
		switch( item.getItemId()){
			case R.id.Shown_Now:
				fragment = new preview(); bundle.putString("curr_type", "0"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Shown_Now); break;
			case R.id.Shown_Next:
				fragment = new preview(); bundle.putString("curr_type", "1"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Shown_Next); break;
			case R.id.Shown_Later:
				fragment = new preview(); bundle.putString("curr_type", "2"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Shown_Later); break;
			case R.id.All_Channels:
				fragment = new preview(); bundle.putString("curr_type", "3"); fragment.setArguments(bundle);
				mTitle = getString(R.string.All_Channels); break;
			case R.id.Movies_Channels:
				fragment = new preview(); bundle.putString("curr_type", "4"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Movies_Channels); break;
			case R.id.Series_Channels:
				fragment = new preview(); bundle.putString("curr_type", "5"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Series_Channels); break;
			case R.id.General_Channels:
				fragment = new preview(); bundle.putString("curr_type", "6"); fragment.setArguments(bundle);
				mTitle = getString(R.string.General_Channels); break;
			case R.id.Sport_Channels:
				fragment = new preview(); bundle.putString("curr_type", "7"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Sport_Channels); break;
			case R.id.MBC_Packages:
				fragment = new preview(); bundle.putString("curr_type", "10"); fragment.setArguments(bundle);
				mTitle = getString(R.string.MBC_Packages); break;
			case R.id.OSN_Packages:
				fragment = new preview(); bundle.putString("curr_type", "11"); fragment.setArguments(bundle);
				mTitle = getString(R.string.OSN_Packages); break;
			case R.id.DUBAI_Packages:
				fragment = new preview(); bundle.putString("curr_type", "12"); fragment.setArguments(bundle);
				mTitle = getString(R.string.DUBAI_Packages); break;
			case R.id.ABUDHABI_Packages:
				fragment = new preview(); bundle.putString("curr_type", "13"); fragment.setArguments(bundle);
				mTitle = getString(R.string.ABUDHABI_Packages); break;
			case R.id.ROTANA_Packages:
				fragment = new preview(); bundle.putString("curr_type", "16"); fragment.setArguments(bundle);
				mTitle = getString(R.string.ROTANA_Packages); break;
			case R.id.BEIN_Packages:
				fragment = new preview(); bundle.putString("curr_type", "21"); fragment.setArguments(bundle);
				mTitle = getString(R.string.BEIN_Packages); break;
			case R.id.Fav_Menu:
				fragment = new preview(); bundle.putString("curr_type", "30"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Favorite_Str); break;
			case R.id.Best_Show:
				fragment = new preview(); bundle.putString("curr_type", "Best_Show"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Best_Show); break;
			case R.id.Privacy:
				fragment = new preview(); bundle.putString("curr_type", "Privacy"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Privacy); break;
			case R.id.action_search:
				fragment = new SearchActivityNew();
				mTitle = getString(R.string.action_search); break;
			case R.id.channels_list:
				fragment = new preview(); bundle.putString("curr_type", "user_channels"); fragment.setArguments(bundle);
				mTitle = getString(R.string.Favorite_Channels_Str); break;
			case R.id.Manage_Alert:
				fragment = new ManageAlert();
				mTitle = getString(R.string.Manage_Alert); break;
			default:
				fragment = new preview(); bundle.putString("curr_type", "3"); fragment.setArguments(bundle);
				mTitle = getString(R.string.All_Channels);
		}
		restoreActionBar();
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		restoreActionBar();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace discards the previous fragment; commit runs the swap asynchronously.
		fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
		return true;
	}
	/**
	 * Relies on setSupportActionBar having run in onCreate, otherwise getSupportActionBar returns
	 * null.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	/**
	 * Uses the stored account name or, when none, the device ANDROID_ID with a fixed domain
	 * appended, then encrypts it with MCrypt and returns the hex string. If encryption throws, the
	 * unencrypted value is returned instead.
	 */
	public String Get_UserEmail() {
		MCrypt mcrypt = new MCrypt();
		String RESULT = "";
		SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		RESULT = preferences.getString( "account_name", "" ) ;
		if ( RESULT.equals("")) {
			// No chosen account yet: fall back to an id derived from the device
			String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			RESULT= android_id + "@accounts.example";
		}
		try
		{
			byte[] encrypted = mcrypt.encrypt( RESULT );
			RESULT = mcrypt.bytesToHex( encrypted );
		}catch (Exception e) { e.printStackTrace(); }
		return RESULT ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Stores the chosen account and restarts the activity so onCreate reads the new name into
		// account_name.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("account_name", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			editor.commit();
			finish();
			startActivity(getIntent());
		}
		// Result of the rewarded ad activity that ManageAlert starts through this activity; any
		// result other than "complete" shows a message and closes the app. Other result codes are
		// ignored.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			String TheRes = data.getStringExtra("result");
			if(!TheRes.equals("complete")){
				Toast.makeText(this, "خطأ: اغلاق الاعلان", Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}
	public static boolean isEmulator() {
		// True when any build property matches a generic or SDK marker; the brand and device
		// checks only count when both start with "generic".
		if ((Build.FINGERPRINT.startsWith("generic"))
				|| (Build.FINGERPRINT.startsWith("unknown")) || (Build.MODEL.contains("google_sdk"))
				|| (Build.MODEL.contains("Emulator")) || (Build.MODEL.contains("Android SDK built for x86"))
				|| (Build.MANUFACTURER.contains("Genymotion")) || (Build.BRAND.startsWith("generic")
				&& Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)) {
			return true;
		}
		return false;
	}

	/**
	 * The first call only records the current time; later calls show the review flow when more
	 * than 24 hours have passed since the recorded time, stamping the new time before asking.
	 * Example: stamped at T, opened at T+25h gives diff1 = T+1h, which is greater than T, so the
	 * prompt is requested; at T+23h nothing happens.
	 */
	public void Prompt_Review(){
		SharedPreferences prefs1 = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		long last_review = prefs1.getLong("review_last_load", 0);
		Date today1 = new Date(System.currentTimeMillis());
		long diff1 = today1.getTime() - (24 * 60 * 60 * 1000L);
		if( ( diff1 > last_review ) && (last_review != 0 ) ){
			SharedPreferences.Editor editor1 = prefs1.edit();
			editor1.putLong("review_last_load", new Date(System.currentTimeMillis()).getTime());
			editor1.commit();

			ReviewManager manager = ReviewManagerFactory.create(MainActivity.this);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			// The review flow is shown only if the request succeeds; failures are silently
			// dropped.
			request.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
					flow.addOnCompleteListener(task1 -> {	});
				}
			});
		}
		if( last_review == 0){
			SharedPreferences.Editor editor1 = prefs1.edit();
			editor1.putLong("review_last_load", new Date(System.currentTimeMillis()).getTime());
			editor1.commit();	}

	}
}

/*
 * Lists the upcoming program alerts stored in the tvschedule table, each with a remove button, and
 * deletes rows whose alert time has passed. Before building the list, a user without the premium
 * subscription is sent to a rewarded ad activity when more than 120 seconds have passed since the
 * stored ad time. That ad's result is reported to MainActivity.onActivityResult under request code
 * 11. Removing an entry deletes its row, drops its view and cancels the pending broadcast to
 * AlarmReceiver built with the same id.
 */
package teltenia.tvschedule;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Calendar;
import java.util.Date;

public class ManageAlert extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

	Context mContext ;
	View rootView ;
	String  ownedSkus ="";
	/**
	 * Copied from MainActivity's statics when the fragment is constructed, so later changes there
	 * are not seen here.
	 */
	public String account_name = MainActivity.account_name;
	public String versionCode = MainActivity.versionCode ;

    private OnFragmentInteractionListener mListener;

    /**
     * Factory storing both values in the argument bundle that onCreate reads back.
     */
    public static ManageAlert newInstance(String param1, String param2) {
        ManageAlert fragment = new ManageAlert();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ManageAlert() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {
        rootView = inflater.inflate(R.layout.fragment_manage_alert, container, false);
		mContext = getActivity();


		MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		SharedPreferences preferences_0 = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		ownedSkus = MainActivity.ownedSkus;
		// The ad gate runs only for non-premium users, and reads MainActivity.ownedSkus as it
		// stands when the view is built.
		if(!ownedSkus.equals("premium")) {
			Date today = new Date(System.currentTimeMillis());
			long last = preferences_0.getLong("adv_last_load", 0);
			// 120 seconds in milliseconds.
			long dur = (120 * 1000);
			long diff = today.getTime() - dur;
			// Example: stamped at T and opened at T+3 min gives diff = T+1 min, which is greater
			// than T, so the ad starts; a zero stamp means none was ever stored.
			if ((diff > last) && (last != 0)) {
				Intent i = new Intent(mContext, AdMob_Reward.class);
				// Started on the host activity so its onActivityResult receives request code 11.
				getActivity().startActivityForResult(i, 11);
			}
			if (last == 0) {
				long now = new Date(System.currentTimeMillis()).getTime();
				SharedPreferences.Editor editor_obj = preferences_0.edit();
				editor_obj.putLong("adv_last_load", now);
				editor_obj.commit();
			}
		}


		final LinearLayout linear = rootView.findViewById(R.id.linear_view); {

        MyDatabaseHelper dbHelper = new MyDatabaseHelper(mContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		final String[] projection = { "_id", "date", "content_str" } ;
		// An empty selection returns every row, ordered by id.
		Cursor cursor = database.query("tvschedule",projection,"",null,null,null," _id ASC" );
		// With an empty table getCount is zero and the loop body never runs.
		cursor.moveToFirst();
		for( int i = 0 ; i < cursor.getCount() ; i++){

			final long  now = Calendar.getInstance().getTimeInMillis();
			final int Tempid = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			final long Alarmdate = Long.parseLong( cursor.getString(cursor.getColumnIndexOrThrow("date")));
			// Each content_str must split into at least five parts: title, channel, start date,
			// content and program id.
			final String[] Tempstring = cursor.getString(cursor.getColumnIndexOrThrow("content_str")).split("~~~~~~~~~");
			final String  TitleStr = Tempstring[0],CHANNEL_NAME = Tempstring[1],STARTDATE = Tempstring[2],Content = Tempstring[3],PROGRAM_ID= Tempstring[4] ;


			// Alerts due now or later get a row in the list; past ones are deleted.
			if ( now <= Alarmdate) {

				final LinearLayout Box = (LinearLayout) inflater.inflate(R.layout.manage_alert_box, null);
				// The row view takes the database id so the remove button can find it again with
				// findViewById.
				Box.setId(Tempid);

				TextView textview1 = new TextView(mContext);
				textview1.setPadding(20, 20, 20, 20);
				textview1.setTextSize(19);
				textview1.setText( CHANNEL_NAME );

				TextView textview2 = new TextView(mContext);
				textview2.setPadding(20, 20, 20, 20);
				textview2.setTextSize(19);
				textview2.setText( STARTDATE );

				Button removeButton = new Button(mContext);
				removeButton.setPadding(20, 20, 20, 20);
				removeButton.setText("ازالة");
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The view is removed at once, before the row is deleted.
						linear.removeView(linear.findViewById(Tempid));
						MyDatabaseHelper dbHelper = new MyDatabaseHelper(mContext);
						SQLiteDatabase database = dbHelper.getWritableDatabase();
						String selection = "_id LIKE ?";
						String[] selectionArgs = { String.valueOf(Tempid) };
						database.delete("tvschedule", selection, selectionArgs);
						database.close();

						Intent myIntent = new Intent( mContext , AlarmReceiver.class);
						// The request code is the row id, so an alarm whose PendingIntent was
						// built with the same receiver and id is cancelled and no longer fires.
						PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext , Tempid, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						pendingIntent.cancel();
					}
				});

				RelativeLayout titleView = Box.findViewById(R.id.title_view);
				titleView.addView(textview1,0);

				RelativeLayout startTimeView = Box.findViewById(R.id.starttime_view);
				startTimeView.addView(textview2,0);

				RelativeLayout deleteView = Box.findViewById(R.id.delete_view);
				deleteView.addView(removeButton,0);
				linear.addView(Box);
			} else {
					// The alert time has passed: drop the stale entry
					database.delete("tvschedule", "_id LIKE ?", new String[]{ String.valueOf(Tempid) });
			}
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
        }

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

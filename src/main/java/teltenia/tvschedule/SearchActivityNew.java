/*
 * Search screen fragment with a text box, a button and a category radio group. The button starts
 * search_activity with the typed text under EXTRA_TEXT and the chosen category under "type". Each
 * time the view is created for a user whose MainActivity.ownedSkus is not "premium", it may also
 * launch AdMob_Reward, throttled by a timestamp kept in "MyPrefs". newInstance packs two string
 * arguments that onCreate reads back into mParam1 and mParam2.
 */
package teltenia.tvschedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

public class SearchActivityNew extends Fragment {

    Context mContext;
    View rootView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    String ownedSkus = "";
    /**
     * Category sent with each search. Empty means all channels, and it stays empty until the user
     * checks another radio button.
     */
    String search_type = "";
    /**
     * Both values are read once, when the fragment object is created, so later changes to the
     * MainActivity statics do not show up here.
     */
    public String account_name = MainActivity.account_name;
    public String versionCode = MainActivity.versionCode;

    public SearchActivityNew() {
        // Required empty public constructor
    }

    public static SearchActivityNew newInstance(String param1, String param2) {
        SearchActivityNew fragment = new SearchActivityNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_search, container, false);

        mContext = getActivity();
        // The completion callback is empty, so nothing here waits for ad initialization.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Load Ad Reward
        SharedPreferences settings = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Premium users skip the ad block completely and never touch the stored timestamp.
        ownedSkus = MainActivity.ownedSkus;
        if (!ownedSkus.equals("premium")) {
            Date systemdate = new Date(System.currentTimeMillis());
            long MillisecondTime = systemdate.getTime();
            long adv_last_date = settings.getLong("adv_last_load", 0);

            // An ad starts only when more than 120000 ms (two minutes) have passed since the
            // stored time and a time has been stored. For example, a stored time of 1,000,000 and
            // a current time of 1,121,000 give 1,001,000 > 1,000,000, so the ad starts. This
            // method does not update the stored time after launching.
            if ((MillisecondTime - 120000 > adv_last_date) && (adv_last_date != 0)) {
                    Intent intent = new Intent(mContext, AdMob_Reward.class);
                    // The launch goes through the host activity, so the result with request code
                    // 11 goes to that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 11);

            }
            // On the first run nothing is stored (default 0), so no ad shows. Saving the current
            // time starts the two-minute countdown from now.
            if (adv_last_date == 0) {
                Date systemdate2 = new Date(System.currentTimeMillis());
                long MillisecondTime2 = systemdate2.getTime();
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("adv_last_load", MillisecondTime2);
                editor.commit();
            }
        }


        Button searchbtn = rootView.findViewById(R.id.button);

        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The query is read when the button is clicked and sent as typed, even when it is
                // empty.
                EditText searchq = rootView.findViewById(R.id.MytextEdit);
                String searchquery = searchq.getText().toString();
                Intent i2 = new Intent(mContext, search_activity.class);
                i2.putExtra(Intent.EXTRA_TEXT, searchquery);
                i2.putExtra("type", search_type);
                startActivity(i2);

            }
        });

        //adjust RadioButton
        RadioGroup radioGrp = rootView.findViewById(R.id.radioGroup1);
        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps each radio id to a category string. An id matching none of these leaves the
                // previous category in place.
                if (i == R.id.all_channel) {
                    search_type = "";
                } else if (i == R.id.movie_channel) {
                    search_type = "movie";
                } else if (i == R.id.series_channel) {
                    search_type = "series";
                } else if (i == R.id.general_channel) {
                    search_type = "general";
                } else if (i == R.id.sport_channel) {
                    search_type = "sport";
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards the URI only when a listener has been set. onDetach clears it, so calls after
     * detaching do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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

/*
 * Right-to-left settings screen where the user picks a panel colour style and a custom
 * notification ringtone, both stored in the "MyPrefs" shared preferences. onCreate reads the
 * stored style, ringtone title and notification flag, checks the matching style radio button and
 * shows the saved ringtone title. onRadioButtonClicked saves the style on every click.
 * onActivityResult saves the tone chosen in the system picker that the button opens with request
 * code 5. The action bar offers back navigation, a store rating link and a share chooser.
 */
package teltenia.tvschedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
    /**
     * Style code, one of "R1" to "R6", defaulting to "R1" when nothing is stored.
     */
    String panel_style;
    RadioButton myradio;
    String ringtone_custom_title;
    String notification_receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Forces a right-to-left layout whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        ActionBar actionBar = getSupportActionBar();
        //Custom background and text for title and icons on ActionBar
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP |
                ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_down);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.setting_string);

        //Read the user's settings
        SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        panel_style = settings.getString("panel_style", "R1");
        ringtone_custom_title = settings.getString("ringtone_custom_title", "");
        notification_receive = settings.getString("notificatio_receive", "on");

        //Adjust Style Radio button in Setting Activity according to user settings
        if ("R1".equals(panel_style)) {
            // Each style code checks its own radio button. A stored value outside R1 to R6 leaves
            // every style button unchecked.
            myradio = findViewById(R.id.color1_setting);
            myradio.setChecked(true);
        } else if ("R2".equals(panel_style)) {
            myradio = findViewById(R.id.color2_setting);
            myradio.setChecked(true);
        } else if ("R3".equals(panel_style)) {
            myradio = findViewById(R.id.color3_setting);
            myradio.setChecked(true);
        } else if ("R4".equals(panel_style)) {
            myradio = findViewById(R.id.color4_setting);
            myradio.setChecked(true);
        } else if ("R5".equals(panel_style)) {
            myradio = findViewById(R.id.color5_setting);
            myradio.setChecked(true);
        } else if ("R6".equals(panel_style)) {
            myradio = findViewById(R.id.color6_setting);
            myradio.setChecked(true);
        }


        // The label changes only when a title is stored, so on a first run the layout's own text
        // stays.
        if (!"".equals(ringtone_custom_title)) {
            TextView myringtone = findViewById(R.id.textView2);
            myringtone.setText(getString(R.string.customringtone_label) + ringtone_custom_title);
        }

        //Select Ringtone
        Button selectButton = findViewById(R.id.button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TYPE_ALL lists ringtones, notification sounds and alarms together. A null
                // existing URI means no current tone is highlighted in the picker.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 5);
            }
        });

    }

    /**
     * Sets panel_style from the clicked button's id, then saves it. The save runs on every call,
     * so a click that leaves the button unchecked, or an id matching no case, writes the previous
     * style again.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.color1_setting:
                if (checked) {
                    panel_style = "R1";
                }

                break;
            case R.id.color2_setting:
                if (checked) {
                    panel_style = "R2";
                }

                break;
            case R.id.color3_setting:
                if (checked) {
                    panel_style = "R3";
                }

                break;
            case R.id.color4_setting:
                if (checked) {
                    panel_style = "R4";
                }

                break;
            case R.id.color5_setting:
                if (checked) {
                    panel_style = "R5";
                }

                break;
            case R.id.color6_setting:
                if (checked) {
                    panel_style = "R6";
                }

                break;
        }

        //Set User Setting
        SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings.edit();
        editor2.putString("panel_style", panel_style);
        // commit writes synchronously, so the new style is on disk before the click handler
        // returns.
        editor2.commit();

    }

    //Create Option menu for ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The home-as-up arrow simply finishes this activity, returning to whatever screen
            // started it.
            case android.R.id.home:
                finish();
                return true;
            // Opens the app's store page through the market: scheme.
            case R.id.action_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=teltenia.tvschedule")));
                return true;
            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The flag starts the chosen sharing app in its own task.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" +
                        "details?id=teltenia.tvschedule");
                // The chooser lets the user pick the target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.sharing_string)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from the ringtone picker, so a cancelled picker changes
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picked URI is null when the picker returns no tone, such as a silent choice. In
            // that case nothing is saved and the previous ringtone stays.
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                // The display title comes from the ringtone itself rather than from the picker.
                String name = ringtone.getTitle(this);
                String ringtoneUri = uri.toString();

                SharedPreferences settings = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = settings.edit();

                // The URI and its title are written in one commit so the stored pair always
                // matches.
                editor2.putString("ringtone_custom_uri", ringtoneUri);
                editor2.putString("ringtone_custom_title", name);
                editor2.commit();

                //Show Custom Ringtone name
                Toast.makeText(SettingActivity.this, name, Toast.LENGTH_LONG).show();
                TextView myringtone = findViewById(R.id.textView2);
                // Updates the label straight away in the same format onCreate uses, so it matches
                // what the screen shows after a restart.
                myringtone.setText(getString(R.string.customringtone_label) + name);

            }
        }
    }

}

package teltenia.tvschedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

// Reschedules the program alarms stored in the database and deletes the expired ones
public class ReInsertProgram extends BroadcastReceiver {

    /**
     * Runs for the broadcast this receiver is registered for; every row is either rescheduled or
     * deleted, so pending alarms are rebuilt from the table each time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        // Get Data From Database
        MyDatabaseHelper mydata = new MyDatabaseHelper(context);
        SQLiteDatabase sqLiteDatabase = mydata.getWritableDatabase();

        //Prepare Items of Table
        String table = "tvschedule";
        // date holds the alarm time in epoch milliseconds as text; content_str holds the program
        // fields joined by "~~~~~~~~~".
        String[] columns = {"_id", "date", "content_str"};

        /*
         * SortOrder of by ASC
         */
        String sortOrder =
                " _id ASC";

        // An empty selection returns every row.
        Cursor cursor = sqLiteDatabase.query(
                table,   // The table to query
                columns,             // The array of columns to return (pass null to get all)
                "",              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        cursor.moveToFirst();

        // The row count is read each pass, but deletes inside the loop do not change an
        // already-open cursor.
        for (int i = 0; i < cursor.getCount(); i++) {


            // Check if current time is greater than current child notification_date
            long current_system_date = Calendar.getInstance().getTimeInMillis();
            // Read once per row and used both as the alarm request code and as the delete key.
            int row_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id")));


            long notification_date =
                    Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date")));

            //Check if notification date does not expired yet
            //So re-insert this Alarm by AlarmManager
            //Else
            //It means notification date expired
            //So delete it from the database
            if (current_system_date <= notification_date) {

                //re-insert this Alarm by AlarmManager
                //Get Program content from database fields
                String selectedProgram =
                        cursor.getString(cursor.getColumnIndexOrThrow("content_str"));
                String program_date_text;

                //Get Program info
                String[] all_info_splitted = selectedProgram.split("~~~~~~~~~");
                // The third field is the broadcast time; the content must split into at least
                // three parts.
                program_date_text = all_info_splitted[2];

                //Parsing date and time value
                int year_val = Integer.parseInt(program_date_text.substring(0, 4));
                int month_val = Integer.parseInt(program_date_text.substring(5, 7));
                int day_val = Integer.parseInt(program_date_text.substring(8, 10));
                int hour_val = Integer.parseInt(program_date_text.substring(11, 13));
                int minute_val = Integer.parseInt(program_date_text.substring(14, 16));
                int second_val = Integer.parseInt(program_date_text.substring(17, 19));


                //Fix date and time value of Notification
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.YEAR, year_val);
                // Calendar months are zero-based, so 5 becomes Calendar.JUNE's predecessor, MAY
                // (4).
                calendar.set(Calendar.MONTH, month_val - 1); // January got "0"
                calendar.set(Calendar.DAY_OF_MONTH, day_val);
                calendar.set(Calendar.HOUR_OF_DAY, hour_val);
                calendar.set(Calendar.MINUTE, minute_val);
                calendar.set(Calendar.SECOND, second_val);
                calendar.set(Calendar.MILLISECOND, 0);

                //Prepare Intent , Pendding Intent , AlarmManager
                Intent intent2 = new Intent(context, AlarmReceiver.class);
                intent2.putExtra(Intent.EXTRA_TEXT, selectedProgram);
                intent2.putExtra("ownedSkus", "premium");
                intent2.putExtra("newRowId", row_id + "");
                // Using the row id as request code gives each program its own PendingIntent, so
                // rescheduling the same row replaces its earlier alarm rather than adding one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, row_id, intent2, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                //Set Item of AlarmManager Using AlarmManager static variables
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


            } else {
                //Current Date greated than Alarm Date
                //That's Mean this notify is alreay fired or expired
                //So Delete this Notify from Database Table
                sqLiteDatabase.delete(
                        table,
                        "_id LIKE ?",
                        new String[]{String.valueOf(row_id)});
            }// End Check for Expired Notifies


            //Move cursor object to Next Item
            cursor.moveToNext();
        }//for-end
        cursor.close();
        sqLiteDatabase.close();
    }
}

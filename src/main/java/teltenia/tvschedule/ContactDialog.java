/*
 * Shows a dialog with one text field and, on send, opens a mail chooser for a message to the app's
 * contact address. The account name goes into the subject and at the end of the body; cancel
 * closes the dialog without sending.
 */
package teltenia.tvschedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

/** A message to the app's makers, sent by e-mail with the user's account id. */
public class ContactDialog {

    public static void showRateDialog(final Context context, final String account_name) {
        final EditText message = new EditText(context);
        message.setHint(R.string.contact_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.action_contact)
                .setView(message)
                .setPositiveButton(R.string.contact_send, (dialog, which) -> {
                    // ACTION_SENDTO with a mailto URI limits the choices to mail apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@tvschedule.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + account_name);
                    // An empty message still sends, leaving two blank lines before the account
                    // name.
                    intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString() + "\n\n" + account_name);
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_contact)));
                })
                .setNegativeButton(R.string.contact_cancel, null)
                .show();
    }
}

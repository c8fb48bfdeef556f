/*
 * Asks the user for a review; the positive button opens the app's store page.
 */
package ru.galvoria.instonmap.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.galvoria.instonmap.R;

/**
 * The positive button opens the app's store listing through an ACTION_VIEW intent; the negative
 * button only closes the dialog.
 */
public class RecallDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.recall_text);

        builder.setPositiveButton(R.string.recall_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_VIEW on a web link lets the system choose an app to open it, started from
                // the fragment's host activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.galvoria.instonmap"));
                startActivity(intent);
            }
        });
        // A null listener just dismisses the dialog; the choice is not recorded.
        builder.setNegativeButton(R.string.recall_later, null);

        return builder.create();
    }
}

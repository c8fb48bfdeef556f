/*
 * Shows one-time hints: each method reads the value Data.loadData returns for its key and acts
 * only when that value is empty. The action is a MessageDialog or a Toast. Data.saveData then
 * stores "1" under the same key, so later calls with that key do nothing.
 */
package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import ru.galvoria.instonmap.Activities.MessageDialog;
import ru.galvoria.instonmap.R;

public class Message {

    public static void les_stream(FragmentManager fragmentManager, Activity activity){
        if (Data.loadData(activity, "les_stream").isEmpty()){
            MessageDialog messageDialog = new MessageDialog();
            // textMes selects which message the dialog shows; each method here passes its own
            // number, 1, 2 or 3.
            messageDialog.textMes = 1;
            messageDialog.show(fragmentManager, "messageDialog");
            // Saving the flag right after show marks the hint as seen, so a second call finds "1"
            // and skips the dialog.
            Data.saveData(activity, "les_stream", "1");
        }
    }

    public static void les_card_view(FragmentManager fragmentManager, Activity activity){
        if (Data.loadData(activity, "les_card_view").isEmpty()){
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.textMes = 2;
            messageDialog.show(fragmentManager, "messageDialog");
            Data.saveData(activity, "les_card_view", "1");
        }
    }

    public static void les_liked(FragmentManager fragmentManager, Activity activity){
        if (Data.loadData(activity, "les_liked").isEmpty()){
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.textMes = 3;
            messageDialog.show(fragmentManager, "messageDialog");
            Data.saveData(activity, "les_liked", "1");
        }
    }

    public static void info_loc_off(Activity activity, String provider){
        // The provider string itself is the key, so the toast appears once for each distinct
        // provider name, not once overall.
        if (Data.loadData(activity, provider).isEmpty()){
            // The text is built from two string resources with the provider name between them,
            // separated by spaces.
            Toast.makeText(activity, activity.getText(R.string.map_error_location_1) + " " + provider + " " + activity.getText(R.string.map_error_location_2), Toast.LENGTH_LONG).show();
            Data.saveData(activity, provider, "1");
        }
    }
}

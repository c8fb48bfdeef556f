/*
 * Builds a dialog that shows the user's referral store link and their referral count out of three,
 * both taken from local storage.
 */
package ru.galvoria.instonmap.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.R;

public class ReferDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The link ends with the stored id between a fixed prefix and a trailing hyphen, and the
        // count appears as the stored value followed by "/3", for example "2/3".
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_refer, null);

        ((TextView)v.findViewById(R.id.linkText)).setText("https://play.google.com/store/apps/details?id=ru.galvoria.instonmap" +
                "&referrer=utm_source=user-" + Data.loadData(getActivity(), "id") + "-");

        ((TextView)v.findViewById(R.id.count)).setText(Data.loadData(getActivity(), "count_refs") + "/3");

        builder.setView(v);

        return builder.create();
    }
}

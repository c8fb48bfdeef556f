/*
 * Shows one of the one-time hints that Message hands out: textMes picks the text, 1 the stream, 2
 * the card stack, 3 the posts we liked.
 */
package ru.galvoria.instonmap.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.galvoria.instonmap.R;

public class MessageDialog extends DialogFragment {

    public int textMes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (textMes){
            case 1:
                builder.setMessage(R.string.mes_stream);
                break;
            case 2:
                builder.setMessage(R.string.mes_card);
                break;
            case 3:
                builder.setMessage(R.string.mes_liked);
                break;
        }
        builder.setPositiveButton(R.string.mes_ok, null);

        return builder.create();
    }
}

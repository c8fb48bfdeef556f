/*
 * Stand-in helper shared by the ad SDK stand-ins (AdMob, StartApp, AppLovin, InMobi, AdColony,
 * UnityAds, Chartboost): the plain placeholder an ad shows, and the main-thread delivery of SDK
 * callbacks.
 */
package standin.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdScreen {

    /** The "Ad" label a banner or an interstitial shows. */
    public static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /** Shows a full-screen "Ad" dialog; closed runs when the user dismisses it. */
    public static void show(Context context, final Runnable closed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(label(context));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (closed != null) closed.run();
            }
        });
        dialog.show();
    }

    /** SDK callbacks arrive later on the main thread, as from a network answer. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static boolean filled(String id) {
        return id != null && !id.isEmpty();
    }
}

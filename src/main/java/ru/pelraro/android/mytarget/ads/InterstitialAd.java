/*
 * Wraps an AdAdapter set up for one slot in the fullscreen format. load asks the adapter for an
 * ad, and the adapter answers through adapterListener. That listener records the ad session on a
 * background thread and forwards the result to the app's listener, which may be null. show then
 * builds the loaded ad's view inside a fullscreen dialog and passes clicks and dismissal to the
 * same listener.
 */
package ru.pelraro.android.mytarget.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import ru.pelraro.android.mytarget.core.AdAdapter;
import ru.pelraro.android.mytarget.core.AdParams;
import ru.pelraro.android.mytarget.core.async.RequestExecutor;
import ru.pelraro.android.mytarget.core.async.StoreDataRequest;

/**
 * Fullscreen ad: load() reports onLoad or onNoAd, show() shows the loaded ad in a dialog.
 */
public final class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd interstitialAd);

        void onNoAd(String reason, InterstitialAd interstitialAd);

        void onClick(InterstitialAd interstitialAd);

        void onDismissDialog(InterstitialAd interstitialAd);
    }

    private final AdAdapter adapter = new AdAdapter();
    private final Context context;
    private final int slotId;
    private InterstitialAdListener listener;

    // Held here because AdAdapter keeps its listener only weakly.
    private final AdAdapter.AdAdapterListener adapterListener = new AdAdapter.AdAdapterListener() {
        @Override
        public void onLoad() {
            // Records this slot's ad session with the load time on a new thread, whether or not an
            // app listener is set.
            RequestExecutor.execute(new StoreDataRequest(System.currentTimeMillis(), slotId, adapter.getAdResponse().getSession()), context);
            if (listener != null)
                listener.onLoad(InterstitialAd.this);
        }

        @Override
        public void onError(String error) {
            if (listener != null)
                listener.onNoAd(error, InterstitialAd.this);
        }
    };

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
        // The adapter gets this slot and the fullscreen format before its listener is attached;
        // both are set once, here in the constructor.
        adapter.initialize(context, new AdParams(slotId, "fullscreen"));
        adapter.setListener(adapterListener);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Nothing is returned; the outcome arrives later through adapterListener as onLoad or
        // onNoAd.
        adapter.requestAd(true);
    }

    /** Shows the loaded ad in a fullscreen dialog; does nothing before an ad is loaded. */
    public void show() {
        // Without a response there is nothing to render, so no dialog is created and no listener
        // is called.
        if (adapter.getAdResponse() == null)
            return;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Each call builds a fresh view from the stored response, so show can run again for the
        // same loaded ad.
        View view = adapter.getAdResponse().createView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(InterstitialAd.this);
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null)
                    listener.onDismissDialog(InterstitialAd.this);
            }
        });
        dialog.show();
    }
}

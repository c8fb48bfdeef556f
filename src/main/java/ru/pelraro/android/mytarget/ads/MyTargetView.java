/*
 * A FrameLayout that hosts a banner ad for one slot in the standard 320x50 format. Call init
 * before load, because init sets up the adapter and attaches the callbacks. load's result comes
 * back through those callbacks, which record the ad session in the background and forward to the
 * app's listener. start replaces the frame's children with a view of the loaded ad.
 */
package ru.pelraro.android.mytarget.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ru.pelraro.android.mytarget.core.AdAdapter;
import ru.pelraro.android.mytarget.core.AdParams;
import ru.pelraro.android.mytarget.core.async.RequestExecutor;
import ru.pelraro.android.mytarget.core.async.StoreDataRequest;

/**
 * Banner view: init(slot), load() reports onLoad or onNoAd, start() shows the loaded ad.
 */
public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private final AdAdapter adapter = new AdAdapter();
    private MyTargetViewListener listener;
    private int slotId;

    // Held here because AdAdapter keeps its listener only weakly.
    private final AdAdapter.AdAdapterListener adapterListener = new AdAdapter.AdAdapterListener() {
        @Override
        public void onLoad() {
            RequestExecutor.execute(new StoreDataRequest(System.currentTimeMillis(), slotId, adapter.getAdResponse().getSession()), getContext());
            if (listener != null)
                listener.onLoad(MyTargetView.this);
        }

        @Override
        public void onError(String error) {
            if (listener != null)
                listener.onNoAd(error, MyTargetView.this);
        }
    };

    public MyTargetView(Context context) {
        super(context);
        // The click listener is set on the frame itself, so it is in place before any ad view is
        // added.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(MyTargetView.this);
            }
        });
    }

    public void init(int slotId) {
        this.slotId = slotId;
        adapter.initialize(getContext(), new AdParams(slotId, "standard_320x50"));
        adapter.setListener(adapterListener);
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        adapter.requestAd(true);
    }

    /** Shows the loaded ad. */
    public void start() {
        // Old ad views are removed first, so repeated calls leave a single ad. Call start only
        // after onLoad, because it reads getAdResponse directly.
        removeAllViews();
        addView(adapter.getAdResponse().createView(getContext()));
    }
}

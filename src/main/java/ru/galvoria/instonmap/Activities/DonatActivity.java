/*
 * Tops up the user's coins through the store's billing: each button starts the store's purchase
 * flow for one coin pack, and every purchase the store reports goes to the server, which credits
 * the coins it can verify. Where the store answers unavailable, the screen says so and buys nothing.
 */
package ru.galvoria.instonmap.Activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.telly.mrvector.MrVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.Helpers.Parsers;
import ru.galvoria.instonmap.R;

/**
 * Connects a BillingClient when created and ends the connection when destroyed; the store's
 * purchase results arrive in onPurchasesUpdated because this class is the listener set on the
 * client.
 */
public class DonatActivity extends ActionBarActivity implements PurchasesUpdatedListener {

    BillingClient billingClient;

    /**
     * Session cookie pairs, read once in onCreate; null means no session, and purchases are then
     * not sent to the server.
     */
    ArrayList<String> cookie = null;

    API api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Drawable iconCoinsYellow = MrVector.inflate(getResources(), R.drawable.coins);
        iconCoinsYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.iconCoins)).setImageDrawable(iconCoinsYellow);
        ((TextView)findViewById(R.id.coins_count)).setText(Data.loadData(this, "count_coins"));

        findViewById(R.id.donat_one).setOnClickListener(onClickListener);
        findViewById(R.id.donat_two).setOnClickListener(onClickListener);
        findViewById(R.id.donat_three).setOnClickListener(onClickListener);

        cookie = Cookie.getCookie(this);

        RestAdapter rest = new RestAdapter.Builder().setEndpoint("https://api.example").setLogLevel(RestAdapter.LogLevel.BASIC).
                setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // Every backend request carries the session cookies as one Cookie header,
                        // built from the entries name, value, name, value.
                        requestFacade.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                    }
                }).build();

        api = rest.create(API.class);

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        // The connection is set up asynchronously; only a failed setup is reported, and the
        // buttons stay active either way.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    Toast.makeText(DonatActivity.this, R.string.donat_unavailable, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the store connection opened in onCreate so the client does not outlive the screen.
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home falls through to the superclass after finish, as there is no break or return.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each of the three buttons this class wires maps to one product id, so for those
            // views sku is set before the flow starts.
            String sku = null;
            switch (v.getId()){
                case R.id.donat_one:
                    sku = "coins_100";
                    break;
                case R.id.donat_two:
                    sku = "coins_300";
                    break;
                case R.id.donat_three:
                    sku = "coins_1000";
                    break;
            }
            // Opens the store's own purchase screen for that one in-app product; the outcome comes
            // back through onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(DonatActivity.this,
                    BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build());
        }
    };

    /**
     * The store's answer to a purchase flow: each purchase goes to the server with its sku and
     * token; on status 1 the coins are credited and the screen closes.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A purchase list counts only with an OK code; OK with a null list falls to the else
        // branch and shows the unavailable message.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // Without a session the purchases are not sent to the server.
            if (cookie == null) return;
            // Each purchase gets its own request and callback, so several purchases can each show
            // a toast, and the first accepted one closes the screen.
            for (Purchase purchase : purchases) {
                HashMap<String, String> params = new HashMap<>();
                // The server receives the product id together with the store's purchase token for
                // it.
                params.put("sku", purchase.getSku());
                params.put("token", purchase.getPurchaseToken());

                api.sendBuyMarket(params, new Callback<Response>() {
                    @Override
                    public void success(Response o, Response response) {
                        if (Parsers.buy(response)) {
                            Toast.makeText(DonatActivity.this, R.string.donat_done, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The screen stays open after a request error.
                        Toast.makeText(DonatActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        else if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(DonatActivity.this, R.string.donat_unavailable, Toast.LENGTH_LONG).show();
        }
    }
}

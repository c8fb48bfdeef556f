/*
 * Shows the shop screen: local purchase flags decide which offer blocks are visible, balance and
 * prices come from the server, and the user can buy one of two items, open the referral dialog or
 * go to the top-up screen. onCreate builds one API client with a cookie-adding interceptor and
 * keeps it in api, which the click listener later reuses for purchases. The shop info request runs
 * only when a cookie was found; its callback hides the lock overlays that the balance covers and
 * fills in the prices. All clicks go through one shared listener that switches on view id.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telly.mrvector.MrVector;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.Helpers.Parsers;
import ru.galvoria.instonmap.Metrica.SendMetrica;
import ru.galvoria.instonmap.Models.ShopInfo;
import ru.galvoria.instonmap.R;

public class ShopActivity extends ActionBarActivity {

    Button price_one_b;
    Button price_two_b;
    Button referralB;
    Button lockB;
    Button lockB2;

    RelativeLayout lockBuy;
    RelativeLayout lockBuy2;

    /**
     * Cookie parts from local storage; the interceptor reads entries 0 to 3 at request time, not
     * when the adapter is built.
     */
    ArrayList<String> cookie = null;

    /**
     * Set by the shop info callback; it stays null if that request fails or is never sent.
     */
    ShopInfo shopInfo;

    API api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        SendMetrica.seeShop(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // One tinted drawable instance is given to both coin icons, so they share its colour
        // filter.
        Drawable iconCoinsYellow = MrVector.inflate(getResources(), R.drawable.coins);
        iconCoinsYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.iconCoins)).setImageDrawable(iconCoinsYellow);
        ((ImageView)findViewById(R.id.iconCoins2)).setImageDrawable(iconCoinsYellow);


        Drawable iconReferralYellow = MrVector.inflate(getResources(), R.drawable.referral);
        iconReferralYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.referralIcon)).setImageDrawable(iconReferralYellow);


        price_one_b = (Button)findViewById(R.id.price_one_b);
        price_one_b.setOnClickListener(onClickListener);

        price_two_b = (Button)findViewById(R.id.price_two_b);
        price_two_b.setOnClickListener(onClickListener);

        referralB = (Button)findViewById(R.id.refB);
        referralB.setOnClickListener(onClickListener);

        lockB = (Button)findViewById(R.id.unlock);
        lockB2 = (Button)findViewById(R.id.unlock2);

        lockB.setOnClickListener(onClickListener);
        lockB2.setOnClickListener(onClickListener);

        lockBuy = (RelativeLayout)findViewById(R.id.lockBuy);
        lockBuy.setOnClickListener(onClickListener);

        lockBuy2 = (RelativeLayout)findViewById(R.id.lockBuy2);
        lockBuy2.setOnClickListener(onClickListener);

        // Each block is shown only when its flag is exactly "0"; the all-active notice needs both
        // flags at "1", so any other value leaves all three hidden.
        if(Data.loadData(this, "status_time_ago").equals("0")){
            findViewById(R.id.timeAgoBlock).setVisibility(View.VISIBLE);
        }
        if(Data.loadData(this, "status_ads").equals("0")){
            findViewById(R.id.removeAdsBlock).setVisibility(View.VISIBLE);
        }

        if(Data.loadData(this, "status_ads").equals("1") &&
                Data.loadData(this, "status_time_ago").equals("1")){



            findViewById(R.id.allActive).setVisibility(View.VISIBLE);

        }

        cookie = Cookie.getCookie(this);


        RestAdapter rest = new RestAdapter.Builder().setEndpoint("https://api.example").setLogLevel(RestAdapter.LogLevel.BASIC).
                setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        if (cookie != null)
                            requestFacade.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                    }
                }).build();

         api = rest.create(API.class);

        // Only the shop info fetch is guarded here; the adapter and api are created either way.
        if(cookie != null){

            api.GETshopInfo(new Callback() {
                @Override
                public void success(Object o, Response response) {

                    shopInfo = Parsers.shopInfo(response);



                    // The lock overlay hides once the balance covers the price.
                    if(shopInfo.balance >= shopInfo.price_one){
                        lockBuy.setVisibility(View.GONE);
                    }
                    if(shopInfo.balance >= shopInfo.price_two){
                        lockBuy2.setVisibility(View.GONE);
                    }

                    ((TextView)findViewById(R.id.price_one)).setText(String.valueOf(shopInfo.price_one));
                    ((TextView)findViewById(R.id.price_two)).setText(String.valueOf(shopInfo.price_two));

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(ShopActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes this activity; with no break, control falls through to the
            // super call, whose result is returned.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.price_one_b:

                    // Purchase type 1 selects the first offer; the server answer is parsed into a
                    // success flag.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", String.valueOf(1));

                    api.GETbuy(params,new Callback() {
                        @Override
                        public void success(Object o, Response response) {

                            // On true the activity shows a short confirmation and closes; on false
                            // it stays open and shows nothing.
                            if(Parsers.buy(response)){
                                Toast.makeText(ShopActivity.this, "OK", Toast.LENGTH_LONG).show();
                                finish();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A network or conversion failure shows the error message and leaves
                            // the screen open.
                            Toast.makeText(ShopActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });


                    break;

                case R.id.price_two_b:

                    HashMap<String, String> params2 = new HashMap<>();
                    // Same flow as the first offer, with type 2.
                    params2.put("type", String.valueOf(2));

                    api.GETbuy(params2, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            if(Parsers.buy(response)){
                                Toast.makeText(ShopActivity.this, "OK", Toast.LENGTH_LONG).show();
                                finish();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(ShopActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });



                    break;

                case R.id.refB:
                    // Shows the referral dialog under this tag in the support fragment manager.
                    ReferDialog referDialog = new ReferDialog();
                    referDialog.show(getSupportFragmentManager(), "dialogDonat");



                    break;


                case R.id.lockBuy:
                    // Both lock overlays and both unlock buttons lead to DonatActivity and close
                    // the shop, so returning later rebuilds it, rereads the flags and refetches
                    // the balance.
                    Intent intent = new Intent(ShopActivity.this, DonatActivity.class);
                    startActivity(intent);

                    finish();

                    break;

                case R.id.lockBuy2:
                    Intent intent2 = new Intent(ShopActivity.this, DonatActivity.class);
                    startActivity(intent2);

                    finish();

                    break;


                case R.id.unlock:
                    Intent intent3 = new Intent(ShopActivity.this, DonatActivity.class);
                    startActivity(intent3);

                    finish();


                    break;
                case R.id.unlock2:
                    Intent intent4 = new Intent(ShopActivity.this, DonatActivity.class);
                    startActivity(intent4);

                    finish();


                    break;
            }

        }
    };


}

/*
 * Adds an event at the map point the drawer hands over (extras lat, lng, zoom), or, opened without
 * them, edits or deletes the event that ListAdapter left in staticParamsEditNotif. The text and the
 * start time (the next time of day the picker shows) go to the server with the session cookie.
 */
package ru.galvoria.instonmap.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Parsers;
import ru.galvoria.instonmap.Helpers.staticParamsEditNotif;
import ru.galvoria.instonmap.R;

/**
 * Builds its own REST client with an interceptor that puts the session cookie pairs from
 * Cookie.getCookie on every request; one callback, done, serves both save and delete.
 */
public class AddNotifActivity extends ActionBarActivity {

    EditText notifText;
    TimePicker notifTime;

    /**
     * True when opened from the drawer's add button; otherwise the event in staticParamsEditNotif
     * is edited.
     */
    boolean add;
    /**
     * The map point the event is saved at; set once when the screen opens, and nothing on this
     * screen changes it.
     */
    double lat, lng;

    /**
     * Null when there is no session; the click handler then sends nothing.
     */
    ArrayList<String> cookie = null;

    API api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notif);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        notifText = (EditText)findViewById(R.id.notifText);
        notifTime = (TimePicker)findViewById(R.id.notifTime);
        notifTime.setIs24HourView(true);

        // Only the lat extra decides the mode, so an intent with lat but no lng still adds, with
        // lng 0.
        add = getIntent().hasExtra("lat");
        Calendar calendar = Calendar.getInstance();
        if (add) {
            lat = getIntent().getDoubleExtra("lat", 0);
            lng = getIntent().getDoubleExtra("lng", 0);
        }
        else {
            lat = staticParamsEditNotif.lat;
            lng = staticParamsEditNotif.lng;
            notifText.setText(staticParamsEditNotif.text);
            // The stored start is in seconds and is scaled to milliseconds; only its hour and
            // minute reach the picker, and the date is dropped.
            calendar.setTimeInMillis(staticParamsEditNotif.start * 1000L);
            findViewById(R.id.notifDelete).setVisibility(View.VISIBLE);
        }
        // In add mode the calendar still holds the current time, so the picker opens at now.
        notifTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        notifTime.setCurrentMinute(calendar.get(Calendar.MINUTE));

        ((Button)findViewById(R.id.notifSave)).setOnClickListener(onClickListener);
        ((Button)findViewById(R.id.notifDelete)).setOnClickListener(onClickListener);

        cookie = Cookie.getCookie(this);

        RestAdapter rest = new RestAdapter.Builder().setEndpoint("https://api.example").setLogLevel(RestAdapter.LogLevel.BASIC).
                setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // Joins the four entries name, value, name, value into "name=value;
                        // name=value".
                        requestFacade.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                    }
                }).build();

        api = rest.create(API.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home has no break or return, so after finish the call still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On status 1 the screen shows a short confirmation and closes; a failure shows the error.
     */
    Callback done = new Callback() {
        @Override
        public void success(Object o, Response response) {
            // When Parsers.buy does not accept the response, the screen stays open and shows
            // nothing.
            if (Parsers.buy(response)) {
                Toast.makeText(AddNotifActivity.this, "OK", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A network or HTTP error leaves the screen open, so the user can press save or delete
            // again.
            Toast.makeText(AddNotifActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cookie == null) return;

            HashMap<String, String> params = new HashMap<>();
            // In edit mode both save and delete carry the event's id; adding sends no id.
            if (!add) params.put("id", String.valueOf(staticParamsEditNotif.id));

            switch (v.getId()){
                case R.id.notifSave:
                    // The start is the next moment the picker's time of day comes round.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, notifTime.getCurrentHour());
                    calendar.set(Calendar.MINUTE, notifTime.getCurrentMinute());
                    calendar.set(Calendar.SECOND, 0);
                    // Example: at 18:30 a picked 09:15 is already past today, so a day is added
                    // and the start is 09:15 tomorrow; a picked 20:00 stays today.
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);

                    params.put("text", notifText.getText().toString());
                    params.put("lat", String.valueOf(lat));
                    params.put("lng", String.valueOf(lng));
                    // Sent as whole seconds, the same unit the edit branch multiplies back by
                    // 1000.
                    params.put("start", String.valueOf(calendar.getTimeInMillis() / 1000));
                    api.sendNewNotif(params, done);
                    break;

                case R.id.notifDelete:
                    // Delete sends only the id, without text, point or time.
                    api.GETdeleteNotif(params, done);
                    break;
            }
        }
    };
}

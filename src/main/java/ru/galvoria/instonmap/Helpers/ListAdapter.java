/*
 * Lists Notif items as rows showing text, start time and subscriber count. Edit copies the item
 * into the static staticParamsEditNotif holder before opening AddNotifActivity. For types 1 and 2,
 * the subscribe block toggles the subscription on the server and restyles the row from the reply.
 * The notification type chooses the icons and colours.
 */
package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telly.mrvector.MrVector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Activities.AddNotifActivity;
import ru.galvoria.instonmap.Models.Notif;
import ru.galvoria.instonmap.R;

public class ListAdapter extends BaseAdapter {

    Activity activity;
    private static LayoutInflater inflater = null;
    ArrayList<Notif> objects;

    /**
     * These view fields are reassigned on every getView call and point at the last row built, so
     * the network callback looks up its row's views through its own captured view.
     */
    LinearLayout edit, subs;
    Drawable seeIconW, seeIconG, editIcon;
    ImageView editIconView, seeIconView;

    public ListAdapter(Activity activity, ArrayList<Notif> objects) {
        this.activity = activity;
        this.objects = objects;

        seeIconW = MrVector.inflate(activity.getResources(), R.drawable.see);
        seeIconW.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        seeIconG = MrVector.inflate(activity.getResources(), R.drawable.see);
        // The light grey eye icon is used only for type 0 rows.
        seeIconG.setColorFilter(Color.parseColor("#f5f5f5"), PorterDuff.Mode.SRC_IN);

        editIcon = activity.getResources().getDrawable(R.drawable.ic_create_black_24dp);
        editIcon.setColorFilter(activity.getResources().getColor(R.color.grey_dark), PorterDuff.Mode.SRC_IN);

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return objects.size();
    }

    public Object getItem(int position) {
        return objects.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, final View convertView, ViewGroup parent) {

        final View view = inflater.inflate(R.layout.item_list_notifs, parent, false);

        final Notif notif = getProduct(position);

        TextView videoT = (TextView) view.findViewById(R.id.videoT);
        videoT.setText(notif.text);

        TextView start = (TextView) view.findViewById(R.id.start);
        // start is in seconds and is multiplied by 1000 for Date. It is formatted in the device's
        // default time zone and locale, for example "9:05, 3 Mar".
        final SimpleDateFormat sdf = new SimpleDateFormat("H:mm, d MMM");
        start.setText(sdf.format(new Date(notif.start * 1000L)));

        final TextView count = (TextView) view.findViewById(R.id.count);
        count.setText(String.valueOf(notif.count_subs));

        // нажатие редактирования
        edit = (LinearLayout) view.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values travel through static fields rather than intent extras, so they must
                // be set before startActivity.
                staticParamsEditNotif.id = notif.id;
                staticParamsEditNotif.text = notif.text;
                staticParamsEditNotif.lat = notif.lat;
                staticParamsEditNotif.lng = notif.lng;
                staticParamsEditNotif.start = notif.start;
                Intent intent = new Intent(activity, AddNotifActivity.class);
                activity.startActivity(intent);
            }
        });

        // нажатие подписки
        subs = (LinearLayout) view.findViewById(R.id.subs);
        // Only types 1 and 2 get a subscribe listener; tapping subs on a type 0 row does nothing.
        if (notif.type == 1 || notif.type == 2) {
            subs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ArrayList<String> cookie = Cookie.getCookie(activity);

                    RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://api.example").setLogLevel(RestAdapter.LogLevel.BASIC)
                            .setRequestInterceptor(new RequestInterceptor() {
                                @Override
                                public void intercept(RequestFacade request) {
                                    // The interceptor runs when the request is sent and reads the
                                    // four cookie entries as two name/value pairs.
                                    request.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                                }
                            })
                            .build();
                    API api = restAdapter.create(API.class);

                    // The request is sent only when a cookie is available.
                    if (cookie != null) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id_notif", String.valueOf(notif.id));

                        api.GETsubsNotif(params, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                // A true result from Parsers.subs means the user is now
                                // subscribed, which sets type 1, a grey background and one more
                                // subscriber. Otherwise it sets type 2, a yellow background and
                                // one fewer. The prefix operators make the displayed number the
                                // updated one.
                                if (Parsers.subs(response)) {
                                    notif.type = 1;
                                    LinearLayout subs = ((LinearLayout) view.findViewById(R.id.subs));
                                    subs.setBackgroundResource(R.drawable.grey_block_radius);
                                    count.setText(String.valueOf(++notif.count_subs));
                                } else {
                                    notif.type = 2;
                                    LinearLayout subs = ((LinearLayout) view.findViewById(R.id.subs));
                                    subs.setBackgroundResource(R.drawable.yellow_block_radius);
                                    count.setText(String.valueOf(--notif.count_subs));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }

        // иконки по типу уведомления
        editIconView = (ImageView) view.findViewById(R.id.editIcon);
        seeIconView = (ImageView) view.findViewById(R.id.seeIcon);

        // Type 0 shows the edit button with the grey eye and edit icon. Type 1 shows only the
        // white eye. Type 2 adds the yellow background, matching the state set after
        // unsubscribing. Any other type keeps the layout defaults.
        switch (notif.type) {
            case 0:
                seeIconView.setImageDrawable(seeIconG);
                editIconView.setImageDrawable(editIcon);
                edit.setVisibility(View.VISIBLE);
                break;

            case 1:
                seeIconView.setImageDrawable(seeIconW);
                break;

            case 2:
                subs.setBackgroundResource(R.drawable.yellow_block_radius);
                seeIconView.setImageDrawable(seeIconW);
                break;
        }

        return view;
    }

    Notif getProduct(int position) {
        return ((Notif) getItem(position));
    }
}

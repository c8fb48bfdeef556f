/*
 * Drives a side drawer that lists notifications fetched from the server and lets the user jump the
 * map to one of them or start adding a new one. The host activity must call start after the view
 * is created; start wires up the shared list and adapter, the drawer listener and item clicks.
 * Opening the drawer, or resuming once start has run, calls load, which sends the stored session
 * cookies and refills the list in place. Item taps and the add button reach back into the host
 * through the field mapActivity.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.ListAdapter;
import ru.galvoria.instonmap.Helpers.Parsers;
import ru.galvoria.instonmap.Metrica.SendMetrica;
import ru.galvoria.instonmap.Models.LocInfo;
import ru.galvoria.instonmap.Models.Notif;
import ru.galvoria.instonmap.R;

public class NavigationDrawerFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View containerView;



    /**
     * Session cookie parts, read lazily by load; entries 0 to 3 form two name=value pairs, and
     * while the field stays null load retries the read on each call.
     */
    ArrayList<String> cookie;

    ProgressBar loading;

    ListView listNotif;
    Button addNotifBtn;

    ListAdapter notifAdapter;
    /**
     * Parsed notifications in insertion order; on each successful load it is replaced by whatever
     * the parser returns.
     */
    LinkedHashMap<Integer, Notif> notifHashMap = new LinkedHashMap<>();

    public MapActivity mapActivity;

    /**
     * Backing list held by notifAdapter; it is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing the current data.
     */
    ArrayList<Notif> notifArrayList;






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);


        loading = (ProgressBar)v.findViewById(R.id.loading);
        listNotif = (ListView)v.findViewById(R.id.listNotif);
        listNotif.addHeaderView(inflater.inflate(R.layout.header_notif, container, false), null, false);

        addNotifBtn = (Button)v.findViewById(R.id.addNotif);
        addNotifBtn.setOnClickListener(onClickListener);

        return  v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Needs onCreateView to have run, since listNotif must exist, and needs an attached activity
     * for the container lookup; until start is called, mapActivity stays null and onResume skips loading.
     */
    public void start(int fragmentId, DrawerLayout drawerLayout, MapActivity mapActivity){

        this.mapActivity = mapActivity;

        notifArrayList = new ArrayList<>(notifHashMap.values());
        notifAdapter = new ListAdapter(mapActivity, notifArrayList);
        listNotif.setAdapter(notifAdapter);


        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any drag shows the spinner; the successful fetch started from onDrawerOpened
                // hides it again.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                load();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });


        listNotif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mDrawerLayout.closeDrawers();
                SendMetrica.clickEvent(getActivity());

                // Resets the floating button and starts the stream, then centres the map on the
                // tapped item at zoom 15: the first notification arrives as position 1 and reads
                // notifArrayList index 0.
                mapActivity.uiClass.setFab(0);
                mapActivity.streamClass.start();

                // position 0 is the header view
                mapActivity.mapClass.setCamera(
                        new LocInfo().setLocIndo(notifArrayList.get(position - 1).lat, notifArrayList.get(position - 1).lng, 15));


            }
        });



    }



    void load(){
        // The cookie is read once and cached; a null result leaves the field null, so no request
        // is sent and the next load tries the read again.
        if(cookie == null){
            cookie = Cookie.getCookie(getActivity());
        }

        if(cookie != null){


            RestAdapter rest = new RestAdapter.Builder().setEndpoint("https://api.example").setLogLevel(RestAdapter.LogLevel.BASIC).
                    setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade requestFacade) {
                            // Joins the four cookie parts as name0=value0; name1=value1 in one
                            // Cookie header, built at the time of each request.
                            requestFacade.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                        }
                    }).build();

            final API api = rest.create(API.class);

            api.GETnotifs(new Callback() {
                @Override
                public void success(Object o, Response response) {

                    loading.setVisibility(View.GONE);

                    notifHashMap.clear();
                    notifHashMap = Parsers.getFromNotifs(notifHashMap, response);

                    // Cleared and refilled in place so that notifAdapter, which holds this same
                    // list, shows the new rows after notifyDataSetChanged.
                    notifArrayList.clear();
                    notifArrayList.addAll(notifHashMap.values());

                    notifAdapter.notifyDataSetChanged();

                }

                @Override
                public void failure(RetrofitError error) {
                    loading.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void drawerToggle(){
        // Depends on start having set mDrawerLayout and containerView; before that both are null.
        if(!mDrawerLayout.isDrawerOpen(containerView))
            mDrawerLayout.openDrawer(containerView);
        else mDrawerLayout.closeDrawer(containerView);
    }



    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.addNotif:
                    Intent intent = new Intent(mapActivity, AddNotifActivity.class);
                    // Hands the current camera position and zoom to the add screen, then toggles
                    // the drawer, which closes it when it is open.
                    intent.putExtra("lat", mapActivity.mapClass.camera.lat);
                    intent.putExtra("lng", mapActivity.mapClass.camera.lng);
                    intent.putExtra("zoom", mapActivity.mapClass.camera.zoom);
                    startActivity(intent);

                    drawerToggle();

                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();


        // mapActivity is set only by start, so a resume that happens before start skips loading.
        if(mapActivity != null){
            load();
        }


    }
}

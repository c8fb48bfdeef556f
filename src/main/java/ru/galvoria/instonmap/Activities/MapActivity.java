/*
 * Hosts a Google map with two post modes, each feeding a swipeable card stack. Stream polls
 * Instagram media around a point every ten seconds and shows each post as a round thumbnail
 * marker. Liked loads posts from the app's server, either for everyone or for one user, and
 * filters them by a level compared against the zoom. The inner Map object routes camera, map-click
 * and marker-click events to whichever mode `format` selects, and UI swaps scene layouts and the
 * floating menu. On every resume IsLogin reloads the profile, stores it through Data, and only
 * then initialises the map and UI, because setFab parses the stored "id". GCM registration ids are
 * cached per user id and per app version in private SharedPreferences.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.transitions.everywhere.ChangeBounds;
import android.transitions.everywhere.Scene;
import android.transitions.everywhere.TransitionManager;
import android.transitions.everywhere.TransitionSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.galnelix.init.AdToApp;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telly.mrvector.MrVector;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Helpers.API;
import ru.galvoria.instonmap.Helpers.CardsAdapterInst;
import ru.galvoria.instonmap.Helpers.CardsAdapterServer;
import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.Helpers.ImageWork;
import ru.galvoria.instonmap.Helpers.Message;
import ru.galvoria.instonmap.Helpers.Parsers;
import ru.galvoria.instonmap.Helpers.StaticLoc;
import ru.galvoria.instonmap.Helpers.TimeZoneMapper;
import ru.galvoria.instonmap.Metrica.MyMetica;
import ru.galvoria.instonmap.Metrica.SendMetrica;
import ru.galvoria.instonmap.Models.Exit;
import ru.galvoria.instonmap.Models.InstPost;
import ru.galvoria.instonmap.Models.LocInfo;
import ru.galvoria.instonmap.Models.ServerPost;
import ru.galvoria.instonmap.Models.User;
import ru.galvoria.instonmap.Other.MapWindowAdapter;
import ru.galvoria.instonmap.R;
import ru.galvoria.instonmap.Sort.SortServer;

/**
 * The five helper instances are created along with the activity and reach each other through these
 * fields. Stream calls uiClass and mapClass directly, and Liked does the same, so none of them can
 * be used apart from this activity.
 */
public class MapActivity extends ActionBarActivity {
    IsLogin isLoginClass = new IsLogin();
    Map mapClass = new Map();
    UI uiClass = new UI();
    Stream streamClass = new Stream();
    Liked likedClass = new Liked();

    Context context;

    ImageLoader imageLoader;
    NavigationDrawerFragment drawerFragment;

    API api;

    /**
     * Only setFab assigns this. The Map listeners, cameraBySave, onPause and onDestroy all switch
     * on it. None of those switches has a branch for 2, so in that mode camera moves, map clicks
     * and marker clicks do nothing.
     */
    int format = 0; //0 => Stream, 1 => AllPosts, 2 => WhoSeen,3 => PostsByUser;
    /**
     * Truncated to an int, so a display density of 1.5 becomes 1 and 2.625 becomes 2. It scales
     * the 40-unit marker thumbnails and the map padding.
     */
    public static int density;

    // GoogleCloudMessaging instance.
    GoogleCloudMessaging gcm;
    // Project number from the Google Developer Console.
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    // Used to store the app versionCode in the application's shared preferences.
    private static final String PROPERTY_APP_VERSION = "appVersion";
    // The registration ID that the app gets from a GCM server.
    String regid;
    // If a Google Play services error occurs.
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below looks views up in this layout, so it must be set first.
        setContentView(R.layout.activity_map);// Setting the ActionBar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
        }

        // For example, density 3.0 gives 3, and the Liked and Stream thumbnails are then 120 px
        // square.
        density=(int) getResources().getDisplayMetrics().density;

        // Keeps at most 100 files on disk, loads with three threads, and keeps one decoded size
        // per image in memory. Every marker and avatar load in this activity goes through this one
        // loader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileCount(100)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        imageLoader = ImageLoader.getInstance();
        // Must run before any helper calls loadImage or stop on the loader, which first happens
        // once goChek succeeds in onResume.
        imageLoader.init(config);
        Drawable iconStarYellow = MrVector.inflate(getResources(), R.drawable.star);
        Drawable iconCoinsYellow = MrVector.inflate(getResources(), R.drawable.coins);
        // SRC_IN keeps the vector's shape and replaces its colour with yellow. The same star
        // drawable object is then set on two image views, so they share its tint.
        iconStarYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
        iconCoinsYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.like_count_icon)).setImageDrawable(iconStarYellow);
        ((ImageView) findViewById(R.id.like_count_icon_bar)).setImageDrawable(iconStarYellow);
        ((ImageView) findViewById(R.id.coins_icon)).setImageDrawable(iconCoinsYellow);

        //Initialize context
        context = getApplicationContext();

        // Initializing Drawer Fragment and setting the drawer with the Toolbar
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The fragment gets a back-reference to this activity before start, so anything it
        // triggers from start can already call back into it.
        drawerFragment.mapActivity = this;
        drawerFragment.start(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), this);
        MyMetica.StartM();
    }

    /**
     * start clears both map modes: Stream stops polling and drops its markers, and Liked saves its
     * camera and detaches from the map. stop does nothing.
     */
    public class MyMarks{
        public void start(){
            streamClass.stop();
            likedClass.stopLiked();
        }
        public void stop(){

        }
    }
    /**
     * Owns the floating action menu, the scene switch between a bare map and the card stack, and
     * the two card lists that the card adapters wrap.
     */
    public class UI{
        FloatingActionsMenu mainFab;
        FloatingActionButton fab1;
        FloatingActionButton fab2;
        FloatingActionButton fab3;
        FloatingActionButton fab4;
        FloatingActionButton travel;

        /**
         * 0 means only the map is shown and 1 means the card stack is open. Liked.form and
         * Stream.formationAfterLoad check for 1 to decide whether freshly loaded posts should
         * refresh the cards.
         */
        public int scene;
        public SwipeFlingAdapterView flingContainer;
        /**
         * The adapters wrap these lists themselves. Stream and Liked reorder them in place and
         * then call notifyDataSetChanged on the matching adapter.
         */
        public ArrayList<InstPost> postInstCardsArray = new ArrayList<InstPost>();
        public ArrayList<ServerPost> postServerCardsArray = new ArrayList<ServerPost>();
        public CardsAdapterInst arrayAdapterInst;
        public CardsAdapterServer arrayAdapterServer;

        /**
         * initFab must run first, because initScene(0) sets the visibility of mainFab, which
         * initFab looks up.
         */
        public void init(){
            initFab();

            initScene(0);
        }

        /**
         * scene is recorded before the transition so that load callbacks see the new value at
         * once. In case 1 the fling container is looked up only after goAnimations, because the
         * container exists only in the stack layout. Each entry into case 1 builds a new adapter
         * over the same list. Format 2 gets no adapter.
         */
        public void initScene(int scene_int){
            scene=scene_int;
            switch (scene_int){
                case 0:
                    goAnimations(R.layout.map_scene_empty);
                    setMapPadding(0, 0, 0, 0,mapClass.map);
                    mainFab.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mainFab.setVisibility(View.GONE);
                    goAnimations(R.layout.map_scene_mark_stek);
                    flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
                    switch (format){
                        case 0:
                            initCardsInst();
                            break;
                        case 1:
                            initCardsServer();
                            break;
                        case 3:
                            initCardsServer();
                            break;
                    }
                    break;
            }
        }

        /**
         * The adapter receives postInstCardsArray together with uiClass and streamClass, so
         * Stream's list edits followed by notifyDataSetChanged update the cards on screen.
         */
        void initCardsInst(){
            Message.les_card_view(getSupportFragmentManager(), MapActivity.this);

            ButterKnife.inject(MapActivity.this);
            arrayAdapterInst = new CardsAdapterInst(MapActivity.this, postInstCardsArray, flingContainer, uiClass, streamClass);
            flingContainer.setAdapter(arrayAdapterInst);
            flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                @Override
                public void removeFirstObjectInAdapter() {
                    SendMetrica.clickStack(MapActivity.this);
                    countSeePost++;
                    int adCycle= countSeePost %20;
                    String status_ads = Data.loadData(MapActivity.this, "status_ads");
                    if (status_ads.equals("")) status_ads = "0";
                    if (adCycle==0 && Integer.parseInt(status_ads)==0){
                        if (AdToApp.getInstance().isVideoInterstitialAvailable() || AdToApp.getInstance().isImageInterstitialAvailable()){
                            // A non-null seeAds makes Stream.pause skip stopping the polling while
                            // the ad covers the activity. goChek clears it on the next resume.
                            streamClass.seeAds = "1";
                            AdToApp.getInstance().showInterstitial();
                            AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                            // Offered only to a logged-in user, and only when the count is exactly
                            // 40 at the moment an ad is shown.
                            if (Data.loadData(MapActivity.this, "guest").isEmpty() && countSeePost==40){
                                ReferDialog referDialog = new ReferDialog();
                                referDialog.show(getSupportFragmentManager(), "dialogDonat");
                            }
                        }
                        else{
                            AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                            countSeePost--;
                        }
                    }
                    MyMetica.m.seeCard(0);
                    streamClass.nextCard();
                    arrayAdapterInst.notifyDataSetChanged();
                }

                @Override
                public void onLeftCardExit(Object dataObject) {

                }

                @Override
                public void onRightCardExit(Object dataObject) {
                }

                @Override
                public void onAdapterAboutToEmpty(int itemsInAdapter) {
                    // The library reports a shrinking stack. Only an empty stack closes the cards,
                    // through Stream.emptyStack, which also offers the travel dialog.
                    if (itemsInAdapter==0){
                        streamClass.emptyStack();
                    }
                }

                @Override
                public void onScroll(float scrollProgressPercent) {

                }


            });
        }

        /**
         * Same ad counting as the Instagram stack, but this listener removes the swiped card from
         * postServerCardsArray itself and moves the Liked selection to the new head card.
         */
        void initCardsServer(){
            ButterKnife.inject(MapActivity.this);
            Message.les_card_view(getSupportFragmentManager(), MapActivity.this);
            arrayAdapterServer= new CardsAdapterServer(MapActivity.this, postServerCardsArray, flingContainer, uiClass, likedClass);
            flingContainer.setAdapter(arrayAdapterServer);
            flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                @Override
                public void removeFirstObjectInAdapter() {
                    countSeePost++;
                    int adCycle= countSeePost %20;
                    String status_ads = Data.loadData(MapActivity.this, "status_ads");
                    if (status_ads.equals("")) status_ads = "0";
                    if (adCycle==0 && Integer.parseInt(status_ads)==0){
                        if (AdToApp.getInstance().isVideoInterstitialAvailable() || AdToApp.getInstance().isImageInterstitialAvailable()){
                            streamClass.seeAds = "1";
                            AdToApp.getInstance().showInterstitial();
                            AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                            if (Data.loadData(MapActivity.this, "guest").isEmpty() && countSeePost==40){
                                ReferDialog referDialog = new ReferDialog();
                                referDialog.show(getSupportFragmentManager(), "dialogDonat");
                            }
                        }
                        else{
                            AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                            countSeePost--;
                        }
                    }
                    MyMetica.m.seeCard(1);
                    SendMetrica.clickStackServ(MapActivity.this);
                    // The swiped card is always the head of the list. Selecting the next head
                    // calls Liked.setSelectedIdPost, which opens that marker's info window and
                    // recentres the map on it. With no cards left the selection becomes null and
                    // the camera stays put.
                    postServerCardsArray.remove(0);
                    if (postServerCardsArray.size()!=0){
                        likedClass.setSelectedIdPost(postServerCardsArray.get(0).id_inst);
                    }
                    else{ // TODO: Нет больше карточек
                        likedClass.setSelectedIdPost(null);
                    }
                    arrayAdapterServer.notifyDataSetChanged();
                }

                @Override
                public void onLeftCardExit(Object dataObject) {

                }

                @Override
                public void onRightCardExit(Object dataObject) {
                }

                @Override
                public void onAdapterAboutToEmpty(int itemsInAdapter) {
                    if (itemsInAdapter==0){
                        // When the server stack empties, Liked.emptyStack returns to the map
                        // scene, removes the bottom padding and clears the selection.
                        likedClass.emptyStack();
                    }
                }

                @Override
                public void onScroll(float scrollProgressPercent) {

                }


            });
        }

        /**
         * Replaces the children of rootScene with the given layout and animates bounds changes
         * over 100 ms. Views from the previous scene are gone afterwards, so any reference taken
         * from it has to be looked up again. That is why initScene finds the fling container only
         * after this call.
         */
        public Scene goAnimations(int new_scene_int){
            ViewGroup sceneRoot = (ViewGroup) findViewById(R.id.rootScene);
            Scene new_scene = Scene.getSceneForLayout(sceneRoot, new_scene_int, getApplicationContext());
            TransitionSet set = new TransitionSet();
            ChangeBounds transition = new ChangeBounds();
            set.addTransition(transition);
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            set.setDuration(100);
            set.setInterpolator(new AccelerateInterpolator());
            TransitionManager.go(new_scene, set);

            return new_scene;
        }

        /**
         * Looks up the menu and its buttons and gives them tinted vector icons and the shared
         * click listener. It then applies the colours for the current format, so it needs a
         * numeric "id" already stored, because setFab(3) and timeAgoFormat parse it.
         */
        public void initFab(){
            mainFab = (FloatingActionsMenu) findViewById(R.id.mainfab);
            fab1 = (FloatingActionButton) findViewById(R.id.action_a1);
            fab2 = (FloatingActionButton) findViewById(R.id.action_a2);
            fab3 = (FloatingActionButton) findViewById(R.id.action_a3);
            fab4 = (FloatingActionButton) findViewById(R.id.action_a4);
            travel = (FloatingActionButton) findViewById(R.id.action_travel);

            Drawable icon = MrVector.inflate(getResources(), R.drawable.fire);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            fab1.setIconDrawable(icon);
            fab1.setOnClickListener(Listener);

            icon = MrVector.inflate(getResources(), R.drawable.liked);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            fab2.setIconDrawable(icon);
            fab2.setOnClickListener(Listener);

            icon = MrVector.inflate(getResources(), R.drawable.star);
            icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            fab4.setIconDrawable(icon);
            fab4.setOnClickListener(Listener);

            icon = MrVector.inflate(getResources(), R.drawable.travel);
            icon.setColorFilter(Color.parseColor("#4CAF50"), PorterDuff.Mode.SRC_IN);
            travel.setIconDrawable(icon);
            travel.setOnClickListener(Listener);

            setFab(format);
        }

        /**
         * The active mode's button turns yellow and the others green. Only Stream mode shows the
         * travel button and the time-ago block. In mode 3, fab4 is yellow only when the user being
         * shown is the stored user. Integer.parseInt on "id" throws if that value is empty.
         */
        public void setFab(int fabSel){
            format=fabSel;
            switch (format){
                case 0: //Stream
                    fab1.setColorNormal(getResources().getColor(R.color.yellow));
                    fab2.setColorNormal(getResources().getColor(R.color.green_main));
                    fab4.setColorNormal(getResources().getColor(R.color.green_main));
                    travel.setVisibility(View.VISIBLE);
                    streamClass.timeAgoFormat(true);
                    break;
                case 1: //WeLiked
                    fab1.setColorNormal(getResources().getColor(R.color.green_main));
                    fab2.setColorNormal(getResources().getColor(R.color.yellow));
                    fab4.setColorNormal(getResources().getColor(R.color.green_main));
                    travel.setVisibility(View.GONE);
                    streamClass.timeAgoFormat(false);
                    break;
                case 2: //Тебя посмотрел
                    fab1.setColorNormal(getResources().getColor(R.color.green_main));
                    fab2.setColorNormal(getResources().getColor(R.color.green_main));
                    fab4.setColorNormal(getResources().getColor(R.color.yellow));
                    travel.setVisibility(View.GONE);
                    streamClass.timeAgoFormat(false);
                    break;
                case 3:
                    fab1.setColorNormal(getResources().getColor(R.color.green_main));
                    fab2.setColorNormal(getResources().getColor(R.color.green_main));
                    if (likedClass.idUser!=Integer.parseInt(Data.loadData(MapActivity.this,"id")))
                        fab4.setColorNormal(getResources().getColor(R.color.green_main));
                    else
                        fab4.setColorNormal(getResources().getColor(R.color.yellow));
                    travel.setVisibility(View.GONE);
                    streamClass.timeAgoFormat(false);
                    break;
            }
        }

        /**
         * Each mode button restarts its mode only when switching into it, so tapping the active
         * mode just collapses the menu. fab4 opens the stored user's own liked posts. It also
         * restarts when typeAllOrUser is 2, so from another user's posts it returns to the stored
         * user's. Guests instead get their cached GCM id blanked and are sent to WebViewActivity.
         */
        private View.OnClickListener Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action_a1:
                        if (format!=0) {
                            setFab(0);
                            streamClass.start();
                        }
                        mainFab.toggle();
                        break;
                    case R.id.action_a2:
                        if (format!=1) {
                            setFab(1);
                            likedClass.startAllPosts();
                        }
                        mainFab.toggle();
                        break;
                    case R.id.action_a3: //Тебя лайкнули
                        if (format!=2) {
                            setFab(2);
                            break;
                        }
                        mainFab.toggle();
                    case R.id.action_a4:
                        if (Data.loadData(MapActivity.this, "guest").isEmpty()) {
                            if (format != 3 || likedClass.typeAllOrUser == 2) {
                                setFab(3);
                                likedClass.startByUser(Integer.parseInt(Data.loadData(MapActivity.this, "id")));
                            }
                        }
                        else{
                            storeRegistrationId(MapActivity.this, "", Data.loadData(MapActivity.this, "id"));
                            Intent intent = new Intent(MapActivity.this, WebViewActivity.class);
                            startActivity(intent);
                        }
                    mainFab.toggle();
                    break;
                case R.id.action_travel:
                    // Travel closes any card stack and clears the Stream selection before showing
                    // the dialog. The dialog gets this activity through its static field.
                    uiClass.initScene(0);
                    uiClass.setMapPadding(0, 0, 0, 0, streamClass.mapStream);
                    streamClass.selectedIdPost=null;
                    TravelDialog travelDialog = new TravelDialog();
                    travelDialog.show(getSupportFragmentManager(), "travelDonat");
                    TravelDialog.mapActivity = MapActivity.this;
                    break;
                }
            }
        };

        /**
         * The arguments arrive as top, right, bottom, left, while GoogleMap.setPadding takes left,
         * top, right, bottom. For example bottom 340 at density 2 becomes 680 px of bottom
         * padding, which moves the map's centre above the card stack. A null map is skipped.
         */
        public void setMapPadding(int top, int right, int bottom, int left, GoogleMap map){
            if (map != null) {
                map.setPadding(density * left, density * top, density * right, density * bottom);
            }
        }
    }

    /**
     * Loads liked posts from the server at any zoom, for all users or for one user.
     */
    public class Liked{
        /**
         * Threshold 13 minus the integer zoom, never below 0. A post is drawn only when its own
         * lvl is at least this value. At zoom 10 the threshold is 3, so a post with lvl 2 is
         * hidden and one with lvl 5 is drawn. From zoom 13 up everything is drawn.
         */
        int lvl = 0;
        GoogleMap mapLiked;
        /**
         * Filled by Parsers.getFromServerPosts and looked up by marker title, which addMarkOnMap
         * sets to the post's id_inst. Insertion order decides the order in which form goes through
         * the posts.
         */
        public LinkedHashMap<String, ServerPost> postsHashMap = new LinkedHashMap<String, ServerPost>();
        /**
         * Marker per post id. Also used as the test for whether a post is already drawn, and for
         * whether a late thumbnail may still replace a marker's icon.
         */
        LinkedHashMap<String, Marker> markerHashMap = new LinkedHashMap<String, Marker>();
        public String selectedIdPost = null;
        /**
         * Camera of the last request sent, recorded in load. changeCamera compares against its
         * zoom to decide whether to fetch again.
         */
        LocInfo oldCamera = new LocInfo();
        ArrayList<String> cookie;
        int idUser = 0;
        /**
         * 0 means stopped, 1 means all users' posts and 2 means one user's posts. load adds the
         * type and byUser parameters only for 2.
         */
        int typeAllOrUser =0;
        RelativeLayout userBlock;

        /**
         * Takes over the shared map from Stream. It restores the liked camera saved for the
         * current format, or falls back to the device location at zoom 2, and always starts with a
         * fast_scroll request. The fallback assigns the loc object itself, so later camera updates
         * write into loc until the next location fix.
         */
        public void startLiked(){
            streamClass.stop();

            MyMetica.m.startWeLiked();

            mapLiked = mapClass.map;

            LocInfo cameraBySave = mapClass.cameraBySave();
            if (cameraBySave!=null){
                mapClass.camera=cameraBySave;
            }
            else{
                mapClass.camera = mapClass.loc;
                mapClass.camera.zoom=2;
            }
            mapClass.setCamera(mapClass.camera);

            load(1, idUser);
        }

        /**
         * stopByUser clears the markers and hides the profile block first. typeAllOrUser must be 1
         * before startLiked, because load reads it. Callers switch format to 1 with setFab
         * beforehand, so cameraBySave reads the liked keys.
         */
        public void startAllPosts(){
            stopByUser();
            typeAllOrUser=1;
            startLiked();
            SendMetrica.weLikedPage(MapActivity.this);
            Message.les_liked(getSupportFragmentManager(), MapActivity.this);
        }

        /**
         * Calls setFab(3) before startLiked, so cameraBySave picks the liked camera keys. Another
         * user's id shows the profile block and fetches their profile. The stored user's own id
         * hides the block. Parsing the stored "id" throws when it is empty.
         */
        public void startByUser(Integer _idUser){
            stopAllPosts();
            typeAllOrUser=2;
            idUser = _idUser;
            uiClass.setFab(3);
            SendMetrica.youLikedPage(MapActivity.this);
            userBlock = (RelativeLayout) findViewById(R.id.userBlock);
            if (_idUser!=Integer.parseInt(Data.loadData(MapActivity.this, "id"))) {
                userBlock.setVisibility(View.VISIBLE);
                loadProfile();
            }
            else{
                userBlock.setVisibility(View.GONE);
            }
            startLiked();
        }

        /**
         * Does nothing until startLiked has set mapLiked. Otherwise it stops pending thumbnail
         * loads, empties posts, markers and the map, and returns to the bare map scene.
         */
        void stopAllPosts() {
            if (mapLiked != null) {
                imageLoader.stop();
                typeAllOrUser = 0;
                postsHashMap.clear();
                mapLiked.clear();
                markerHashMap.clear();
                uiClass.initScene(0);
                uiClass.setMapPadding(0, 0, 0, 0, mapLiked);
            }
        }

        /**
         * Resets the type and hides the profile block even when no map is attached. The clearing
         * below runs only when a map is attached.
         */
        void stopByUser(){
            typeAllOrUser = 0;
            if (userBlock != null)
                userBlock.setVisibility(View.GONE);
            if (mapLiked!=null){
                imageLoader.stop();
                postsHashMap.clear();
                mapLiked.clear();
                markerHashMap.clear();
                uiClass.initScene(0);
                uiClass.setMapPadding(0, 0, 0, 0, mapLiked);
            }
        }

        /**
         * Saves the camera under the liked keys (saveCamera 1) before detaching. Once mapLiked is
         * null, addMarkOnMap adds nothing, so thumbnail callbacks that arrive late cannot put
         * markers back.
         */
        public void stopLiked(){
            if (mapLiked!=null){
                stopByUser();
                stopAllPosts();
                postsHashMap.clear();
                markerHashMap.clear();
                mapClass.saveCamera(1);
                mapLiked.clear();
                mapLiked=null;
            }
        }

        /**
         * camera is mapClass.camera itself, so clamping writes back into the shared camera. Zoom
         * below 3 is raised to 3 and animated there. A fetch happens only when the integer zoom
         * changed. Jumps of more than one level ask for fast_scroll: 10 to 12 sends 1, and 10 to
         * 11 sends 0. Panning without a zoom change never fetches.
         */
        public void changeCamera(LocInfo camera){
            if (camera.zoom<3){
                camera.zoom=3;
                mapClass.setCamera(camera);
                clearArray(camera.zoom);
            }
            if (oldCamera.zoom!=camera.zoom && camera.zoom>2){
                boolean fastScroll=false;
                if (oldCamera.zoom+1<camera.zoom || oldCamera.zoom-1>camera.zoom){
                    fastScroll = true;
                }
                // load returns before its response arrives, so both clearArray calls prune with
                // the current zoom before the new posts are merged in. Posts below the new
                // threshold and their markers go away at once.
                clearArray(camera.zoom);
                load(fastScroll?1:0, idUser);
                clearArray(camera.zoom);
            }
        }

        /**
         * Fetches server posts around mapClass.camera, whatever the camera value passed to
         * changeCamera held. The cookie list is read fresh on each call. When it is non-null, its
         * four entries are joined into a two-pair Cookie header, name=value; name=value. The
         * response is merged into postsHashMap and then drawn by form. A failure only shows a
         * toast.
         */
        public void load(final int fastScroll, int _idUser) {
            //GetLiked
            cookie = Cookie.getCookie(MapActivity.this);

            RestAdapter rest = new RestAdapter.Builder()
                    .setEndpoint("https://api.example")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            if (cookie != null)
                                request.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                        }
                    })
                    .build();
            API api = rest.create(API.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lat", String.valueOf(mapClass.camera.lat));
            params.put("lng", String.valueOf(mapClass.camera.lng));
            params.put("zoom", String.valueOf(mapClass.camera.zoom));
            params.put("fast_scroll", String.valueOf(fastScroll));

            if (typeAllOrUser==2){
                params.put("type","1");
                params.put("byUser",String.valueOf(_idUser));
            }
            // Recorded when the request is sent and not when the response arrives, so a second
            // zoom change during the request is compared with this camera.
            oldCamera.lat = mapClass.camera.lat;
            oldCamera.lng = mapClass.camera.lng;
            oldCamera.zoom = mapClass.camera.zoom;

            api.GETpostFromServer(params, new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    postsHashMap = Parsers.getFromServerPosts(response, postsHashMap);

                    form();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(MapActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Draws markers only for posts whose lvl passes the zoom threshold. Every post except the
         * selected one goes to arraySend regardless of level, so the card stack can hold posts
         * that have no marker at the current zoom. The stack is rebuilt only while it is open.
         */
        void form(){
            LinkedHashMap<String,ServerPost> arraySend = new LinkedHashMap<String,ServerPost>();
            for (String key : postsHashMap.keySet()) {
                lvl=13-mapClass.camera.zoom;
                if (lvl<0)
                    lvl=0;
                int lvlPost = postsHashMap.get(key).lvl;
                if (lvl<=lvlPost){
                    ServerPost model = postsHashMap.get(key);
                    addMarkOnMap(new LocInfo().setLocIndo(model.lat, model.lng,0), model.id_inst, model.image);
                }
                if (!postsHashMap.get(key).id_inst.equals(selectedIdPost)){
                    arraySend.put(postsHashMap.get(key).id_inst, postsHashMap.get(key));
                }
            }
            if (uiClass.scene==1){
                formStack(arraySend);
            }
        }

        /**
         * Adds a marker once per post id with the generic mark icon. The icon is later replaced by
         * a round 40-unit thumbnail, but only if the post id is still in markerHashMap, since
         * clearArray may have removed the marker while the image was loading. The title carries
         * the post id, which both click handlers use as the key.
         */
        void addMarkOnMap(LocInfo postCoord, final String idPost, final String imagePost){
            if (!markerHashMap.containsKey(idPost) && mapLiked !=null){
                Drawable iconStarYellow = MrVector.inflate(getResources(), R.drawable.star);
                iconStarYellow.setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
                final Marker marker = mapLiked.addMarker(new MarkerOptions()
                                .infoWindowAnchor(1E9f, 1E9f)
                                .position(new LatLng(postCoord.lat, postCoord.lng))
                                .title(idPost)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_icon))
                                .anchor(0.5f, 0.5f)
                );
                markerHashMap.put(idPost, marker);
                // Density 2 gives an 80 px square load target, and the rounded bitmap is scaled to
                // the same size.
                final int realSize = density * 40;
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(R.color.grey_light)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageSize targetSize = new ImageSize(realSize, realSize);
                imageLoader.loadImage(imagePost, targetSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Bitmap imageRound = ImageWork.getImageRound(loadedImage);
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(imageRound, realSize, realSize, true));
                        if (imageRound != null) {
                            if (markerHashMap.containsKey(idPost)){
                                marker.setIcon(icon);
                            }
                        }
                    }
                });

                // Opening from a liked notification waits until the marker named by id_mark has
                // been drawn in some load, then clicks it once. Removing the weliked extra stops
                // later loads from clicking it again.
                if (getIntent().hasExtra("weliked") && getIntent().hasExtra("id_mark") && likedClass.markerHashMap.containsKey(getIntent().getStringExtra("id_mark"))){
                    likedClass.clickOnMarker(likedClass.markerHashMap.get(getIntent().getStringExtra("id_mark")));
                    getIntent().removeExtra("weliked");
                }
            }
        }

        /**
         * Removes every post whose lvl is below 13 minus the zoom, together with its marker.
         * Removal goes through the iterator so the map can shrink during the loop without a
         * ConcurrentModificationException. imageLoader.stop halts all pending loads of the shared
         * loader, Stream's included.
         */
        void clearArray(int zoom){
            lvl=13-zoom;
            if (lvl<0) lvl=0;
            Iterator<java.util.Map.Entry<String, ServerPost>> mapIter = postsHashMap.entrySet().iterator();
            while (mapIter.hasNext()) {
                java.util.Map.Entry<String, ServerPost> entry = mapIter.next();
                int postLvl = postsHashMap.get(entry.getKey()).lvl;
                if (lvl>postLvl) {
                    imageLoader.stop();
                    if (markerHashMap.containsKey(entry.getKey())) markerHashMap.get(entry.getKey()).remove();
                    markerHashMap.remove(entry.getKey());
                    mapIter.remove();
                }
            }
        }

        /**
         * Sorts the new cards with SortServer. A non-empty stack keeps its current top card in
         * place and replaces everything behind it. An empty stack is filled whole, gets the card
         * padding, and centres on and selects its first post at zoom 13.
         */
        void formStack(LinkedHashMap<String, ServerPost> linkedHashMapCards) {
            ArrayList<ServerPost> newCardsArray = new ArrayList<ServerPost>(linkedHashMapCards.values());
            Collections.sort(newCardsArray, new SortServer());

            if (!uiClass.postServerCardsArray.isEmpty()) {
                ServerPost savePost = uiClass.postServerCardsArray.get(0);
                uiClass.postServerCardsArray.clear();
                uiClass.postServerCardsArray.add(savePost);
                uiClass.postServerCardsArray.addAll(newCardsArray);
            } else {
                uiClass.postServerCardsArray.addAll(newCardsArray);
                uiClass.setMapPadding(0, 0, 340, 0, mapLiked);
                if (!uiClass.postServerCardsArray.isEmpty()) {
                    mapClass.setCamera(new LocInfo().setLocIndo(uiClass.postServerCardsArray.get(0).lat, uiClass.postServerCardsArray.get(0).lng, 13));
                    likedClass.setSelectedIdPost(uiClass.postServerCardsArray.get(0).id_inst);
                }
            }
            uiClass.arrayAdapterServer.notifyDataSetChanged();
        }

        /**
         * Any tap on the map closes the card stack, removes the padding and drops the selection.
         * The markers stay.
         */
        public void clickOnMap(LatLng latLng){
            uiClass.initScene(0);
            uiClass.setMapPadding(0, 0, 0, 0, mapLiked);
            selectedIdPost=null;
        }

        /**
         * Tapping the already selected marker does nothing. Otherwise the stack opens with the
         * tapped post alone at its head, and form appends every other loaded post behind it. The
         * tapped post is fetched by title, so its marker must belong to postsHashMap.
         */
        public void clickOnMarker(Marker marker) {
            if (!marker.getTitle().equals(selectedIdPost)) {
                StaticLoc.openCardsCoord = mapClass.camera;
                MyMetica.m.seeCard(1);
                uiClass.initScene(1);
                uiClass.setMapPadding(0, 0, 340, 0, mapLiked);
                uiClass.postServerCardsArray.clear();
                setSelectedIdPost(marker.getTitle());
                uiClass.postServerCardsArray.add(postsHashMap.get(marker.getTitle()));
                form();
            }
        }

        /**
         * Opens the chosen marker's info window when that marker exists, and recentres on the post
         * at the current zoom. newIdPost must be a key of postsHashMap, because a missing post
         * would be dereferenced. Null only clears the field.
         */
        public void setSelectedIdPost(String newIdPost) {
            selectedIdPost = newIdPost;
                if (newIdPost != null) {
                    if (markerHashMap.containsKey(newIdPost)) markerHashMap.get(newIdPost).showInfoWindow();
                    ServerPost post = postsHashMap.get(newIdPost);
                    mapClass.setCamera(new LocInfo().setLocIndo(post.lat, post.lng, mapClass.camera.zoom));
                }
        }
        /**
         * Same reset as a map click. The fling listener calls it when the server stack runs out.
         */
        void emptyStack() {
            uiClass.initScene(0);
            uiClass.setMapPadding(0, 0, 0, 0, mapLiked);
            selectedIdPost = null;
        }

        /**
         * Fetches the viewed user's profile into the profile block: a rounded avatar that opens
         * the user's Instagram page, the capitalised login and the like count. It sends the cookie
         * list stored by the most recent load, and when that list is null no Cookie header is
         * added. Only the first user in the response is used.
         */
        void loadProfile(){
            RestAdapter rest = new RestAdapter.Builder()
                    .setEndpoint("https://api.example")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            if (cookie != null)
                                request.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                        }
                    })
                    .build();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id_now_user", String.valueOf(idUser));

            api = rest.create(API.class);
            api.GETuserByIdController(params, new retrofit.Callback<List<User>>() {
                @Override
                public void success(List<User> userList, Response response) {
                    final User user=userList.get(0);
                    final ImageView avatar = (ImageView) findViewById(R.id.userByIdAvatar);

                    imageLoader.loadImage(user.image, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            avatar.setImageBitmap(ImageWork.getImageRoundBorder(loadedImage, MapActivity.this));
                        }
                    });

                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + user.login));
                            startActivity(browserIntent);
                        }
                    });
                    TextView title = (TextView) findViewById(R.id.userByIdLogin);
                    // Capitalises the first letter, so "anna" shows as "Anna". An empty login
                    // would throw at charAt(0).
                    title.setText(Character.toUpperCase(user.login.charAt(0)) + user.login.substring(1));

                    TextView likes_count = (TextView) findViewById(R.id.likes_user_count);
                    likes_count.setText(String.valueOf(user.count_likes));
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Polls Instagram media around a centre point every ten seconds and turns each post whose
     * thumbnail loads into a marker and a card. stop and pause raise the stop flag, which both the
     * next request and any response already in flight check.
     */
    public class Stream {
        boolean stop;

        public LinkedHashMap<String, InstPost> instPostsMap = new LinkedHashMap<String, InstPost>(); //Все посты
        public LinkedHashMap<String, InstPost> instStack = new LinkedHashMap<String, InstPost>(); //Посты с маркерами на карте
        /**
         * nextCard records every swiped id here, and the map is handed to Parsers.getFromInstPosts
         * on each load.
         */
        LinkedHashMap<String, String> seeInstPostsMap = new LinkedHashMap<String, String>();//Посты которые мы посмотрели
        LinkedHashMap<String, Marker> markersMap = new LinkedHashMap<String, Marker>();

        /**
         * Set to "1" by the fling listeners when an interstitial is shown. While it is non-null,
         * pause leaves polling running and goChek skips re-initialising the map. goChek sets it
         * back to null.
         */
        public String seeAds = null;

        GoogleMap mapStream;//Карта для Stream
        public String selectedIdPost=null;
        /**
         * Milliseconds. The timer fires once, and its onFinish calls load again, so a new request
         * goes out ten seconds after each successful response. A failed request schedules nothing,
         * which ends the cycle.
         */
        final int STEP_LOAD=10000;
        Circle circle;
        CountDownTimer timer;

        LinearLayout timeAgoB;
        RelativeLayout timeAgoBlock;
        /**
         * Running average of the positions of markers added from the current batch. While the
         * stack is open, the next load is centred here instead of on the camera.
         */
        LocInfo nextCoord = new LocInfo();
        LocInfo lastCoord = new LocInfo();
        /**
         * Whole days subtracted from the time-ago value, from 0 to 7. It moves by one when the
         * seek bar is released at either end.
         */
        int minusDay=0;
        /**
         * Unix time in seconds, sent as max_timestamp. Null asks for the newest posts.
         */
        String timeAgoS;

        /**
         * Does nothing without a stored token. Otherwise it detaches Liked, takes over the shared
         * map, restores the saved stream camera when one exists and starts polling. Without a
         * saved camera the request goes to the current camera, which may still be empty.
         */
        public void start() {
            if (!Data.loadData(MapActivity.this, "token").isEmpty()) {
                MyMetica.m.startStream();
                stop =false;

                likedClass.stopLiked();

                SendMetrica.streamPage(MapActivity.this);

                mapStream = mapClass.map;

                LocInfo cameraBySave = mapClass.cameraBySave();
                if (cameraBySave != null){
                    mapClass.camera=cameraBySave;
                    mapClass.setCamera(mapClass.camera);
                }

                load();
            }
        }

        void load() {
            if (!stop) {
                final LocInfo loadCoord = new LocInfo();
                // The integer parts are tested, so any coordinate between -1 and 1 counts as
                // unset. For example nextCoord (0.4, 30.2) falls back to the camera centre,
                // because (int)0.4 is 0.
                if (uiClass.scene==1 && ((int)nextCoord.lat)!=0 && ((int)nextCoord.lng)!=0){
                    loadCoord.lat=nextCoord.lat;
                    loadCoord.lng=nextCoord.lng;
                }
                else{
                    loadCoord.lat=mapClass.camera.lat;
                    loadCoord.lng=mapClass.camera.lng;
                }

                // changeCamera measures pans from this centre to decide when to clear.
                lastCoord.lat=loadCoord.lat;
                lastCoord.lng=loadCoord.lng;

                RestAdapter rest = new RestAdapter.Builder()
                        .setEndpoint("https://api.instagram.com")
                        .build();
                API api = rest.create(API.class);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("lat", String.valueOf(loadCoord.lat));
                params.put("lng", String.valueOf(loadCoord.lng));

                if (timeAgoS!=null){
                    params.put("max_timestamp", timeAgoS);
                }
                // A 5000-metre search radius, matching the 5000-metre circle drawn around the
                // centre after each response.
                params.put("distance", "5000");
                params.put("access_token", Data.loadData(MapActivity.this, "token"));
                api.GETpostFromInsta(params, new retrofit.Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // Discards responses that arrive after stop or pause, so a stopped stream
                        // adds no markers and starts no timer.
                        if (!stop){
                            instPostsMap = Parsers.getFromInstPosts(response, instPostsMap, seeInstPostsMap);
                            formationAfterLoad();

                            if (circle != null) {
                                circle.remove();
                            }

                            circle = mapStream.addCircle(new CircleOptions()
                                    .center(new LatLng(loadCoord.lat, loadCoord.lng))
                                    .radius(5000)
                                    .fillColor(getResources().getColor(R.color.yellow_alpha))
                                    .strokeWidth(0));

                            timer = new CountDownTimer(STEP_LOAD, STEP_LOAD) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    load();
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }



        /**
         * Trims the posts to at most 100 by removing entries in iteration order, and never the
         * selected post. With 130 posts, the first 30 unselected ones are dropped along with their
         * markers. The rest is then sorted, and a thumbnail load starts for each post. Markers and
         * instStack entries are created only in the load callback, so a post whose image fails to
         * load never gets a marker.
         */
        public void formationAfterLoad() {
            StaticLoc.openCardsCoord = lastCoord;
            // Single-element arrays and final objects let the anonymous callbacks update counters
            // that are shared across the whole batch.
            final int[] countPost = {0};
            final LocInfo coordAver = new LocInfo();
            if (instPostsMap.size()>100) {
                Iterator<java.util.Map.Entry<String, InstPost>> mapIter = instPostsMap.entrySet().iterator();
                while (mapIter.hasNext()) {
                    java.util.Map.Entry<String, InstPost> entry = mapIter.next();
                    if (instPostsMap.size()>100){
                        if (!entry.getKey().equals(selectedIdPost)) {
                            if (markersMap.containsKey(entry.getKey())) {
                                markersMap.get(entry.getKey()).remove();
                                markersMap.remove(entry.getKey());
                            }
                            instStack.remove(entry.getKey());
                            mapIter.remove();
                        }
                    }
                }
            }
            instPostsMap = sort(instPostsMap);
            final int realSize = density*40;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageSize targetSize= new ImageSize(realSize,realSize);
            for (String key : instPostsMap.keySet()) {
                final InstPost post = instPostsMap.get(key);
                imageLoader.loadImage(post.image, targetSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Bitmap imageRound = ImageWork.getImageRound(loadedImage);
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(imageRound, realSize, realSize, true));
                        if (icon != null) {
                            // A post already drawn by an earlier batch is skipped and adds nothing
                            // to the average.
                            if (!markersMap.containsKey(post.id)) { //Если такой пост мы уже обработали - то нет
                                Marker marker = mapStream.addMarker(new MarkerOptions()
                                                .infoWindowAnchor(1E9f, 1E9f)
                                                .position(new LatLng(post.lat, post.lng))
                                                .title(post.id)
                                                .icon(icon)
                                                .anchor(0.5f, 0.5f)
                                );
                                instStack.put(post.id, post);
                                markersMap.put(post.id, marker);
                                countPost[0]++;
                                coordAver.lat += post.lat;
                                coordAver.lng += post.lng;
                                // Running mean over this batch's new markers. Markers at latitude
                                // 55.0 and 55.2 give nextCoord.lat 55.1.
                                nextCoord.lat = coordAver.lat / (countPost[0]);
                                nextCoord.lng = coordAver.lng / (countPost[0]);
                                // With the stack open, each new marker's post is merged into the
                                // cards right away.
                                if (uiClass.scene == 1) {
                                    updateStack();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A post whose thumbnail fails is dropped. It can come back in a later
                        // response, since the id is not recorded in seeInstPostsMap.
                        instPostsMap.remove(post.id);
                    }
                });
            }
        }

        /**
         * openCardsCoord takes the marker's position at the current zoom. setSelectedIdPost then
         * opens the stack with this post first.
         */
        public void clickOnMarker(Marker marker) {
            StaticLoc.openCardsCoord = new LocInfo().setLocIndo(marker.getPosition().latitude, marker.getPosition().longitude, mapClass.camera.zoom);
            setSelectedIdPost(marker.getTitle());
            MyMetica.m.seeCard(0);
        }

        /**
         * Keeps the two cards currently shown, the top one and the one behind it, and rebuilds the
         * rest from instStack in sorted order. With cards [A, B, C] and instStack {A, B, C, D},
         * the result is A, B, then C and D sorted, with A and B not repeated.
         */
        public void updateStack(){

            InstPost oneSave=null;
            if (uiClass.postInstCardsArray.size()>0) oneSave=uiClass.postInstCardsArray.get(0);
            InstPost twoSave=null;
            if (uiClass.postInstCardsArray.size()>1) twoSave=uiClass.postInstCardsArray.get(1);
            uiClass.postInstCardsArray.clear();
            if (oneSave != null) uiClass.postInstCardsArray.add(oneSave);
            if (twoSave != null) uiClass.postInstCardsArray.add(twoSave);
            LinkedHashMap<String, InstPost> instStackSend =new LinkedHashMap<String, InstPost>();
            instStackSend.putAll(instStack);
            if (oneSave != null) instStackSend.remove(oneSave.id);
            if (instStackSend.size()>1 && uiClass.postInstCardsArray.size()>0) {
                InstPost m = uiClass.postInstCardsArray.get(1);
                if (m!=null){
                    if (instStackSend.containsKey(m.id))
                        instStackSend.remove(uiClass.postInstCardsArray.get(1).id);
                }
            }

            instStackSend = sort(instStackSend);
            uiClass.postInstCardsArray.addAll(instStackSend.values());
        }

        /**
         * Rebuilds the cards as the selected post followed by every other instStack post in sorted
         * order, opens the stack (creating a new adapter), adds the card padding and zooms to 13
         * on the post. The id must be in instStack. Marker clicks meet this, because markers are
         * made only for instStack posts.
         */
        public void setSelectedIdPost(String newSelectedIdPost) {
            selectedIdPost = newSelectedIdPost;
            if (!uiClass.postInstCardsArray.isEmpty()){
                uiClass.postInstCardsArray.clear();
            }

            uiClass.postInstCardsArray.add(instStack.get(selectedIdPost));
            LinkedHashMap<String, InstPost> instStackSend =new LinkedHashMap<String, InstPost>();
            instStackSend.putAll(instStack);
            instStackSend.remove(selectedIdPost);
            instStackSend = sort(instStackSend);
            uiClass.initScene(1);

            uiClass.setMapPadding(0, 0, 340, 0, mapStream);
            mapClass.setCamera(new LocInfo().setLocIndo(instStack.get(selectedIdPost).lat, instStack.get(selectedIdPost).lng, 13));

            uiClass.postInstCardsArray.addAll(instStackSend.values());
            uiClass.arrayAdapterInst.notifyDataSetChanged();
        }

        /**
         * Marks the swiped head as seen and removes it from every map and from the map view. The
         * new head then becomes the selection. Its info window opens and the camera moves to it at
         * zoom 13 only when it still has a marker.
         */
        public void nextCard(){
            if (uiClass.postInstCardsArray.size()>0){
                String key = uiClass.postInstCardsArray.get(0).id;
                seeInstPostsMap.put(key, key); //Пишем в просмотренное
                instPostsMap.remove(key);
                instStack.remove(key);
                if (markersMap.containsKey(key)){
                    markersMap.get(key).remove();
                    markersMap.remove(key);
                }
                uiClass.postInstCardsArray.remove(0);
                if (!uiClass.postInstCardsArray.isEmpty() && uiClass.postInstCardsArray.get(0)!=null) {
                    key = uiClass.postInstCardsArray.get(0).id;
                    if (streamClass.markersMap.containsKey(key) && streamClass.markersMap.get(key) != null) {
                        streamClass.markersMap.get(key).showInfoWindow();
                        mapClass.setCamera(new LocInfo().setLocIndo(streamClass.instStack.get(key).lat, streamClass.instStack.get(key).lng, 13));
                    }
                    selectedIdPost = key;
                }
            }
        }

        /**
         * Cancels the timer and pending loads and empties the post maps. The scene is reset and
         * the camera saved under the stream keys only when a map is attached. After mapStream is
         * nulled, a later changeCamera skips clearing the map.
         */
        public void stop() {
            stop=true;
            if (timer!=null) timer.cancel();
            timer=null;
            imageLoader.stop();
            instPostsMap.clear();
            instStack.clear();
            if (mapStream!=null) {
                uiClass.initScene(0);
                uiClass.setMapPadding(0, 0, 0, 0, mapStream);
                mapStream.clear();
                mapStream=null;
                mapClass.saveCamera(0);
            }
            markersMap.clear();
            selectedIdPost=null;
        }

        /**
         * Leaves everything running while an ad is showing. Otherwise it halts polling but keeps
         * the markers and maps, unlike stop.
         */
        public void pause(){
            if (seeAds==null){
                imageLoader.stop();
                stop =true;
                if (timer!=null) timer.cancel();
                timer=null;
            }
        }
        /**
         * A LinkedHashMap keeps insertion order, so the entries are sorted by InstPost.compareTo
         * in a list and re-inserted in place. The same instance is returned, and callers'
         * references to it see the new order.
         */
        public LinkedHashMap<String, InstPost> sort(LinkedHashMap<String, InstPost> array){
            List<java.util.Map.Entry<String, InstPost>> entries = new ArrayList<java.util.Map.Entry<String, InstPost>>(array.entrySet());
            Collections.sort(entries, new Comparator<java.util.Map.Entry<String, InstPost>>() {
                @Override
                public int compare(java.util.Map.Entry<String, InstPost> o1, java.util.Map.Entry<String, InstPost> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
            array.clear();
            for (java.util.Map.Entry<String, InstPost> entry : entries) {
                array.put(entry.getKey(), entry.getValue());
            }
            return array;
        }

        public void clickOnMap(LatLng latLng) {
            uiClass.initScene(0);
            uiClass.setMapPadding(0, 0, 0, 0, mapStream);
            selectedIdPost=null;
        }
        /**
         * Closes the stack and offers the travel dialog once the Instagram cards run out.
         */
        void emptyStack() {
            uiClass.initScene(0);
            uiClass.setMapPadding(0, 0, 0, 0, mapStream);
            selectedIdPost = null;
            MyMetica.m.emptyStack();
            TravelDialog travelDialog= new TravelDialog();
            travelDialog.show(getSupportFragmentManager(), "travelDonat");
            TravelDialog.mapActivity=MapActivity.this;
        }

        /**
         * Clears all markers and posts when the camera centre has moved more than 0.5 degrees of
         * latitude or longitude from the last request centre. From (55.75, 37.6), moving to
         * longitude 38.2 clears, and moving to 37.9 does not. Nothing is loaded here. The running
         * timer's next load picks up the new camera centre.
         */
        public void changeCamera(LocInfo camera) {
            if (lastCoord.lat-camera.lat>0.5 || lastCoord.lat-camera.lat<-0.5 || lastCoord.lng-camera.lng>0.5 || lastCoord.lng-camera.lng<-0.5){
                if (mapStream!=null) mapStream.clear();
                markersMap.clear();
                imageLoader.stop();
                instPostsMap.clear();
                instStack.clear();
                if (uiClass.scene==1)
                    emptyStack();
            }
        }

        /**
         * Needs a stored numeric "id" greater than 0, otherwise the whole block stays hidden. The
         * seek bar runs from 0 to 288 in five-minute steps, 24 hours in all, and 288 means now.
         * Position p means minusDay days plus (288 - p) * 5 minutes back, so 276 is one hour back.
         * Opening the block at 288 keeps whatever timeAgoS was before.
         */
        public void timeAgoFormat(boolean showBlock){
            if (Integer.parseInt(Data.loadData(MapActivity.this, "id"))>0) {
                if (Data.loadData(MapActivity.this, "status_time_ago").equals("1"))
                    findViewById(R.id.lockTimeAgo).setVisibility(View.GONE);
                else
                    findViewById(R.id.lockTimeAgo).setVisibility(View.VISIBLE);
                SeekBar timeSeekBar = (SeekBar) findViewById(R.id.timeSeekBar);
                timeAgoBlock = (RelativeLayout) findViewById(R.id.timeAgoBlock);
                timeAgoB = (LinearLayout) findViewById(R.id.timeAgoB);
                if (showBlock) {
                    timeAgoBlock.setVisibility(View.VISIBLE);
                    int progress = timeSeekBar.getProgress();
                    if (progress != 288) {
                        progress = 288 - progress;

                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.add(Calendar.DATE, -minusDay);
                        calendar.add(Calendar.MINUTE, -(progress * 5));
                        timeAgoS = String.valueOf(calendar.getTimeInMillis() / 1000);
                    }
                } else {
                    timeAgoBlock.setVisibility(View.GONE);
                    // Leaving stream mode always drops the time filter, so the other modes and a
                    // later return show the newest posts until the bar is moved.
                    timeAgoS = null;
                }

                final TextView timeTV = (TextView) findViewById(R.id.time);

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // The calendar is in UTC, but SimpleDateFormat formats the instant in the device's
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm, d MMM");
                String time = sdf.format(new Date(calendar.getTimeInMillis())); //TODO: Заменить на реальное время

                timeTV.setText(time);

                timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.add(Calendar.DATE, -minusDay);
                        calendar.add(Calendar.MINUTE, -((288 - progress) * 5));
                        SimpleDateFormat sdf = new SimpleDateFormat("H:mm, d MMM");
                        String time = sdf.format(new Date(calendar.getTimeInMillis())); //TODO: Заменить на реальное время
                        timeTV.setText(time);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The time is computed from the release position before the ends are adjusted.
                    // Releasing at 0 moves a day further back (up to 7) and jumps the thumb to
                    // 288. Releasing at 288 moves a day nearer and jumps to 0. From minusDay 0,
                    // releasing at 0 requests 24 hours back and leaves minusDay at 1. The stream
                    // is then stopped and restarted with the new max_timestamp.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        progress=288-progress;
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.add(Calendar.DATE, -minusDay);
                        calendar.add(Calendar.MINUTE, -(progress * 5));
                        SimpleDateFormat sdf = new SimpleDateFormat("H:mm, d MMM");
                        String time = sdf.format(new Date(calendar.getTimeInMillis())); //TODO: Заменить на реальное время
                        switch (seekBar.getProgress()) {
                            case 0:
                                if (minusDay < 7) {
                                    seekBar.setProgress(288);
                                    // The post-increment runs inside the log call, so the logged
                                    // value is the one before the change.
                                    Log.d("TIME", String.valueOf(minusDay++));
                                }
                                break;
                            case 288:
                                if (minusDay != 0) {
                                    seekBar.setProgress(0);
                                    Log.d("TIME", String.valueOf(minusDay--));
                                }
                                break;
                        }
                        timeTV.setText(time);
                        // stop clears the posts and markers. Stopping before assigning timeAgoS
                        // lets start reload everything for the new time.
                        stop();
                        timeAgoS = String.valueOf(calendar.getTimeInMillis()/1000);
                        start();
                    }
                });
                final TextView timeAgoActiveB = (TextView) findViewById(R.id.timeAgoActiveB);
                timeAgoActiveB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MapActivity.this, ShopActivity.class);
                        startActivity(intent);
                    }
                });
            }
            else
                findViewById(R.id.timeAgoBlock).setVisibility(View.GONE);

        }
    }

    /**
     * Owns the single GoogleMap shared by both modes, the device location, and the last camera
     * position reported by the map.
     */
    public class Map {
        GoogleMap map;
        LocInfo loc = new LocInfo();
        LocInfo camera = new LocInfo();
        LocationManager locationManager;

        /**
         * When the fragment returns no map, nothing is wired up, no location updates are
         * requested, and every mode call that reaches map.animateCamera would fail. Location
         * updates come every 10 s: GPS after moving 10 m, network after 50 m.
         */
        public void init(){
            map= ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (map != null) {
                map.setOnCameraChangeListener(mapCameraListener());
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.setInfoWindowAdapter(new MapWindowAdapter(MapActivity.this));
                map.setOnMapClickListener(mapClickListener);
                map.setOnMarkerClickListener(markerClickListener);

                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 10, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 50, locationListener);
            }
        }

        public void pauseApp(){
            // saveCamera handles only formats 0 and 1, so pausing in mode 3 saves nothing.
            saveCamera(format);
            if (locationManager!=null) {
                locationManager.removeUpdates(locationListener);
            }
        }

        public void saveCamera(int before_format) {
            switch (before_format) {
                case 0:
                    Data.saveData(MapActivity.this, "latCameraStream", String.valueOf(camera.lat));
                    Data.saveData(MapActivity.this, "lngCameraStream", String.valueOf(camera.lng));
                    Data.saveData(MapActivity.this, "zoomCameraStream", String.valueOf(camera.zoom));
                    break;
                case 1:
                    Data.saveData(MapActivity.this, "latCameraLiked", String.valueOf(camera.lat));
                    Data.saveData(MapActivity.this, "lngCameraLiked", String.valueOf(camera.lng));
                    Data.saveData(MapActivity.this, "zoomCameraLiked", String.valueOf(camera.zoom));
                    break;
            }
        }

        /**
         * Copies each camera change into the shared camera, truncating the zoom (11.8 becomes 11),
         * and hands it to the active mode. The time-zone lookup is used only for the log line.
         */
        GoogleMap.OnCameraChangeListener mapCameraListener() {
            return new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    camera.lat = position.target.latitude;
                    camera.lng = position.target.longitude;
                    camera.zoom = (int) position.zoom;
                    Log.d("TIMESTAMP", TimeZoneMapper.latLngToTimezoneString(position.target.latitude,position.target.longitude));
                    switch (format) {
                        case 0:
                            streamClass.changeCamera(camera);
                            break;
                        case 1:
                            likedClass.changeCamera(camera);
                            break;
                        case 3:
                            likedClass.changeCamera(camera);
                            break;
                    }
                }
            };
        }

        GoogleMap.OnMapClickListener mapClickListener= new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map also closes the expanded menu, in every mode.
                uiClass.mainFab.collapse();
                switch (format){
                    case 0:
                        streamClass.clickOnMap(latLng);
                        break;
                    case 1:
                        likedClass.clickOnMap(latLng);
                        break;
                    case 3:
                        likedClass.clickOnMap(latLng);
                        break;
                }
            }
        };

        GoogleMap.OnMarkerClickListener markerClickListener= new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                switch (format){
                    case 0:
                        streamClass.clickOnMarker(marker);
                        break;
                    case 1:
                        likedClass.clickOnMarker(marker);
                        break;
                    case 3:
                        likedClass.clickOnMarker(marker);
                        break;
                }
                // Returning true consumes the tap, so the map's own centring and info-window
                // behaviour does not run. The modes do both themselves.
                return true;
            }
        };

        /**
         * Every fix updates loc. Only the first fix, while the camera is still empty, the user has
         * a token and no stream camera is saved, centres the map at zoom 11 and starts the stream.
         */
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                loc.lat = location.getLatitude();
                loc.lng = location.getLongitude();
                if (camera.isEmpty() && !Data.loadData(MapActivity.this, "token").isEmpty() && mapClass.cameraBySave()==null){
                    //TODO: Проверка прогрузки камеры
                    camera.lat = location.getLatitude();
                    camera.lng = location.getLongitude();
                    camera.zoom = 11;
                    setCamera(camera);

                    streamClass.start();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // Disabling the network provider offers the travel dialog unless something is
                // stored under the "network" key. The info message is shown for every provider.
                if (provider.equals("network") && Data.loadData(MapActivity.this, provider).isEmpty()){
                    TravelDialog travelDialog = new TravelDialog();
                    travelDialog.show(getSupportFragmentManager(), "travelDonat");
                    TravelDialog.mapActivity=MapActivity.this;
                }
                Message.info_loc_off(MapActivity.this, provider);
            }
        };

        /**
         * Picks the saved camera keys for the current format: stream for 0, liked for 1 and 3.
         * Format 2 leaves the strings null, so it must not be called then. It returns null when
         * any value is empty or when both coordinates read "0.0". Latitude "0.0" with longitude
         * "37.6" is still restored.
         */
        LocInfo cameraBySave() {
            String latS = null;
            String lngS = null;
            String zoomS = null;
            switch (format) {
                case 0:
                    latS = Data.loadData(MapActivity.this, "latCameraStream");
                    lngS = Data.loadData(MapActivity.this, "lngCameraStream");
                    zoomS = Data.loadData(MapActivity.this, "zoomCameraStream");
                    break;
                case 1:
                    latS = Data.loadData(MapActivity.this, "latCameraLiked");
                    lngS = Data.loadData(MapActivity.this, "lngCameraLiked");
                    zoomS = Data.loadData(MapActivity.this, "zoomCameraLiked");
                    break;
                case 3:
                    latS = Data.loadData(MapActivity.this, "latCameraLiked");
                    lngS = Data.loadData(MapActivity.this, "lngCameraLiked");
                    zoomS = Data.loadData(MapActivity.this, "zoomCameraLiked");
                    break;
            }
            LocInfo locInfo = null;
            if (!latS.isEmpty() && !lngS.isEmpty() && !zoomS.isEmpty() && (!latS.equals("0.0") || !lngS.equals("0.0")) ) {
                locInfo = new LocInfo().setLocIndo(Double.parseDouble(latS), Double.parseDouble(lngS), Integer.parseInt(zoomS));
            }
            return locInfo;
        }

        /**
         * Always animates with bearing 0 and tilt 45. Requires init to have produced a non-null
         * map.
         */
        public void setCamera(LocInfo locInfo) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(locInfo.lat, locInfo.lng))
                    .zoom(locInfo.zoom)
                    .bearing(0)
                    .tilt(45)
                    .build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Decides on every resume whether the device is a logged-in user, a guest or neither. Only
     * after a successful profile fetch does it initialise the map and UI and start a mode.
     */
    public class IsLogin {
        ArrayList<String> cookie;

        /**
         * Stored cookies mean a logged-in user. A guest flag of "1" means a guest. Anything else
         * goes to goLogin, which marks the device as a guest and runs the check again.
         */
        public void goChek(){
            cookie = Cookie.getCookie(MapActivity.this);
            String guest = Data.loadData(MapActivity.this, "guest");
            if (cookie != null) {
                final RestAdapter rest = new RestAdapter.Builder()
                        .setEndpoint("https://api.example")
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setRequestInterceptor(new RequestInterceptor() {
                            @Override
                            public void intercept(RequestFacade request) {
                                request.addHeader("Cookie", cookie.get(0)+"="+cookie.get(1)+"; "+cookie.get(2)+"="+cookie.get(3));
                            }
                        })
                        .build();
                api = rest.create(API.class);
                // The profile is saved before any UI setup, because setFab and timeAgoFormat parse
                // the stored "id". Setting guest to "" marks this device as logged in for the
                // menu, the avatar and the fab4 branch.
                api.GETuserController(new retrofit.Callback <List<User>>() {
                    @Override
                    public void success(List<User> userList, Response response) {
                        Data.saveData(MapActivity.this, "guest", "");
                        User user = userList.get(0);
                        Data.saveData(MapActivity.this, "id", String.valueOf(user.id));
                        Data.saveData(MapActivity.this, "login", user.login);
                        Data.saveData(MapActivity.this, "image", user.image);
                        Data.saveData(MapActivity.this, "token", user.token);
                        Data.saveData(MapActivity.this, "visit", String.valueOf(user.visit));
                        Data.saveData(MapActivity.this, "status_ads", String.valueOf(user.status_ads));
                        Data.saveData(MapActivity.this, "status_time_ago", String.valueOf(user.status_time_ago));
                        Data.saveData(MapActivity.this, "count_likes", String.valueOf(user.count_likes));
                        Data.saveData(MapActivity.this, "count_refs", String.valueOf(user.count_refs));
                        Data.saveData(MapActivity.this, "count_coins", String.valueOf(user.count_coins));

                        final ImageView avatar = (ImageView) findViewById(R.id.avatar);
                        TextView like_count = (TextView) findViewById(R.id.likes_user_count_bar);
                        like_count.setText(String.valueOf(user.count_likes));
                        TextView coins_count = (TextView) findViewById(R.id.coins_count);
                        coins_count.setText(String.valueOf(user.count_coins));

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();
                        imageLoader.loadImage(user.image, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                avatar.setImageBitmap(ImageWork.getImageRoundBorder(loadedImage, MapActivity.this));
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }
                        });

                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Data.loadData(MapActivity.this, "guest").isEmpty()) {
                                    likedClass.startByUser(Integer.parseInt(Data.loadData(MapActivity.this, "id")));
                                }
                                else{
                                    storeRegistrationId(context, "", Data.loadData(MapActivity.this, "id"));
                                    Intent intent = new Intent(MapActivity.this, WebViewActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });

                        TextView title = (TextView) findViewById(R.id.title);
                        title.setText(Character.toUpperCase(user.login.charAt(0))+user.login.substring(1));

                        if (user.status_ads==0){
                            AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                        }

                        // Opening from a liked notification always rebuilds the map and UI and
                        // shows everyone's liked posts. addMarkOnMap later clicks the marker named
                        // in the intent.
                        if (getIntent().hasExtra("weliked")){
                            MyMetica.m.setSesByNotif();
                            mapClass.init();
                            uiClass.init();
                            uiClass.setFab(1);
                            if (mapClass.cameraBySave()!=null) {
                                mapClass.camera = mapClass.cameraBySave();
                                mapClass.setCamera(mapClass.camera);
                            }
                            likedClass.startAllPosts();
                        }
                        else {
                            // Re-initialises only in stream mode and only when no ad was on
                            // screen, so returning from an interstitial or from another mode
                            // leaves things as they were. Without a saved camera the stream is
                            // started later by the first location fix.
                            if (format == 0 && streamClass.seeAds==null) {
                                mapClass.init();
                                if (mapClass.cameraBySave() != null) {
                                    mapClass.camera = mapClass.cameraBySave();
                                    mapClass.setCamera(mapClass.camera);
                                    streamClass.start();
                                }
                                uiClass.init();
                            }
                            if (streamClass.seeAds != null) {
                                streamClass.seeAds = null;
                            }
                            // A location passed in the intent is shown at zoom 15 once. Removing
                            // the extras stops the next resume from moving the camera again.
                            if (getIntent().hasExtra("lat")){
                                mapClass.setCamera(new LocInfo().setLocIndo(getIntent().getDoubleExtra("lat",0),getIntent().getDoubleExtra("lng",0),15));
                                getIntent().removeExtra("lat");
                                getIntent().removeExtra("lng");
                            }
                        }

                        // A pending referrer id is reported with the same cookie adapter. It is
                        // cleared only on success, so a failed report is retried on the next
                        // resume.
                        String refFather = Data.loadData(MapActivity.this, "refFather");
                        if (!refFather.isEmpty()) {
                            api = rest.create(API.class);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("id_shared_user", refFather);
                            api.newRef(params, new retrofit.Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    Data.saveData(MapActivity.this, "refFather", "");
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A 403 drops the user to guest. Other HTTP errors are ignored. A failure
                        // with no response at all shows the error title and a toast.
                        if (error.getResponse()!=null){
                            if (error.getResponse().getStatus()==403) {
                                goLogin();
                            }
                        }
                        else{
                            TextView title = (TextView) findViewById(R.id.title);
                            title.setText(getResources().getText(R.string.map_error));
                            Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Check device for Play Services APK.
                if (checkPlayServices()) {
                    gcm = GoogleCloudMessaging.getInstance(MapActivity.this);
                    regid = getRegistrationId(context);

                    if (regid.isEmpty()) {
                        registerInBackground reg = new registerInBackground();
                        reg.execute(null, null, null);
                    }
                } else {
                    Log.i("Tag", "No valid Google Play Services APK found.");
                }

                //Start swipe screen
                Message.les_stream(getSupportFragmentManager(), MapActivity.this);

            }
            else if (guest.equals("1")) {
                // The first guest launch opens WebViewActivity once and marks first_start, so the
                // guest profile is fetched only from the next resume on.
                if (Data.loadData(MapActivity.this,"first_start").equals("")){
                    Intent intent = new Intent(MapActivity.this, WebViewActivity.class);
                    startActivity(intent);
                    Data.saveData(MapActivity.this,"first_start","1");
                }
                else {
                    Message.les_stream(getSupportFragmentManager(), MapActivity.this);

                    // Guests use a plain adapter with no cookie and send the stored id when there
                    // is one.
                    RestAdapter rest = new RestAdapter.Builder()
                            .setEndpoint("http://api.example")
                            .build();
                    api = rest.create(API.class);
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (!Data.loadData(MapActivity.this, "id").isEmpty())
                        params.put("id", Data.loadData(MapActivity.this, "id"));
                    api.GETuserGuestController(params, new retrofit.Callback<List<User>>() {
                        @Override
                        public void success(List<User> userList, Response response) {
                            User user = userList.get(0);
                            Data.saveData(MapActivity.this, "id", String.valueOf(user.id));
                            Data.saveData(MapActivity.this, "login", user.login);
                            Data.saveData(MapActivity.this, "image", user.image);
                            Data.saveData(MapActivity.this, "token", user.token);
                            Data.saveData(MapActivity.this, "status", "0");

                            final ImageView avatar = (ImageView) findViewById(R.id.avatar);

                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build();
                            imageLoader.loadImage(user.image, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    avatar.setImageBitmap(ImageWork.getImageRoundBorder(loadedImage, MapActivity.this));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                }
                            });
                            avatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Guests' avatars open their own liked posts directly, while
                                    // the logged-in avatar handler checks the guest flag first.
                                    likedClass.startByUser(Integer.parseInt(Data.loadData(MapActivity.this, "id")));
                                }
                            });

                            TextView title = (TextView) findViewById(R.id.title);
                            title.setText(Character.toUpperCase(user.login.charAt(0)) + user.login.substring(1));

                            if (user.status_ads == 0) {
                                AdToApp.getInstance().initializeSDK(MapActivity.this, "All");
                            }

                            if (getIntent().hasExtra("weliked")) {
                                MyMetica.m.setSesByNotif();
                                mapClass.init();
                                uiClass.init();
                                uiClass.setFab(1);
                                if (mapClass.cameraBySave() != null) {
                                    mapClass.camera = mapClass.cameraBySave();
                                    mapClass.setCamera(mapClass.camera);
                                }
                                likedClass.startAllPosts();
                            } else {
                                if (format == 0 && streamClass.seeAds== null) {
                                    mapClass.init();
                                    if (mapClass.cameraBySave() != null) {
                                        mapClass.camera = mapClass.cameraBySave();
                                        mapClass.setCamera(mapClass.camera);
                                        streamClass.start();
                                    }
                                    uiClass.init();
                                }
                                if (streamClass.seeAds != null) {
                                    streamClass.seeAds = null;
                                }
                            }
                            if (checkPlayServices()) {
                                gcm = GoogleCloudMessaging.getInstance(MapActivity.this);
                                regid = getRegistrationId(context);

                                if (regid.isEmpty()) {
                                    registerInBackground reg = new registerInBackground();
                                    reg.execute(null, null, null);
                                }
                            } else {
                                Log.i("Tag", "No valid Google Play Services APK found.");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            TextView title = (TextView) findViewById(R.id.title);
                            title.setText(getResources().getText(R.string.map_error));
                            Toast.makeText(MapActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Asks for the options menu to be rebuilt, since onCreateOptionsMenu chooses the
                // layout from the guest flag.
                invalidateOptionsMenu();
            }
            else {
                goLogin();
            }
        }

        /**
         * Marks the device as a guest, runs the check again, then clears the cookies stored for
         * the API host.
         */
        void goLogin(){
            Data.saveData(MapActivity.this, "guest", "1");
            goChek();
            Cookie.clearCookies(MapActivity.this, "http://api.example/");
        }
    }

    /**
     * Asks the server to end the session. Only when it returns exit 1 are the cookies and stored
     * profile fields cleared. With the cookies gone and guest still empty, the following goChek
     * falls through to goLogin, and the device becomes a guest.
     */
    void logout(){
        final ArrayList<String> cookie= Cookie.getCookie(MapActivity.this);
        RestAdapter rest = new RestAdapter.Builder()
                .setEndpoint("https://api.example")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Cookie", cookie.get(0)+"="+cookie.get(1)+"; "+cookie.get(2)+"="+cookie.get(3));
                    }
                })
                .build();
        api = rest.create(API.class);
        api.GETlogoutController(new retrofit.Callback <List<Exit>>() {
            @Override
            public void success(List<Exit> exitList, Response response) {
                Exit exit=exitList.get(0);
                if (exit.exit==1){
                    Cookie.clearCookies(MapActivity.this, "http://api.example");
                    Data.saveData(MapActivity.this, "id", "");
                    Data.saveData(MapActivity.this, "login", "");
                    Data.saveData(MapActivity.this, "image", "");
                    Data.saveData(MapActivity.this, "visit", "");
                    Data.saveData(MapActivity.this, "status_ads", "");
                    Data.saveData(MapActivity.this, "status_time_ago", "");
                    Data.saveData(MapActivity.this, "count_likes", "");
                    Data.saveData(MapActivity.this, "gps", "");
                    Data.saveData(MapActivity.this, "network", "");
                    Data.saveData(MapActivity.this, "count_refs", "");
                    Data.saveData(MapActivity.this,"count_coins", "");
                    Data.saveData(MapActivity.this,"first_start", "");
                    isLoginClass.goChek();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers with GCM off the main thread, because gcm.register blocks. The new id is sent to
     * the backend and cached under the current user id. On IOException nothing is cached, so the
     * next resume tries again.
     */
    public class registerInBackground extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;

                // Register on your server
                sendRegistrationIdToBackend(regid);
                // Save the regid - no need to register again.
                storeRegistrationId(context, regid, Data.loadData(MapActivity.this, "id"));
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // The preference key is the stored user id, so each user id on the device has its own
        // cached registration.
        String registrationId = prefs.getString(Data.loadData(MapActivity.this, "id"), "");
        if (registrationId.isEmpty()) {
            Log.i("TAG", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // An id saved under another versionCode counts as missing. Saved at 12 and running 13
        // gives "", which makes goChek register again.
        if (registeredVersion != currentVersion) {
            Log.i("TAG", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Must use the same preference file name as storeRegistrationId, or cached ids would never
        // be found.
        return getSharedPreferences(MapActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // An error the user can fix shows the Play Services dialog. Any other error finishes the
        // activity. Both return false, so no registration is attempted.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Tag", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Logged-in users are identified by the cookie header over https. Guests send their stored id
     * as a parameter to the plain http endpoint. Both also send the registration id and the
     * device's default time zone id.
     */
    private void sendRegistrationIdToBackend(String regId) {
        RestAdapter rest;
        HashMap<String, String> params = new HashMap<String, String>();
        if (Data.loadData(MapActivity.this, "guest").isEmpty()) {
            final ArrayList<String> cookie= Cookie.getCookie(MapActivity.this);
            rest= new RestAdapter.Builder()
                    .setEndpoint("https://api.example")
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            request.addHeader("Cookie", cookie.get(0)+"="+cookie.get(1)+"; "+cookie.get(2)+"="+cookie.get(3));
                        }
                    })
                    .build();
        }
        else{
            rest = new RestAdapter.Builder().setEndpoint("http://api.example").build();
            params.put("id", Data.loadData(MapActivity.this, "id"));
        }
        API api = rest.create(API.class);
        params.put("gcm", regId);
        params.put("timezone", TimeZone.getDefault().getID());
        api.setGCM(params, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
            }
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MapActivity.this,error.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId, String id_user) {
        // Static so that any context can call it. Callers store "" before sending the user to log
        // in or log out, and getRegistrationId treats "" as missing, so the next session registers
        // again. commit writes synchronously.
        final SharedPreferences prefs = context.getSharedPreferences(MapActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(id_user, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        //Данные по пользователю, также рассчитываем режим которой был выбран
        isLoginClass.goChek();
        MyMetica.m.ResumeM(this);
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        // Saves the camera for the current mode and stops location updates. Only stream mode has
        // anything to pause. Liked keeps its markers.
        mapClass.pauseApp();
        switch (format){
            case 0:
                streamClass.pause();
                break;
        }
        MyMetica.m.PauseM();
        super.onPause();
    }



    @Override
    public void onStop() {
        super.onStop();
        MyMetica.m.DestroyM();
    }

    @Override
    protected void onDestroy() {
        // Both image caches are emptied whenever the activity is destroyed, so thumbnails are
        // downloaded again on the next launch.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        switch (format) {
            case 0:
                streamClass.stop();
                break;
        }
        super.onDestroy(); //Call the superclass method
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An empty guest flag means a logged-in user, who gets the full menu. Guests get the guest
        // menu. invalidateOptionsMenu in goChek makes this run again after the flag changes.
        if (Data.loadData(MapActivity.this, "guest").isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_map, menu);
        }
        else{
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()){
            case R.id.action_login:
                // Blanks the cached GCM id for the current id before the login page opens, so a
                // registration happens for the account after login.
                storeRegistrationId(context, "", Data.loadData(MapActivity.this, "id"));
                Intent intent = new Intent(MapActivity.this, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.action_notif:
                drawerFragment.drawerToggle();
                break;
            case R.id.action_shop:
                intent = new Intent(MapActivity.this, ShopActivity.class);
                startActivity(intent);
                break;
            case R.id.action_donat:
                intent = new Intent(MapActivity.this, DonatActivity.class);
                startActivity(intent);
                break;
            case R.id.action_recall:
                final RecallDialog recallD = new RecallDialog();
                recallD.show(getSupportFragmentManager(), "dialogRecall");
                break;
            case R.id.action_exit:
                // Blanks the cached GCM id before logging out, so the next session registers
                // again.
                storeRegistrationId(context, "", Data.loadData(MapActivity.this, "id"));
                logout();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Shared by both card stacks, so swipes in either mode count toward the same ad and referral
     * cycle.
     */
    int countSeePost=0;

}

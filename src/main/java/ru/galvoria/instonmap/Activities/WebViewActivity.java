/*
 * Shows the OAuth sign-in page in a WebView and hands off to MapActivity once a session exists.
 * onCreate clears earlier cookies for both domain forms and loads the authorize page. After each
 * page load webClient reads the cookie string; when it starts with PHPSESSID, it blanks a set of
 * stored keys and launches MapActivity as a fresh task. The login flag set there decides in onStop
 * whether MyMetica is started and destroyed. Pull-to-refresh reloads the page.
 */
package ru.galvoria.instonmap.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.galvoria.instonmap.Helpers.Cookie;
import ru.galvoria.instonmap.Helpers.Data;
import ru.galvoria.instonmap.Metrica.MyMetica;
import ru.galvoria.instonmap.R;

public class WebViewActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener{
    WebView web;
    SwipeRefreshLayout swipeLayout;
    /**
     * Set only when the session cookie is found; read in onStop.
     */
    boolean login=false;

    CookieManager cookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        web=(WebView)findViewById(R.id.webview);
        web.setWebViewClient(new webClient());
        web.getSettings().setJavaScriptEnabled(true);

        // The sync manager instance is created before any cookie work; the CookieManager is kept
        // to read the session cookie after every page.
        CookieSyncManager.createInstance(this);
        cookieManager=CookieManager.getInstance();

        // Both the dotted and the bare domain are cleared because cookies can be stored under
        // either form; a leftover session could otherwise skip the sign-in page.
        Cookie.clearCookies(this,".instagram.com");
        Cookie.clearCookies(this,"instagram.com");

        web.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&scope=likes+relationships&redirect_uri=http://app.example/site/inst&response_type=code");

        swipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.yellow,R.color.green_main);
    }

    public class webClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load shows the refresh spinner; onPageFinished hides it again.
            swipeLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(url!=null){
                swipeLayout.setRefreshing(false);

                // getCookie returns all cookies for the url as one "name=value; name=value"
                // string; the session cookie may stand at any place in it.
                String ses = cookieManager.getCookie(url);
                if(ses!=null) {
                    if (("; " + ses).contains("; PHPSESSID=")) {
                        login=true;

                        // Each listed key is overwritten with an empty string before the map
                        // screen opens.
                        Data.saveData(WebViewActivity.this,"id","");
                        Data.saveData(WebViewActivity.this,"login","");
                        Data.saveData(WebViewActivity.this,"image","");
                        Data.saveData(WebViewActivity.this,"visit","");
                        Data.saveData(WebViewActivity.this,"status_ads","");
                        Data.saveData(WebViewActivity.this,"status_time_ago","");
                        Data.saveData(WebViewActivity.this,"count_likes","");
                        Data.saveData(WebViewActivity.this,"gps","");
                        Data.saveData(WebViewActivity.this,"network","");
                        Data.saveData(WebViewActivity.this,"count_refs","");
                        Data.saveData(WebViewActivity.this,"count_coins","");
                        Data.saveData(WebViewActivity.this,"guest","");
                        Intent intent = new Intent(WebViewActivity.this, MapActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes this activity and everything
                        // beneath it, so Back from the map does not return to the sign-in page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }

            }
        }
    }

    @Override
    protected void onStop() {
        // Runs only when the activity stops before any session cookie was seen.
        if (!login) {
            MyMetica.StartM();
            MyMetica.m.DestroyM();
        }
        super.onStop();
    }

    @Override
    public void onRefresh() {
        web.reload();
        // Hides the spinner after 15000 ms even if onPageFinished never fires; a page that
        // finishes sooner hides it earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 15000);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow just finishes this activity without returning a result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

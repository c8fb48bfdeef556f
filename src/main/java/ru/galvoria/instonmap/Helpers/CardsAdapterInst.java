/*
 * Builds the swipeable cards for a list of posts, each showing the post text, author, date and an
 * image loaded through Universal Image Loader, with buttons to open an info overlay, share and
 * like. The constructor sets up the shared image loader and four tinted vector icons that every
 * card reuses. getView inflates a card per call and wires its click handlers around that
 * position's post. A like goes through doLike, which sends the post's fields with Retrofit. On
 * reply it flips the star, updates the matching entry in the stream's post map and adjusts the
 * stored like count shown in the activity. Sharing writes the loaded bitmap to the pictures
 * directory and hands it to an ACTION_SEND intent.
 */
package ru.galvoria.instonmap.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telly.mrvector.MrVector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.galvoria.instonmap.Activities.MapActivity;
import ru.galvoria.instonmap.Activities.WebViewActivity;
import ru.galvoria.instonmap.Metrica.MyMetica;
import ru.galvoria.instonmap.Metrica.SendMetrica;
import ru.galvoria.instonmap.Models.InstPost;
import ru.galvoria.instonmap.R;

public class CardsAdapterInst extends BaseAdapter {
    ImageLoader imageLoader;
    /**
     * Holds the card most recently inflated by getView; each call overwrites it before returning
     * it.
     */
    View view;
    /**
     * Static, so every instance uses the inflater set by whichever adapter was constructed last.
     */
    private static LayoutInflater inflater = null;

    /**
     * Backing list kept by reference, not copied: getCount and getItem read it directly.
     */
    ArrayList<InstPost> objects;
    SwipeFlingAdapterView swipeFlingAdapterView;
    MapActivity.UI ui;
    MapActivity.Stream stream;
    Activity activity;

    /**
     * Tinted once in the constructor and shared by all cards. Yellow marks a post the user has not
     * liked, and white marks one already liked (like_now_user == 1).
     */
    Drawable iconStarYellow;
    Drawable iconStarWhite;
    Drawable iconAbout;
    Drawable iconShare;



    public CardsAdapterInst(Activity activity, ArrayList<InstPost> instPostArrayList, SwipeFlingAdapterView swipeFlingAdapterView, MapActivity.UI ui,
                            MapActivity.Stream stream) {
        this.activity = activity;
        this.swipeFlingAdapterView = swipeFlingAdapterView;
        this.ui = ui;
        this.stream = stream;
        objects = instPostArrayList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured here before getView makes
        // its first displayImage call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));

        iconStarYellow = MrVector.inflate(activity.getResources(), R.drawable.star);
        // SRC_IN keeps the star's shape and replaces its color with the tint. The star is inflated
        // twice because the color filter is set on the drawable object itself, so one instance
        // could not carry both colors.
        iconStarYellow.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        iconStarWhite = MrVector.inflate(activity.getResources(), R.drawable.star);
        iconStarWhite.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        iconAbout = MrVector.inflate(activity.getResources(), R.drawable.about);
        iconAbout.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        iconShare = MrVector.inflate(activity.getResources(), R.drawable.share);
        iconShare.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same post only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new card is inflated on every call and convertView is not reused, so each card gets
        // its own listeners and closures over this position's post.
        view = inflater.inflate(R.layout.card_inst, parent, false);

        // A one-element array lets the image-loading callback, an inner class, store the bitmap
        // where the share listener can read it, since captured locals must be final.
        final Bitmap[] imageBitmap = new Bitmap[1];

        final InstPost m = getProduct(position);

        if (m!=null) {
            TextView body = (TextView) view.findViewById(R.id.body);
            if (m.text != null) {
                // A text of exactly "-" hides the body view; a null text leaves the layout's own
                // text in place.
                if (m.text.equals("-")) {
                    body.setVisibility(View.GONE);
                } else {
                    body.setText(m.text);
                }
            }
        }

        final ProgressBar loadLike = (ProgressBar)view.findViewById(R.id.loadLike);

        final LinearLayout about_btn = (LinearLayout)view.findViewById(R.id.about_btn);
        final LinearLayout share_btn = (LinearLayout)view.findViewById(R.id.share_btn);
        ImageView about = (ImageView)view.findViewById(R.id.about);
        ImageView share = (ImageView)view.findViewById(R.id.share);
        final LinearLayout overImage = (LinearLayout)view.findViewById(R.id.overImage);
        // overImage is the info overlay: about_btn shows it and hides itself with INVISIBLE, which
        // keeps its space, and a tap on the overlay reverses both.
        overImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overImage.getVisibility()==View.VISIBLE) {
                    overImage.setVisibility(View.GONE);
                    about_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is only available once the image has finished loading
                if (imageBitmap[0]!=null) {
                    share(imageBitmap[0],m.user);
                }
            }
        });

        share.setImageDrawable(iconShare);
        about.setImageDrawable(iconAbout);

        about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overImage.setVisibility(View.VISIBLE);
                about_btn.setVisibility(View.INVISIBLE);
            }
        });

        LinearLayout like_btn = (LinearLayout)view.findViewById(R.id.like_btn);
        final ImageView star = (ImageView)view.findViewById(R.id.star);
        // The star starts yellow; like_now_user == 1 switches it to white, and any other value
        // keeps it yellow.
        star.setImageDrawable(iconStarYellow);
        if (m!=null) {
            if (m.like_now_user==1) {
                star.setImageDrawable(iconStarWhite);
            }
            else {
                star.setImageDrawable(iconStarYellow);
            }
        }
        like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the stored "guest" value is empty the like is sent. Otherwise an empty
                // registration id is stored with the saved user id and WebViewActivity is opened
                // instead.
                String result = Data.loadData(activity,"guest");
                if ("".equals(result)) {
                    doLike(m, star,loadLike);
                    SendMetrica.clickLike(activity);
                }
                else {
                    MapActivity.storeRegistrationId(activity, "", Data.loadData(activity, "id"));
                    Intent auth = new Intent(activity, WebViewActivity.class);
                    activity.startActivity(auth);
                }
            }
        });

        TextView login = (TextView)view.findViewById(R.id.login);
        // Upper-cases only the first letter of the user name, so "john" shows as "John"; an empty
        // name would throw at charAt(0).
        login.setText(Character.toUpperCase(m.user.charAt(0)) + m.user.substring(1));

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the post's link in whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.link));
                activity.startActivity(browserIntent);
            }
        });

        TextView created = (TextView)view.findViewById(R.id.created);
        created.setText(DateForm.dateForm(String.valueOf(m.created)));

        ImageView image = (ImageView) view.findViewById(R.id.image);

        // The corner radius is density * 3, 3 dp. Density 2.0 gives 6 px, and density 1.5
        // gives 4 px.
        float radius = activity.getResources().getDisplayMetrics().density;

        // The stub color shows while the image loads, and memory and disk caching let the same URL
        // be shown again without another download.
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                        .showStubImage(R.color.white)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .displayer(new RoundedBitmapDisplayer((int) (radius*3)))
                        .build();

        // Only onLoadingComplete acts: it fills imageBitmap so share_btn can work. After a failure
        // or a cancel the slot stays null and sharing does nothing.
        imageLoader.displayImage(m.image, image,options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageBitmap[0] = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // Tapping the image swipes the top card to the right
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeFlingAdapterView.getTopCardListener().selectRight();
            }
        });

        return view;
    }

    /**
     * This sends the whole post to the server so it can store the like. The spinner stays visible
     * until a reply or a failure arrives.
     */
    void doLike(InstPost m, final ImageView star, final ProgressBar loadLike) {
        // The cookie list is read once per like. The interceptor joins items 0 to 3 as two
        // name=value pairs, so [a, 1, b, 2] becomes "a=1; b=2".
        final ArrayList<String> cookie = Cookie.getCookie(activity);
        // A new RestAdapter and API proxy are built for every like request.
        RestAdapter rest = new RestAdapter.Builder()
                .setEndpoint("https://server.example")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Cookie", cookie.get(0)+"="+cookie.get(1)+"; "+cookie.get(2)+"="+cookie.get(3));
                    }
                })
                .build();
        final API api = rest.create(API.class);

        // The form carries the whole post plus like_type "stream"; lat, lng and created are turned
        // into strings with String.valueOf.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("like_type","stream");
        data.put("id_post_inst",m.id);
        data.put("image",m.image);
        data.put("lat",String.valueOf(m.lat));
        data.put("lng",String.valueOf(m.lng));
        data.put("body",m.text);
        data.put("created",String.valueOf(m.created));
        data.put("link_inst",m.link);
        data.put("login_author_inst",m.user);
        data.put("avatar_author_inst",m.user_image);
        loadLike.setVisibility(View.VISIBLE);

        // Retrofit 1 delivers this callback on the main thread, so the views are changed directly.
        // The reply tells whether a like was added or removed, so the same request toggles the
        // like.
        api.doLike(data, new Callback() {
            @Override
            public void success(Object o, Response response) {
                String req = Parsers.doLike(response);
                loadLike.setVisibility(View.INVISIBLE);

                // Any reply other than "addLike" is handled as a removal: the star goes back to
                // yellow, like_now_user becomes 0 and the count drops by one.
                if (req.equals("addLike")) {
                    MyMetica.m.likeClick();
                    star.setImageDrawable(iconStarWhite);
                    // Keeps the stream's copy of the post, keyed by post id, in step with the
                    // star; a post missing from the map is skipped.
                    if (stream.instPostsMap.containsKey(m.id)) {
                        stream.instPostsMap.get(m.id).like_now_user = 1;
                    }
                    // The count is kept in stored data as a string. "4" becomes 5, is saved, and
                    // is then read back into the counter TextView in the activity's layout. A
                    // non-numeric value would throw NumberFormatException.
                    int countLikes = Integer.parseInt(Data.loadData(activity, "count_likes"));
                    int newCountLikes = countLikes + 1;
                    Data.saveData(activity, "count_likes", String.valueOf(newCountLikes));
                    TextView stream_count_likes = (TextView) activity.findViewById(R.id.likes_user_count_bar);
                    stream_count_likes.setText(Data.loadData(activity, "count_likes"));

                    Toast.makeText(activity, R.string.map_card_like_add, Toast.LENGTH_SHORT).show();
                } else {
                    star.setImageDrawable(iconStarYellow);
                    if (stream.instPostsMap.containsKey(m.id)) {
                        stream.instPostsMap.get(m.id).like_now_user = 0;
                    }
                    int countLikes = Integer.parseInt(Data.loadData(activity, "count_likes"));
                    int newCountLikes = countLikes - 1;
                    Data.saveData(activity, "count_likes", String.valueOf(newCountLikes));
                    TextView stream_count_likes = (TextView) activity.findViewById(R.id.likes_user_count_bar);
                    stream_count_likes.setText(Data.loadData(activity, "count_likes"));

                    Toast.makeText(activity, R.string.map_card_like_cancel, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure the spinner is hidden and the error message is shown.
                loadLike.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, retrofitError.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    InstPost getProduct(int position) {
        // Casts getItem's result back to InstPost; an out-of-range position throws from
        // ArrayList.get.
        return (InstPost) getItem(position);
    }

    public void share(Bitmap bitmap,String author) {
        MyMetica.m.shareClick();

        // The file goes to the public pictures directory, named with the current Date's toString
        // text plus ".png".
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(path, new Date() + ".png");

        try {
            FileOutputStream fileOutPutStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 80 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG,80,fileOutPutStream);
            fileOutPutStream.flush();
            fileOutPutStream.close();
        } catch (FileNotFoundException e) {
            // After a write failure the method returns before any intent is built, so nothing is
            // shared.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Uri uri = Uri.parse("file://"+imageFile.getAbsolutePath());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "From @"+author +" with Instmap app. "+"https://play.google.com/store/apps/details?id=ru.galvoria.instonmap&referrer=utm_source=user-"+Data.loadData(activity, "id"));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(sharingIntent);
    }
}

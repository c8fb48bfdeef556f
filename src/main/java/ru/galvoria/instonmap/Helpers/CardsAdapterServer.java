/*
 * Feeds a swipeable stack of cards, one for each ServerPost in the list. Each getView call builds
 * a new card and fills in its text, age, like count and star from liked.postsHashMap. The photo
 * loads through Universal Image Loader, and click handlers are attached. Tapping like goes through
 * doLike, which posts the post's fields with Retrofit, using the stored session cookie as a
 * header. On a reply it flips the star, adjusts the post's count and the user's saved count_likes,
 * and refreshes the activity's like bar. Share writes the loaded bitmap to the public Pictures
 * folder and hands it to a send intent.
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
import ru.galvoria.instonmap.Metrica.SendMetrica;
import ru.galvoria.instonmap.Models.ServerPost;
import ru.galvoria.instonmap.R;

public class CardsAdapterServer extends BaseAdapter {

    /**
     * Static and reassigned by every constructor, so all instances share whichever inflater was
     * created last.
     */
    private static LayoutInflater inflater = null;

    ArrayList<ServerPost> objects;
    SwipeFlingAdapterView swipeFlingAdapterView;
    MapActivity.UI ui;
    MapActivity.Liked liked;
    ImageLoader imageLoader;
    /**
     * Holds only the card built by the most recent getView call and is overwritten on every call;
     * the listeners capture their own local views instead.
     */
    View view;
    /**
     * The constructor tints these once, and every card reuses the same drawable objects.
     */
    Drawable iconStarYellow, iconStarWhite, iconAbout, iconShare;
    Activity activity;

    public CardsAdapterServer(Activity activity, ArrayList<ServerPost> objects, SwipeFlingAdapterView swipeFlingAdapterView, MapActivity.UI ui, MapActivity.Liked liked) {
        this.activity = activity;
        this.swipeFlingAdapterView = swipeFlingAdapterView;
        this.ui = ui;
        this.liked = liked;
        this.objects = objects;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance(); // Получить экземпляр
        // UIL
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));


        // SRC_IN keeps the star's shape and replaces its pixels with the tint colour, giving a
        // yellow and a white variant of one vector.
        iconStarYellow = MrVector.inflate(activity.getResources(), R.drawable.star);
        iconStarYellow.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        iconStarWhite = MrVector.inflate(activity.getResources(), R.drawable.star);
        iconStarWhite.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        iconAbout = MrVector.inflate(activity.getResources(), R.drawable.about);
        iconAbout.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        iconShare = MrVector.inflate(activity.getResources(), R.drawable.share);
        iconShare.setColorFilter(activity.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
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

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new card is inflated on every call and convertView is ignored, so listeners bound to
        // one post never carry over to another.
        view = inflater.inflate(R.layout.card_server, parent, false);

        // A one-element array lets the image-loading listener store the bitmap and the share
        // listener read it. It stays null until loading completes, and share does nothing until
        // then.
        final Bitmap[] imageBitmap = new Bitmap[1];

        final ServerPost serverPost = getProduct(position);

        final TextView body = (TextView) view.findViewById(R.id.body);
        // A body of "-" means the post has no text, so the text view is removed from the layout.
        if(serverPost.body.equals("-")) {
            body.setVisibility(View.GONE);
        }
        else{
            body.setText(serverPost.body);
        }

        final TextView count_likes = (TextView) view.findViewById(R.id.count_likes);
        count_likes.setText(String.valueOf(serverPost.count_likes));

        final ProgressBar loadLike = (ProgressBar) view.findViewById(R.id.loadLike);

        final LinearLayout about_btn = (LinearLayout) view.findViewById(R.id.about_btn);

        final LinearLayout overImage = (LinearLayout) view.findViewById(R.id.overImage);

        ImageView about = (ImageView) view.findViewById(R.id.about);
        ImageView share = (ImageView) view.findViewById(R.id.share);
        about.setImageDrawable(iconAbout);
        share.setImageDrawable(iconShare);

        // Tapping the overlay hides it and reveals the about button; tapping about_btn reverses
        // this, leaving the button invisible but still taking up space.
        overImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(overImage.getVisibility()==View.VISIBLE) {
                    overImage.setVisibility(View.GONE);
                    about_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overImage.setVisibility(View.VISIBLE);
                about_btn.setVisibility(View.INVISIBLE);
            }
        });

        final LinearLayout like_btn = (LinearLayout) view.findViewById(R.id.like_btn);
        LinearLayout share_btn = (LinearLayout) view.findViewById(R.id.share_btn);
        final ImageView star = (ImageView) view.findViewById(R.id.star);
        ImageView like_by = (ImageView) view.findViewById(R.id.like_by);
        like_by.setImageDrawable(iconStarYellow);

        // Assumes liked.postsHashMap has an entry for this post's id_inst. A like_now_user of 1
        // means the current user has already liked the post and shows the white star; any other
        // value shows yellow.
        ServerPost post = liked.postsHashMap.get(serverPost.id_inst);
        if (post.like_now_user == 1) {
            star.setImageDrawable(iconStarWhite);
        }
        else {
            star.setImageDrawable(iconStarYellow);
        }

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageBitmap[0] != null) share(imageBitmap[0], serverPost.login_inst);
            }
        });

        like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes only when the stored "guest" value is empty, and loadData also returns
                // empty for a missing key. Otherwise it clears the stored registration id and
                // opens WebViewActivity.
                if ("".equals(Data.loadData(activity, "guest"))) {
                    doLike(serverPost, star, count_likes, loadLike);
                    SendMetrica.clickLikeServ(activity);
                } else {
                    MapActivity.storeRegistrationId(activity, "", Data.loadData(activity, "id"));
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        TextView login_like = (TextView) view.findViewById(R.id.login_like);
        TextView login_author = (TextView) view.findViewById(R.id.login_author);
        // Capitalises only the first character, so "anna" becomes "Anna"; an empty login makes
        // charAt(0) throw.
        login_like.setText(Character.toUpperCase(serverPost.login_add_user.charAt(0)) + serverPost.login_add_user.substring(1));
        login_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "id" must parse as an integer. Either branch passes the id of the
                // user who added the post, because the first branch runs only when the two are
                // equal.
                if (serverPost.id_add_user == Integer.parseInt(Data.loadData(activity, "id"))) {
                    liked.startByUser(Integer.parseInt(Data.loadData(activity, "id")));
                } else {
                    liked.startByUser(serverPost.id_add_user);
                }
            }
        });
        login_author.setText(Character.toUpperCase(serverPost.login_inst.charAt(0)) + serverPost.login_inst.substring(1));
        login_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post's original link in whichever app handles ACTION_VIEW for that
                // URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverPost.link_inst));
                activity.startActivity(browserIntent);
            }
        });

        TextView created = (TextView) view.findViewById(R.id.created);
        // created is in seconds since the epoch, and DateForm turns it into a short relative age.
        created.setText(DateForm.dateForm(String.valueOf(serverPost.created)));

        final ImageView image = (ImageView) view.findViewById(R.id.image);

        // Converts 3 dp to pixels; for example, a density of 2.0 gives a 6 px corner radius,
        // truncated to an int.
        int cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 3); // <-- 3 dps

        // Shows a white stub while loading, caches the result in memory and on disk, and draws it
        // with rounded corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.color.white).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(cornerRadius)).cacheOnDisk(true).build();

        imageLoader.displayImage(serverPost.image, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                // Only a completed load fills the slot; failed or cancelled loads leave it null,
                // so sharing stays disabled for that card.
                imageBitmap[0] = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener acts on the fling view's current top card rather than this card,
                // firing the same right-swipe as a gesture.
                swipeFlingAdapterView.getTopCardListener().selectRight();
            }
        });

        return view;
    }

    /**
     * Builds a new Retrofit adapter on each call and sends the post's full data so the server can
     * record the like. The reply toggles the UI in either direction.
     */
    void doLike(final ServerPost serverPost, final ImageView star, final TextView count_likes, final ProgressBar loadLike) {
        final ArrayList<String> cookie = Cookie.getCookie(activity);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://api.example")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Cookie.getCookie is expected to return at least four entries, read as
                        // two name/value pairs: [a, b, c, d] becomes "a=b; c=d".
                        request.addHeader("Cookie", cookie.get(0) + "=" + cookie.get(1) + "; " + cookie.get(2) + "=" + cookie.get(3));
                    }
                })
                .build();

        API api = restAdapter.create(API.class);
        HashMap<String, String> params = new HashMap<>();

        // "stream" when the current user added this post themselves, "liked" otherwise; the stored
        // id must be numeric.
        if (serverPost.id_add_user == Integer.parseInt(Data.loadData(activity, "id")))
            params.put("like_type", "stream");
        else
            params.put("like_type", "liked");

        params.put("id_mark", String.valueOf(serverPost.id_server));
        params.put("id_post_inst", String.valueOf(serverPost.id_inst));
        params.put("image", serverPost.image);
        params.put("lat", String.valueOf(serverPost.lat));
        params.put("lng", String.valueOf(serverPost.lng));
        params.put("body", serverPost.body);
        params.put("created", String.valueOf(serverPost.created));
        params.put("link_inst", serverPost.link_inst);
        params.put("login_author_inst", serverPost.login_inst);
        params.put("avatar_author_inst", serverPost.avatar_inst);

        // The spinner stays visible until the success or failure callback hides it.
        loadLike.setVisibility(View.VISIBLE);

        api.doLike(params, new Callback() {
            @Override
            public void success(Object o, Response response) {
                String req = Parsers.doLike(response);
                loadLike.setVisibility(View.INVISIBLE);

                // A parsed reply of "addLike" means the like was added. Any other reply is treated
                // as a removal, which sets the yellow star, sets like_now_user to 0 and decrements
                // both counters.
                if (req.equals("addLike")) {
                    star.setImageDrawable(iconStarWhite);

                    // The liked map is updated only when it already holds the post, so later cards
                    // built for it show the new star state.
                    if (liked.postsHashMap.containsKey(serverPost.id_inst))
                        liked.postsHashMap.get(serverPost.id_inst).like_now_user = 1;

                    serverPost.count_likes++;
                    count_likes.setText(String.valueOf(serverPost.count_likes));

                    Toast.makeText(activity, R.string.map_card_like_serv, Toast.LENGTH_SHORT).show();

                    // The user's total is kept as a string in preferences and must parse as an
                    // integer. For example, "7" becomes 8, is saved, and is then shown in the
                    // activity's bar.
                    int countLikes = Integer.parseInt(Data.loadData(activity, "count_likes"));
                    countLikes++;
                    Data.saveData(activity, "count_likes", String.valueOf(countLikes));

                    // This looks up the bar in the hosting activity's layout, not in the card, so
                    // it stays current whichever card was liked.
                    TextView likeBarAmount = (TextView) activity.findViewById(R.id.likes_user_count_bar);
                    likeBarAmount.setText(Data.loadData(activity, "count_likes"));
                } else {
                    star.setImageDrawable(iconStarYellow);

                    if (liked.postsHashMap.containsKey(serverPost.id_inst))
                        liked.postsHashMap.get(serverPost.id_inst).like_now_user = 0;

                    serverPost.count_likes--;
                    count_likes.setText(String.valueOf(serverPost.count_likes));

                    int countLikes = Integer.parseInt(Data.loadData(activity, "count_likes"));
                    countLikes--;
                    Data.saveData(activity, "count_likes", String.valueOf(countLikes));

                    TextView likeBarAmount = (TextView) activity.findViewById(R.id.likes_user_count_bar);
                    likeBarAmount.setText(Data.loadData(activity, "count_likes"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // без ответа сервера (например, нет сети) статуса нет
                String status = error.getResponse() != null ? String.valueOf(error.getResponse().getStatus()) : "";
                // Hides the spinner and shows the error message followed by the HTTP status, or by
                // nothing after the dash when no response arrived.
                loadLike.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, error.getLocalizedMessage() + " - " + status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    ServerPost getProduct(int position) {
        return ((ServerPost) getItem(position));
    }

    /**
     * Writes the bitmap as a PNG named after the current Date's text into the public Pictures
     * directory, then starts an ACTION_SEND with that file and a promotional caption.
     */
    public void share(Bitmap bitmap, String author) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File imageFile = new File(path, new Date() + ".png"); // imageFile created

        FileOutputStream fileOutPutStream = null;

        try {
            fileOutPutStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutPutStream);
            fileOutPutStream.flush();
            fileOutPutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        // The caption names the post's author and appends a store link whose referrer carries the
        // current user's stored id.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "From @" + author + " with Instmap app. https://play.google.com/store/apps/details?id=com.example.instmap&referrer=utm_source=user-" + Data.loadData(activity, "id"));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

        activity.startActivity(sharingIntent);
    }
}

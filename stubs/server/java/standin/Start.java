/*
 * The start: runs the app in its host, Robolectric, as a person would use it. Starts the stand-in
 * server, lets Robolectric create the Application (StartApp) and the launcher activity (MapActivity),
 * signs in through the sign-in stand-in when the app opens its sign-in page (Browser plays the
 * WebView's network part), lets the map screen load, prints the text on screen and writes
 * target/screen.png. Run it with the command in README.md.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.galvoria.instonmap.Activities.MapActivity;
import ru.galvoria.instonmap.Activities.WebViewActivity;
import ru.galvoria.instonmap.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    @Test
    public void start() throws Exception {
        Server.start();
        try {
            Activity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
            idle(3000);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                screen = signIn(Robolectric.buildActivity(WebViewActivity.class, next).setup().get());
            }
            idle(5000);
            StringBuilder text = new StringBuilder();
            texts(screen.getWindow().getDecorView(), text);
            System.out.println("== " + screen.getClass().getSimpleName() + "\n" + text);
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== target/screen.png written");
        } finally {
            Server.stop();
        }
    }

    /** The user signs in on the authorize page; the app then opens the map screen again. */
    private static Activity signIn(WebViewActivity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        String url = Browser.load(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, url);
        idle(500);
        Intent next = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(MapActivity.class, next).setup().get();
    }

    /** Runs the main looper while the app's network answers and timers come in. */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}

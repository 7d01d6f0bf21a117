/*
 * Runs the app's launcher activity under Robolectric with native graphics and dumps what it shows.
 * It resolves the launch intent from the package manager, builds that activity through setup, and
 * reports the WebView's last loaded URL as finished. It then advances the main looper six seconds
 * so that delayed work runs. Finally it prints the URL, the user agent and the visible view tree,
 * plus the latest popup if it is showing, and draws the screen with that popup over it into
 * target/screen.png.
 */
package com.valbevel.miheweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does (not a test: `mvn test -Dtest=Launcher`). Robolectric is the
 * host: it builds the launcher activity of the manifest, and the launcher plays the WebView's part
 * by reporting the loaded page as finished. It prints what the screen holds and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> main = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        WebView webView = activity.findViewById(R.id.webView1);
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // Six seconds covers the timers that MainActivityTest checks: the help window appears
        // after one second and the splash is gone by five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("== " + main.getName() + " resumed");
        System.out.println("WebView url: " + webView.getUrl());
        System.out.println("user agent:  " + webView.getSettings().getUserAgentString());
        System.out.println("== visible views");
        print(activity.getWindow().getDecorView(), "");
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (help != null && help.isShowing()) {
            System.out.println("== window shown over the screen");
            print(help.getContentView(), "");
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        if (help != null && help.isShowing()) {
            View win = help.getContentView().getRootView();
            Canvas canvas = new Canvas(bitmap);
            // A popup window is not part of the decor view, so its root is drawn separately and
            // moved to the centre. For example, on a 1080x1920 screen an 800x600 popup is drawn at
            // (140, 660).
            canvas.translate((screen.getWidth() - win.getWidth()) / 2f, (screen.getHeight() - win.getHeight()) / 2f);
            win.draw(canvas);
        }
        // The relative path resolves against the working directory, so the target folder must
        // exist there or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id print #entry-name, and text views also print their text in quotes.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

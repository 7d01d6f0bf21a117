package com.valbevel.miheweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.bumptech.glide.Glide;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Starts MainActivity under Robolectric and plays the WebView's part for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    private static int shopPort;

    protected MainActivity activity;
    protected WebView webView;

    /** The shop's servers are the stand-in in stubs/shop, reached through Java's proxy settings. */
    @BeforeClass
    public static void startShop() throws Exception {
        // Started once; later test classes reuse the port.
        if (shopPort == 0) {
            // Port 0 lets the system choose a free port.
            shopPort = shop.ShopServer.start(0, Paths.get("stubs/shop")).getAddress().getPort();
        }
        // These properties route plain http only, so the app's http URLs reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shopPort));
    }

    /** API calls run where they are made; their answers still reach the main looper. */
    @Before
    public void callTheApiInPlace() {
        // trampoline runs io work on the calling thread, but observeOn still posts results to the
        // main looper, so idle() is needed afterwards.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView1);
        return activity;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected ShadowWebView page() {
        return shadowOf(webView);
    }

    /** The page at url has loaded: the WebView reports it finished. */
    protected void open(String url) {
        webView.loadUrl(url);
        // Robolectric's WebView loads nothing, so the finish callback is invoked by hand.
        page().getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    protected void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work reports back. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms, so it gives up after about ten seconds.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the view under root that shows text. */
    protected static void tap(View root, String text) {
        // Clicks every matching TextView, depth first, not only the first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        // Undoes the trampoline handler so it does not carry over into other tests.
        RxJavaPlugins.reset();
    }
}

/*
 * Drives MainActivity through AppHarness and checks what the user sees and what the page's script
 * gets. It covers the splash and its timeout, the one-time help window, the JavaScript bridge
 * handlers, the buttons shown for each URL, the scanner flow, links handed to outside apps, SSL
 * errors, the back key, the page's file input and stored preferences. Pages count as loaded by
 * calling the WebView client's callbacks directly. The main looper runs in virtual time, so the
 * delays are exact.
 */
package com.valbevel.miheweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.client.android.CaptureActivity2;
import com.valbevel.miheweb.util.SharedPrefUtil;
import com.valbevel.miheweb.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivityTest extends AppHarness {

    /**
     * A hash-routed home; tests add route names after it, while start itself loads the same URL
     * without the #/ part.
     */
    private static final String HOME = "http://app.shop.example/mall/#/";

    @Test
    public void startShowsSplashOverTheMallUntilThePageFinishes() {
        start();
        View splash = activity.findViewById(R.id.rl_first);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("http://app.shop.example/mall/", page().getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/MIHE_ANDROID"));
        // Expects a white status bar with the light-status-bar bit set, which gives dark icons.
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        open(HOME);
        // Once the page finishes, the splash is gone within 3000 ms of looper time, well before
        // the five-second fallback that the next test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void splashGoesAfterFiveSecondsWithoutThePage() {
        start();
        View splash = activity.findViewById(R.id.rl_first);
        // It is still visible after 4900 ms and gone 200 ms later, so the fallback fires between
        // 4900 and 5100 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, splash.getVisibility());
    }

    private PopupWindow helpWindowAfterOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // getLatestPopupWindow returns the last popup created anywhere in the app, which may be
        // one from an earlier start.
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void agreeingToTheHelpDocStoresItAndItIsNotShownAgain() {
        start();
        PopupWindow help = helpWindowAfterOneSecond();
        assertTrue(help.isShowing());
        TextView message = help.getContentView().findViewById(R.id.tv_message);
        assertTrue(message.getText().toString().contains("用户协议"));
        help.getContentView().findViewById(R.id.btn_agree).performClick();
        assertFalse(help.isShowing());
        // Agreeing stores false under IS_FIRST_LOGIN; the default of true passed here would come
        // back if nothing had been stored.
        assertFalse(SharedPrefUtil.getValue(app(), SharedPrefUtil.IS_FIRST_LOGIN, true));

        start();
        // The second start creates no popup, so the latest one is still the first, already
        // dismissed window.
        assertEquals(help, helpWindowAfterOneSecond());
    }

    @Test
    public void cancellingTheHelpDocClosesTheApp() {
        start();
        helpWindowAfterOneSecond().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptReachesRegisteredHandlersAndGetsTheirAnswer() {
        start();
        BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) page().getJavascriptInterface("WebViewJavascriptBridge");
        bridge.callHandler("nobody", "{}", "onNobody");
        idle();
        // A handler name nobody registered sends no JavaScript back to the page.
        assertNull(page().getLastEvaluatedJavascript());

        bridge.callHandler("sendUserNamePassword", "{}", "onLogin");
        idle();
        // The reply is evaluated as the callback name called with the handler's answer as a string
        // argument.
        assertEquals("onLogin(\"'userName':'name','password':'pass'\")", page().getLastEvaluatedJavascript());
        bridge.callHandler("getUserNamePasswordAndroid", "{}", "onAsk");
        idle();
        assertEquals("onAsk(\"'success':200\")", page().getLastEvaluatedJavascript());
    }

    /**
     * Lists which of the four toolbar buttons are visible, by short name, in a set order and
     * separated by spaces.
     */
    private String visibleButtons() {
        StringBuilder shown = new StringBuilder();
        int[] ids = {R.id.btn_scan, R.id.btn_share, R.id.btn_share_detail, R.id.btn_share_double_eleven};
        String[] names = {"scan", "share", "detail", "double11"};
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append(names[i]).append(' ');
            }
        }
        return shown.toString().trim();
    }

    @Test
    public void eachPageShowsItsOwnButtons() {
        start();
        // No button shows before a page finishes. After that each open shows exactly one button,
        // or none on user/myhome.
        assertEquals("", visibleButtons());
        open(HOME);
        assertEquals("scan", visibleButtons());
        open(HOME + "vertuItem?appraisal_code=A1");
        assertEquals("share", visibleButtons());
        open(HOME + "detail?goods_code=G1");
        assertEquals("detail", visibleButtons());
        open(HOME + "DoubleEleven");
        assertEquals("double11", visibleButtons());
        open(HOME + "user/myhome");
        assertEquals("", visibleButtons());

        webView.loadUrl(HOME + "Detail?goods_code=G1");
        page().getWebViewClient().onLoadResource(webView, "http://img.shop.example/a.jpg");
        // Only loadUrl and a resource load happen here, with no page finish, yet the detail button
        // shows. So onLoadResource also updates the buttons from the page's URL rather than from
        // the image URL, and the capital D still matches.
        assertEquals("detail", visibleButtons());
    }

    @Test
    public void scanAsksForTheCameraThenLoadsAScannedMallProduct() {
        start();
        open(HOME);
        activity.findViewById(R.id.btn_scan).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CAMERA);
        // The scan button asks for the camera first. The grant must be in place before the
        // permission result for request code 110 is delivered.
        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity2.class.getName(), scan.getComponent().getClassName());

        String product = HOME + "Detail?goods_code=G1001";
        String[] scanned = {"http://elsewhere.example/x?to=" + product, "", product};
        // Each scanned text is paired by index with the toast expected after it. Only the last
        // one, the bare product link, is expected to end up loaded in the WebView.
        String[] toasts = {"未识别二维码商品", "未识别二维码", "未识别二维码"};
        for (int i = 0; i < scanned.length; i++) {
            // Each round builds a fresh scanner from the same intent, types the text into its
            // first child and taps the button beside it. The scanner's result code and intent are
            // then fed back to the main activity.
            CaptureActivity2 scanner = Robolectric.buildActivity(CaptureActivity2.class, scan).setup().get();
            LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) layout.getChildAt(0)).setText(scanned[i]);
            ((Button) layout.getChildAt(1)).performClick();
            shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(product, page().getLastLoadedUrl());
    }

    @Test
    public void payAndPhoneLinksOpenOutsideAppsOtherLinksStay() {
        start();
        WebViewClient client = page().getWebViewClient();
        // Two app schemes, an https link on an m.uppay host and a tel: link must each be
        // overridden and sent out as ACTION_VIEW with the same URL as its data.
        String[] outside = {"weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=1", "https://m.uppay.example/pay", "tel:4008001234"};
        for (String url : outside) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, HOME + "GroupBuy"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        boolean[] cancelled = {false};
        // The handler is expected to cancel rather than proceed; the error object passed is null,
        // so the client must not read it.
        client.onReceivedSslError(webView, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backExitsOnRootPagesOnlyWhenPressedTwice() {
        start();
        open(HOME + "user/myhome");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On user/myhome the first back is consumed and shows a toast; a second press, with no
        // looper time in between, finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheWebViewElsewhere() {
        start();
        open(HOME + "Detail?goods_code=G1");
        // Forced to true because there is no real history. On a detail page, back then calls
        // goBack once instead of finishing.
        page().setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    private static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }

    /** The page's file input; returns what the page is handed, or the sentinel while it waits. */
    private AtomicReference<Object> fileInput() {
        final AtomicReference<Object> handed = new AtomicReference<Object>("waiting");
        page().getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // A second value makes the callback throw, so any test that hands the page two
                // results fails.
                if (!"waiting".equals(handed.get())) throw new IllegalStateException("duplicate result");
                handed.set(value);
            }
        }, new Chooser());
        return handed;
    }

    private void tapSheet(String choice) {
        // Taps the entry with that label in the latest dialog; because tap visits every view,
        // every match gets clicked.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
    }

    @Test
    public void fileInputWithoutPermissionsGetsNullAndAsksForThem() {
        start();
        AtomicReference<Object> handed = fileInput();
        // Without permissions the page is handed null at once, and camera and then write-storage
        // permissions are requested in that order.
        assertNull(handed.get());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
    }

    @Test
    public void fileInputHandsTheGalleryPickTheCameraPhotoOrNothing() {
        start();
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AtomicReference<Object> handed = fileInput();
        tapSheet("选择本地照片");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery entry starts a chooser for a result. An OK result whose data is a content
        // URI reaches the page as a one-item array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, ((Uri[]) handed.get())[0]);

        handed = fileInput();
        tapSheet("拍照");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.valbevel.miheweb.fileprovider", output.getAuthority());
        // The camera entry starts ACTION_IMAGE_CAPTURE with an output URI from the file provider.
        // On OK with no data, the page gets a file: URI whose last segment matches that output.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Uri photo = ((Uri[]) handed.get())[0];
        assertEquals("file", photo.getScheme());
        assertEquals(output.getLastPathSegment(), photo.getLastPathSegment());
        activity.findViewById(R.id.btn_scan).performClick();
        // A later cancelled scanner result must not reach the callback that has already been
        // answered; the duplicate check in fileInput would throw.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        handed = fileInput();
        tapSheet("取消");
        // Cancelling the sheet hands the page null.
        assertNull(handed.get());
    }

    @Test
    public void prefsOutliveTheActivityAndTimeHelpersRoundTrip() {
        start();
        SharedPrefUtil.putValue(activity, "visits", 3);
        SharedPrefUtil.putValue(activity, "user", "mihe");
        // finish followed by start builds a new activity, so the values read back come from shared
        // preferences.
        activity.finish();
        start();
        assertEquals(3, SharedPrefUtil.getValue(activity, "visits", 0));
        assertEquals("mihe", SharedPrefUtil.getValue(activity, "user", ""));

        // A time string in year-month-day hour:minute:second form round-trips through a timestamp.
        // A slash-separated string gives 0, and formatTime keeps only the digits down to minutes.
        long stamp = SystemUtil.getTimeStamp("2026-12-13 10:20:30");
        assertEquals("2026-12-13 10:20:30", SystemUtil.getStampTime(stamp));
        assertEquals(0, SystemUtil.getTimeStamp("2026/12/13"));
        assertEquals("202612131020", SystemUtil.formatTime("2026-12-13 10:20:30"));
        // SCREEN_WIDTH is expected to equal the display width once an activity has started.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, SystemUtil.SCREEN_WIDTH);
    }
}

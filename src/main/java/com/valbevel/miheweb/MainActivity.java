/*
 * Hosts the shop's mall site in a bridged WebView and adds native features around it: a splash
 * overlay, share buttons, a QR scanner, image saving and photo upload. Each resource load and page
 * finish checks the current URL and decides which header buttons are visible. For product and
 * review pages it also fetches the share title, subtitle and image from the network. Share and
 * save actions load images through Glide on worker threads and post results back through mHandler.
 * File inputs from the page are parked in mUploadMessage or mUploadCallbackAboveL until the action
 * sheet, the camera, the picker or a permission result answers them. Each of those paths resets
 * the callback to null once it has been answered.
 */
package com.valbevel.miheweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.zxing.client.android.CaptureActivity2;
import com.guoqi.actionsheet.ActionSheet;
import com.valbevel.miheweb.entity.AppraisaDetailsRequestImpl;
import com.valbevel.miheweb.entity.AppraisalDetailsResponse;
import com.valbevel.miheweb.entity.BaseListResponse;
import com.valbevel.miheweb.entity.GetGoodsDetailsRequestImpl;
import com.valbevel.miheweb.entity.GetGoodsDetailsResponse;
import com.valbevel.miheweb.util.FileUtil;
import com.valbevel.miheweb.util.ImageUtil;
import com.valbevel.miheweb.util.OnNetRequestListener;
import com.valbevel.miheweb.util.SharedPrefUtil;
import com.valbevel.miheweb.util.StatusBarUtil;
import com.valbevel.miheweb.util.SystemUtil;
import com.valbevel.miheweb.view.MyPopupWin;
import com.valbevel.miheweb.view.MyWebView;
import com.valbevel.miheweb.view.ShareDialog;
import com.valbevel.miheweb.view.ShareDoubleElevenDialog;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import net.bither.util.NativeUtil;

/**
 * Implements the action sheet listener so that the upload sheet's choices (pick, capture, cancel)
 * arrive in onClick(int) below.
 */
public class MainActivity extends AppCompatActivity implements ActionSheet.OnActionSheetSelected{
    /**
     * Has the same value, 140, as PHOTO_FILE_CHOOSER_RESULT_CODE, so either name matches a camera
     * result.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 140;
    /**
     * Absolute path of the last capture file created by openCapture; onActivityResult uploads this
     * path rather than cameraUri.
     */
    public String imagePaths;

    /**
     * 从资源管理器中获取图片
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 130;

    /**
     * Equals REQUEST_CODE_PICK_PHOTO (130), so results from goForPicFile come back through the
     * FILECHOOSER_RESULTCODE branch of onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 130;

    /**
     * Request code for the camera intent started in openCapture.
     */
    private static final int PHOTO_FILE_CHOOSER_RESULT_CODE = 140;

    private WebSettings mWebSettings;

    private String referer = "shop.example";

    private MyWebView mWebview;

    private TextView loading;

    private LinearLayout rlFirst;

    /**
     * Time onCreate ran, in milliseconds; onPageFinished measures the splash delay from it.
     */
    private long start;

    private TextView mtitle;

    private TextView btnScan;

    private TextView btnShare;
    //详情页分享
    private TextView btnShareDetail;

    private ImageView btnShareDoubleEleven;

    /**
     * URL of the page the WebView is showing, refreshed on each resource load and page finish; the
     * button visibility, back-key and share logic all compare against it.
     */
    private String mCurrentUrl = "";

    /**
     * Image to share or save. It is set by a long press, by the goods-detail request, or to a
     * fixed promo image on the event page, so it holds whichever of these wrote last.
     */
    private String mCurrentImgUrl = "";

    /**
     * Share title: the page title from onReceivedTitle, unless a detail request overwrites it;
     * share buttons fall back to fixed text when it is empty.
     */
    private String mCurrentTitle = "";

    private String mCurrentSubTitle = "";

    /**
     * Code taken from the text after the last '=' in the URL, passed to the review-detail request.
     */
    private String appraisal_code = "";

    private String goods_code = "";

    private int shareType = 1;

    private static final int REQUEST_CODE_PERMISSION = 150;

    /**
     * Pending pre-5.0 file-input callback. It must be answered exactly once, with a Uri or null,
     * so that the page's file input can be used again.
     */
    public ValueCallback<Uri> mUploadMessage;

    /**
     * Pending 5.0+ file-input callback from onShowFileChooser; it follows the same answer-once
     * rule as mUploadMessage.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Uri handed to the camera as EXTRA_OUTPUT: a content Uri on API 24 and later, a file Uri
     * below that.
     */
    public Uri cameraUri;

    public String photoPath;

    public String TAG = "----------------->";

    /**
     * Read from shared preferences after the window is attached; true means the help popup still
     * has to be shown.
     */
    private boolean isFirstLogin;

    private static final int CAMERA_PERMISSION = 110;

    private static final int STORAGE_PERMISSION = 120;

    private static final int SCAN_REQUEST_CODE = 100;

    /**
     * Set when the scan button had to ask for the camera permission, so the permission result
     * knows to open the scanner afterwards.
     */
    private boolean isToScan = false;

    private MyPopupWin mWin;

    /**
     * Built in a field initializer on the main thread, so it runs there. Worker threads use it for
     * UI work: message 0 shows the saved toast and message 1 hides the splash layout rlFirst.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    rlFirst.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Share dialog handler. Position 0 shares the image to a friend, 1 shares it to the timeline
     * and 2 saves it to the phone, all on a worker thread.
     */
    ShareDialog.OnClickListener shareClickListener = new ShareDialog.OnClickListener() {
        @Override
        public void OnClick(View view, final int position) {
            // Glide's blocking get() has to run off the main thread, so every branch below runs
            // inside this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (position){
                            case 0://分享给朋友
                                // Downloads the full-size image and blocks until it arrives; a
                                // failed load surfaces as ExecutionException and skips the share.
                                Bitmap bitmap = Glide.with(MainActivity.this).asBitmap().load(mCurrentImgUrl).
                                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                WXImageObject object = new WXImageObject();
                                byte[] bytes = WXShareManager.bmpToByteArray(bitmap, false);
                                object.imageData = bytes;

                                // The image is compressed to a timestamped JPEG by NativeUtil and
                                // read back, and that smaller bitmap is what gets passed to the
                                // share call.
                                File saveFile = new File(FileUtil.getPicPath(), "compress_" + System.currentTimeMillis() + ".jpg");
                                NativeUtil.compressBitmap(bitmap,saveFile.getAbsolutePath());
                                Bitmap bmp = NativeUtil.getBitmapFromFile(saveFile.getPath());
                                Log.e("androidpiccompress","====完成==压缩==saveFile=="+bmp.getByteCount());
                                // The final false sends to a chat; case 1 passes true for the
                                // timeline, matching the case comments.
                                WXShareManager.getInstance(MainActivity.this).sharePictureToWX(object, bmp,false);
                                break;
                            case 1://分享到朋友圈
                                bitmap = Glide.with(MainActivity.this).asBitmap().load(mCurrentImgUrl).
                                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                object = new WXImageObject();
                                bytes = WXShareManager.bmpToByteArray(bitmap, false);
                                object.imageData = bytes;
                                File savedFile = new File(FileUtil.getPicPath(), "compress_" + System.currentTimeMillis() + ".jpg");
                                NativeUtil.compressBitmap(bitmap,savedFile.getPath());
                                Bitmap bmpq = NativeUtil.getBitmapFromFile(savedFile.getPath());

                                WXShareManager.getInstance(MainActivity.this).sharePictureToWX(object, bmpq,true);
                                break;
                            case 2://保存至手机
                                Log.e("------>", "run: url:"+mCurrentImgUrl );
                                // asFile() yields the downloaded image file, which
                                // displayToGallery then adds to the media store.
                                File result = Glide.with(MainActivity.this).asFile().
                                        load(mCurrentImgUrl).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                // The null check guards the gallery insert; displayToGallery also
                                // returns early when the file does not exist.
                                if (result!=null)displayToGallery(MainActivity.this,result);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    };

    /**
     * Event-page share handler. It compresses the image in the same way as shareClickListener but
     * shares the current page URL as a link, with the compressed image as thumbnail and fixed
     * title text.
     */
    ShareDoubleElevenDialog.OnClickListener shareDoubleClickListener = new ShareDoubleElevenDialog.OnClickListener() {
        @Override
        public void OnClick(View view, final int position) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (position){
                            case 0://分享给朋友
                                Bitmap bitmap = Glide.with(MainActivity.this).asBitmap().load(mCurrentImgUrl).
                                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                WXImageObject object = new WXImageObject();
                                byte[] bytes = WXShareManager.bmpToByteArray(bitmap, false);
                                object.imageData = bytes;
                                File saveFile = new File(FileUtil.getPicPath(), "compress_" + System.currentTimeMillis() + ".jpg");
                                NativeUtil.compressBitmap(bitmap,saveFile.getAbsolutePath());
                                Bitmap bmp = NativeUtil.getBitmapFromFile(saveFile.getPath());

                                Log.e("androidpiccompress","====完成==压缩==saveFile=="+bmp.getByteCount());
                                // The boolean picks the target: false here for a friend, true in
                                // case 1 for the timeline.
                                WXShareManager.getInstance(MainActivity.this).shareUrlToWX(false,mCurrentUrl, bmp, "米合双十一","邀请您启封品质新部落");
                                break;
                            case 1://分享到朋友圈
                                bitmap = Glide.with(MainActivity.this).asBitmap().load(mCurrentImgUrl).
                                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                object = new WXImageObject();
                                bytes = WXShareManager.bmpToByteArray(bitmap, false);
                                object.imageData = bytes;
                                File savedFile = new File(FileUtil.getPicPath(), "compress_" + System.currentTimeMillis() + ".jpg");
                                NativeUtil.compressBitmap(bitmap,savedFile.getPath());
                                Bitmap bmpq = NativeUtil.getBitmapFromFile(savedFile.getPath());
                                WXShareManager.getInstance(MainActivity.this).shareUrlToWX(true,mCurrentUrl, bmpq, "米合双十一","邀请您启封品质新部落");
                                break;
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    };

    /**
     * Sets up the WebView, its bridge handlers and clients, the button listeners and the splash
     * timers, then loads the mall home page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so that SystemUtil's screen size values are ready before getHelpWin sizes its
        // popup.
        SystemUtil.initSysterm(this);

        // Clears Glide's caches at each start, so shared images are always fetched again.
        clearGlideCache();

        // Must run before setContentView; once content has been set, the platform rejects window
        // feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Gets the share manager instance early, so it already exists when a share button is
        // pressed.
        WXShareManager.getInstance(this);

        //设置状态栏
        StatusBarUtil.setStatusBarMode(this, true, R.color.c_ffffff);

        setContentView(R.layout.activity_main);

        // Start point for the splash timing in onPageFinished.
        start = System.currentTimeMillis();

        rlFirst = findViewById(R.id.rl_first);

        mWebview = findViewById(R.id.webView1);

        loading = findViewById(R.id.text_Loading);

        mtitle = findViewById(R.id.title);

        btnScan = findViewById(R.id.btn_scan);

        btnShare = findViewById(R.id.btn_share);

        btnShareDetail = findViewById(R.id.btn_share_detail);

        btnShareDoubleEleven = findViewById(R.id.btn_share_double_eleven);

        //获取WebSettings对象
        mWebSettings = mWebview.getSettings();
        // The page relies on JavaScript for the bridge handlers and the hash-routed mall pages.
        mWebSettings.setJavaScriptEnabled(true);//是否允许执行js,默认为false。设置true时，会提醒可能造成XSS漏洞
        mWebSettings.setDomStorageEnabled(true);//开启DOM
        mWebSettings.setAllowContentAccess(true);
        // File URLs may read local files, but scripts they run may not reach other origins or
        // other file URLs.
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        mWebSettings.setBuiltInZoomControls(false);  // 不显示缩放按钮
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        mWebSettings.setAllowFileAccess(true);//设置可以访问文件

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
        }

        // Adds a suffix to the user agent so the page can tell it is inside this app.
        String uasString = mWebSettings.getUserAgentString()+"/MIHE_ANDROID";
        mWebSettings.setUserAgentString(uasString);

        // Bridge handler callable from page script; it replies with a fixed success string.
        mWebview.registerHandler("getUserNamePasswordAndroid", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("-------->", "handler = getUserNamePassword");
                function.onCallBack("'success':200");
            }

        });

        // Returns a fixed reply string to the page; the data argument is not read.
        mWebview.registerHandler("sendUserNamePassword", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("-------->", "handler = getUserNamePassword");
                function.onCallBack("'userName':'name','password':'pass'");
            }
        });

        // The WebViewClient decides which header buttons show, hands app and payment schemes to
        // other apps, and cancels pages whose certificate fails validation.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Fires for each sub-resource, so the buttons update on hash route changes within
                // the single-page mall, which do not always trigger a full page load.
                mCurrentUrl = view.getUrl();
                if (mCurrentUrl.equals("http://app.shop.example/mall/#/"))
                    btnScan.setVisibility(View.VISIBLE);
                else btnScan.setVisibility(View.GONE);
                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/vertuItem")){
                    shareType = 1;
                    btnShare.setVisibility(View.VISIBLE);
                } else btnShare.setVisibility(View.GONE);

                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/Detail")||mCurrentUrl.startsWith("http://app.shop.example/mall/#/detail")){
                    shareType = 1;
                    btnShareDetail.setVisibility(View.VISIBLE);
                } else btnShareDetail.setVisibility(View.GONE);

                // On the event page the share image is fixed to the promo image, replacing any
                // earlier image URL.
                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/DoubleEleven")||mCurrentUrl.startsWith("http://app.shop.example/mall/#/doubleEleven")) {
                    shareType = 2;
                    btnShareDoubleEleven.setVisibility(View.VISIBLE);
                    mCurrentImgUrl = "http://img.shop.example/static/img/d06cc7a039.jpg";
                }
                else btnShareDoubleEleven.setVisibility(View.GONE);
                super.onLoadResource(view, url);
            }

            /**
             * 支付宝特殊处理
             * 如果拦截出现错误也能正常支持
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL because an external app
                // handles it; returning false lets the WebView load it as usual.
                Log.e("---->", "shouldOverrideUrlLoading: request222:"+url );
                    try {
                        // Launch links for the payment app are sent to the system as ACTION_VIEW
                        // intents.
                        if (url.contains("platformapi/startApp")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startApp")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if(url.startsWith("weixin://wap/pay?") || url.contains("alipay") || url.contains("uppay")){
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else if (url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mWebview.canGoBack()){
                            mWebview.goBack();
                        }
                        return false;
                    }

                return false;
            }

            // Applies the same URL-to-button rules as onLoadResource and starts the share-title
            // request on review and goods pages.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("---->", "onPagefinished:" +view.getUrl());
                mCurrentUrl = view.getUrl();
                if (mCurrentUrl.equals("http://app.shop.example/mall/#/"))
                    btnScan.setVisibility(View.VISIBLE);
                else btnScan.setVisibility(View.GONE);
                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/vertuItem")) {
                    btnShare.setVisibility(View.VISIBLE);
                    // Review pages get their share title and subtitle from the network, looked up
                    // by the code after the last '='.
                    getSharedTitle();
                }
                else btnShare.setVisibility(View.GONE);
                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/Detail")||mCurrentUrl.startsWith("http://app.shop.example/mall/#/detail")) {
                    btnShareDetail.setVisibility(View.VISIBLE);
                    // Goods pages also get the share image from this request, replacing
                    // mCurrentImgUrl when it succeeds.
                    getSharedDetailTitle();
                }
                else btnShareDetail.setVisibility(View.GONE);

                if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/DoubleEleven")||mCurrentUrl.startsWith("http://app.shop.example/mall/#/doubleEleven")) {
                    btnShareDoubleEleven.setVisibility(View.VISIBLE);
                    mCurrentImgUrl = "http://img.shop.example/static/img/d06cc7a039.jpg";
                }
                else btnShareDoubleEleven.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // Keeps the splash up for about three seconds after start: a page finished at 1200
                // ms schedules the hide 1800 ms later. Past 2800 ms no new message is sent, and
                // the 5000 ms fallback set in onCreate hides it.
                if (System.currentTimeMillis() - start <= 2800)
                    mHandler.sendEmptyMessageDelayed(1, 3000 - (System.currentTimeMillis() - start));

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书校验失败时中止加载
                sslErrorHandler.cancel();
            }


            // Errors are logged only; the WebView's default handling continues.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("***************", "onReceivedError: "+error.toString() );
            }
        });
        // Records page titles for sharing and routes every file-input request into the permission
        // check and the action sheet.
        mWebview.setWebChromeClient(new WebChromeClient() {
            //设置接收页面标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This is the fallback share title when no detail request has overwritten it.
                mCurrentTitle = title;
            }

            // The openFileChooser overloads are not in the public WebChromeClient API, hence no
            // @Override; pre-5.0 WebViews call them by signature.
            public void openFileChooser(ValueCallback<Uri> uploadMessage) {
                Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");

                mUploadMessage = uploadMessage;

                int cameraPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                int storagePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    // With both permissions granted, the action sheet opens; its choices come to
                    // onClick(int) and a dismissal goes to cancelListener.
                    ActionSheet.showSheet(MainActivity.this, MainActivity.this, cancelListener);
                } else {
                    // Without permissions, pending callbacks are answered with null before asking,
                    // so the page is not left waiting on an upload that cannot start.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    // The user has to tap the file input again once the permissions are granted.
                    initPermissionForCamera();
                }
            }

            // Raw ValueCallback overload; it follows the same flow as the one-argument version and
            // stores the callback in mUploadMessage.
            public void openFileChooser(ValueCallback uploadMessage, String acceptType) {
                Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");

                mUploadMessage = uploadMessage;

                int cameraPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                int storagePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    ActionSheet.showSheet(MainActivity.this, MainActivity.this, cancelListener);
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    initPermissionForCamera();
                }
            }

            // Three-argument overload; the accept type and capture hint are not read, and the flow
            // is the same as above.
            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
                Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");

                mUploadMessage = uploadMessage;

                int cameraPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                int storagePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    ActionSheet.showSheet(MainActivity.this, MainActivity.this, cancelListener);
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    initPermissionForCamera();
                }
            }

            // For Android  >= 5.0
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> uploadCallbackAboveL, WebChromeClient.FileChooserParams fileChooserParams) {

                // The accept types, mode and capture flag are only logged; the sheet always offers
                // both picking and capturing.
                Log.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");

                Log.d(TAG, Arrays.toString(fileChooserParams.getAcceptTypes()));

                Log.d(TAG, fileChooserParams.getMode()+"");

                Log.d(TAG+"33", fileChooserParams.isCaptureEnabled()+"");

                // Stored before the permission check so that every later path answers this same
                // callback.
                mUploadCallbackAboveL = uploadCallbackAboveL;

                //判断当前是否已经拥有权限
                int cameraPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                int storagePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    ActionSheet.showSheet(MainActivity.this, MainActivity.this, cancelListener);
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    initPermissionForCamera();
                }

                // Returning true tells the WebView the app has taken over and will call back
                // later; every path above ends in a callback answer or a stored callback.
                return true;
            }

        });

        // Loads the mall home; the splash layout covers the view until message 1 hides it.
        mWebview.loadUrl("http://app.shop.example/mall/");

        // Fallback that hides the splash after 5 seconds even if no page finishes within about 2.8
        // seconds.
        mHandler.sendEmptyMessageDelayed(1, 5000);
        // 添加长按图片事件
        mWebview.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press on an image opens the share/save dialog, but only on goods-detail and
            // playbill pages.
            @Override
            public boolean onLongClick(View view) {

                // The hit test reports what lies under the last touch; getExtra holds the image
                // URL for image types.
                WebView.HitTestResult result = mWebview.getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                switch (type){
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        // Matches both capitalizations of each route prefix; other pages fall
                        // through and the default long-press handling runs.
                        if (mCurrentUrl.startsWith("http://app.shop.example/mall/#/Detail") || mCurrentUrl.startsWith("http://app.shop.example/mall/#/detail") || mCurrentUrl.startsWith("http://app.shop.example/mall/#/Playbill") || mCurrentUrl.startsWith("http://app.shop.example/mall/#/playbill")){
                            mCurrentImgUrl = result.getExtra();
                            if (null != mCurrentImgUrl&& URLUtil.isValidUrl(mCurrentImgUrl)){
                                // Saving needs storage; if the permission is missing, the
                                // STORAGE_PERMISSION result reopens the dialog for mCurrentImgUrl
                                // once it is granted.
                                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION);
                                }else {
                                    selectWebSource(mWebview.touchX, mWebview.touchY, mCurrentImgUrl);
                                }
                            }

                            // Consumes the long press on these pages even when the URL fails
                            // validation.
                            return true;
                        }
                        break;
                }
                return  false;
            }
        });

        // Opens the QR scanner. Runtime permissions exist only on API 23 and later, so older
        // versions open it directly.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Recorded before asking, so that onRequestPermissionsResult opens the
                        // scanner once camera access is granted.
                        isToScan = true;
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION);
                    }
                    else startScanActivity();
                }else startScanActivity();

            }
        });

        // Shares the review page as a link, using a bundled drawable as the thumbnail and fixed
        // fallback text when the title or subtitle is empty.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap thumb = ImageUtil.getBitmapFromDrawable(MainActivity.this, R.drawable.cepin);
                WXShareManager.getInstance(MainActivity.this).shareUrlToWX(false,mCurrentUrl,
                        thumb, TextUtils.isEmpty(mCurrentTitle)?"米合测评":mCurrentTitle, TextUtils.isEmpty(mCurrentSubTitle)?"米合私域商城":mCurrentSubTitle);
            }
        });

        // Opens the event share dialog when storage is granted and mCurrentImgUrl is a valid URL.
        // Without the permission, it asks first and the permission result clicks this button
        // again.
        btnShareDoubleEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION);
                }else {
                    if (null != mCurrentImgUrl&& URLUtil.isValidUrl(mCurrentImgUrl)){
                        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION);
                        }else {
                            ShareDoubleElevenDialog dialog = new ShareDoubleElevenDialog(MainActivity.this);
                            dialog.setOnClickListener(shareDoubleClickListener);
                            dialog.show();
                        }
                    }

                }
            }
        });

        // Shares the goods page as a link with an 80×80 thumbnail, loaded on a worker thread
        // because Glide's get() blocks.
        btnShareDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap thumb = null;
                        try {
                            // If loading fails, thumb stays null and the share still goes ahead
                            // without a thumbnail.
                            thumb = Glide.with(MainActivity.this).asBitmap().load(mCurrentImgUrl).
                                    into(80, 80).get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        WXShareManager.getInstance(MainActivity.this).shareUrlToWX(false,mCurrentUrl,
                                thumb, TextUtils.isEmpty(mCurrentTitle)?"米合商品":mCurrentTitle, TextUtils.isEmpty(mCurrentSubTitle)?"米合优选，治好你的选择困难症":mCurrentSubTitle);
                    }
                }).start();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The help popup needs the decor view to be attached to a window, so it is shown from here and
     * one second later.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so the help popup appears until the agree button stores false.
                isFirstLogin = SharedPrefUtil.getValue(MainActivity.this, SharedPrefUtil.IS_FIRST_LOGIN, true);
                if (isFirstLogin)
                    getHelpWin();
            }
        }, 1000);

    }

    /**
     * Starts the scanner; its result arrives in onActivityResult under SCAN_REQUEST_CODE with the
     * text in the CaptureIsbn extra.
     */
    private void startScanActivity(){
        Intent intent = new Intent(this, CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity", true);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    /**
     * Handles the scanner camera request and the storage request. The combined request from
     * initPermissionForCamera uses code 150 and matches neither case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case CAMERA_PERMISSION:
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (isToScan){
                        startScanActivity();
                        isToScan = false;
                    }
                }else {
                    Toast.makeText(this, "请手动打开摄像头权限",Toast.LENGTH_SHORT).show();
                    // On denial, any pending file input is answered with null so the page can try
                    // again.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }
                // Cleared on every result, so a later unrelated camera grant does not open the
                // scanner.
                isToScan = false;
                break;
            case STORAGE_PERMISSION :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Replays the action that asked for storage: the event share button if it is
                    // showing, otherwise the long-press dialog for the stored image URL.
                    if (btnShareDoubleEleven.getVisibility() == View.VISIBLE)
                        btnShareDoubleEleven.performClick();
                    else if (!TextUtils.isEmpty(mCurrentImgUrl)&&URLUtil.isValidUrl(mCurrentImgUrl))
                        selectWebSource(mWebview.touchX, mWebview.touchY, mCurrentImgUrl);
                    // Pending file inputs are answered with null even on success, because the
                    // storage request never came from the upload flow.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }

                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }else {
                    Toast.makeText(this, "请打开读写文件权限",Toast.LENGTH_SHORT).show();
                    if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;
        }
    }

    @Override
    public int checkSelfPermission(String permission) {
        return super.checkSelfPermission(permission);
    }

    /**
     * Routes results by request code. The scanner result loads a goods URL; picker and camera
     * results answer the pending file-input callback. A cancel answers all pending callbacks with
     * null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are neither OK nor cancelled fall through both branches and leave the
        // callbacks pending.
        if (resultCode == RESULT_OK) {
            if ( requestCode == SCAN_REQUEST_CODE){
                // data is read without a null check; the scanner is expected to return an intent
                // with RESULT_OK.
                String result = data.getStringExtra("CaptureIsbn");
                if (!TextUtils.isEmpty(result)){
                    // Only the mall's goods-detail links are loaded, e.g. a code whose text starts
                    // with the mall route prefix and contains "detail"; any other text gets a
                    // toast.
                    if (result.startsWith("http://app.shop.example/mall/#/") && (result.contains("Detail") || result.contains("detail"))){
                        mWebview.loadUrl(result);
                    } else {
                        Toast.makeText(MainActivity.this, "未识别二维码商品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "未识别二维码", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == FILECHOOSER_RESULTCODE) {


                // Nothing is waiting for the result, for example after a callback was already
                // answered on a permission denial.
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return;
                }
                // data may be null when the picker returns no intent.
                Uri result = data == null || resultCode != RESULT_OK ? null
                        : data.getData();
                // The 5.0+ callback takes priority because onActivityResultAboveL can build
                // several Uris from ClipData.
                if (null != mUploadCallbackAboveL) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                }else if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }else if (PHOTO_FILE_CHOOSER_RESULT_CODE == requestCode && resultCode == RESULT_OK) {

                File file = new File(cameraUri.getPath());
                // imagePaths is the file path the camera wrote to, given as a file Uri to either
                // callback type; an empty path leaves the callbacks pending.
                if (imagePaths != null && !imagePaths.equals("")) {
                    Uri uploadUri = Uri.fromFile(new File(imagePaths));
                    if (null != mUploadCallbackAboveL) {
                        Uri[] uris = new Uri[]{uploadUri};
                        mUploadCallbackAboveL.onReceiveValue(uris);
                        mUploadCallbackAboveL = null;

                    } else if (null != mUploadMessage){
                        mUploadMessage.onReceiveValue(uploadUri);
                        mUploadMessage = null;
                    }

                }
            }
        }else if (resultCode == RESULT_CANCELED) {
            // Cancelling the camera or the picker must still answer the file input, or the page's
            // next upload attempt will not open.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (null != mUploadCallbackAboveL) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }

    }

    /**
     * Builds the Uri array for the 5.0+ callback from the picker result and then always answers
     * it, with null when nothing was chosen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Guards against being called for other request codes or after the callback was already
        // answered.
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // 单选结果优先，否则取多选结果
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            } else if (clipData != null) {
                // Multi-select result: one Uri per ClipData item, in picker order.
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
        }
        // Answered once and cleared, so later results cannot reach a finished callback.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 设置手机返回事件
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides the soft keyboard. On the home, my-home, group-buy and agent routes it
        // runs the two-press exit; elsewhere it steps back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The check measures the visible window area and does not ask the input method.
            if (isSoftKeyboardShow(getWindow().getDecorView())) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            } else if (mCurrentUrl.equals("http://app.shop.example/mall/#/")
                    || mCurrentUrl.equals("http://app.shop.example/mall/#/user/myhome") || mCurrentUrl.equals("http://app.shop.example/mall/#/GroupBuy")
                    || mCurrentUrl.equals("http://app.shop.example/mall/#/agent")){
                // These four routes act as top-level screens, so back here goes to the exit
                // confirmation rather than history.
                ExitApp();
            } else {
                // With no history left, the press is still consumed and nothing happens.
                if (mWebview.canGoBack()) {
                    mWebview.goBack(); // goBack()表示返回WebView的上一页面
                }
            }
            // Returning true stops the activity from finishing on back; only ExitApp closes it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tears down the WebView in order. It loads blank content to stop the page, clears history,
     * detaches the view, and only then destroys it, since WebView requires removal from the
     * hierarchy before destroy.
     */
    @Override
    protected void onDestroy() {
        if (mWebview != null){
            mWebview.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            mWebview.clearHistory();
            ((ViewGroup)mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the chosen image and opens the share dialog, whose choices run in shareClickListener.
     */
    public void selectWebSource(int x, int y, String url) {
        mCurrentImgUrl = url;
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setOnClickListener(shareClickListener);
        shareDialog.show();
    }

    /**
     * Shows the first-run help popup with HTML text from resources. Agree stores the flag so it
     * won't show again; cancel closes the activity without storing it.
     */
    public void getHelpWin() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewWindow = inflater.inflate(R.layout.win_help_doc, null);
        // Sized 40 px narrower and 60 px shorter than the screen size that SystemUtil recorded.
        mWin = new MyPopupWin(this, viewWindow, SystemUtil.SCREEN_WIDTH - 40, SystemUtil.SCREEN_HEIGHT - 60);

        Button btn_agree = viewWindow.findViewById(R.id.btn_agree);
        Button btn_cancel = viewWindow.findViewById(R.id.btn_cancel);

        TextView tv_message = viewWindow.findViewById(R.id.tv_message);
        tv_message.setText(Html.fromHtml(getResources().getString(R.string.help_doc)));
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefUtil.putValue(MainActivity.this, SharedPrefUtil.IS_FIRST_LOGIN, false);
                mWin.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWin.dismiss();
                finish();
            }
        });

        // 窗口未显示时才展示帮助窗口
        if (!mWin.isShowing()) {
            mWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Writes a bitmap as a timestamped JPEG into the public Pictures/mihe folder and then
     * registers it with the gallery.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "mihe");
        // mkdirs creates any missing parents; if it fails, FileOutputStream throws
        // FileNotFoundException, which is logged, and the gallery step then returns because the
        // file is missing.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is JPEG's highest setting, so the image is written with the least
            // compression loss.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 最后通知图库更新
        displayToGallery(this, file);
    }

    /**
     * Copies the file into the media store and asks the media scanner to index it. It may run on a
     * worker thread, so the toast goes through mHandler.
     */
    public void displayToGallery(Context context, File photoFile) {
        if (photoFile == null || !photoFile.exists())
            return;
        //以下是保存文件Media数据库，然后在相册就可以找到了
        String photoPath = photoFile.getAbsolutePath();
        String photoName = photoFile.getName();
        try {
            // insertImage adds a copy to the media store under the file's name; a missing file is
            // logged and the steps below still run.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), photoPath, photoName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //更新相册
        mHandler.sendEmptyMessage(0);
        // Message 0 makes the main thread show the saved toast; the broadcast asks the scanner to
        // index the original path too.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
    }


    /**
     * Runs when the action sheet is dismissed without a choice and answers any pending file input
     * with null.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (null != mUploadCallbackAboveL) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    };

    /**
     * Glide requires clearDiskCache off the main thread and clearMemory on it, hence the split.
     */
    private void clearGlideCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(MainActivity.this).clearDiskCache();
            }
        }).start();
        Glide.get(this).clearMemory();
    }

    /**
     * 打开拍照
     */
    private void openCapture() {
        // Starts the camera to write to a new timestamped JPEG in the emp folder on external
        // storage; the result returns under PHOTO_FILE_CHOOSER_RESULT_CODE.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtil.createFolder(Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "emp");
        // Stored in a field because the camera writes to this path and onActivityResult uploads it
        // from there afterwards.
        imagePaths = Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + "emp" + File.separator
                + System.currentTimeMillis() + ".jpg";
        File file = new File(imagePaths);//通过路径创建保存文件
        // The timestamp makes a clash unlikely; an existing file is deleted so the camera writes a
        // fresh one.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else if (file.exists()) {
            file.delete();
        }

        // From API 24, passing a file Uri to another app throws, so a FileProvider content Uri is
        // used; the authority must match the app's declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(getApplicationContext(),
                    "com.valbevel.miheweb.fileprovider", file);//通过FileProvider创建一个content类型的Uri
        } else {
            cameraUri = Uri.fromFile(file);
        }
        Log.e(TAG, "openCapture:cameraUri "+cameraUri );
        it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(it, PHOTO_FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 获取相册图片
     */
    private void goForPicFile() {
        // Opens the system content picker for images only; its result comes back under code 130,
        // the same as FILECHOOSER_RESULTCODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Choose"),
                REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * 初始化权限请求
     */
    private void initPermissionForCamera() {

        // Asks for camera and storage together whenever either is missing; one dialog flow covers
        // both.
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    /*
   根据可见区域高度判断键盘是否已显示
    */
    public boolean isSoftKeyboardShow(View decorView) {
        // Treats the keyboard as shown when the visible frame ends above two thirds of the
        // display: at 1920 px the limit is 1280, so a bottom of 1100 counts as shown.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom < displayHeight * 2 / 3)
            return true;
        else
            return false;
    }

    /**
     * 按两次退出程序
     */
    private long exitTime = 0;
    /**
     * Two back presses within 1500 ms close the activity. exitTime starts at 0, so the first press
     * always shows the hint and records the time.
     */
    public void ExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Fetches the review record for the code at the end of the current URL and, on success, takes
     * the share title and subtitle from its first record.
     */
    public void getSharedTitle() {
        if (!TextUtils.isEmpty(mCurrentUrl)){
            Log.e(TAG, "onSuccess: data");
            AppraisaDetailsRequestImpl appraisalRequest = new AppraisaDetailsRequestImpl();
            try {
                // The code is the text after the last '='. For a URL ending "?id=42" that is "42";
                // with no '=' the index is -1 + 1 = 0 and the whole URL is used.
                appraisal_code = mCurrentUrl.substring(mCurrentUrl.lastIndexOf("=")+1,mCurrentUrl.length());
            } catch (Exception e){
                e.printStackTrace();
            }
            // The listener runs when the request completes. Failures and empty results leave the
            // previous title in place, and the share buttons then fall back to fixed text.
            appraisalRequest.netDetails(this, appraisal_code, new OnNetRequestListener<BaseListResponse<AppraisalDetailsResponse>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseListResponse<AppraisalDetailsResponse> mData) {
                    if (mData.records != null && mData.records.size()>0){
                        Log.e(TAG, "onSuccess: data"+mData.records.get(0).toString() );
                        AppraisalDetailsResponse entity = mData.records.get(0);
                        mCurrentTitle = entity.title;
                        mCurrentSubTitle = entity.second_title;
                    }
                }

                @Override
                public void onFailure(Throwable e) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Fetches the goods record for the code after the last '=' and, on success, takes the title,
     * short title and main image used by the detail share button.
     */
    public void getSharedDetailTitle() {
        if (!TextUtils.isEmpty(mCurrentUrl)){
            Log.e(TAG, "onSuccess: data");
            GetGoodsDetailsRequestImpl getGoodsDetailsRequest = new GetGoodsDetailsRequestImpl();
            try {
                goods_code = mCurrentUrl.substring(mCurrentUrl.lastIndexOf("=")+1,mCurrentUrl.length());
            } catch (Exception e){
                e.printStackTrace();
            }
            // Failure callbacks are empty, so values from an earlier page can still be in use when
            // this page is shared.
            getGoodsDetailsRequest.netDetails(this, goods_code, new OnNetRequestListener<GetGoodsDetailsResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(GetGoodsDetailsResponse mData) {
                    Log.e(TAG, "onSuccess: data"+(mData == null ? null : mData.short_title) );
                    if (mData != null){
                        mCurrentTitle = mData.title;
                        mCurrentSubTitle = mData.short_title;
                        // Replaces any long-pressed image, so the detail share thumbnail is the
                        // goods' position picture.
                        mCurrentImgUrl = mData.position_pic_url;
                    }
                }

                @Override
                public void onFailure(Throwable e) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Handles the upload action sheet choices. Index 100 picks a local image, 200 takes a photo
     * and 300 cancels the upload.
     */
    @Override
    public void onClick(int index) {
        int cameraPermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
        int storagePermission = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (index){
            // Without both permissions the request is made but the callback stays pending, and the
            // sheet is not reopened.
            case 100://选择本地照片
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    goForPicFile();
                } else {
                    initPermissionForCamera();
                }
                break;
            case 200://拍照
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    openCapture();
                } else {
                    initPermissionForCamera();
                }
                break;
            // Cancel answers both callback types with null, so the page's file input works again
            // next time.
            case 300://取消
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != mUploadCallbackAboveL) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                break;
        }
    }
}

/*
 * Builds Retrofit proxies of HttpInterface on one shared OkHttpClient that keeps cookies in memory
 * per host, logs full request and response bodies, and uses a disk cache under the app's cache
 * directory. getInstance must be called first, because initOkHttpClient and the network checks
 * read the context it stores. The client is created on the first createShowApi or createImageApi
 * call and then reused by both. createShowApi keeps its proxy after the first build, while
 * createImageApi builds a new one on every call, with a caller-supplied converter placed ahead of
 * Gson. getSSlFactory separately turns given certificates into a TLS socket factory held in a
 * static field.
 */
package com.valbevel.miheweb.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>描述：Retrofit + RxJava2 HTTP请求类</p>
 */

public class HTTPRetrofitEngine {

    /**
     * Proxy kept by createShowApi; volatile so the unlocked null check in the double-checked lock
     * sees a fully built object.
     */
    private static volatile HttpInterface httpInterface;
    /**
     * Holds the proxy from the most recent createImageApi call; each call replaces it.
     */
    private static volatile HttpInterface httpImageInterface;
    /**
     * Created by initOkHttpClient at most once; stays null if building it threw, so the next init
     * call tries again.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Set only by the first getInstance call; later calls with another context leave it unchanged.
     */
    private static Context mContext;
    private static SSLSocketFactory mSSlSocketFactory;
    private volatile static HTTPRetrofitEngine instance; //声明成 volatile
    protected static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=0";
    protected static final String CACHE_CONTROL_NETWORK = "max-age=0";
    protected static final long CACHE_STALE_SEC = 0;
    //cookie
    private static Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();

    private HTTPRetrofitEngine() {
    }

    /**
     * Double-checked lazy singleton: the outer check skips the lock once the instance exists, and
     * the inner one stops two racing threads from both creating it and overwriting mContext.
     */
    public static HTTPRetrofitEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (HTTPRetrofitEngine.class) {
                if (instance == null) {
                    mContext = context;
                    instance = new HTTPRetrofitEngine();
                }
            }
        }
        return instance;
    }

    /**
     * The client is initialised inside the lock before Retrofit is built, because the builder
     * takes mOkHttpClient as it is at that moment.
     */
    public static HttpInterface createShowApi() {
        if (null == httpInterface) {
            synchronized (HTTPRetrofitEngine.class) {
                if (null == httpInterface) {
                    initOkHttpClient();
                    httpInterface = new Retrofit.Builder()
                            .client(mOkHttpClient)
                            .baseUrl(HttpUrls.BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(HttpInterface.class);
                }
            }
        }
        return httpInterface;
    }

    public static HttpInterface createImageApi(ChunkingConverterFactory chunckFactory) {
        synchronized (HTTPRetrofitEngine.class) {
            initOkHttpClient();
            Log.i("---------->", "createImageApi: " + HttpUrls.BASE_URL);
            // Retrofit asks converter factories in the order they were added, so chunckFactory
            // gets the first chance at each body type and Gson handles whatever it declines.
            httpImageInterface = new Retrofit.Builder()
                    .client(mOkHttpClient)
                    .baseUrl(HttpUrls.BASE_URL)
                    .addConverterFactory(chunckFactory)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(HttpInterface.class);

        }
        return httpImageInterface;
    }

    /**
     * 构建OkHttpClient
     */
    private static void initOkHttpClient() {
        // Any failure, such as a null mContext making getCacheDir throw, is printed and swallowed.
        try {
            if (null == mOkHttpClient) {
                File cacheFile = new File(mContext.getCacheDir(), "HttpCache");
                Cache cache = new Cache(cacheFile, 1);
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Added below as a network interceptor, so it runs only for requests that actually
                // reach the network, after the cache layer.
                Interceptor cacheInterception = new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // When offline, the request gets a no-cache directive before it is sent
                        // on.
                        if (!NetUtil.isConnected(mContext)){
                            request = request.newBuilder().cacheControl(new CacheControl.Builder()
                                    .noCache()//不使用缓存，全部走网络
                                    .build())
                                    .build();
                        }
                        Response originalResponse = chain.proceed(request);
                        if (NetUtil.isConnected(mContext)) {
                            return originalResponse.newBuilder()
                                    .build();
                        } else {
                            return originalResponse.newBuilder()
                                    .build();
                        }
                    }
                };
                // Shows a long toast once, while the client is being built, if there is no
                // connection.
                checkNetWork();
                mOkHttpClient = new OkHttpClient.Builder()
                        .cache(cache)
                        .cookieJar(new CookieJar() {
                            // put replaces the host's whole list, so cookies from an earlier
                            // response to that host are dropped; for example, a stored cookie a is
                            // lost when the next response sets only b.
                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                                //按host在内存中保存cookie
                                cookieStore.put(url.host(), cookies);
                            }

                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                List<Cookie> cookies = cookieStore.get(url.host());
                                return cookies != null ? cookies : new ArrayList<Cookie>();
                            }
                        })
                        .addInterceptor(loggingInterceptor)
                        .addNetworkInterceptor(cacheInterception)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //https cer构建
    public static void getSSlFactory(InputStream... certificates) {
        // Each certificate stream becomes a trusted entry in a fresh in-memory key store; any
        // failure is printed and leaves mSSlSocketFactory as it was.
        try {
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // load(null) initialises an empty key store, which must happen before entries can be
            // set.
            keyStore.load(null);
            int index = 0;

            for (InputStream certificate : certificates) {
                // Post-increment names the entries 0, 1 and so on, in argument order.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias,
                        certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Trust managers built from this key store accept only server chains anchored in the
            // given certificates.
            trustManagerFactory.init(keyStore);

            // Null key managers mean no client certificate is offered.
            sslContext.init(null, trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
            mSSlSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除cookie
    public static void clearCookie() {
        // Removes cookies for every host, so later requests carry none until a server sets new
        // ones.
        cookieStore.clear();
    }

    @NonNull
    public static String getCacheControl() {
        // The connectivity result is discarded; max-age=0 is returned either way.
        NetUtil.isConnected(mContext);
        return CACHE_CONTROL_NETWORK;
    }

    public static void checkNetWork() {
        boolean isConn = NetUtil.isConnected(mContext);
        if(!isConn) Toast.makeText(mContext, "当前网络不可用,请先检查网络",Toast.LENGTH_LONG).show();
    }

}

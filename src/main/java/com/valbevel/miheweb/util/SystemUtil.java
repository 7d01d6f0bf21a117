/*
 * Gathers static Android helpers: package presence and version lookups, percentage conversion,
 * date and time formatting and parsing, device screen and model details cached in static fields, a
 * few SharedPreferences reads and writes, local IP lookup and short sound playback. initSysterm
 * must run before getVolume or any ring method, since they read the application context it stores.
 * The ring methods also need soundPool set, with samples 1, 2 and 3 loaded. Each date helper
 * builds its own SimpleDateFormat and uses the device's default time zone and locale.
 */
package com.valbevel.miheweb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * Silences lint about SimpleDateFormat without an explicit Locale; the patterns here use the
 * default locale.
 */
@SuppressLint("SimpleDateFormat")
public class SystemUtil {
    /**
     * Preferences file that savePetInfo writes the current pet id to.
     */
    public static final String CURRENTPETINFO = "currentPetInfo";
    public static final String PHONEINFO = "screenInfo";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    /**
     * Preferences file read by getWindowLocationX and getWindowLocationY under LOCATIONX and
     * LOCATIONY.
     */
    public static final String WINDOWLOCATION = "wdLocation";
    public static final String LOCATIONX = "locationX";
    public static final String LOCATIONY = "locationY";
    /**
     * Application context stored by initSysterm and used by getVolume.
     */
    public static Context mContext;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float DENSITY;
    public static String SysIMEI;
    public static String MODEL;
    public static String MANUFACTURER;
    public static String PRODUCT;
    /**
     * Set by initSysterm as the model, SDK string, manufacturer and product joined with no
     * separators.
     */
    public static String OsInfo;
    /**
     * Must be assigned and loaded before a ring method is called, or play throws
     * NullPointerException.
     */
    public static SoundPool soundPool;

    /**
     * 判断程序是否以安装
     *
     * @param packageName
     * @return
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Null or empty names return false without asking PackageManager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // The lookup throws NameNotFoundException for an unknown package; the flag also
                // matches packages that were removed but kept their data.
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                return false;
            }
        }
        return false;
    }
    /**
     * 百分数转换
     *
     * @param completed
     * @return
     */
    public static BigDecimal getPercentageNumber(String completed) {
        try {
            // For example, 0.256 parses, is multiplied by 100 and is rounded half-up to one
            // decimal, giving 25.6; null or non-numeric input throws here and falls through to the
            // zero result.
            double dCompleted = Double.parseDouble(completed);
            BigDecimal b1 = new BigDecimal(dCompleted);
            // 乘以100即为百分数
            BigDecimal b2 = b1.multiply(new BigDecimal(100));
            // 保留一位小数
            return b2.setScale(1, BigDecimal.ROUND_HALF_UP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This zero has scale 0, unlike the scale-1 values of the success path.
        return new BigDecimal(0.0);
    }

    /**
     * 获取软件版本号
     *
     * @param context
     * @return 版本号
     */
    public static String getVersion(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            // A null or empty versionName yields an empty string, while a failed lookup falls
            // through and returns null.
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("----------->", "version:" + version + "---SystemUtil.getVersion()");
        return version;
    }
    /**
     * 通过包名判断APK是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkExistByName(Context context,
                                              String packageName) {
        // Same check as isInstalled, but any exception, not only NameNotFoundException, counts as
        // not installed.
        if (packageName != null && !"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {

            return false;
        }
    }

    /**
     * 通过包名自动获取版本名
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 成功返回版本号, 失败或不存在返回null
     */
    public static String getApkVersion(Context context, String pkgName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            // An empty string is returned only if the lookup gives no info; an unknown package
            // throws and leads to the null below.
            return info != null ? info.versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过包名自动获取版本代码
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 成功返回版本代码, 失败或不存在返回0
     */
    public static int getApkVersionCode(Context context, String pkgName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            // An unknown package throws and ends at the 0 returned below.
            return info != null ? info.versionCode : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 保存当前宠物id信息sp
     *
     * @param mContext
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void savePetInfo(Context mContext, int currentPetId) {
        SharedPreferences sp = mContext.getSharedPreferences(CURRENTPETINFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under currentPetId; commit writes synchronously.
        editor.putInt("currentPetId", currentPetId);
        editor.commit();
    }

    /**
     * 读取窗口x坐标
     *
     * @param context
     * @return
     */
    public static int getWindowLocationX(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WINDOWLOCATION,
                Context.MODE_PRIVATE);
        // Returns 0 when no coordinate has been stored.
        return sp.getInt(LOCATIONX, 0);
    }

    /**
     * 读取窗口y坐标
     *
     * @param context
     * @return
     */
    public static int getWindowLocationY(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WINDOWLOCATION,
                Context.MODE_PRIVATE);
        return sp.getInt(LOCATIONY, 0);

    }

    /**
     * 初始化屏幕宽高及设备信息
     *
     * @param mContext
     */
    @SuppressLint({"CommitPrefEdits"})
    public static void initSysterm(Context mContext) {
        // The application context is kept instead of the passed one, so the static field does not
        // keep an Activity alive.
        SystemUtil.mContext = mContext.getApplicationContext();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        SCREEN_HEIGHT = metrics.heightPixels;
        SCREEN_WIDTH = metrics.widthPixels;
        DENSITY = metrics.density;
        MODEL = android.os.Build.MODEL;
        MANUFACTURER = android.os.Build.MANUFACTURER;
        PRODUCT = android.os.Build.PRODUCT;
        OsInfo = android.os.Build.MODEL + Build.VERSION.SDK + MANUFACTURER
                + PRODUCT;
    }

    public static void exitApplication() {
        // Kills the app's own process directly, so no lifecycle callbacks or pending work run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 服务器时间
     *
     * @return
     */
    public static String getServerTime(long date) {
        // date is in seconds, hence the multiplication by 1000; the pattern leaves a trailing
        // space after the day, so an input of 86400 formats one day past the epoch start, followed
        // by a space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        Date dt = new Date(date * 1000);
        return sdf.format(dt);

    }

    /**
     * 当前标准时间,精确到天
     *
     * @return
     */
    public static String getStandardTime() {
        Date dt = new Date();
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd").format(dt);

    }

    /**
     * 当前标准时间,精确到秒
     *
     * @return
     */
    public static String getStandardTimeMills() {
        Date dt = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);

    }

    /**
     * 一个月之前,精确到秒
     *
     * @return
     */
    public static String getMonthAgoStandardTimeMills() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar clamps the day to the previous month's length; for example, day 31 becomes day
        // 30 when the previous month has 30 days.
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());

    }

    /**
     * 一个月之前,精确到天
     *
     * @return
     */
    public static String getMonthAgoStandardTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());

    }

    /**
     * 一星期之前 ,精确到天
     *
     * @return
     */
    public static String getWeekAgoStandardTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Going back six days makes today plus the previous six a seven-day span; for example, day
        // 10 gives day 4.
        calendar.add(Calendar.DATE, -6);
        return format.format(calendar.getTime());

    }

    /**
     * 将系统时间转换为精确到秒的时间戳
     *
     * @return
     */
    public static String getStandardTimeStamp() {
        // 系统时间转换为时间戳
        String time = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Formats the current time, parses it back with the same pattern (which drops
            // milliseconds), and divides by 1000 for whole seconds; a parse failure leaves the
            // empty string.
            time = (format.parse(SystemUtil.getSystermTime()
                    .toString()).getTime())
                    / 1000 + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将系统时间戳转换成标准yyyy-MM-dd HH:mm:ss时间
     *
     * @param time
     * @return
     */
    public static String getStampTime(long time) {
        // 时间戳转换为系统时间
        SimpleDateFormat formats = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // time is in milliseconds here, unlike getServerTime, which takes seconds.
        return formats.format(new Date(time));
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss时间转换成系统时间戳
     *
     * @param time
     * @return
     */
    public static long getTimeStamp(String time) {
        long timestamp = 0;
        try {
            // 标准字符串时间转成时间戳
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Gives milliseconds since the epoch in the default zone; an unparseable string
            // returns 0, and a null string throws NullPointerException, which is not caught.
            timestamp = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 格式化时间
     *
     * @param standTime
     * @return
     */
    public static String formatTime(String standTime) {
        // 去除秒
        return standTime.substring(0, standTime.lastIndexOf(":"))
                .replace("-", ":").replace(":", "").replace(" ", "");
    }

    /**
     * An instance method, unlike the rest; it returns the first non-loopback address in
     * enumeration order, IPv4 or IPv6, or null if none is found or the interfaces cannot be
     * listed.
     */
    public String getLocalIpAddress() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a String typed as CharSequence; getStandardTimeStamp calls toString on it.
     */
    public static CharSequence getSystermTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(dt);

    }

    public static CharSequence getSystermTimeZN() {
        Date dt = new Date();
        return DateFormat.format("yyyy年MM月dd日", dt);

    }


    /**
     * 高工成功声音
     */
    public static int ringSucess() {
        // The ring-volume ratio is used for both channels, with priority 0, no loop and normal
        // rate; play returns the stream ID, or 0 on failure.
        float percent = getVolume();
        return soundPool.play(1, percent, percent, 0, 0, 1f);
    }

    /**
     * 完成提示音
     */
    public static int ringComplete() {
        float percent = getVolume();
        // Plays sample ID 3, where ringSucess plays 1 and ringWarning plays 2.
        return soundPool.play(3, percent, percent, 0, 0, 1f);
    }


    /**
     * 高工警告声音
     */
    public static int ringWarning() {
        float percent = getVolume();
        return soundPool.play(2, percent, percent, 0, 0, 1f);
    }

    /**
     * 获取音量
     *
     * @return
     */
    private static float getVolume() {
        AudioManager am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Float division keeps the fraction; for example, 5 of 7 steps gives about 0.714 rather
        // than an integer 0.
        float current = am.getStreamVolume(AudioManager.STREAM_RING);
        float max = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        return current / max;
    }



    //关闭扫描服务的前台输出
    public static void scanOutputDisable(Context context) {
        // Sends an implicit broadcast with this action and the flag set to false, to any receiver
        // registered for it.
        Intent intent = new Intent("com.android.scanservice.output.foreground", null);
        intent.putExtra("Scan_output_foreground", false);
        context.sendBroadcast(intent);
    }
}

/*
 * Sends pictures and web links to WeChat chats or the timeline through the WeChat open SDK. One
 * process-wide instance is created lazily from the application context; it registers the app ID
 * from resources once and keeps the IWXAPI handle. Both share methods build a WXMediaMessage and
 * pass it to send, which attaches a JPEG thumbnail shrunk to fit the size limits and picks the
 * scene from the timeline flag. bmpToByteArray and thumbData both encode through compress, which
 * can recycle the bitmap it is given.
 */
package com.valbevel.miheweb;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * <p>描述：分享到微信好友或朋友圈</p>
 */
public class WXShareManager {

    /** 微信缩略图的边长上限与大小上限（32KB） */
    private static final int THUMB_SIZE = 150;
    /**
     * 32 * 1024 = 32768 bytes; thumbData stops lowering JPEG quality once the encoded thumbnail is
     * at or under this.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * Stays null until the first getInstance call, which creates it under the class lock.
     */
    private static WXShareManager instance;

    private final IWXAPI mApi;

    /**
     * The same app ID both creates the API handle and is registered with it, so every request
     * later sent through mApi carries that ID.
     */
    private WXShareManager(Context context) {
        String appId = context.getString(R.string.wx_app_id);
        mApi = WXAPIFactory.createWXAPI(context, appId, false);
        mApi.registerApp(appId);
    }

    /**
     * Synchronized so that two threads calling first at the same time still create a single
     * instance. Holding the application context keeps a passed activity from being retained by the
     * singleton. After the first call the context argument is ignored.
     */
    public static synchronized WXShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect on the output. When needRecycle is true
     * the bitmap is recycled after encoding and must not be drawn again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.PNG, 100, needRecycle);
    }

    /**
     * When timeline is true the message goes to the timeline, otherwise to a chat. A null thumb
     * sends the message with no thumbnail.
     */
    public void sharePictureToWX(WXImageObject imageObject, Bitmap thumb, boolean timeline) {
        send(new WXMediaMessage(imageObject), thumb, "img", timeline);
    }

    public void shareUrlToWX(boolean timeline, String url, Bitmap thumb, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        send(message, thumb, "webpage", timeline);
    }

    private void send(WXMediaMessage message, Bitmap thumb, String type, boolean timeline) {
        if (thumb != null) {
            message.thumbData = thumbData(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the millisecond clock. Two sends of the same
        // type within one millisecond get the same transaction.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }

    /**
     * 缩放到 THUMB_SIZE 以内并压缩为 JPEG，直到不超过微信的缩略图大小上限
     */
    private static byte[] thumbData(Bitmap bmp) {
        // Shrinks the longer side to 150 and never enlarges. For example, 600x300 gives scale
        // 150/600 = 0.25 and a 150x75 result, while 100x80 gives min(1, 1.875) = 1 and keeps its
        // size. The max with 1 keeps a very thin bitmap from rounding to a zero side.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        int quality = 90;
        byte[] data = compress(scaled, Bitmap.CompressFormat.JPEG, quality, false);
        // Quality steps through 90, 80 and so on down to 10. At 10 the loop stops even if the data
        // is still over the limit, so the result can exceed 32 KB. Passing false to compress keeps
        // the scaled bitmap usable between attempts.
        while (data.length > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            data = compress(scaled, Bitmap.CompressFormat.JPEG, quality, false);
        }
        return data;
    }

    private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, quality, output);
        // Recycling comes after bmp.compress has read the pixels; doing it before would encode a
        // recycled bitmap.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

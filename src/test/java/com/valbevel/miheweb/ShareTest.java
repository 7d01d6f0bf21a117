package com.valbevel.miheweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.valbevel.miheweb.view.ShareDialog;
import com.valbevel.miheweb.view.ShareDoubleElevenDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** What the share jobs send to WeChat, here a package named com.tencent.mm that receives the SDK's intent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppHarness {

    private static final String MALL = "http://app.shop.example/mall/#/";

    @Before
    public void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        // one WXShareManager per process: let this test's application build it again
        Field instance = WXShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Intent sentToWeChat() throws Exception {
        Intent[] sent = new Intent[1];
        waitUntil(() -> (sent[0] = shadowOf(app()).getNextStartedActivity()) != null
                && sent[0].getComponent() != null && "com.tencent.mm".equals(sent[0].getComponent().getPackageName()));
        return sent[0];
    }

    private static void assertLink(Intent sent, int scene, String url, String title, String description) {
        assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(url, sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(title, sent.getStringExtra("_wxobject_title"));
        assertEquals(description, sent.getStringExtra("_wxobject_description"));
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        assertTrue(thumb.length > 0 && thumb.length <= 32 * 1024);
    }

    /** Opens the page, taps its share button and returns what reached WeChat. */
    private Intent shareFrom(String url, int button) throws Exception {
        start();
        open(url);
        activity.findViewById(button).performClick();
        return sentToWeChat();
    }

    @Test
    public void appraisalPageSharesItsLinkWithTheTitlesFromTheApi() throws Exception {
        String url = MALL + "vertuItem?appraisal_code=A20190001";
        assertLink(shareFrom(url, R.id.btn_share), 0, url, "天然翡翠手镯鉴定报告", "A货 冰种飘花 附鉴定证书");
    }

    @Test
    public void unknownAppraisalKeepsTheDefaultTitles() throws Exception {
        String url = MALL + "vertuItem?appraisal_code=NOPE";
        assertLink(shareFrom(url, R.id.btn_share), 0, url, "米合测评", "米合私域商城");
    }

    @Test
    public void productPageSharesItsLinkWithTheProductPicture() throws Exception {
        String url = MALL + "Detail?goods_code=G1001";
        assertLink(shareFrom(url, R.id.btn_share_detail), 0, url, "米合精选波尔多红酒", "法国原瓶进口 750ml");
    }

    @Test
    public void doubleElevenAsksForStorageThenSharesToTheTimeline() throws Exception {
        start();
        String url = MALL + "DoubleEleven";
        open(url);
        activity.findViewById(R.id.btn_share_double_eleven).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_share_double_eleven).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ShareDoubleElevenDialog.class, dialog.getClass());
        tap(dialog.getWindow().getDecorView(), "微信朋友圈");
        assertLink(sentToWeChat(), 1, url, "米合双十一", "邀请您启封品质新部落");
    }

    private Dialog longPressPicture(String pageUrl) {
        open(pageUrl);
        ShadowWebView page = page();
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://img.shop.example/static/img/g1002.jpg"));
        page.getOnLongClickListener().onLongClick(webView);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressOnlyOffersPicturesOfProductAndPlaybillPages() {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(longPressPicture(MALL + "user/myhome"));
        assertEquals(ShareDialog.class, longPressPicture(MALL + "Playbill").getClass());
    }

    @Test
    public void longPressedPictureGoesToTheTimelineOrIsSaved() throws Exception {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(longPressPicture(MALL + "detail?goods_code=G1002").getWindow().getDecorView(), "微信朋友圈");
        Intent sent = sentToWeChat();
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(sent.getByteArrayExtra("_wximageobject_imageData"));

        tap(longPressPicture(MALL + "detail?goods_code=G1002").getWindow().getDecorView(), "保存至手机");
        waitUntil(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}

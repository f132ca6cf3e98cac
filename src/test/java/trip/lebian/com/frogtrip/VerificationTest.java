package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.activity.zuche.RenZhengActivity;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.UserVo;

/** A rider gets verified: ID card and driving licence pictures, then the review. */
public class VerificationTest extends AppTest {

    private static final String RIDER = "13800000002";   // not verified yet

    private String drawer() throws Exception {
        ((DrawerLayout) top().findViewById(R.id.activity_main)).openDrawer(Gravity.LEFT, false);
        return run("show");
    }

    private int page() {
        return ((ViewPager) top().findViewById(R.id.mvp_ac_renzheng)).getCurrentItem();
    }

    /** The server serves the picture stored under this address. */
    private static void assertServed(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(url, in.readAllBytes().length > 0);
        }
    }

    @Test
    public void riderSendsIdCardAndLicencePicturesAndWaitsForTheReview() throws Exception {
        returningUser("1");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(RIDER);
        String screen = drawer();
        assertTrue(screen, screen.contains("tv_header_status AppCompatTextView \"未认证\""));
        run("tap tv_header_status");
        assertEquals(RenZhengActivity.class, top().getClass());

        screen = run("tap tv_view_first_go");
        assertTrue(screen, screen.contains("toast: 还有没有选择的图片哦"));
        // the ID card: front from the camera, back from the gallery
        run("tap fl_view_first_zhengmian", "item rv_choose_image 0", "tap fl_view_first_fanmian", "tap 相册");
        run("tap tv_view_first_go");
        assertEquals(1, page());
        run("tap fl_view_second_zhengmian", "item rv_choose_image 0", "tap fl_view_second_fanmian", "tap 相册");
        screen = run("tap tv_view_second_go");
        assertEquals(AuditActivity.class, top().getClass());
        assertTrue(screen, screen.contains("资料审核中"));

        assertEquals(1, server.user(RIDER).getIntValue("rentaluserStatus"));
        UserVo user = SharedPrefs.loadUser(context());
        for (String url : new String[]{user.getImg1(), user.getImg2(), user.getImg3(), user.getImg4()}) {
            assertTrue(url, url.startsWith(server.url() + "/upload/"));
            assertServed(url);
        }
        // back home the header says the review is pending, and leads to it
        screen = run("back");
        assertTrue(screen, screen.contains("tv_header_status AppCompatTextView \"待认证\""));
        run("tap tv_header_status");
        assertEquals(AuditActivity.class, top().getClass());
        run("back", "tap item_header");
        screen = run("tap ll_ac_center_renzheng");
        assertEquals(AuditActivity.class, top().getClass());
    }

    @Test
    public void picturesAlreadySentAreShownAndNotSentAgain() throws Exception {
        login(RIDER);
        run("start RenZhengActivity", "tap fl_view_first_zhengmian", "item rv_choose_image 0",
                "tap fl_view_first_fanmian", "item rv_choose_image 0", "tap tv_view_first_go", "back");
        String idFront = SharedPrefs.loadUser(context()).getImg1();
        assertServed(idFront);

        // a new visit: the ID card page shows what the server has and moves on at once
        String screen = run("start RenZhengActivity");
        assertTrue(screen, screen.contains("iv_vp_renzheng_sfzm AppCompatImageView"));
        assertTrue(screen, !screen.contains("点击拍摄身份证正面"));
        run("tap tv_view_first_go");
        assertEquals(1, page());
        assertEquals(idFront, SharedPrefs.loadUser(context()).getImg1());
        run("tap fl_view_second_zhengmian", "item rv_choose_image 0", "tap fl_view_second_fanmian", "item rv_choose_image 0");
        run("tap tv_view_second_go");
        assertEquals(AuditActivity.class, top().getClass());
        assertEquals(1, server.user(RIDER).getIntValue("rentaluserStatus"));
    }

    @Test
    public void retakingTheIdFrontStillSendsBothSides() throws Exception {
        login(RIDER);
        run("start RenZhengActivity", "tap fl_view_first_zhengmian", "item rv_choose_image 0",
                "tap fl_view_first_zhengmian", "item rv_choose_image 0",
                "tap fl_view_first_fanmian", "item rv_choose_image 0", "tap tv_view_first_go");
        assertEquals(1, page());
        assertServed(SharedPrefs.loadUser(context()).getImg1());
        assertServed(SharedPrefs.loadUser(context()).getImg2());
    }
}

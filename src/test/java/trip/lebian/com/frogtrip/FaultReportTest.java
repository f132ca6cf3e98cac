/*
 * Reports a car fault from the screen reached after a reservation: TroubleFixActivity, with type
 * checkboxes, a description field and a grid of picture cells. While fewer than four pictures are
 * chosen, the grid ends in an add cell. Pictures are picked in ChooseMutipleActivity and can be
 * reviewed or deleted in ChooseImageShowActivity. A submitted report is read back from the
 * server's "trouble" records.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import trip.lebian.com.frogtrip.activity.zuche.TroubleFixActivity;
import trip.lebian.com.frogtrip.activity.zuche.ZuCheMainActivity2;
import trip.lebian.com.frogtrip.photo.activity.ChooseImageShowActivity;
import trip.lebian.com.frogtrip.photo.activity.ChooseMutipleActivity;

/** Reporting a fault of the car from the photo screen: type, text and up to four pictures, decoded as on the phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaultReportTest extends TripSteps {

    @Test
    public void faultWithTypeTextAndAPictureIsReported() throws Exception {
        reserve(RIDER);
        run("tap tv_item_yuyue_saoma", "tap 报修");
        assertEquals(TroubleFixActivity.class, top().getClass());
        // While the grid is empty, cell 0 is the add cell, which opens the picker.
        run("item rv_ac_trouble 0");
        assertEquals(ChooseMutipleActivity.class, top().getClass());
        // three pictures taken with the camera from the picker's first cell
        run("item rv_choose_image 0", "item rv_choose_image 0");
        // The picker's toolbar counts the chosen pictures against the limit of four.
        assertTrue(run("item rv_choose_image 0").contains("tv_toolbar_menu AppCompatTextView \"完成(3/4)\""));
        run("tap tv_toolbar_menu");
        assertEquals(4, photoCells());   // three pictures and the add cell
        // the first picture opened and deleted
        assertTrue(run("item rv_ac_trouble 0").contains("page_number AppCompatTextView \"1/3\""));
        assertEquals(ChooseImageShowActivity.class, top().getClass());
        run("tap tv_del");
        // Deleting asks for confirmation; afterwards the viewer shows the first of the two
        // remaining pictures.
        assertTrue(run("tap tv_bottom_del").contains("page_number AppCompatTextView \"1/2\""));
        run("back");
        assertEquals(3, photoCells());
        RecyclerView cells = (RecyclerView) top().findViewById(R.id.rv_ac_trouble);
        for (int i = 0; i < 2; i++) {   // the thumbnails show the pictures
            assertNotNull(((ImageView) cells.getChildAt(i).findViewById(R.id.iv_reg_icon)).getDrawable());
        }

        // Ticking cb2 is sent as troubleType "2", and the typed text becomes troubleInfo.
        run("tap cb2", "type et_ac_trouble 车门关不严");
        run("tap tv_ac_xiu_commite");
        assertEquals(ZuCheMainActivity2.class, top().getClass());
        List<JSONObject> reports = server.records("trouble");
        assertEquals(1, reports.size());
        JSONObject report = reports.get(0);
        assertEquals("2", report.getString("troubleType"));
        assertEquals("车门关不严", report.getString("troubleInfo"));
        // The report carries the car that was reserved and the rider's latest trip.
        assertEquals("C5", report.getString("carId"));
        assertEquals(lastTrip(RIDER).getString("id"), report.getString("tripId"));
        // Two pictures remain after the deletion, so picture1 and picture2 are filled and picture3
        // is absent.
        assertFalse(report.getString("picture1").isEmpty());
        assertFalse(report.getString("picture2").isEmpty());
        assertFalse(report.containsKey("picture3"));
    }

    @Test
    public void reportNeedsTextAndTypeAndTakesAtMostFourPictures() throws Exception {
        reserve(RIDER);
        run("tap tv_item_yuyue_saoma", "tap 报修");
        // The description is checked before the type, so an empty form shows the text message
        // first.
        assertTrue(run("tap tv_ac_xiu_commite").contains("toast: 请输入问题描述"));
        assertTrue(run("type et_ac_trouble 无法启动", "tap tv_ac_xiu_commite").contains("toast: 请选择问题类型"));
        run("item rv_ac_trouble 0");
        for (int i = 0; i < 4; i++) {
            run("item rv_choose_image 0");
        }
        // A fifth picture is refused with a toast.
        assertTrue(run("item rv_choose_image 0").contains("toast: 最多只能选择4张图片"));
        run("tap tv_toolbar_menu");
        // With four pictures the add cell is gone, so the count stays at four.
        assertEquals(4, photoCells());   // four pictures, no add cell
        assertTrue(server.records("trouble").isEmpty());
        run("back");
    }

    @Test
    public void typeCheckedThenUncheckedIsNotSent() throws Exception {
        reserve(RIDER);
        run("tap tv_item_yuyue_saoma", "tap 报修");
        // Tapping cb2 twice clears it; the check goes by the box's current state, not by whether
        // it was ever tapped.
        run("tap cb2", "tap cb2", "type et_ac_trouble 车门关不严");
        assertTrue(run("tap tv_ac_xiu_commite").contains("toast: 请选择问题类型"));
        assertEquals(TroubleFixActivity.class, top().getClass());
        assertTrue(server.records("trouble").isEmpty());
    }

    private int photoCells() {
        return ((RecyclerView) top().findViewById(R.id.rv_ac_trouble)).getAdapter().getItemCount();
    }
}

/*
 * Walks a rider through picking trips for an invoice, filling in the form and submitting it, then
 * reads what the backend recorded. Both tests use the same rider's three unbilled trips. The
 * helpers read the list and texts of whatever activity is on top, so they only work while the
 * invoice screens are showing. The second test walks the 200元 minimum one trip at a time, then the
 * form's required fields, including the taxpayer-number rule that depends on the title.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import trip.lebian.com.frogtrip.activity.zuche.DillActivity;
import trip.lebian.com.frogtrip.activity.zuche.DillDetailActivity;
import trip.lebian.com.frogtrip.activity.zuche.MyPocketActivity;

/** An invoice for paid trips: pick trips worth at least 200元, fill in the form, send it. */
public class InvoiceTest extends AppTest {

    /** A rider with three paid trips not yet invoiced: 36.00, 56.40 and 128.00 (newest first). */
    private static final String RIDER = "13800000009";

    @Test
    public void invoiceForAllTripsIsSentWithTheFormAndTheTripsLeaveTheList() throws Exception {
        returningUser("1");
        login(RIDER);
        run("start MyPocketActivity", "tap 开具发票");
        assertEquals(DillActivity.class, top().getClass());
        assertEquals(3, trips().getAdapter().getCount());
        assertEquals("0个行程，共0.00元", text(R.id.tv_ac_dill_detail));

        run("tap 全选");
        // Select-all adds up every row: 36.00 + 56.40 + 128.00 = 220.40 over 3 trips, enough to
        // pass the 200元 minimum.
        assertEquals("3个行程，共220.40元", text(R.id.tv_ac_dill_detail));
        run("tap 下一步");
        assertEquals(DillDetailActivity.class, top().getClass());

        run("type et_ac_dilldetail_taitou 北京青蛙科技有限公司", "type et_shibiehao 91110108MA01ABCD1X",
                "type et_lianxiren 刘芳", "type et_lianxidianhua 13800000009",
                "type et_xiangxidizhi 黄村西大街1号", "type et_email liu@example.com");
        // The region row opens a picker whose 确定 is awaited before it is tapped; its default
        // choice gives the 北京市北京市大兴区 checked below.
        runUntil("tap rl_ac_dilldetail_address", "确定");
        run("tap 确定");
        assertEquals("北京市北京市大兴区", text(R.id.tv_ac_dill_detail_address));
        run("tap 提交");
        assertEquals(MyPocketActivity.class, top().getClass());

        List<JSONObject> invoices = server.records("invoice");
        assertEquals(1, invoices.size());
        JSONObject invoice = invoices.get(0);
        // Trip ids come in list order, newest first, matching the 36.00, 56.40 and 128.00 rows;
        // invoiceType 2 goes with the company title.
        assertEquals("T93,T92,T91", invoice.getString("tripIds"));
        assertEquals("2", invoice.getString("invoiceType"));
        assertEquals("北京青蛙科技有限公司", invoice.getString("rise"));
        assertEquals("91110108MA01ABCD1X", invoice.getString("taxpayerId"));
        assertEquals("北京市北京市大兴区", invoice.getString("area"));
        assertEquals(220.4, invoice.getDoubleValue("amount"), 0.001);

        // Reopening the trip list from the pocket screen shows it empty, because invoiced trips
        // are no longer offered.
        run("tap 开具发票");
        assertEquals(0, trips().getAdapter().getCount());
    }

    @Test
    public void lessThan200IsRefusedAndTheFormNeedsItsFields() throws Exception {
        returningUser("1");
        login(RIDER);
        run("start DillActivity");
        tick(2);
        // Row 2 is the oldest trip, 128.00, so the total starts below 200. Adding row 1 (56.40)
        // gives 184.40, which is still refused. Row 0 (36.00) then reaches 220.40, which also
        // ticks the select-all box.
        assertEquals("1个行程，共128.00元", text(R.id.tv_ac_dill_detail));
        String shown = run("tap 下一步");
        assertTrue(shown, shown.contains("toast: 单次开票金额不能低于200元呦"));
        assertEquals(DillActivity.class, top().getClass());
        tick(1);
        assertEquals("2个行程，共184.40元", text(R.id.tv_ac_dill_detail));
        assertTrue(run("tap 下一步").contains("toast: 单次开票金额不能低于200元呦"));
        tick(0);
        assertEquals("3个行程，共220.40元", text(R.id.tv_ac_dill_detail));
        assertTrue(((CheckBox) top().findViewById(R.id.cb_ac_dill)).isChecked());
        run("tap 下一步");
        assertEquals(DillDetailActivity.class, top().getClass());

        // a personal title (4 characters or fewer) needs no taxpayer number, a company one does
        run("type et_ac_dilldetail_taitou 刘芳", "type et_lianxiren 刘芳", "type et_lianxidianhua 13800000009",
                "type et_xiangxidizhi 黄村西大街1号");
        assertTrue(run("tap 提交").contains("toast: 请将信息补全"));   // no region picked
        runUntil("tap rl_ac_dilldetail_address", "确定");
        run("tap 确定", "type et_ac_dilldetail_taitou 北京青蛙科技有限公司");
        assertTrue(run("tap 提交").contains("toast: 请将信息补全"));   // company without taxpayer number
        assertEquals(DillDetailActivity.class, top().getClass());
        assertEquals(0, server.records("invoice").size());

        // Switching back to a four-character personal title makes the form complete without a
        // taxpayer number, and the record gets invoiceType 1.
        run("type et_ac_dilldetail_taitou 刘芳", "tap 提交");
        assertEquals(1, server.records("invoice").size());
        assertEquals("1", server.records("invoice").get(0).getString("invoiceType"));
    }

    private ListView trips() {
        return (ListView) top().findViewById(R.id.rv_ac_dill);
    }

    /** Ticks the trip in row i. */
    private void tick(int i) throws Exception {
        ListView list = trips();
        ((CheckBox) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.cb_item_dill)).performClick();
        run("show");
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }
}

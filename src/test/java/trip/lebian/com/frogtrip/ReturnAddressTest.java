package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.chezhu.AddressActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AddressSetActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuMainActivity;
import trip.lebian.com.frogtrip.activity.chezhu.CheZhuSetActivity;
import trip.lebian.com.frogtrip.util.CoordinateConverter2;

/** The owner's return points: adding from the map or by search, choosing one, editing, deleting. */
public class ReturnAddressTest extends OwnerAppTest {

    @Test
    public void addsReturnPointsFromMapAndSearchAndSharesWithOne() throws Exception {
        openOwnerHome("13800000003");
        run("tap 共享", "tap tv_back_address");
        assertEquals(AddressSetActivity.class, top().getClass());
        assertEquals(1, rows(R.id.rv_address_set));
        // a point near the map centre (the device), named by reverse geocoding
        run("tap + 添加还车地址");
        assertEquals(AddressActivity.class, top().getClass());
        run("item main_pois 0");
        assertEquals(AddressSetActivity.class, top().getClass());
        assertEquals(2, rows(R.id.rv_address_set));
        JSONObject near = backAddresses().getJSONObject(1);
        assertTrue(near.getString("address"), near.getString("address").endsWith("北方向100米"));
        // kept in GPS coordinates, 100 m north of the device
        double[] device = CoordinateConverter2.convert(39.9151, 116.4040);
        assertEquals(100, distance(device[0], device[1], near.getDoubleValue("lat"), near.getDoubleValue("lng")), 5);
        // a point found by searching
        run("tap + 添加还车地址", "type main_search_address 停车场", "item main_search_pois 0");
        assertEquals(3, rows(R.id.rv_address_set));
        String found = backAddresses().getJSONObject(2).getString("address");
        assertTrue(found, found.contains("停车场"));

        // the owner picks the searched point and shares the car with it
        run("item rv_address_set 2");
        assertEquals(CheZhuSetActivity.class, top().getClass());
        assertEquals(found, text(R.id.tv_back_address));
        run("tap 不补贴");
        endIn(2 * HOUR);
        run("tap 确认出租");
        assertEquals(CheZhuMainActivity.class, top().getClass());
        assertEquals(found, owner().get("/rest/api/carowner/getCarInfo").getJSONObject("data").getJSONObject("backAddress").getString("address"));
    }

    @Test
    public void editsAndSwipeDeletesReturnPoints() throws Exception {
        openOwnerHome("13800000003");
        run("tap 共享", "tap tv_back_address", "tap 修改", "item main_pois 1");
        assertEquals(AddressSetActivity.class, top().getClass());
        assertEquals(1, rows(R.id.rv_address_set));
        assertTrue(text(R.id.item_content), text(R.id.item_content).endsWith("东方向200米"));
        assertEquals("A1", backAddresses().getJSONObject(0).getString("addressId"));
        // slide the row to uncover its delete button
        run("swipe rv_address_set 0", "tap 删除");
        assertEquals(0, backAddresses().size());
        assertTrue(top().findViewById(R.id.layout_empty).isShown());
    }

    @Test
    public void blankSearchFindsNothingAndTheMapScreenStaysUsable() throws Exception {
        openOwnerHome("13800000003");
        run("tap 共享", "tap tv_back_address", "tap + 添加还车地址");
        assertEquals(AddressActivity.class, top().getClass());
        // a space typed into the search box: the search finds no places (the host's type trims its text)
        ((EditText) top().findViewById(R.id.main_search_address)).setText(" ");
        run("show");
        assertEquals(AddressActivity.class, top().getClass());
        assertEquals(0, ((ListView) top().findViewById(R.id.main_search_pois)).getCount());
        // a real keyword still finds and adds a point
        run("type main_search_address 停车场", "item main_search_pois 0");
        assertEquals(AddressSetActivity.class, top().getClass());
        assertEquals(2, rows(R.id.rv_address_set));
    }

    private OtherPhone owner() throws Exception {
        return new OtherPhone(server, "13800000003");
    }

    private JSONArray backAddresses() throws Exception {
        return owner().get("/rest/api/backAddress/list").getJSONObject("data").getJSONArray("backAddressList");
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians(lat1));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }
}

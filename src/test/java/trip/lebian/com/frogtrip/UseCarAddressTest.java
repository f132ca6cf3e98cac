package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.zuche.EditAddressActivity;
import trip.lebian.com.frogtrip.activity.zuche.SureOrderActivity;
import trip.lebian.com.frogtrip.activity.zuche.UseCarAddressActivity;

/** The renter's use-car addresses: listed, added, picked for a long-term order, edited and deleted. */
public class UseCarAddressTest extends AppTest {

    String toOrderScreen(String phone) throws Exception {
        login(phone);
        run("start AllCarActivity time=1", "wait 1", "item swipe_target 0");
        return run("tap 立即预订");
    }

    @Test
    public void newAddressIsCheckedSavedAndPickedForTheOrder() throws Exception {
        toOrderScreen(LongHireTest.RIDER);
        String list = run("tap rl_ac_sureorder_list");
        assertTrue(list, list.contains("张明  13800000001 北京市朝阳区建国路88号"));
        run("tap tv_ac_addresslist", "type et_ac_new_name 李雷");
        assertTrue(run("tap 完成").contains("toast: 输入内容不能为空"));
        run("type et_ac_new_phone 123", "type et_ac_new_address 北京市海淀区中关村大街1号");
        assertTrue(run("tap 完成").contains("toast: 请输入正确的手机号"));
        run("type et_ac_new_phone 13900000009");
        list = run("tap 完成");
        assertEquals(UseCarAddressActivity.class, top().getClass());
        assertTrue(list, list.contains("李雷  13900000009 北京市海淀区中关村大街1号"));

        String order = run("item rv_list 1");
        assertEquals(SureOrderActivity.class, top().getClass());
        assertTrue(order, order.contains("租车人：李雷") && order.contains("用车地址：北京市海淀区中关村大街1号"));
        untilToast("tap tv_ac_sureorder_tijiao", "tap ll_ali", "tap tv_pay_sure");
        run("start NewOrderActivity", "wait 1");
        String detail = run("item swipe_target 0");
        assertTrue(detail, detail.contains("用车人：李雷") && detail.contains("北京市海淀区中关村大街1号"));
    }

    @Test
    public void addressIsEditedAndDeleted() throws Exception {
        login(LongHireTest.RIDER);
        run("start UseCarAddressActivity");
        assertTrue(run("tap 编辑").contains("取消编辑"));
        String edit = run("tap 修改");
        assertEquals(EditAddressActivity.class, top().getClass());
        assertTrue(edit, edit.contains("\"张明\"") && edit.contains("\"北京市朝阳区建国路88号\""));
        String list = run("type et_ac_new_address 北京市朝阳区建国路99号", "tap 完成");
        assertTrue(list, list.contains("张明  13800000001 北京市朝阳区建国路99号") && !list.contains("88号"));

        run("tap 编辑", "tap 修改");
        list = run("tap tv_ac_editaddress_delete");
        assertEquals(UseCarAddressActivity.class, top().getClass());
        assertFalse(list, list.contains("张明"));
    }

    @Test
    public void renterWithoutAddressSetsOneFromTheOrderScreenBeforeBooking() throws Exception {
        String order = toOrderScreen("13800000002");
        assertTrue(order, order.contains("+ 设置用车地址") && !order.contains("租车人："));
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("toast: 请选择用车地址"));

        run("tap tv_ac_sureorder_set", "type et_ac_new_name 小红", "type et_ac_new_phone 13800000002",
                "type et_ac_new_address 北京市西城区金融街5号");
        order = run("tap 完成");
        assertTrue(order, order.contains("租车人：小红") && order.contains("用车地址：北京市西城区金融街5号"));
        assertTrue(run("tap tv_ac_sureorder_tijiao").contains("选择支付方式"));
    }
}

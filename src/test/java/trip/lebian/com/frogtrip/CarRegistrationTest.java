/*
 * Takes a car owner through registration: the details form in ChezhuRenzhengActivity, the four
 * document pictures in UpIdentityActivity, then the audit screen. Each step checks both what the
 * screens show and what the test server stored for the phone number. The full path starts from the
 * loading screen and the home. The two refusal tests open the form or the document screen
 * directly, so they exercise the checks each screen makes before anything is sent. fillForm fills
 * every text field except the date, which is why the form is still refused right after it.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import trip.lebian.com.frogtrip.activity.LoadingActivity;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.activity.chezhu.ChezhuRenzhengActivity;
import trip.lebian.com.frogtrip.activity.chezhu.UpIdentityActivity;

/** A new owner registers the car (form, then the four documents) and waits for the review. */
public class CarRegistrationTest extends AppTest {

    /**
     * One number for every test, so server.user(PHONE) finds the record the screens wrote.
     */
    private static final String PHONE = "13900000009";

    /**
     * Types the seven text fields; the plate province and the registration date are chosen through
     * their own pickers.
     */
    private void fillForm() throws Exception {
        run("type et_ac_chezhurenzheng_name 刘洋",
                "type et_ac_chezhurenzheng_idno 110101199001011234",
                "type et_ac_chezhurenzheng_address 北京市朝阳区建国路1号",
                "type et_ac_chezhurenzheng_carnumber A12345",
                "type et_ac_chezhurenzheng_cartype 大众朗逸",
                "type et_ac_chezhurenzheng_owner 刘洋",
                "type et_ac_chezhurenzheng_licheng 12000");
    }

    @Test
    public void newOwnerRegistersCarAndDocumentsThenWaitsForReview() throws Exception {
        returningUser("2");
        host.launch(LoadingActivity.class);
        run("wait 2.5");
        login(PHONE);
        // The promotion overlay is closed first so the owner icon can be tapped, then the owner
        // home gets a second to load.
        run("tap iv_ac_zuchemain_close", "tap iv_ac_chezhumain_icon", "wait 1");
        run("tap 未认证");
        assertEquals(ChezhuRenzhengActivity.class, top().getClass());

        // plate province from the side panel, registration date from the picker
        run("tap tv_ac_chezhurenzheng_shengfen", "wait 0.5");
        // Picking row 1 of the side panel's province list must put 津 into the plate province
        // field.
        String form = run("item rv_ac_chezhurenzheng 1", "wait 0.5");
        assertTrue(form, form.contains("tv_ac_chezhurenzheng_shengfen AppCompatTextView \"津\""));
        fillForm();
        // The date picker's fields are found by their labels 年, 月 and 日; 2016, 6 and 1 come back
        // as 2016-06-01, with month and day padded to two digits.
        run("tap tv_ac_chezhurenzheng_date", "type 年 2016", "type 月 6", "type 日 1");
        form = run("tap 确定");
        assertTrue(form, form.contains("tv_ac_chezhurenzheng_date AppCompatTextView \"2016-06-01\""));
        run("tap tv_ac_chenzhurenzheng_go");
        assertEquals(UpIdentityActivity.class, top().getClass());
        // The form reaches the server before the document screen opens, so the name is already
        // stored at this point.
        assertEquals("刘洋", server.user(PHONE).getString("realname"));

        // ID card by camera, driving licence from the gallery, each through the picture chooser
        run("tap fl_ac_identity_id_qian", "item rv_choose_image 0");
        run("tap fl_ac_identity_id_hou", "item rv_choose_image 0");
        run("tap fl_ac_identity_dv_qian", "tap 相册");
        String docs = run("tap fl_ac_identity_dv_hou", "tap 相册");
        assertEquals(UpIdentityActivity.class, top().getClass());
        assertTrue(docs, docs.contains("iv_ac_identity_dv_hou AppCompatImageView (image)"));
        // The agreement box has to be ticked before submitting, or the screen refuses.
        run("tap ll_ac_up_check", "tap tv_ac_upidentity_go");

        assertEquals(AuditActivity.class, top().getClass());
        JSONObject user = server.user(PHONE);
        assertEquals("110101199001011234", user.getString("cardNum"));
        assertEquals(1, user.getIntValue("isCarowner"));
        // Only a non-zero review status is required, not a particular value.
        assertTrue(user.getIntValue("carownerStatus") >= 1);
    }

    @Test
    public void formRefusesMissingFieldsAndAParkingSpaceWithoutAddress() throws Exception {
        run("start ChezhuRenzhengActivity");
        // An untouched form is refused with the same message as a form missing only the date.
        assertTrue(run("tap tv_ac_chenzhurenzheng_go").contains("toast: 请您将信息填写完整"));
        fillForm();
        // everything but the registration date
        assertTrue(run("tap tv_ac_chenzhurenzheng_go").contains("toast: 请您将信息填写完整"));
        // Confirming the picker without changes still sets a date. Choosing 有 for a parking space
        // then requires its address, which stays empty here.
        run("tap tv_ac_chezhurenzheng_date", "tap 确定", "tap ll_tingchewei", "tap 有");
        assertTrue(run("tap tv_ac_chenzhurenzheng_go").contains("toast: 停车位地址不能为空，或者选择没有停车位"));
        assertEquals(ChezhuRenzhengActivity.class, top().getClass());
    }

    @Test
    public void documentsNeedTheAgreementALoginAndAllFourPictures() throws Exception {
        run("start UpIdentityActivity");
        run("tap fl_ac_identity_id_qian", "item rv_choose_image 0");
        // The agreement is checked before the login, and the login before the picture count, so
        // each refusal appears only once the condition before it is met.
        assertTrue(run("tap tv_ac_upidentity_go").contains("toast: 同意协议后才能提交"));
        assertTrue(run("tap ll_ac_up_check", "tap tv_ac_upidentity_go").contains("toast: 登录后才能操作哦"));
        login(PHONE);
        run("tap fl_ac_identity_id_hou", "item rv_choose_image 0");
        run("tap fl_ac_identity_dv_qian", "item rv_choose_image 0");
        assertTrue(run("tap tv_ac_upidentity_go").contains("toast: 还有没有选择的图片哦"));
        assertEquals(UpIdentityActivity.class, top().getClass());
        // Nothing was accepted, so the server still has the user as not an owner.
        assertEquals(0, server.user(PHONE).getIntValue("isCarowner"));
    }
}

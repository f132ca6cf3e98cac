/*
 * Guide screen with ten entries, each opening WebActivity on a page under BaseURL.BASE_URL, and a
 * button that offers to phone a number. initView finds the views, and initClick sends the ten
 * entries to onClick. onClick picks the path for the tapped id and passes the full address as the
 * "url" extra. The call button opens a dialog that requests the CALL_PHONE permission at runtime.
 * Once the permission is granted it dials the number from the phone string resource; if refused,
 * it offers to open this app's settings page.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.WebActivity;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.util.DialogUtils;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ViewUtil;

public class ZhiNanActivity extends BaseActivity {
    private TextView titleView;
    private TextView registerView;
    private TextView rentalRulesView;
    private TextView mileageRulesView;
    private TextView depositRulesView;
    private TextView invoiceRulesView;
    private TextView trafficViolationView;
    private TextView accidentView;
    private TextView vehicleFaultView;
    private TextView faqView;
    private TextView pricingView;
    /**
     * Not handled through onClick. It has its own listener, which opens the call dialog.
     */
    private TextView callButton;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_zhinan);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("用户指南");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        registerView = (TextView) findViewById(R.id.tv_ac_zhinan_yuhuzhuce);
        rentalRulesView = (TextView) findViewById(R.id.tv_ac_zhinan_yongcheguize);
        mileageRulesView = (TextView) findViewById(R.id.tv_ac_zhinan_jijiaguize);
        depositRulesView = (TextView) findViewById(R.id.tv_ac_zhinan_yajinguize);
        invoiceRulesView = (TextView) findViewById(R.id.tv_ac_zhinan_fapiaoguize);

        trafficViolationView = (TextView) findViewById(R.id.tv_ac_zhinan_weizhang);
        accidentView = (TextView) findViewById(R.id.tv_ac_zhinan_shigu);
        vehicleFaultView = (TextView) findViewById(R.id.tv_ac_zhinan_guzhang);
        faqView = (TextView) findViewById(R.id.tv_ac_zhinan_wenti);
        pricingView = (TextView) findViewById(R.id.tv_ac_zhinan_jijia);
        callButton = (TextView) findViewById(R.id.tv_call);
    }

    /**
     * Nothing is loaded up front; each entry's address is built when it is tapped.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initClick() {
        pricingView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        rentalRulesView.setOnClickListener(this);
        mileageRulesView.setOnClickListener(this);
        depositRulesView.setOnClickListener(this);
        invoiceRulesView.setOnClickListener(this);
        trafficViolationView.setOnClickListener(this);
        accidentView.setOnClickListener(this);
        vehicleFaultView.setOnClickListener(this);
        faqView.setOnClickListener(this);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallDialog(ZhiNanActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (null != view) {
            // A single intent serves every entry. The switch only adds the "url" extra for the
            // tapped id before the intent is started.
            Intent intent = new Intent(this, WebActivity.class);
            switch (view.getId()) {
                case R.id.tv_ac_zhinan_yuhuzhuce:
                    // Each address is BASE_URL followed by a path kept in a string resource.
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.yonghuzhuce));
                    break;
                case R.id.tv_ac_zhinan_yongcheguize:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.yongcheguize));
                    break;
                case R.id.tv_ac_zhinan_jijiaguize:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.jijiaguize));
                    break;
                case R.id.tv_ac_zhinan_jijia:
                    // The pricing entry is the only one whose path is written inline instead of
                    // coming from a string resource.
                    intent.putExtra("url", BaseURL.BASE_URL + "/static/termsOfService/Recharge.html");
                    break;
                case R.id.tv_ac_zhinan_yajinguize:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.yajinguize));
                    break;
                case R.id.tv_ac_zhinan_fapiaoguize:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.fapiaoguize));
                    break;
                case R.id.tv_ac_zhinan_weizhang:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.jiaotongweizhang));
                    break;
                case R.id.tv_ac_zhinan_shigu:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.jiaotongshigu));
                    break;
                case R.id.tv_ac_zhinan_guzhang:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.cheliangguzhang));
                    break;
                case R.id.tv_ac_zhinan_wenti:
                    intent.putExtra("url", BaseURL.BASE_URL + getString(R.string.changjianwenti));
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * 显示拨打电话提示框
     */
    private void showCallDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        // Requested before setContentView, since the no-title feature has to be set before the
        // dialog gets content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
        TextView sureButton = (TextView) view.findViewById(R.id.tv_dialog_phone_sure);
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_dialog_phone_cancle);

        View coverView = view.findViewById(R.id.view_cover);
        // The cover view and the cancel button only close the dialog. Back also closes it, since
        // the dialog is cancelable.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the static permission helper on BaseActivity. onRefresh is the branch that
                // dials, and onDataLoaded receives the permissions that were denied.
                BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new DataListener() {
                    @Override
                    public void onRefresh() {
                        // Dials the number from the phone string resource. The call dialog closes
                        // only on this path, after dialing has been started.
                        ViewUtil.callPhone(getString(R.string.phone), context);
                        dialog.dismiss();
                    }

                    @Override
                    public void onDataLoaded(List<String> deniedPermissions) {
                        // On refusal the call dialog stays open, and a confirm dialog says the
                        // permission has to be switched on in settings.
                        DialogUtils.showConfirmDialog(context, "请在设置中打开拨打电话权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A "package" URI built from this app's own package name opens its
                                // details screen in system settings, where the permission can be
                                // switched on.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                // Closes the confirm dialog once the settings screen has been
                                // launched.
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
                    }
                });
            }
        });

        dialog.setContentView(view);
        window.setAttributes(lp);
        dialog.show();
    }
}

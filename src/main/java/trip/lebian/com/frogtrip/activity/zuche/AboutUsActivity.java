/*
 * Shows the about screen: a toolbar with a back action, the app version, and an about text whose
 * first four characters are enlarged. initData reads the text from the view that initView looks
 * up, so initView must run first.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.util.DensityUtil;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.VersionUtil;

public class AboutUsActivity extends BaseActivity {

    private TextView versionText;
    private TextView toolbarTitle;
    private TextView aboutText;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_about_us);
        new StatusBarHelper(this).setBarColor(getResources().getColor(R.color.statusColor));
    }

    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("关于我们");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        aboutText = (TextView) findViewById(R.id.tv_aboutus);
        versionText = (TextView) findViewById(R.id.tv_ac_aboutus_version);
        // When VersionUtil yields an empty name, a fixed "V1.1.0" is shown. Otherwise the name
        // gets a "V" prefix, so "2.3" becomes "V2.3".
        if( VersionUtil.getVersionName(this).equals("")){

            versionText.setText("V1.1.0");
        }else{

            versionText.setText("V"+VersionUtil.getVersionName(this));
        }

    }

    @Override
    protected void initData() {

        // Trimming first makes the span below cover the first four visible characters. The trimmed
        // text must hold at least four characters, or setSpan throws IndexOutOfBoundsException.
        String mText = aboutText.getText().toString().trim();
        SpannableStringBuilder builder = new SpannableStringBuilder(mText);
        // 设置大小
        AbsoluteSizeSpan mSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(this,21));
        builder.setSpan(mSpan, 0, 4,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        aboutText.setText(builder);

    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View view) {

    }
}

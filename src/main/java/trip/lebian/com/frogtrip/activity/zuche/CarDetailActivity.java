/*
 * Shows one rental car passed from the list screen as the serializable "car" extra: model, plate,
 * description, a price and an image carousel. The price unit comes from the rental term the list
 * screen stored on the application object, not from the intent. The reserve button checks the
 * saved user's token. A user without one is sent to LoginActivity; otherwise the same car goes on
 * to SureOrderActivity under the "info" key.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.application.MyApplication;
import trip.lebian.com.frogtrip.base.BaseActivity;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.CommonUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.CarAllInfo;

/**
 * 车辆详情
 */
public class CarDetailActivity extends BaseActivity{
    private TextView titleView;
    private TextView reserveButton;
    private TextView typeView;
    private TextView numView;
    private TextView plateView;
    private TextView priceView;
    private TextView descView;
    private Banner banner;
    private Context context=this;
    /**
     * Server image URLs go here and the fallback drawable id goes in imageResIds; initData fills
     * only one of the two.
     */
    private List<String> imageUrls=new ArrayList<>();
    private List<Integer> imageResIds=new ArrayList<>();
    private CarAllInfo carInfo;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_car_detail);
        new StatusBarHelper(this).setBarColor(Color.BLACK);
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.BLACK);
        titleView=(TextView)findViewById(R.id.tv_toolbar_title) ;
        titleView.setText("车辆详情");
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        setNavigationHomeAsUp(true);
        setNavigationFinish(toolbar);

        reserveButton=(TextView)findViewById(R.id.tv_ac_cardetail_yuding) ;
        typeView=(TextView)findViewById(R.id.tv_ac_cardetail_type) ;
        numView=(TextView)findViewById(R.id.tv_ac_cardetail_num) ;
        plateView=(TextView)findViewById(R.id.tv_ac_cardetail_platnum) ;
        priceView=(TextView)findViewById(R.id.tv_ac_cardetail_price) ;
        descView=(TextView)findViewById(R.id.tv_ac_cardetail_miaoshu) ;
        banner=(Banner)findViewById(R.id.banner);
    }

    @Override
    protected void initData() {
        Bundle bundle=getIntent().getExtras();
        // Without extras no view is filled and carInfo stays null.
        if (bundle != null) {
            carInfo= (CarAllInfo) bundle.getSerializable("car");
            typeView.setText(carInfo.getCarModel());
            plateView.setText(carInfo.getPlateNumber());
            // Only 1, the list screen's daily term, shows the daily price. Every other stored
            // value, including 0 when no term was chosen, shows the monthly one. Example: time 2
            // in the list gives "¥" plus the monthly cost plus "/月".
            if (MyApplication.getInstance().getRentType() == 1) {//日租
                priceView.setText("¥"+carInfo.getExpensesPerDay()+"/日");
            }else {//月租
                priceView.setText("¥"+carInfo.getExpensesPerMonth()+"/月");
            }
            descView.setText(carInfo.getCarDescription());
            String imgStr=carInfo.getCarImgs();
            // An empty image string falls back to one bundled drawable, so the banner always has
            // an item. Both branches share the loader because Glide's load accepts either a URL
            // string or a resource id.
            if (!imgStr.equals("")){
                ArrayList<String> imgs = CommonUtil.splitToList(imgStr);
                imageUrls.addAll(imgs);
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(imageUrls);
                banner.start();
            } else {
                imageResIds.add(R.drawable.img_car_all);
                banner.setImageLoader(new GlideImageLoader());
                banner.setImages(imageResIds);
                banner.start();
            }

        }
    }

    @Override
    protected void initClick() {
        reserveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty token counts as not logged in. The early return keeps the order screen closed
        // until the user logs in and taps again.
        if (SharedPrefs.getUser(context).getToken().equals("")){
            //进入登录界面
            startActivity(new Intent(context, LoginActivity.class));
            ToastUtils.show(context,"亲，您还没有登录呦");
            return;
        }
        //确认订单界面
        Intent intent = new Intent(this,SureOrderActivity.class);
        Bundle bundle=new Bundle();
        // The order screen receives the car under "info", not under the "car" key this screen
        // reads.
        bundle.putSerializable("info",carInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Glide加载图片
     */
    class GlideImageLoader extends ImageLoader{

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // The view is cast to ImageView, so this loader depends on the banner supplying image
            // views.
            loadImage(context,path,(ImageView)imageView);
        }

        public void loadImage(Context context,Object path,ImageView imageView){
            Glide.with(context).load(path).into(imageView);
        }
    }
}

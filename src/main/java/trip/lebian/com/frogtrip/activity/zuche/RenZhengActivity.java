/*
 * Runs a two-page identity verification flow on a pager. The first page collects a front and back
 * photo for one document and the second page for another; each page's go button either moves on,
 * when a stored image URL exists and nothing new was picked, or uploads the picked bitmaps. Photos
 * come back through onActivityResult under request codes 0 to 3, which fill the bitmap fields,
 * flags and per-page map lists that the upload response handler reads to decide which returned
 * URLs to save. submitPhotos, payDeposit and checkAuthStatus each check connectivity and the
 * stored expiration, refreshing the access token before the real request. After the second page
 * uploads, or after an Alipay result of "9000", the auth status is fetched: all four flags true
 * opens AuditActivity, otherwise the pager returns to the page with missing items.
 */
package trip.lebian.com.frogtrip.activity.zuche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.ViewPagerAdapter;
import trip.lebian.com.frogtrip.activity.chezhu.AuditActivity;
import trip.lebian.com.frogtrip.pay.PayResult;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.MyViewPager;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.util.ImageCompressor;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import org.prinetix.StatusBarHelper;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.FileEncoder;
import trip.lebian.com.frogtrip.photo.activity.ChooseSinglePicActivity;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.UserVo;

public class RenZhengActivity extends BaseActivity {

    /**
     * Message code the payment thread uses when posting the Alipay result string to payHandler;
     * handleMessage acts on no other value.
     */
    private static final int REQUEST_PAY = 1;
    private TextView titleText;
    private MyViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Set to the activity itself when the instance is built, and used as the Context in callbacks
     * where "this" would mean the anonymous callback.
     */
    private Context context = this;
    private View firstPageView;
    private View secondPageView;
    private View thirdPageView;
    private TextView firstGoButton;
    private ImageView idFrontImage;
    private ImageView idBackImage;
    private FrameLayout firstFrontFrame;
    private FrameLayout firstBackFrame;
    private List<View> pageViews = new ArrayList<>();
    private TextView secondGoButton;
    private ImageView drivingFrontImage;
    private ImageView drivingBackImage;
    private FrameLayout secondFrontFrame;
    private FrameLayout secondBackFrame;
    private LinearLayout aliPayLayout;
    private LinearLayout wxPayLayout;
    private ImageView aliPayIcon;
    private ImageView wxPayIcon;
    private TextView payButton;
    /**
     * Selected payment method: 0 sends payDeposit to requestAlipayOrder, 1 sends it to
     * payWithWeChat. It starts at 0 and changes only in the two pay-option click cases.
     */
    private int payType = 0;
    private Bitmap idFrontBitmap;
    private Bitmap idBackBitmap;
    private Bitmap drivingFrontBitmap;
    private Bitmap drivingBackBitmap;
    /**
     * Set to true in onActivityResult when a photo for the matching slot comes back, and passed
     * along to submitPhotos.
     */
    private boolean idFrontPicked;
    private boolean idBackPicked;
    private boolean drivingFrontPicked;
    private boolean drivingBackPicked;
    /**
     * Both start true and meaning the page shows what the stored user already has. The first new
     * photo picked for a page clears its flag, after which initData stops loading stored URLs for
     * that page and the go button always uploads.
     */
    private boolean firstPageFromServer = true;
    private boolean secondPageFromServer = true;
    /**
     * Record whether the stored user had a non-empty URL for each slot when initData ran.
     */
    private boolean hasImg1;
    private boolean hasImg2;
    private boolean hasImg3;
    private boolean hasImg4;
    /**
     * Each photo picked for a page appends one single-entry map keyed by its request code (0 or 1
     * here, 2 or 3 below). The upload handler reads the list size and the first map's key to
     * decide which URLs to save. Picking the same slot twice adds two entries, so the size counts
     * picks, not distinct slots.
     */
    private List<Map<Integer, Bitmap>> firstPageBitmaps = new ArrayList<>();
    private List<Map<Integer, Bitmap>> secondPageBitmaps = new ArrayList<>();
    /**
     * Placeholder views over each image slot. They are made invisible once a stored or picked
     * image is shown in that slot.
     */
    private View firstFrontOverlay;
    private View firstBackOverlay;
    private View secondFrontOverlay;
    private View secondBackOverlay;

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_ren_zheng);
        // Tints the status bar with the statusColor resource after the layout is set.
        new StatusBarHelper(RenZhengActivity.this).setBarColor(getResources().getColor(R.color.statusColor) );
    }

    @Override
    protected void initView() {
        // Uses the inherited toolbar field, titles it through the centered TextView, and clears
        // the built-in title so the two texts do not overlap.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("实名认证");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigationFinish(toolbar);
        setNavigationHomeAsUp(true);

        viewPager = (MyViewPager) findViewById(R.id.mvp_ac_renzheng);
        // Pages change through the setCurrentItem calls in the click and response handlers of this
        // class.
        viewPager.setEnable(false);
        // Must run before initData, because the adapter there is built from pageViews, which
        // initPager fills.
        initPager();
    }

    private void initPager() {
        // Both pages are inflated without a parent and added in order, so pager index 0 is the
        // first document's page and index 1 the second.
        firstPageView = LayoutInflater.from(this).inflate(R.layout.view_viewpager_first, null);
        secondPageView = LayoutInflater.from(this).inflate(R.layout.view_viewpager_second, null);
        pageViews.add(firstPageView);
        pageViews.add(secondPageView);
        initFirstPageViews();
        initSecondPageViews();
    }

    /**
     * Every lookup goes through thirdPageView, so that view must be assigned before this method is
     * called.
     */
    private void initPayViews() {
        aliPayLayout = (LinearLayout) thirdPageView.findViewById(R.id.ll_view_three_ali);
        wxPayLayout = (LinearLayout)thirdPageView. findViewById(R.id.ll_view_three_wx);
        aliPayIcon = (ImageView) thirdPageView.findViewById(R.id.iv_view_three_ali);
        wxPayIcon = (ImageView)thirdPageView. findViewById(R.id.iv_view_three_wx);
        payButton = (TextView)thirdPageView. findViewById(R.id.tv_view_three_pay);
    }

    /**
     * Binds the second page's go button, the two image slots, their clickable frames and the
     * overlays that hide once an image is present.
     */
    private void initSecondPageViews() {
        secondGoButton = (TextView) secondPageView.findViewById(R.id.tv_view_second_go);
        drivingFrontImage = (ImageView) secondPageView.findViewById(R.id.iv_vp_driving_zm);
        drivingBackImage = (ImageView) secondPageView.findViewById(R.id.iv_vp_driving_fm);
        secondFrontFrame = (FrameLayout) secondPageView.findViewById(R.id.fl_view_second_zhengmian);
        secondBackFrame = (FrameLayout) secondPageView.findViewById(R.id.fl_view_second_fanmian);
        secondFrontOverlay = secondPageView.findViewById(R.id.view_two_front);
        secondBackOverlay = secondPageView.findViewById(R.id.view_two_back);
    }

    /**
     * Same wiring as the second page, for the first document's front and back slots.
     */
    private void initFirstPageViews() {
        firstGoButton = (TextView) firstPageView.findViewById(R.id.tv_view_first_go);
        idFrontImage = (ImageView) firstPageView.findViewById(R.id.iv_vp_renzheng_sfzm);
        idBackImage = (ImageView) firstPageView.findViewById(R.id.iv_vp_renzheng_sffm);
        firstFrontFrame = (FrameLayout) firstPageView.findViewById(R.id.fl_view_first_zhengmian);
        firstBackFrame = (FrameLayout) firstPageView.findViewById(R.id.fl_view_first_fanmian);
        firstFrontOverlay = firstPageView.findViewById(R.id.view_one_front);
        firstBackOverlay = firstPageView.findViewById(R.id.view_one_back);
    }

    @Override
    protected void initData() {
        // The adapter is attached first so the pages exist before stored images are loaded into
        // their ImageViews.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        UserVo vo = SharedPrefs.loadUser(RenZhengActivity.this);
        // For each slot whose stored URL is not empty, Glide loads that URL into the slot, its
        // overlay is hidden and hasImgN becomes true. For example, a stored img1 of some URL and
        // an empty img2 give hasImg1 true, hasImg2 false, with only the back overlay still
        // visible.
        if (firstPageFromServer) {
            if (!vo.getImg1().equals("")) {
                Glide.with(RenZhengActivity.this).load(vo.getImg1()).into(idFrontImage);
                firstFrontOverlay.setVisibility(View.INVISIBLE);
                hasImg1 = true;
            } else {
                hasImg1 = false;
            }

            if (!vo.getImg2().equals("")) {
                Glide.with(RenZhengActivity.this).load(vo.getImg2()).into(idBackImage);
                firstBackOverlay.setVisibility(View.INVISIBLE);
                hasImg2 = true;
            } else {
                hasImg2 = false;
            }
        }

        if (secondPageFromServer) {
            if (!vo.getImg3().equals("")) {
                Glide.with(RenZhengActivity.this).load(vo.getImg3()).into(drivingFrontImage);
                secondFrontOverlay.setVisibility(View.INVISIBLE);
                hasImg3 = true;
            } else {
                hasImg3 = false;
            }

            if (!vo.getImg4().equals("")) {
                Glide.with(RenZhengActivity.this).load(vo.getImg4()).into(drivingBackImage);
                secondBackOverlay.setVisibility(View.INVISIBLE);
                hasImg4 = true;
            } else {
                hasImg4 = false;
            }
        }
    }

    @Override
    protected void initClick() {
        // Only the page buttons and the four image frames get this listener. onClick also has
        // cases for the pay views, which react only if something registers them.
        firstGoButton.setOnClickListener(this);
        secondGoButton.setOnClickListener(this);
        firstFrontFrame.setOnClickListener(this);
        firstBackFrame.setOnClickListener(this);
        secondFrontFrame.setOnClickListener(this);
        secondBackFrame.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Frame clicks map to picker request codes: 0 and 1 for the first page's front and
                // back, 2 and 3 for the second page's. onActivityResult uses the same codes.
                case R.id.fl_view_first_zhengmian:
                    pickPhoto(0);
                    break;
                case R.id.fl_view_first_fanmian:
                    pickPhoto(1);
                    break;
                case R.id.tv_view_first_go:
                    // While the page still shows stored data, a non-empty stored img1 is enough to
                    // advance without uploading. For example, stored img1 set, img2 empty and
                    // nothing picked moves to page 1. Otherwise the current bitmaps are sent, and
                    // submitPhotos rejects the click if either one is null.
                    if (firstPageFromServer) {
                        if (!SharedPrefs.loadUser(RenZhengActivity.this).getImg1().equals("")) {
                            viewPager.setCurrentItem(1);
                        } else {
                            submitPhotos(idFrontBitmap, idBackBitmap, idFrontPicked, idBackPicked, 1);
                        }
                    } else {
                        submitPhotos(idFrontBitmap, idBackBitmap, idFrontPicked, idBackPicked, 1);
                    }
                    break;
                case R.id.fl_view_second_zhengmian:
                    pickPhoto(2);
                    break;
                case R.id.fl_view_second_fanmian:
                    pickPhoto(3);
                    break;
                case R.id.tv_view_second_go:
                    // Mirrors the first page's logic using stored img3. Passing page 2 makes the
                    // upload response trigger the auth status check.
                    if (secondPageFromServer) {
                        if (!SharedPrefs.loadUser(RenZhengActivity.this).getImg3().equals("")) {
                            viewPager.setCurrentItem(2);
                        } else {
                            submitPhotos(drivingFrontBitmap, drivingBackBitmap, drivingFrontPicked, drivingBackPicked, 2);
                        }
                    } else {
                        submitPhotos(drivingFrontBitmap, drivingBackBitmap, drivingFrontPicked, drivingBackPicked, 2);
                    }
                    break;
                // Each option sets payType and swaps the selected and unselected icons so exactly
                // one looks chosen.
                case R.id.ll_view_three_ali:
                    payType = 0;
                    aliPayIcon.setImageResource(R.mipmap.icon_pay_selecte);
                    wxPayIcon.setImageResource(R.mipmap.icon_pay_unselecte);
                    break;
                case R.id.ll_view_three_wx:
                    payType = 1;
                    aliPayIcon.setImageResource(R.mipmap.icon_pay_unselecte);
                    wxPayIcon.setImageResource(R.mipmap.icon_pay_selecte);
                    break;
                case R.id.tv_view_three_pay:
                    payDeposit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The stored expiration string is parsed as epoch milliseconds. When it is at or before now
     * (for example, expiration 1000 at time 2000), the token is refreshed first and the order
     * request follows in the success callback. Otherwise the order request runs at once. The
     * loading dialog is shown in both branches and is dismissed by the refresh failure or by the
     * order request's onAfter.
     */
    private void payDeposit() {
        if (!NetworkUtils.isConnected(RenZhengActivity.this)) {
            DialogUtils.showMessage(RenZhengActivity.this, "没网啦，请检查网络");
        } else {
            // Long.parseLong throws if the stored expiration is not a number.
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                DialogUtils.showLoading(context, false);
                // The refresh call authenticates with the "Token" scheme and the refresh token,
                // while API calls use "Bearer" with the access token.
                OkHttpUtils.get()
                        .tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String response){
                                // The new expiration and access token are saved before the payment
                                // request, which reads its token through SharedPrefs.loadUser.
                                LoginVO loginVO = (LoginVO) JSON.parseObject(response,LoginVO. class);
                                SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                                if (payType == 0) {
                                    requestAlipayOrder();
                                } else {
                                    payWithWeChat();
                                }
                            }

                            @Override
                            public void onFailure(int id, String responseText) {
                                DialogUtils.dismissLoading();
                                ToastUtils.show(context, responseText);
                            }

                            // Left empty so the loading dialog stays up through the follow-up
                            // request, whose own callbacks dismiss it.
                            @Override
                            public void onAfter(int id) {

                            }
                        });
            } else {
                DialogUtils.showLoading(context, false);
                if (payType == 0) {
                    requestAlipayOrder();
                } else {
                    payWithWeChat();
                }
            }
        }
    }

    private void payWithWeChat() {
    }

    /**
     * Posts for a signed deposit order and reads the "singnedPayStr" field from the JSON reply. An
     * empty value or unparsable JSON shows the same cannot-pay toast; a non-empty value starts the
     * Alipay SDK.
     */
    private void requestAlipayOrder() {
        OkHttpUtils.post()
                .tag("this")
                .url(BaseURL.BASE_URL + "/rest/api/alipay/orderDeposit")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String singnedPayStr = jsonObject.getString("singnedPayStr");
                            if (singnedPayStr.equals("")) {
                                ToastUtils.show(context, "无法支付");
                            } else {
                                startAlipay(singnedPayStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(context, "无法支付");
                        }
                    }

                    @Override
                    public void onFailure(int id, String responseText) {
                        ToastUtils.show(context, responseText);
                    }

                    // Runs after success or failure, so the loading dialog opened in payDeposit is
                    // dismissed on every path.
                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
    /**
     * Holds the order string for the payment runnable, which reads the field when it runs.
     */
    private String signedPayStr;
    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
     * goes back through payHandler, whose messages are handled on the main thread, where the
     * toasts and further requests are made.
     */
    private void startAlipay(String singnedPayStr) {
        signedPayStr =  singnedPayStr;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RenZhengActivity.this);
                String result = alipay.pay(signedPayStr,true);
                Log.i("msp", result);
                // Packs the raw result string into a REQUEST_PAY message. handleMessage parses it
                // with PayResult.
                Message msg = new Message();
                msg.what = REQUEST_PAY;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor during construction of the activity, so it is bound
     * to the main thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_PAY:
                    // The result status is compared as text. "9000" shows the success toast and
                    // then re-checks verification status; any other status, including null, shows
                    // the failure toast.
                    PayResult payResult = new PayResult((String)msg.obj);
                    payResult.getResult();
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        ToastUtils.show(context, "支付成功,审核中");
                        checkAuthStatus();
                    } else {
                        ToastUtils.show(context, "支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * Same connectivity and expiry handling as payDeposit, with fetchAuthStatus as the follow-up.
     * The loading dialog shown here is dismissed by fetchAuthStatus's onAfter, or by the refresh
     * failure.
     */
    private void checkAuthStatus() {
        if (!NetworkUtils.isConnected(RenZhengActivity.this)) {
            DialogUtils.showMessage(RenZhengActivity.this, "没网啦，请检查网络");
        } else {
            if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                DialogUtils.showLoading(context, false);
                OkHttpUtils.get()
                        .tag(context)
                        .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                        .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String  response){
                                LoginVO loginVO = (LoginVO) JSON.parseObject(response, LoginVO. class);
                                SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                                fetchAuthStatus();
                            }

                            @Override
                            public void onFailure(int id, String responseText) {
                                DialogUtils.dismissLoading();
                                ToastUtils.show(context, responseText);
                            }

                            @Override
                            public void onAfter(int id) {

                            }
                        });
            } else {
                DialogUtils.showLoading(context, false);
                fetchAuthStatus();
            }
        }
    }

    /**
     * Reads four booleans from the reply. If all are true, it saves "renzheng" and "isRentaluse"
     * as "1", opens AuditActivity and finishes this screen. Otherwise it shows a missing-documents
     * toast and returns to the page with gaps: both id flags true goes to page 1, any id flag
     * false goes to page 0. For example, idimgOne true and idimgTwo false lands on page 0 even if
     * both license flags are true.
     */
    private void fetchAuthStatus() {
        OkHttpUtils.get()
                .tag(RenZhengActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/identiRentalUser")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean idimgOne = jsonObject.getBoolean("idimgOne");
                            boolean drivingLicenseOne = jsonObject.getBoolean("drivingLicenseOne");
                            boolean idimgTwo = jsonObject.getBoolean("idimgTwo");
                            boolean drivingLicenseTwo = jsonObject.getBoolean("drivingLicenseTwo");
                            if (idimgOne && drivingLicenseOne && idimgTwo && drivingLicenseTwo ) {
                                Log.e(TAG, "onSuccess: drivingLicenseOne");
                                SharedPrefs.saveString(context,"renzheng","1");
                                SharedPrefs.saveString(context, "isRentaluse", "1");
                                Intent intent = new Intent(context,AuditActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.show(context,"证件缺失");
                                if (idimgOne && idimgTwo) {
                                    viewPager.setCurrentItem(1);
                                } else {
                                    viewPager.setCurrentItem(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int id, String responseText) {
                        ToastUtils.show(context,responseText);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through the base class. The listener's onRefresh opens
     * ChooseSinglePicActivity with type 0 and the slot number as request code. Its onDataLoaded
     * instead shows a dialog whose button opens this app's details page in system settings.
     */
    private void pickPhoto(final int requestCode) {
        requestRuntimePermission(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new DataListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(RenZhengActivity.this, ChooseSinglePicActivity.class);
                intent.putExtra("type", 0);
                // The request code is the slot index, which onActivityResult uses to choose the
                // target slot.
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onDataLoaded(List<String> paths) {
                DialogUtils.showConfirmDialog(context,"请在设置中打开内存卡读写权限",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                                DialogUtils.dismissConfirmDialog();
                            }
                        });
            }
        });
    }


    /**
     * Acts only when an Intent comes back; resultCode is not checked. The cropped image arrives as
     * bytes under "cutImg" and is decoded into a Bitmap. super.onActivityResult is reached only
     * inside this non-null branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            byte[] imgByte = data.getByteArrayExtra("cutImg");
            Map<Integer, Bitmap> map = null;

            switch (requestCode) {
                // Each case stores the bitmap, shows it, hides the slot's overlay, marks the slot
                // picked, and clears the page's from-server flag so the go button will upload. It
                // then appends a one-entry map keyed by the request code to the page's list for
                // the upload handler to inspect.
                case 0://第一页第一个，即第一个条目的正面
                    idFrontBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    idFrontImage.setImageBitmap(idFrontBitmap);
                    firstFrontOverlay.setVisibility(View.INVISIBLE);
                    idFrontPicked = true;
                    firstPageFromServer = false;

                    map = new HashMap<>();
                    map.put(0, idFrontBitmap);
                    firstPageBitmaps.add(map);
                    break;
                case 1://第一页第一个，即第一个条目反面
                    idBackBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    idBackImage.setImageBitmap(idBackBitmap);
                    firstBackOverlay.setVisibility(View.INVISIBLE);
                    idBackPicked = true;
                    firstPageFromServer = false;

                    map = new HashMap<>();
                    map.put(1, idBackBitmap);
                    firstPageBitmaps.add(map);
                    break;
                case 2://第二页，即第二个条目正面
                    drivingFrontBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    drivingFrontImage.setImageBitmap(drivingFrontBitmap);
                    secondFrontOverlay.setVisibility(View.INVISIBLE);
                    drivingFrontPicked = true;
                    secondPageFromServer = false;

                    map = new HashMap<>();
                    map.put(2, drivingFrontBitmap);
                    secondPageBitmaps.add(map);
                    break;
                // Clears secondPageFromServer and appends to secondPageBitmaps, just as the front
                // case does.
                case 3://第二页，即第二个条目反面
                    drivingBackBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    drivingBackImage.setImageBitmap(drivingBackBitmap);
                    secondBackOverlay.setVisibility(View.INVISIBLE);
                    drivingBackPicked = true;
                    secondPageFromServer = false;

                    map = new HashMap<>();
                    map.put(3, drivingFrontBitmap);
                    secondPageBitmaps.add(map);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both bitmaps must be non-null, and they are only filled by picks in onActivityResult. For
     * example, picking only the back leaves front null, which shows the not-yet-chosen toast and
     * sends nothing. After that, the same connectivity and token-expiry handling as payDeposit
     * applies, ending in uploadPhotos.
     */
    private void submitPhotos(final Bitmap front, final Bitmap back, final boolean frontPicked, boolean backPicked, final int page) {

        if (front == null || back == null) {
            ToastUtils.show(this, "还有没有选择的图片哦");
            return;
        } else {
            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.show(this, "没网啦，请检查网络");
            } else {
                if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
                    DialogUtils.showLoading(context, false);
                    OkHttpUtils.get()
                             .tag(context)
                             .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                             .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                             .build()
                             .execute(new ResultCallback() {
                                 @Override
                                 public void onSuccess(String  response){
                                     LoginVO loginVO = (LoginVO) JSON.parseObject(response, LoginVO. class);
                                     SharedPrefs.saveString(context, "expiration", loginVO.getAccessToken().getExpiration() + "");
                                     SharedPrefs.saveString(context, "token", loginVO.getAccessToken().getValue());
                                     uploadPhotos(front, back, page);
                                 }

                                 @Override
                                 public void onFailure(int id, String responseText) {
                                     DialogUtils.dismissLoading();
                                     ToastUtils.show(context, responseText);
                                 }

                                 @Override
                                 public void onAfter(int id) {

                                 }
                             });
                 } else {
                     // Shows the loading dialog, which uploadPhotos' onAfter dismisses.
                     DialogUtils.showLoading(context, false);
                     uploadPhotos(front, back, page);
                 }
            }
        }
    }

    /**
     * The form field names follow the pager's current item, not the page argument: item 0 sends
     * idimgOne and idimgTwo, any other item sends licenseOne and licenseTwo. Each bitmap is
     * compressed to a file by ImageCompressor, encoded by FileEncoder, and sent with a "png"
     * extension field.
     */
    private void uploadPhotos(Bitmap front, Bitmap back, final int page) {
        int currentItem = viewPager.getCurrentItem();

        RequestParams params = new RequestParams(this);
        String sfz1 = "";
        String sfz2 = "";

        // A null bitmap is skipped, leaving that field and its extension out of the request.
        if (front != null) {
            sfz1 = FileEncoder.encode(ImageCompressor.compress(front, this).getFile());
            if (currentItem == 0) {
                params.put("idimgOneExt", "png");
                params.put("idimgOne", sfz1);
            } else {
                params.put("licenseOneExt", "png");
                params.put("licenseOne", sfz1);
            }
        }
        if (back != null) {
            sfz2 = FileEncoder.encode(ImageCompressor.compress(back, this).getFile());
            if (currentItem == 0) {
                params.put("idimgTwoExt", "png");
                params.put("idimgTwo", sfz2);
            } else {
                params.put("licenseTwoExt", "png");
                params.put("licenseTwo", sfz2);
            }
        }

        OkHttpUtils.post()
                .tag(this)
                .url(BaseURL.BASE_URL + "/rest/api/image/identiRentalUser")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(this).getToken())
                .params(params.getParams())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String  response) {
                            // For the first page, the number of recorded picks chooses what to
                            // save. With one pick, the key of that map (0 or 1) selects whether
                            // idimgOneUrl goes to img1 or idimgTwoUrl goes to img2, and the pager
                            // stays put. With two or more picks, or none via default, both URLs
                            // are saved and the pager moves to page 1. For example, front and back
                            // picked once each give size 2, so both are saved and the second page
                            // opens.
                            if (page == 1) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String idimgOneUrl;
                                    String idimgTwoUrl;
                                    switch (firstPageBitmaps.size()) {
                                        case 1:
                                            if (firstPageBitmaps.get(0).containsKey(0)) {//第一个条目上传成功
                                                idimgOneUrl = jsonObject.getString("idimgOneUrl");
                                                SharedPrefs.saveString(RenZhengActivity.this, "img1", idimgOneUrl);
                                            } else {//第二个条目上传成功
                                                idimgTwoUrl = jsonObject.getString("idimgTwoUrl");
                                                SharedPrefs.saveString(RenZhengActivity.this, "img2", idimgTwoUrl);
                                            }
                                            break;
                                        case 2:
                                        default:
                                            idimgOneUrl = jsonObject.getString("idimgOneUrl");
                                            idimgTwoUrl = jsonObject.getString("idimgTwoUrl");
                                            SharedPrefs.saveString(RenZhengActivity.this, "img1", idimgOneUrl);
                                            SharedPrefs.saveString(RenZhengActivity.this, "img2", idimgTwoUrl);
                                            viewPager.setCurrentItem(1);//进入第二页
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {//page 2
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String idimgOneUrl, idimgTwoUrl;

                                    // The second page reuses the idimgOneUrl and idimgTwoUrl reply
                                    // keys but saves them as img3 and img4. With one pick, key 2
                                    // selects img3, otherwise img4; with two or more, both are
                                    // saved. The pager does not move here, because the status
                                    // check that follows decides where to go.
                                    switch (secondPageBitmaps.size()) {
                                        case 1:
                                            if (secondPageBitmaps.get(0).containsKey(2)) {//第三个条目上传成功
                                                idimgOneUrl = jsonObject.getString("idimgOneUrl");
                                                SharedPrefs.saveString(RenZhengActivity.this, "img3", idimgOneUrl);
                                            } else {//第四个条目上传成功
                                                idimgTwoUrl = jsonObject.getString("idimgTwoUrl");
                                                SharedPrefs.saveString(RenZhengActivity.this, "img4", idimgTwoUrl);
                                            }
                                            break;
                                        case 2:
                                        default:
                                            idimgOneUrl = jsonObject.getString("idimgOneUrl");
                                            idimgTwoUrl = jsonObject.getString("idimgTwoUrl");
                                            SharedPrefs.saveString(RenZhengActivity.this, "img3", idimgOneUrl);
                                            SharedPrefs.saveString(RenZhengActivity.this, "img4", idimgTwoUrl);
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        // Runs after every successful second-page upload, even if the reply failed
                        // to parse. fetchAuthStatus then either moves on to AuditActivity or
                        // returns the pager to the page with missing documents.
                        if (page == 2) {//最后提交信息时，重新请求当前的信息状态
                            checkAuthStatus();
                        }
                    }

                    // Only a toast is shown; onAfter below still clears the loading dialog, and
                    // the picked bitmaps and flags stay as they were, so the user can press go
                    // again.
                    @Override
                    public void onFailure(int id, String responseText) {
                        ToastUtils.show(context, responseText);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }
}

/*
 * Runs the car owner's home screen: a car panel (lease hours, month income, battery, door and
 * rent-out state), a side drawer with profile header and menu, a paged message list, a daily ad
 * banner and a daily version check. Most server calls pass a guard that checks the network and the
 * stored token expiration, refreshing the access token through /rest/oauth/refreshToken before the
 * real request sends it as a Bearer header. Login state is reread from SharedPrefs on use, while
 * carVo, rentOutStatus, pageNo, msgList and the banner lists carry state between async callbacks.
 * initView must precede initData and initClick, which use its views.
 */
package trip.lebian.com.frogtrip.activity.chezhu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.GuangGaoActivity;
import trip.lebian.com.frogtrip.activity.LoginActivity;
import trip.lebian.com.frogtrip.activity.SettingActivity;
import trip.lebian.com.frogtrip.activity.YaoYueActivity;
import trip.lebian.com.frogtrip.adapter.MsgDeleteAdapter;
import trip.lebian.com.frogtrip.base.BaseActivity;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.custom.ChargeProgressBar;
import trip.lebian.com.frogtrip.custom.CornerImageView;
import trip.lebian.com.frogtrip.model.ToggleHolder;
import trip.lebian.com.frogtrip.listener.DataListener;
import trip.lebian.com.frogtrip.http.RequestParams;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.update.UpdateService;
import trip.lebian.com.frogtrip.util.DensityUtil;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.NetworkUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.ActiveVo;
import trip.lebian.com.frogtrip.vo.AdvertisementVo;
import trip.lebian.com.frogtrip.vo.CheZhuVo;
import trip.lebian.com.frogtrip.vo.GuanggaoVo;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.MsgPageInfo;
import trip.lebian.com.frogtrip.vo.MsgPageItem;
import trip.lebian.com.frogtrip.vo.MsgVo;
import trip.lebian.com.frogtrip.vo.UserTwoInfo;
import trip.lebian.com.frogtrip.vo.UserTwoVo;
import trip.lebian.com.frogtrip.vo.UserVo;
import trip.lebian.com.frogtrip.vo.VersionInfo;
import trip.lebian.com.frogtrip.vo.VersionVo;
import trip.lebian.com.frogtrip.vo.YouResjultVo;
import trip.lebian.com.frogtrip.vo.YouResultItem;

/**
 * 车主主页面
 */
public class CheZhuMainActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Sent as pageSize on both the first-page request and the load-more request, so it fixes how
     * many messages one page can add to msgList.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * The activity itself, captured once; it is the Context for prefs, toasts, dialogs and
     * intents, and the tag on the token-refresh requests.
     */
    private Context context = CheZhuMainActivity.this;
    // 消息列表的swipe，recyclerview和绑定消息数组
    private SwipeToLoadLayout swipeLayout;
    /**
     * Its layout manager and adapter are attached in initData; the SwipeToLoadLayout wraps it for
     * pull-to-refresh and load-more.
     */
    private RecyclerView recyclerView;
    /**
     * This same list instance is handed to MsgDeleteAdapter, so the refresh and load-more
     * callbacks change what is shown by mutating it in place and then calling refreshItems;
     * assigning a new list here would detach it from the adapter.
     */
    private List<MsgPageItem> msgList = new ArrayList<>();
    // 侧滑菜单
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout contentLayout;

    // 用户名、手机号、头像、token等4个常用值
    private String token, iconPath, userName, phone;
    /**
     * Number of the last message page merged into msgList. A successful refresh sets it to 1;
     * load-more asks for pageNo + 1 and increments it only when that page has items. Example:
     * after a refresh it is 1, load-more requests page 2, five items arrive and it becomes 2, so
     * the next load-more requests page 3.
     */
    private int pageNo = 1;

    // 主页面显示车信息的textview和button
    private ImageView msgIcon, menuIcon;
    /**
     * doorToggleText is both a label and a button: its text is set from the car's door status, and
     * onClick reads carVo's door status to decide whether a tap unlocks or locks.
     */
    private TextView locationText, batteryText, travelMenu, walletMenu,
            inviteMenu, settingsMenu, shareCarButton, loginText, nameText,
            statusText, callPhoneMenu, doorToggleText, guideMenu, rankMenu, leaseTimeText, incomeText,
            rentStatusText;
    private RelativeLayout emptyLayout;
    private RoundedImageView headerImage;
    /**
     * Last car info parsed from getCarInfo; it stays null until the first load succeeds, and the
     * door and share branches of onClick do nothing while it is null. The lock and unlock
     * callbacks write the new door status back into it.
     */
    private CheZhuVo carVo;
    private UserTwoInfo userInfo;
    /**
     * rentOutStatus is taken from carRentOutStatus in the /rest/api/user response. Value 1
     * switches the share button to end sharing and disables the door button, 3 shows the share
     * label with the door button enabled; the location tap shows a toast for 0 and 4.
     * carownerStatus is compared with 2 to decide on the deposit prompt.
     */
    private int rentOutStatus, carownerStatus;
    //电量
    private ChargeProgressBar chargeProgressBar;
    // 广告相关
    private RelativeLayout adLayout;
    private Banner banner;
    private ImageView adCloseIcon;

    // 广告轮播的数组
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Kept parallel to imageUrls: index i of both lists comes from the same image;link pair, so
     * the banner click position picks the matching link.
     */
    private List<String> linkUrls = new ArrayList<>();
    /**
     * Chooses how a banner click is handled (redirect lookup or direct GuangGaoActivity) and which
     * corner radii BannerImageLoader applies.
     */
    private boolean isActivityBanner = false;

    /**
     * Built in initData over msgList; its close listener triggers the server-side delete.
     */
    private MsgDeleteAdapter msgAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Copied from carVo's back address just before the share settings screen opens.
     */
    private String backAddress = "", backAddressId = "";
    private int pageLimit = 100;
    // 侧滑菜单动画相关
    private boolean drawerOpened = false;
    /**
     * Drawer width in pixels, filled by a post in initData after layout; while it is 0
     * onDrawerSlide skips moving the content. drawerOpened is kept by the toggle callbacks and
     * picks open or close for the menu icon.
     */
    private float drawerWidth;
    // 押金提示控制
    private boolean depositPromptPending = true;
    /**
     * Path of the update package that buildInstallIntent hands to the installer; apkFile is
     * checked for existence before installing instead of downloading again. Both are built when
     * the activity object is created.
     */
    private String apkPath = Environment.getExternalStorageDirectory() + "/download/frogTrip.apk";
    private File apkFile = new File(apkPath);

    /**
     * Inflates the main layout and then colours the status bar black through the status bar
     * helper.
     */
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_che_zhu_main);
        org.prinetix.StatusBarHelper helper = new org.prinetix.StatusBarHelper(this);
        helper.setTransparentBar(ContextCompat.getColor(this, R.color.colorBlack));
    }

    /**
     * Looks up every view used later; initData and initClick dereference these fields, so this
     * lookup has to come first.
     */
    @Override
    protected void initView() {
        adLayout = (RelativeLayout) findViewById(R.id.rl_ac_zuchemain_guanggao);
        banner = (Banner) findViewById(R.id.banner);
        adCloseIcon = (ImageView) findViewById(R.id.iv_ac_zuchemain_close);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_che_zhu_main);
        contentLayout = (LinearLayout) findViewById(R.id.ll_ac_mainchuzhu_content);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_ac_chezhu_empty);
        msgIcon = (ImageView) findViewById(R.id.iv_ac_chezhumain_msg);
        headerImage = (RoundedImageView) findViewById(R.id.item_header);
        menuIcon = (ImageView) findViewById(R.id.iv_ac_chezhumain_icon);
        locationText = (TextView) findViewById(R.id.tv_ac_chuzhumain_dingwei);
        batteryText = (TextView) findViewById(R.id.tv_ac_chezhumain_dianliang);
        travelMenu = (TextView) findViewById(R.id.tv_menu_xingcheng);
        walletMenu = (TextView) findViewById(R.id.tv_menu_chezhuqianbao);
        inviteMenu = (TextView) findViewById(R.id.tv_menu_chezhuyaoyue);
        settingsMenu = (TextView) findViewById(R.id.tv_menu_chezhushezhi);
        shareCarButton = (TextView) findViewById(R.id.tv_ac_chezhumain_shouche);
        loginText = (TextView) findViewById(R.id.tv_header_load);
        nameText = (TextView) findViewById(R.id.tv_header_name);
        statusText = (TextView) findViewById(R.id.tv_header_status);
        callPhoneMenu = (TextView) findViewById(R.id.tv_menu_phone);
        chargeProgressBar = (ChargeProgressBar) findViewById(R.id.cp_ac_carmsg);
        guideMenu = (TextView) findViewById(R.id.tv_menu_chezhucaozuo);
        rankMenu = (TextView) findViewById(R.id.tv_menu_chezhupaihang);
        doorToggleText = (TextView) findViewById(R.id.tv_ac_chezhumain_open_close);
        leaseTimeText = (TextView) findViewById(R.id.tv_ac_chezhumain_count);
        incomeText = (TextView) findViewById(R.id.tv_ac_chezhumain_shouru);
        rentStatusText = (TextView) findViewById(R.id.tv_ac_chezhumain_status);
        // 下拉刷新开关及上拉加载事件绑定
        swipeLayout.setOnRefreshListener(this);
        // Both listeners are this activity, so a pull ends up in onRefresh and a swipe up at the
        // bottom ends up in onLoadMore.
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * Sets up the screen once: a once-per-day version check, the unit sizing of the lease and
     * income texts, EventBus registration, the drawer toggle, an initial car info load when a
     * logged-in user is a car owner (token not empty and isCarowner "1"), and the message adapter.
     */
    @Override
    protected void initData() {
        // 检查是否为当天第一次登陆 → 更新
        if (!isSameDay(SharedPrefs.getTimeForUser(CheZhuMainActivity.this))) {
            // The stored time is moved to now before the check runs, so later launches on the same
            // calendar day skip loadVersionInfo. Example: stored yesterday 23:50, now today 08:00,
            // the formatted dates differ, the check runs and today's timestamp is saved.
            SharedPrefs.setTimeForUser(CheZhuMainActivity.this, System.currentTimeMillis());
            loadVersionInfo();   // 检查并显示更新对话框
        }

        // 尺寸文字格式
        applyUnitSpan(leaseTimeText, 2);
        // Suffix lengths match the units appended in bindCarInfo: two characters for the hours
        // unit and one for the currency unit. Registration here is paired with the unregister in
        // onDestroy, and it lets setLoadStatus and setLoginOut receive events.
        applyUnitSpan(incomeText, 1);EventBus.getDefault().register(this);

        // getWidth returns 0 before the first layout pass; posting to the view defers the read
        // until after layout.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Holds the whole DrawerLayout width, which serves as a non-zero marker that
                // layout has happened; the slide offset itself uses the drawer view's width.
                drawerWidth = drawerLayout.getWidth();
            }
        });
        // 侧滑菜单
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.string_drawer_open,
                R.string.string_drawer_close) {
            // These overrides keep drawerOpened in step with the drawer, whether it was moved by
            // the menu icon or by a swipe.
            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            // Keeps the toggle's own slide handling, then moves the main content sideways with the
            // drawer instead of letting the drawer cover it.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (drawerWidth != 0) {
                    // Offset is drawer width times slide fraction. Example: a 300 px drawer at
                    // slideOffset 0.5 moves the content 150 px right; fully open it moves 300 px,
                    // and closed it returns to 0.
                    ViewCompat.setTranslationX(contentLayout, drawerView.getWidth() * slideOffset);
                }
            }
        };
        // 侧拉栏事件监听
        drawerLayout.setDrawerListener(drawerToggle);
        // 先判断是否有用户登录
        if (!SharedPrefs.loadUser(context).getToken().equals("") &&
                SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
            // 有用户登录，车主权限，且token不为空，获取车辆信息
            ensureCarInfo("");
        }
        // 消息列表初始化
        msgAdapter = new MsgDeleteAdapter(context, msgList);
        // A vertical linear layout; the adapter reads msgList directly.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(msgAdapter);
        // A swipe-closed row reports its message id, which deleteMessage removes on the server
        // before the list is reloaded.
        msgAdapter.setCloseListener(new MsgDeleteAdapter.OnItemCloseListener() {
            @Override
            public void onItemClose(String msgId) {
                deleteMessage(msgId);
            }
        });

    }

    //删除系统消息
    private void deleteMessage(final String id) {
        // First of several guard methods with the same shape: no network shows a message; an
        // expired token (stored expiration in milliseconds at or before now) is refreshed first;
        // otherwise the request goes out directly. Equality counts as expired.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            DialogUtils.showLoading(context, false);
            // The refresh call authenticates with the "Token " scheme and the refresh token,
            // unlike the API calls that use "Bearer " and the access token. It is tagged with the
            // context so it is grouped with this activity's other calls.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The new access token value and expiration are saved under the
                            // "token" and "expiration" keys before the follow-up request runs, and
                            // that request builds its header from SharedPrefs.loadUser.
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            // The loading dialog opened before the refresh stays up and is closed
                            // by requestDeleteMessage's onAfter; on refresh failure onFailure
                            // closes it instead.
                            requestDeleteMessage(id);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // A failed refresh only closes the loading dialog; the message stays
                            // in the list.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //token有效
            DialogUtils.showLoading(context, false);
            requestDeleteMessage(id);
        }
    }

    /**
     * Sends the message id as a query parameter to deleteMsg; the caller has already opened the
     * loading dialog.
     */
    private void requestDeleteMessage(String id) {
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/msg/deleteMsg")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("id", id)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Reloads page one from the server instead of removing the row locally, so
                        // the list and pageNo come back in step with the server.
                        refreshMessages();
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the loading dialog opened by deleteMessage whether the delete
                        // succeeded or failed.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 读取广告信息，显示广告
     */
    private void loadAdvertisements() {
        // Fetches the ads shown on top of the main screen, with platformType and customerType
        // fixed at "0". onResume calls it at most once per calendar day through the stored login
        // time.
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/advertisements/get")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("platformType", "0")
                .addParams("customerType", "0")
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Any exception while parsing or filling the banner is caught below
                            // and ignored, leaving the ad area in whatever state it had reached.
                            GuanggaoVo vo = JSON.parseObject(result, GuanggaoVo.class);
                            if (vo != null) {
                                AdvertisementVo ad = vo.getAdvertisement();
                                ActiveVo activityAd = vo.getActivity();
                                // The activity ad wins when its imgAndUrl is non-empty; the
                                // ordinary advertisement is used only when it is not, and
                                // isActivityBanner records which one was chosen.
                                if (activityAd != null && activityAd.getImgAndUrl() != null && !activityAd.getImgAndUrl().equals("")) {
                                    String s = activityAd.getImgAndUrl();
                                    isActivityBanner = true;
                                    adLayout.setVisibility(View.VISIBLE);
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    // imgAndUrl holds comma-separated entries, each an image URL
                                    // and a link split by a semicolon. Example: "a.png;x,b.png;y"
                                    // gives imageUrls [a.png, b.png] and linkUrls [x, y].
                                    String[] urlArray = s.split(",");
                                    imageUrls.clear();
                                    linkUrls.clear();
                                    for (String u : urlArray) {
                                        // Part 0 of each entry is the image and part 1 the link,
                                        // keeping both lists the same length.
                                        String[] imgLink = u.split(";");
                                        imageUrls.add(imgLink[0]);
                                        linkUrls.add(imgLink[1]);
                                        // The banner is given the list and restarted after each
                                        // pair is added, so the last pass shows the complete list.
                                        banner.setImages(imageUrls)
                                                .setImageLoader(new BannerImageLoader())
                                                .start();
                                    }
                                } else if (ad != null && ad.getImgAndUrl() != null && !ad.getImgAndUrl().equals("")) {
                                    isActivityBanner = false;
                                    String s = ad.getImgAndUrl();
                                    adLayout.setVisibility(View.VISIBLE);
                                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    String[] urlArray = s.split(",");
                                    imageUrls.clear();
                                    linkUrls.clear();
                                    for (String u : urlArray) {
                                        String[] imgLink = u.split(";");
                                        imageUrls.add(imgLink[0]);
                                        linkUrls.add(imgLink[1]);
                                        banner.setImages(imageUrls)
                                                .setImageLoader(new BannerImageLoader())
                                                .start();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // A failed ad request leaves the ad area hidden; with the daily gate the next
                    // attempt comes on a later day.
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    /**
     * 判断是否为同一天
     *
     * @param date 时间戳
     * @return 是否为同一天
     */
    private boolean isSameDay(long date) {
        // Compares the two moments as date strings in the default locale and time zone, so the
        // time of day is ignored. Example: 09:00 and 21:00 on the same date format the same and
        // return true; 23:59 and 00:01 the next day do not.
        DateFormat fmt = SimpleDateFormat.getDateInstance();
        return fmt.format(System.currentTimeMillis()).equals(fmt.format(date));
    }

    /**
     * Routes view taps to onClick and sets up the banner click handler, which reads linkUrls by
     * position.
     */
    @Override
    protected void initClick() {
        // 页面控件点击监听事件
        rankMenu.setOnClickListener(this);
        guideMenu.setOnClickListener(this);
        callPhoneMenu.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        travelMenu.setOnClickListener(this);
        walletMenu.setOnClickListener(this);
        inviteMenu.setOnClickListener(this);
        settingsMenu.setOnClickListener(this);
        shareCarButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        loginText.setOnClickListener(this);
        statusText.setOnClickListener(this);
        doorToggleText.setOnClickListener(this);
        adCloseIcon.setOnClickListener(this);
        // banner轮播图点击事件：position-选中的是第几张广告，启动广告链接页面
        banner.setOnBannerListener(new OnBannerListener() {
            // position indexes linkUrls, which loadAdvertisements filled in the same order as
            // imageUrls.
            @Override
            public void OnBannerClick(int position) {

                // An activity ad link is first resolved on the server to a redirect target; an
                // ordinary ad link is opened directly.
                if (isActivityBanner) {
                    openBannerLink(linkUrls.get(position));
                } else {
                    // from "1" marks a direct ad link for GuangGaoActivity, while resolveRedirect
                    // passes "0" for a resolved one.
                    Intent intent = new Intent(context, GuangGaoActivity.class);
                    intent.putExtra("url", linkUrls.get(position));
                    intent.putExtra("from", "1");
                    startActivity(intent);
                    // Hiding the ad also unlocks the drawer, undoing the lock set while the ad was
                    // shown.
                    adLayout.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

    }

    /**
     * 主页面控件点击事件
     *
     * @param v：控件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Several branches share a gate: an empty token opens
        // LoginActivity with a not-logged-in toast, and a user whose isCarowner is not "1" gets a
        // toast asking them to get certified.
        if (v != null) {
            switch (v.getId()) {
                // drawerOpened, kept by the toggle callbacks, decides whether this tap opens or
                // closes the left drawer.
                case R.id.iv_ac_chezhumain_icon:
                    // 打开或关闭侧拉菜单栏
                    if (drawerOpened) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
                // Messages need a logged-in car owner; the same two checks guard the location,
                // travel and wallet entries.
                case R.id.iv_ac_chezhumain_msg:
                    // 打开消息界面（未登陆则提示登录、非车主→提示认证）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else if (!SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
                        ToastUtils.showToast(context, "亲，您还不是车主用户，快去认证吧");
                    } else {
                        startActivity(new Intent(this, MsgActivity.class));
                    }
                    break;
                // Car detail needs a logged-in car owner and a rent-out state other than 0 or 4.
                case R.id.tv_ac_chuzhumain_dingwei:
                    // 打开车信息界面（未登陆则提示登录、非车主→提示认证）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else if (!SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
                        ToastUtils.showToast(context, "亲，您还不是车主用户，快去认证吧");
                    } else {
                        // rentOutStatus defaults to 0 until requestUserInfo has succeeded, so a
                        // tap before that shows the not-approved toast. Values other than 0 and 4,
                        // such as 1 or 3, open CarMsgActivity.
                        switch (rentOutStatus) {
                            case 0:
                                ToastUtils.showToast(context, "车辆没有审核通过哦");
                                break;
                            case 4:
                                ToastUtils.showToast(context, "您还没有共享，快去赚点外快吧");
                                break;
                            default:
                                startActivity(new Intent(this, CarMsgActivity.class));
                                break;
                        }
                    }
                    break;
                // The door button checks login but not the car owner flag; it does nothing until
                // carVo has been loaded.
                case R.id.tv_ac_chezhumain_open_close:
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else {
                        // Door status 0 leads to unlocking and 1 to locking; any other value shows
                        // a toast instead.
                        if (carVo != null) {
                            // The label set by bindCarInfo and the lock callbacks matches this
                            // choice: status 0 shows the open label, status 1 the lock label.
                            if (carVo.getCarInfo().getDoorStatus() == 0) {
                                // 车门已锁，点击开门
                                unlockCarWithToken();
                            } else if (carVo.getCarInfo().getDoorStatus() == 1) {
                                // 车门已开，点击锁门
                                lockCarWithToken();
                            } else {
                                ToastUtils.showToast(context, "");
                            }
                        }
                    }
                    break;
                // Sharing needs a logged-in car owner and loaded car info; the door status then
                // picks between a toast, the share settings screen and the end-sharing call.
                case R.id.tv_ac_chezhumain_shouche:
                    // 共享按钮（未登陆则提示登录、非车主→提示认证）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else if (!SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
                        ToastUtils.showToast(context, "亲，您还不是车主用户，快去认证吧");
                    } else {
                        if (carVo != null) {
                            // Door status 10 gets a toast asking the user to open the door and
                            // lock it again with the app; status 1 gets a toast asking them to
                            // lock first, so sharing proceeds only from status 0.
                            if (carVo.getCarInfo().getDoorStatus() == 10) {
                                ToastUtils.showToast(context, "请您打开车门重新用app锁车才能共享");
                            } else if (carVo.getCarInfo().getDoorStatus() == 0) {
                                // With status 3 the share settings screen opens; with any other
                                // status, such as 1 while shared, changeRentOutStatus sends
                                // rentOutStatus 3 to the server.
                                if (rentOutStatus == 3) { // 共享操作，跳转至共享界面
                                    if (carVo != null) {
                                        if (carVo.getBackAddress() != null) {
                                            backAddress = carVo.getBackAddress().getAddress();
                                            backAddressId = carVo.getBackAddress().getAddressId();
                                        }
                                    }
                                    Intent intent = new Intent(context, CheZhuSetActivity.class);
                                    intent.putExtra("status", rentOutStatus);
                                    if (carVo.getBackAddress() != null) {
                                        intent.putExtra("address", carVo.getBackAddress().getAddress());
                                        intent.putExtra("addressId", carVo.getBackAddress().getAddressId());
                                    }
                                    // Request code 1 is matched in onActivityResult, which reloads
                                    // the car info when the screen returns RESULT_OK.
                                    startActivityForResult(intent, 1);
                                } else {
                                    // Sends rentOutStatus 3 to the server; on success the car and
                                    // user info are reloaded to refresh the buttons.
                                    changeRentOutStatus();
                                }

                            } else if (carVo.getCarInfo().getDoorStatus() == 1) {
                                ToastUtils.showToast(context, "请您用app锁车后再共享");
                            }
                        }
                    }
                    break;
                // Closing the ad also unlocks the drawer, which was locked closed while the ad was
                // showing.
                case R.id.iv_ac_zuchemain_close:
                    adLayout.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                // Opens the owner's personal center without a login check.
                case R.id.item_header:
                    // 车主头像点击，打开车主个人中心
                    startActivity(new Intent(this, ChezhuPersonCenterActivity.class));
                    break;
                // The status label sends a user who is not a car owner to certification and a
                // pending one (status "1") to the audit page.
                case R.id.tv_header_status:
                    // 认证按钮，点击打开认证对应界面
                    UserVo vo = SharedPrefs.loadUser(context);
                    // isCarowner "0" means not yet a car owner; other values fall to the
                    // carownerStatus checks below.
                    if (vo.getIsCarowner().equals("0")) {
                        // 打开车主认证界面
                        startActivity(new Intent(context, ChezhuRenzhengActivity.class));
                    } else {
                        if (vo.getCarownerStatus().equals("1")) {
                            // 审核中，打开车主等待页面
                            startActivity(new Intent(context, AuditActivity.class));
                        } else if (vo.getCarownerStatus().equals("2")) {
                            // Once certified (status "2") the label stops reacting to taps;
                            // nothing in this class sets its listener again after initClick.
                            statusText.setOnClickListener(null);
                        }
                    }
                    break;
                // Request code 102 makes onActivityResult load car and user info with the token
                // returned by the login screen.
                case R.id.tv_header_load:
                    // 打开登录界面
                    startActivityForResult(new Intent(context, LoginActivity.class), 102);
                    break;
                case R.id.tv_menu_xingcheng:
                    // 打开我的行程（需用户登录，车主权限才能打开）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else if (!SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
                        ToastUtils.showToast(context, "亲，您还不是车主用户，快去认证吧");
                    } else {
                        startActivity(new Intent(this, CarPathActivity.class));
                    }
                    break;
                // Opens the confirm-to-call dialog; the phone permission is requested only after
                // the user confirms.
                case R.id.tv_menu_phone:
                    showCallDialog(context);
                    break;
                case R.id.tv_menu_chezhuqianbao:
                    // 打开钱包（未登陆则提示登录、非车主→提示认证）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，您还没有登录");
                    } else if (!SharedPrefs.loadUser(context).getIsCarowner().equals("1")) {
                        ToastUtils.showToast(context, "亲，您还不是车主用户，快去认证吧");
                    } else {
                        startActivity(new Intent(this, CheZhuPocketActivity.class));
                    }
                    break;
                // Invitations need login but not the car owner flag.
                case R.id.tv_menu_chezhuyaoyue:
                    // 打开邀约界面（未登陆则提示登录）
                    if (SharedPrefs.loadUser(context).getToken().equals("")) {
                        startActivity(new Intent(context, LoginActivity.class));
                        ToastUtils.showToast(context, "亲，登录后才能修改哦");
                    } else {
                        startActivity(new Intent(this, YaoYueActivity.class));
                    }
                    break;
                case R.id.tv_menu_chezhushezhi:
                    // 打开设置功能界面
                    startActivity(new Intent(this, SettingActivity.class));
                    break;
                case R.id.tv_menu_chezhucaozuo:
                    // 打开攻略界面
                    startActivity(new Intent(context, CaoZuoZhiNanActivity.class));
                    break;
                case R.id.tv_menu_chezhupaihang:
                    // 打开排行榜界面
                    startActivity(new Intent(context, PaiHangActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    //点击活动广告，需要重定向
    private void openBannerLink(String url) {
        // Same guard as deleteMessage, ending in resolveRedirect for the tapped activity ad link.
        // Here the refresh callback's onAfter also closes the loading dialog, so it can close
        // before resolveRedirect's own request finishes.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            // Tagged with the context, like the other token-refresh calls.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            // url is a parameter read inside the anonymous callback, so it is
                            // effectively final.
                            resolveRedirect(url);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissLoading();
                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            resolveRedirect(url);
        }
    }

    private boolean isBaseUrlOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(BaseURL.BASE_URL);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * Requests the activity ad link and expects JSON whose result.redirect holds the page to open.
     */
    private void resolveRedirect(String url) {
        GetBuilder builder = OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(url);
        // The Bearer access token is attached only when the link points at BaseURL's own scheme,
        // host and port, so it is not sent to other hosts.
        if (isBaseUrlOrigin(url)) {
            builder.addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken());
        }
        builder.build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A missing result or an empty redirect opens nothing, but the ad is still
                        // dismissed below.
                        YouResjultVo vo = JSON.parseObject(result, YouResjultVo.class);
                        if (vo != null) {
                            YouResultItem youResultItem = vo.getResult();
                            if (youResultItem != null && youResultItem.getRedirect() != null && !youResultItem.getRedirect().equals("")) {
                                Intent intent = new Intent(context, GuangGaoActivity.class);
                                intent.putExtra("from", "0");
                                intent.putExtra("url", youResultItem.getRedirect());
                                startActivity(intent);
                            }
                        }
                        // After a successful response the ad closes and the drawer unlocks,
                        // whether or not a page was opened.
                        adLayout.setVisibility(View.GONE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }

                    // On failure the ad stays visible and the drawer stays locked, so the user can
                    // tap again or close it.
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 点击“锁门”时执行：询问token是否过期，过期则刷新token再执行请求，否则直接发送请求
     */
    private void lockCarWithToken() {
        // Guard for locking: no network shows a message, an expired token is refreshed first,
        // otherwise requestLockCar runs at once; the loading dialog opened here is closed by
        // requestLockCar's onAfter or by the refresh failure handler.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestLockCar();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            requestLockCar();
        }
    }

    /**
     * 锁车，成功后更新主页门状态
     */
    private void requestLockCar() {
        // Locks the car on the server; no body is read, a successful call is taken as locked.
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/carowner/lockcar")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 锁车成功，更新门状态
                        carVo.getCarInfo().setDoorStatus(0);
                        // runOnUiThread runs the update at once when already on the main thread
                        // and posts it otherwise; the label switches to open, matching door status
                        // 0 in onClick.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doorToggleText.setText("开门");
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 点击“开门”时执行：询问token是否过期，过期则刷新token再执行请求，否则直接发送请求
     */
    private void unlockCarWithToken() {
        // Unlocking follows the same guard as lockCarWithToken and ends in requestUnlockCar.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestUnlockCar();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //token有效
            DialogUtils.showLoading(context, false);
            requestUnlockCar();
        }
    }

    /**
     * 开门，成功后更新主页门状态
     */
    private void requestUnlockCar() {
        // Unlocks the car on the server and, on success, records door status 1 in carVo.
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/carowner/unlockcar")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 开门成功，更新门状态
                        carVo.getCarInfo().setDoorStatus(1);
                        // The label switches to lock, so the next tap of the door button locks the
                        // car.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doorToggleText.setText("锁门");
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();

                    }
                });
    }

    /**
     * Runs on each return to the screen; what it does depends on whether a token is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Logged in: ads at most once per calendar day, user info, then the message list.
        if (!SharedPrefs.loadUser(context).getToken().equals("")) {
            // 1天只加载1次广告
            if (!isSameDay(SharedPrefs.getLoginTime(context))) {
                // The login time is updated before loading so later resumes on the same day skip
                // the ad request, even if that request fails.
                SharedPrefs.setLoginTime(CheZhuMainActivity.this, System.currentTimeMillis());
                loadAdvertisements();
            }

            // Reloads user and rent-out state so the buttons and the header reflect changes made
            // on other screens.
            ensureUserInfo();
            swipeLayout.setRefreshEnabled(true);
            swipeLayout.setLoadMoreEnabled(true);
            // 打开主界面时，进行消息刷新
            showRefreshing();
        } else {
            // Logged out: the empty view replaces the list and both swipe gestures are disabled,
            // so no message requests can start.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            swipeLayout.setRefreshEnabled(false);
            swipeLayout.setLoadMoreEnabled(false);
        }
        // Called in both branches so the header shows the stored state right away, before
        // requestUserInfo returns.
        updateHeader();
    }

    /**
     * 刷新侧拉栏用户信息
     */
    public void updateHeader() {
        // Rebuilds the drawer header from the stored user: the token decides logged in or out,
        // then avatar, name and certification label are chosen.
        UserVo vo = SharedPrefs.loadUser(context);
        token = vo.getToken();
        iconPath = vo.getIconPath();
        userName = vo.getName();
        phone = vo.getPhone();
        // 根据是否有token界定是否登录
        if (!token.equals("")) {
            loginText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // An empty icon path shows the default logged-in avatar; otherwise Glide loads the
            // image with the application context.
            if (!iconPath.equals("")) {
                // 已经传过头像，拿到路径显示在头像控件中
                Glide.with(getApplicationContext()).load(iconPath).into(headerImage);
            } else {
                headerImage.setImageResource(R.mipmap.icon_header_login);
            }
            // 显示昵称
            if (userName.equals("")) {
                //没有昵称显示手机号码
                nameText.setText(ViewUtil.maskPhoneMiddle(phone));
            } else {
                //昵称超过10个字符则截断显示
                if (userName.length() > 10) {
                    // Names longer than 10 characters are cut to 10 and followed by "...".
                    // Example: a 12-character name shows its first 10 characters plus "..."; an
                    // empty name shows the masked phone number instead.
                    String subuserName = userName.substring(0, 10);
                    nameText.setText(subuserName + "...");
                } else {
                    nameText.setText(userName);
                }
            }
            // isCarowner "0" shows the uncertified label; for owners carownerStatus "1" shows
            // pending, "2" certified, and other values uncertified.
            if (vo.getIsCarowner().equals("0")) {
                // 未认证则显示认证按钮
                statusText.setText("未认证");
                statusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
            } else {
                // 显示车主认证状态
                if (vo.getCarownerStatus().equals("1")) {
                    statusText.setText("待认证");
                    statusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
                } else if (vo.getCarownerStatus().equals("2")) {
                    // The certified label also gets a dark text colour and its own background.
                    statusText.setText("已认证");
                    statusText.setTextColor(Color.parseColor("#4c4c4c"));
                    statusText.setBackgroundResource(R.drawable.bg_header_yirenzheng);
                } else {
                    statusText.setText("未认证");
                    statusText.setBackgroundResource(R.drawable.bg_header_weirenzheng);
                }
            }
        } else {
            loginText.setVisibility(View.VISIBLE);
            headerImage.setImageResource(R.mipmap.icon_header_nologin);
            nameText.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus delivers this on the main thread. An enabled ToggleHolder switches the header to
     * its logged-in layout without rereading the stored user; a disabled one changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoadStatus(ToggleHolder status) {
        if (status.getEnabled()) {
            loginText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Receives String events posted on EventBus; "2" resets the car panel to its empty state
     * through bindCarInfo(null), and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setLoginOut(String s) {
        if (s.equals("2")) {
            bindCarInfo(null);
        }
    }

    /**
     * 显示拨打电话界面
     *
     * @param context
     */
    private void showCallDialog(Context context) {
        // Builds a centered, cancelable dialog with a transparent style from the dialog_phone
        // layout.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        // requestFeature has to come before setContentView, which is called further down; Android
        // rejects feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        // load dialog需要的布局layout
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
        TextView sure = (TextView) layout.findViewById(R.id.tv_dialog_phone_sure);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_dialog_phone_cancle);
        View viewCover = (View) layout.findViewById(R.id.view_cover);
        // A tap on the cover view around the dialog body dismisses it.
        viewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // 取消按钮：隐藏对话框即可
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定按钮：隐藏对话框，同时拨打电话
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALL_PHONE is requested at the moment of confirmation; the DataListener's
                // onRefresh is the granted path and onDataLoaded the refused path.
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE},
                        new DataListener() {
                            @Override
                            public void onRefresh() {
                                // Dials the number kept in the phone string resource and closes
                                // the dialog.
                                ViewUtil.callPhone(getString(R.string.phone), context);
                                dialog.dismiss();
                            }

                            @Override
                            public void onDataLoaded(List<String> mDatas) {
                                // When permission is refused, a confirm dialog offers this app's
                                // system settings page, where the permission can be turned on.
                                DialogUtils.showConfirmDialog(context, "请在设置中打开打电话权限", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent locationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        startActivity(locationIntent);
                                        DialogUtils.dismissConfirmDialog();
                                    }
                                });
                            }
                        });
            }
        });
        // The layout is attached after the feature request, and the window attributes read earlier
        // are written back before showing.
        dialog.setContentView(layout);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 车主信息/车信息
     * token刷新判断后获取车信息
     */
    private void ensureCarInfo(final String token) {
        // Guard for loading car info, with the same shape as the other guards; the loading dialog
        // opened here is closed in requestCarInfo's onAfter or on refresh failure.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestCarInfo(token);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(context, false);
            requestCarInfo(token);
        }
    }

    /**
     * 主页车状态更新
     *
     * @param token
     */
    private void requestCarInfo(String token) {
        // Loads the car panel data, authenticating with the access token stored in prefs.
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/carowner/getCarInfo")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // An empty body leaves carVo and the panel unchanged; otherwise the parsed
                        // result replaces carVo for the click handlers and the panel is rebound.
                        if (!result.equals("")) {
                            // 有车信息：显示数据
                            carVo = JSON.parseObject(result, CheZhuVo.class);
                            if (carVo != null) {
                                bindCarInfo(carVo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Fills the car panel from vo, or resets it to placeholders and shows the empty message view
     * when vo is null, as on logout.
     */
    private void bindCarInfo(CheZhuVo vo) {
        // setText replaces the earlier spans, so applyUnitSpan is run again after each new text.
        if (vo != null) {
            // 显示租用总时长和本月收入
            leaseTimeText.setText(vo.getLeaseTotalTime() + "小时");
            incomeText.setText(vo.getMonthData().getTotalAmount() + "元");
            // Reapplies the large number size; "12小时" has 4 characters, so the span covers the
            // first 2, the number.
            applyUnitSpan(leaseTimeText, 2);
            applyUnitSpan(incomeText, 1);
            // 显示门状态
            int doorstatus = vo.getCarInfo().getDoorStatus();
            // 0-已锁，1-已开
            if (doorstatus == 0) {
                doorToggleText.setText("开门");
            } else if (doorstatus == 1) {
                doorToggleText.setText("锁门");
            } else {
                doorToggleText.setText("未知状态");
            }
            // 获取电量
            float quantity = vo.getCarInfo().getQuantity();
            // 更新“车内电量”控件，百分比电量
            chargeProgressBar.setProgress(quantity);
            // 电量不高于20%则转为红色表示警示
            if (quantity > 0.20000000) {
                // quantity is a fraction of full charge and is compared as a double against 0.2;
                // above it the border and text are green. Example: 0.5 is green.
                chargeProgressBar.setBorderColor(0xff00ff00);
                batteryText.setTextColor(Color.GREEN);
            } else {
                // At or below the threshold the border and text turn red. Example: 0.15 is red.
                chargeProgressBar.setBorderColor(0xffff0000);
                batteryText.setTextColor(Color.RED);
            }
            // The percentage is truncated toward zero. Example: 0.5 gives "50%".
            batteryText.setText("当前电量：" + (int) (quantity * 100) + "%");
            // 车状态、是否可以使用→使用中，待使用
            int rentstatus = vo.getCarInfo().getRentOutStatus();
            // The rent label depends on rentOutStatus and isRun together, and is shown only when
            // isCarowner is not "0".
            int isUse = vo.getCarInfo().getIsRun();
            // 非车主→不显示内容
            if (!SharedPrefs.loadUser(context).getIsCarowner().equals("0")) {
                // rentOutStatus 1 with isRun 1 shows waiting to be used in yellow, 1 with isRun 2
                // in use in green, 3 a blank label; other combinations keep the previous text.
                if (rentstatus == 1 && isUse == 1) {
                    rentStatusText.setText("待使用");
                    rentStatusText.setTextColor(Color.parseColor("#fcff01"));
                } else if (rentstatus == 1 && isUse == 2) {
                    rentStatusText.setText("使用中");
                    rentStatusText.setTextColor(Color.parseColor("#7dc584"));
                } else if (rentstatus == 3) {
                    rentStatusText.setText("");
                    rentStatusText.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            else {
                rentStatusText.setText("");
            }
        } else {
            // The reset branch shows 0 hours and 0 income, a full green bar with "--" for battery,
            // and a blank rent label.
            leaseTimeText.setText("0小时");
            incomeText.setText("0元");
            applyUnitSpan(leaseTimeText, 2);
            applyUnitSpan(incomeText, 1);

            chargeProgressBar.setProgress((float) 1.0);
            chargeProgressBar.setBorderColor(0xff00ff00);
            batteryText.setTextColor(Color.GREEN);
            batteryText.setText("当前电量：--");

            rentStatusText.setText("");

            // The empty view replaces the list and load-more is turned off, matching the
            // logged-out message state.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            swipeLayout.setLoadMoreEnabled(false);
        }

    }

    /**
     * token有效性判定后获取用户信息
     */
    private void ensureUserInfo() {
        // Guard for user info; unlike the other guards it shows no loading dialog, and a failed
        // refresh is ignored silently.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            // On success the new token is saved and requestUserInfo runs with it.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestUserInfo();
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            // A valid token goes straight to the request.
            requestUserInfo();
        }

    }

    /**
     * 进入主页面，访问服务器查看用户认证信息
     */
    private void requestUserInfo() {
        // 读取车主信息
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/user")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Saves the server's view of the user to SharedPrefs under the keys below,
                        // then updates the rent-out buttons and the header.
                        UserTwoVo vo = JSON.parseObject(result, UserTwoVo.class);
                        if (vo != null) {
                            userInfo = vo.getUser();
                            // 更新认证情况
                            carownerStatus = userInfo.getCarownerStatus();
                            //车主状态
                            SharedPrefs.saveString(context, "carownerStatu", carownerStatus + "");
                            //是否为车主
                            SharedPrefs.saveString(context, "isCarowne", userInfo.getIsCarowner() + "");
                            //是否为租车用户
                            SharedPrefs.saveString(context, "isRentaluse", userInfo.getIsRentaluser() + "");
                            //租车人认证状态
                            SharedPrefs.saveString(context, "renzheng", userInfo.getRentaluserStatus() + "");
                            //性别
                            SharedPrefs.saveString(context, "sex", userInfo.getSex() + "");
                            //手机号
                            SharedPrefs.saveString(context, "phone", userInfo.getPhone() + "");
                            //头像地址
                            SharedPrefs.saveString(context, "iconPath", userInfo.getHeadImg());
                            String alipay = userInfo.getAlipayUser();
                            if (alipay != null && !alipay.equals("")) {
                                SharedPrefs.saveString(context, "alipayUser", alipay);
                            }
                            // Logs the deposit flag that decides whether the deposit prompt is
                            // shown.
                            Log.e(TAG, "onSuccess: " + userInfo.getEnoughDeviceDeposite());
                            // 已通过认证，提示是否交押金
                            if (carownerStatus == 2 && userInfo.getEnoughDeviceDeposite() == 0 && depositPromptPending) {
                                // Shown when the owner is certified (status 2) and the deposit
                                // flag is 0; clearing depositPromptPending keeps it to one prompt
                                // per activity instance.
                                showDepositDialog(context);
                                depositPromptPending = false;
                            }
                            // Only 1 and 3 change the buttons; other values keep their current
                            // state while still being stored for the location tap.
                            rentOutStatus = vo.getCarRentOutStatus();
                            // While shared (1) the share button offers to end sharing and the door
                            // button is disabled and greyed; at 3 the door button is enabled
                            // again.
                            if (rentOutStatus == 1) {
                                shareCarButton.setEnabled(true);
                                shareCarButton.setClickable(true);
                                shareCarButton.setText("结束共享");
                                doorToggleText.setEnabled(false);
                                doorToggleText.setClickable(false);
                                doorToggleText.setBackgroundResource(R.drawable.bg_button_gray);
                            } else if (rentOutStatus == 3) {
                                shareCarButton.setEnabled(true);
                                shareCarButton.setClickable(true);
                                shareCarButton.setText("共享");
                                doorToggleText.setEnabled(true);
                                doorToggleText.setClickable(true);
                                doorToggleText.setBackgroundResource(R.drawable.st_sure_green_bg);
                            }
                            // Called after the prefs writes above, so the header reflects the
                            // server's certification state.
                            updateHeader();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(CheZhuMainActivity.this, msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // After a transport error the header is redrawn from whatever is already
                        // stored.
                        super.onError(call, e, id);
                        updateHeader();
                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    /**
     * 显示缴纳押金对话框
     *
     * @param context
     */
    private void showDepositDialog(final Context context) {

        // Same dialog setup as showCallDialog, with a text saying the profile passed review and a
        // deposit can be paid.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        // load dialog需要的布局layout
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_cash, null);
        TextView tv = (TextView) layout.findViewById(R.id.tv);
        tv.setText("您的资料已审核通过，可交押金共享爱车啦！");
        TextView sure = (TextView) layout.findViewById(R.id.tv_dialog_phone_sure);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_dialog_phone_cancle);
        View viewCover = (View) layout.findViewById(R.id.view_cover);
        // 点击外部消除
        viewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // 取消按钮布局位置：跳转押金界面并隐藏对话框
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view with the cancel id here opens the deposit screen; the one with the
                // confirm id only closes the dialog.
                startActivity(new Intent(context, ChezhuYajinActivity.class));
                dialog.dismiss();
            }
        });
        // 确定按钮：隐藏对话框
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 车主登录成功后同步更新车辆信息
        if (requestCode == 102) {
            // A missing result Intent makes data.getStringExtra throw, and the catch below skips
            // both requests.
            try {
                // The token comes from the login screen's result, not from prefs, and is used
                // directly in both headers below without the expiration check.
                String token = data.getStringExtra("token");
                // 显示加载转轮
                showRefreshing();
                // The car request's onAfter closes this dialog; the user request runs at the same
                // time and does not wait for it.
                DialogUtils.showLoading(context, false);
                // 用新token获取车辆信息
                OkHttpUtils.get()
                        .tag(CheZhuMainActivity.this)
                        .url(BaseURL.BASE_URL + "/rest/api/carowner/getCarInfo")
                        .addHeader("Authorization", "Bearer " + token)
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // An empty body leaves the panel as it was.
                                if (!result.equals("")) {
                                    carVo = JSON.parseObject(result, CheZhuVo.class);
                                    bindCarInfo(carVo);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }

                            @Override
                            public void onAfter(int id) {
                                DialogUtils.dismissLoading();
                            }
                        });
                // 获取车主信息及状态更新
                OkHttpUtils.get()
                        .tag(CheZhuMainActivity.this)
                        .url(BaseURL.BASE_URL + "/rest/api/user")
                        .addHeader("Authorization", "Bearer " + token)
                        .build()
                        .execute(new ResultCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Stores the same user fields as requestUserInfo except the icon
                                // path and payment account, then sets the rent-out buttons and
                                // redraws the header.
                                UserTwoVo vo = JSON.parseObject(result, UserTwoVo.class);
                                if (vo != null) {
                                    UserTwoInfo info = vo.getUser();
                                    // 更新登陆信息，会在updateHeader方法中读取
                                    //车主状态
                                    SharedPrefs.saveString(context, "carownerStatu", info.getCarownerStatus() + "");
                                    //是否为车主
                                    SharedPrefs.saveString(context, "isCarowne", info.getIsCarowner() + "");
                                    //是否为租车用户
                                    SharedPrefs.saveString(context, "isRentaluse", info.getIsRentaluser() + "");
                                    //租车人认证状态
                                    SharedPrefs.saveString(context, "renzheng", info.getRentaluserStatus() + "");
                                    //性别
                                    SharedPrefs.saveString(context, "sex", info.getSex() + "");
                                    //手机号
                                    SharedPrefs.saveString(context, "phone", info.getPhone() + "");
                                    // Same button handling as in requestUserInfo: 1 offers to end
                                    // sharing with the door button disabled, 3 offers to share
                                    // with it enabled.
                                    rentOutStatus = vo.getCarRentOutStatus();
                                    if (rentOutStatus == 1) {
                                        shareCarButton.setEnabled(true);
                                        shareCarButton.setClickable(true);
                                        shareCarButton.setText("结束共享");
                                        doorToggleText.setEnabled(false);
                                        doorToggleText.setClickable(false);
                                        doorToggleText.setBackgroundResource(R.drawable.bg_button_gray);
                                    } else if (rentOutStatus == 3) {
                                        shareCarButton.setEnabled(true);
                                        shareCarButton.setClickable(true);
                                        shareCarButton.setText("共享");
                                        doorToggleText.setEnabled(true);
                                        doorToggleText.setClickable(true);
                                        doorToggleText.setBackgroundResource(R.drawable.st_sure_green_bg);
                                    }
                                    updateHeader();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtils.showToast(context, msg);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                super.onError(call, e, id);
                                updateHeader();
                            }

                            @Override
                            public void onAfter(int id) {

                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while starting the requests after login are only logged.
                e.printStackTrace();
            }
        }
        // 共享跳转，共享成功后更新共享状态
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //result code成功，才更新状态
            ensureCarInfo("0");
        }
        // Request code 1 with RESULT_OK reloads car info after the share settings screen; the
        // super call follows both checks.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 解绑EventBus
     */
    @Override
    protected void onDestroy() {
        // Pairs with the register in initData so EventBus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 数字部分设为36dp，末尾单位保持原大小
     *
     * @param target
     */
    private void applyUnitSpan(TextView target, int suffixLength) {
        // Enlarges everything except the last suffixLength characters to 36 dp (true marks the
        // size as device-independent). Example: "256元" with suffixLength 1 spans "256"; the text
        // must be at least suffixLength characters long.
        String suffix = target.getText().toString().trim();
        SpannableStringBuilder ssb = new SpannableStringBuilder(suffix);
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start take the large size, while text
        // appended after the number does not.
        ssb.setSpan(new AbsoluteSizeSpan(36, true), 0, suffix.length() - suffixLength,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        target.setText(ssb);
    }

    // 下拉刷新和上拉加载
    @Override
    public void onRefresh() {
        // Both gestures wait 200 ms before loading, and the swipe layout's refreshing or loading
        // state is cleared by the request callbacks.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMessages();

            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        // Load-more goes through the same token guard as refresh and ends in requestMoreMessages.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreMessages();

            }
        }, 200);
    }

    private void showRefreshing() {
        // Posting defers setRefreshing until the layout is attached and measured.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 刷新消息列表
     */
    private void refreshMessages() {
        // Guard for the first page; every exit path leaves setRefreshing(false) reachable,
        // directly here, in the refresh failure handler, or in requestMessages' onAfter.
        Log.e(TAG, "refresh: 1");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showMessage(context, "没网啦，请检查网络");
            swipeLayout.setRefreshing(false);
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            Log.e(TAG, "refresh: 2");
            // No loading dialog here; the swipe layout's refresh indicator is the progress shown.
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestMessages();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // A failed token refresh stops the indicator without touching the
                            // list.
                            swipeLayout.setRefreshing(false);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //token有效
            requestMessages();
        }
    }

    private void requestMessages() {
        // Repeats the network check, because it can also run after a token refresh.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网了，请检查网络");
            swipeLayout.setRefreshing(false);
        } else {
            RequestParams params = new RequestParams(context);
            // Always asks for page 1; fixed messageTypes "0,1,2,4" and userType "0" select the
            // messages for this screen.
            params.putInt("pageNo", 1);
            params.putInt("pageSize", PAGE_SIZE);
            // Load-more sends the same filter values, so its pages belong to the same sequence.
            params.putString("messageTypes", "0,1,2,4");
            params.putString("userType", "0");
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/msg/queryByPage")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                    .params(params.getParams())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            MsgVo vo = JSON.parseObject(result, MsgVo.class);
                            if (vo != null) {
                                MsgPageInfo msgPageInfo = vo.getMessagePage();
                                List<MsgPageItem> items = msgPageInfo == null ? null : msgPageInfo.getData();
                                if (items != null && items.size() > 0) {
                                    // A non-empty page replaces the list and resets pageNo to 1,
                                    // so a later load-more asks for page 2.
                                    msgList.clear();
                                    msgList.addAll(items);
                                    msgAdapter.refreshItems();
                                    pageNo = 1;
                                    emptyLayout.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    swipeLayout.setLoadMoreEnabled(true);
                                } else {
                                    // An empty or missing page shows the empty view and disables
                                    // load-more, without clearing msgList.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    swipeLayout.setLoadMoreEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {
                            // Runs after success and failure alike, so the refresh indicator stops
                            // in both cases.
                            swipeLayout.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * 加载更多消息
     */
    private void loadMoreMessages() {
        // Guard for load-more; each exit clears the loading state, here, on refresh failure, or in
        // requestMoreMessages.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogUtils.showMessage(context, "没网啦，请检查网络");
            swipeLayout.setLoadingMore(false);
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestMoreMessages();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            swipeLayout.setLoadingMore(false);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //token有效
            requestMoreMessages();
        }
    }

    /**
     * 加载更多消息
     */
    private void requestMoreMessages() {
        // Repeats the network check for the path through a token refresh.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "没网了，请检查网络");
            swipeLayout.setLoadingMore(false);
        } else if (msgList.isEmpty()) {
            // Nothing to continue from while the list is empty, so the loading state is cleared
            // without a request.
            swipeLayout.setLoadingMore(false);
        } else {
            RequestParams params = new RequestParams(context);
            // Requests the page after the last merged one. Example: pageNo 2 asks for page 3.
            params.putInt("pageNo", pageNo + 1);
            params.putInt("pageSize", PAGE_SIZE);
            params.putString("messageTypes", "0,1,2,4");
            params.putString("userType", "0");
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/api/msg/queryByPage")
                    .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                    .params(params.getParams())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            MsgVo vo = JSON.parseObject(result, MsgVo.class);
                            if (vo != null) {
                                MsgPageInfo msgPageInfo = vo.getMessagePage();
                                if (msgPageInfo == null) {
                                    ToastUtils.showToast(context, "没有更多了...");
                                } else {
                                    List<MsgPageItem> items = msgPageInfo.getData();
                                    if (items != null) {
                                        if (items.size() > 0) {
                                            msgList.addAll(items);
                                            msgAdapter.refreshItems();
                                            // pageNo advances only when items arrived, so an empty
                                            // page is asked for again on the next load-more.
                                            pageNo++;
                                        } else {
                                            ToastUtils.showToast(context, "没有更多了...");
                                        }
                                    } else {
                                        ToastUtils.showToast(context, "没有更多了...");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {
                            swipeLayout.setLoadingMore(false);
                        }
                    });
        }
    }

    private void changeRentOutStatus() {
        // Guard for changing the rent-out state, same shape as the other guards;
        // requestRentOutChange's onAfter closes the loading dialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showMessage(this, "没网啦，请检查网络");
        } else if (Long.parseLong(SharedPrefs.loadUser(context).getExpiration()) <= System.currentTimeMillis()) {
            //refresh token
            DialogUtils.showLoading(context, false);
            OkHttpUtils.get()
                    .tag(context)
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(context).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoginVO vo = JSON.parseObject(result, LoginVO.class);
                            SharedPrefs.saveString(context, "expiration", vo.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(context, "token", vo.getAccessToken().getValue());
                            requestRentOutChange();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                            ToastUtils.showToast(context, msg);
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //token有效
            DialogUtils.showLoading(context, false);
            requestRentOutChange();
        }
    }

    private void requestRentOutChange() {
        // Sends rentOutStatus 3, the not-shared state, to the server.
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/carowner/changeRentOutStatus")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(context).getToken())
                .addParams("rentOutStatus", "3")
                .build()
                .execute(new ResultCallback() {
                    // Passes the raw response to onResponseText, which looks for code 1008 and
                    // shows the server message as a toast.
                    @Override
                    public void onResponse(Object response, int id) {
                        onResponseText((String) response, id);
                    }

                    @Override
                    public void onResponseText(String js, int id) {
                        super.onResponseText(js, id);
                        try {
                            JSONObject obj = new JSONObject(js);
                            // Code 1008 shows the server message; other codes and unparsable text
                            // show nothing here.
                            if (obj.getInt("code") == 1008) {
                                String message = obj.getString("message");
                                ToastUtils.showToast(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The body must be JSON with an integer rentOutStatus; if getInt
                            // throws, the catch skips the UI updates below.
                            JSONObject obj = new JSONObject(result);
                            obj.getInt("rentOutStatus");
                            shareCarButton.setText("共享");
                            // Car info and user info are reloaded so the door label and the share
                            // and door buttons follow the server state.
                            ensureCarInfo("");
                            requestUserInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(context, msg);
                    }

                    @Override
                    public void onAfter(int id) {
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * 获取版本信息，版本号与当前应用不一致时提示更新
     */
    private void loadVersionInfo() {
        // 获取版本信息
        OkHttpUtils.get()
                .tag(CheZhuMainActivity.this)
                .url(BaseURL.BASE_URL + "/rest/api/version/get")
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Fetched without an Authorization header; the version info is stored
                        // whatever the result of the comparison.
                        VersionVo vo = JSON.parseObject(result, VersionVo.class);
                        if (vo != null) {
                            final VersionInfo info = vo.getVersion();
                            if (info != null) {
                                // The saved VersionInfo is what buildInstallIntent later records
                                // as downloaded.
                                SharedPrefs.saveVersionInfo(CheZhuMainActivity.this, info);
                                // 应用版本与服务端版本号不一致→提示进行更新
                                if (!info.getVersion().equals(getAppVersionName())) {

                                    // 判断存储空间相关权限
                                    BaseActivity.requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                            new DataListener() {
                                                @Override
                                                public void onRefresh() {
                                                    // The version strings are compared for equality, so
                                                    // any difference, newer or older, prompts. Example:
                                                    // "1.2.0" against "1.2" prompts. Storage permission
                                                    // is requested first; forceUpdate 0 gives the
                                                    // dismissible dialog, other values the forced one.
                                                    if (info.getForceUpdate() == 0) {
                                                        // 非强制更新: 调出更新对话框
                                                        showUpdateDialog(CheZhuMainActivity.this, info);
                                                    } else {
                                                        // 强制更新：调出强制更新对话框
                                                        showForceUpdateDialog(CheZhuMainActivity.this, info);
                                                    }
                                                }

                                                @Override
                                                public void onDataLoaded(List<String> mDatas) {
                                                    // If storage permission is refused, a confirm dialog
                                                    // points to this app's system settings page.
                                                    DialogUtils.showConfirmDialog(context, "请在设置中打开内存卡权限", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent locationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                    Uri.fromParts("package", getPackageName(), null));
                                                            startActivity(locationIntent);
                                                            DialogUtils.dismissConfirmDialog();
                                                        }
                                                    });
                                                }
                                            });

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });
    }

    /**
     * 非强制更新：弹出框显示更新介绍
     *
     * @param context，version
     */
    private void showUpdateDialog(final Context context, final VersionInfo version) {

        // Dismissible update dialog showing the server's release notes.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        // load dialog需要的布局layout
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_buqiang, null);
        View viewCover = (View) layout.findViewById(R.id.view_cover);
        TextView miaoshu = (TextView) layout.findViewById(R.id.tv_miaoshu);
        // 更新介绍
        miaoshu.setText(version.getComments());
        // In this layout the view with the "no" id starts the update and the one with the "yes" id
        // closes the dialog.
        TextView cancel = (TextView) layout.findViewById(R.id.tv_dialog_dingche_no);
        TextView sure = (TextView) layout.findViewById(R.id.tv_dialog_dingche_yes);
        // 关闭对话框
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 已下载则直接安装，否则开启服务下载
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs straight away when the recorded downloaded version equals this version
                // and the file exists; otherwise UpdateService is started with the download URL.
                if (SharedPrefs.getDownLoadOk(CheZhuMainActivity.this).equals(version.getVersion()) && apkFile.exists()) {
                    CheZhuMainActivity.this.startActivity(buildInstallIntent());
                } else {
                    // 开启服务，下载新版本apk，并启动下载
                    Intent i = new Intent(CheZhuMainActivity.this, UpdateService.class);
                    // UpdateService reads the URL from the "downurl" extra.
                    i.putExtra("downurl", version.getDownloadUrl());
                    startService(i);
                }
                dialog.dismiss();
            }
        });
        viewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 强制更新：不可取消的弹出框
     *
     * @param context，version
     */
    private void showForceUpdateDialog(final Context context, final VersionInfo version) {

        // Update dialog that can't be cancelled; its single button is the way out.
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Back press and outside taps do not close it, and no listener is set on the cover view.
        dialog.setCancelable(false);
        // load dialog需要的布局layout
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_qiang, null);
        // The cover view is looked up but gets no listener, so tapping it does nothing.
        layout.findViewById(R.id.view_cover);
        TextView miaoshu = (TextView) layout.findViewById(R.id.tv_miaoshu);
        // 更新介绍
        miaoshu.setText(version.getComments());
        TextView sure = (TextView) layout.findViewById(R.id.tv_dialog_dingche_no);
        // 已下载则直接安装，否则开启服务下载
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opened here is not closed in this method.
                DialogUtils.showLoading(CheZhuMainActivity.this, false);
                if (SharedPrefs.getDownLoadOk(CheZhuMainActivity.this).equals(version.getVersion()) && apkFile.exists()) {
                    CheZhuMainActivity.this.startActivity(buildInstallIntent());
                } else {
                    // 开启服务，下载新版本apk，并启动下载
                    Intent i = new Intent(CheZhuMainActivity.this, UpdateService.class);
                    i.putExtra("downurl", version.getDownloadUrl());
                    startService(i);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 获取app版本名
     */
    public String getAppVersionName() {
        // "0" is returned if the package lookup throws.
        String versionName = "0";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // This is compared as a string with the server version in loadVersionInfo.
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private Intent buildInstallIntent() {
        // Records the stored version info as downloaded before installing, so later checks in the
        // update dialogs can match it.
        SharedPrefs.setDownLoadOk(CheZhuMainActivity.this, SharedPrefs.loadVersionInfo(CheZhuMainActivity.this));
        File apkfile = new File(apkPath);
        Intent i = new Intent(Intent.ACTION_VIEW);
        // From API 24 a file URI passed to another app raises FileUriExposedException, so a
        // FileProvider content URI is used with read permission granted to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(this, "trip.lebian.com.frogtrip.fileprovider", apkfile);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions take the plain file URI; FLAG_ACTIVITY_NEW_TASK is added here, while
            // the newer branch replaces the flags with the read grant.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        return i;
    }

    /**
     * banner自定义加载器
     */
    private class BannerImageLoader implements ImageLoaderInterface {

        /**
         * Returns the CornerImageView that displayImage casts back, so these two methods must
         * agree on the view type.
         */
        @Override
        public View createImageView(Context context) {
            return newImageView(context);
        }

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            loadImage(context, path, (CornerImageView) imageView);
        }

        public void loadImage(final Context context, Object path, CornerImageView imageView) {
            // Loads the image as a bitmap with the default ad drawable as placeholder and on
            // error, then sizes the banner to fit it.
            Glide.with(context).load(path)
                    .asBitmap()
                    .placeholder(R.drawable.guanggao_default)
                    .error(R.drawable.guanggao_default)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int imageWidth = resource.getWidth();
                            int imageHeight = resource.getHeight();
                            int maxWidth = DensityUtil.getScreenWidth(CheZhuMainActivity.this);
                            int maxHeight = DensityUtil.getScreenHeight(CheZhuMainActivity.this);
                            double scale = 0;
                            // Scales the image to fit within 80% of screen width and height,
                            // taking the smaller factor. Example: screen 1080x1920 and image
                            // 1000x500 give 864/1000 = 0.864 and 1536/500 = 3.072, so 0.864 wins
                            // and the banner becomes 864x432.
                            if ((maxWidth * 0.8 / imageWidth) <= (maxHeight * 0.8 / imageHeight)) {
                                scale = maxWidth * 0.8 / imageWidth;
                            } else {
                                scale = maxHeight * 0.8 / imageHeight;
                            }
                            // The casts truncate toward zero, so a result can be a pixel short of
                            // the exact scaled size.
                            int newX = (int) (imageWidth * scale);
                            int newY = (int) (imageHeight * scale);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newX, newY);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            // The whole banner, not just this page, is resized and centered in its
                            // parent, so the last loaded image sets the banner size.
                            banner.setLayoutParams(params);
                            imageView.setImageBitmap(resource);
                            // Corner radii are dp values multiplied by the same scale: 126, 12, 12
                            // and 88 for the activity ad, 12 for each corner of an ordinary ad.
                            if (isActivityBanner) {
                                imageView.setCornerRadii(DensityUtil.dp2px(context, (float) (126 * scale)), DensityUtil.dp2px(context, (float) (12 * scale)),
                                        DensityUtil.dp2px(context, (float) (12 * scale)), DensityUtil.dp2px(context, (float) (88 * scale)));
                            } else {
                                imageView.setCornerRadii(DensityUtil.dp2px(context, (float) (12 * scale)), DensityUtil.dp2px(context, (float) (12 * scale)),
                                        DensityUtil.dp2px(context, (float) (12 * scale)), DensityUtil.dp2px(context, (float) (12 * scale)));
                            }
                        }
                    });
        }

        //提供createImageView 方法，如果不用可以不重写这个方法，主要是方便自定义ImageView的创建
        public CornerImageView newImageView(Context context) {
            // A plain CornerImageView; its corners are set later in loadImage once the bitmap size
            // is known.
            CornerImageView im = new CornerImageView(context);
            return im;
        }
    }
}

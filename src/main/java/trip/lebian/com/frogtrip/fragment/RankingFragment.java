/*
 * Shows a ranking of users by lease hours or by lease profit, chosen by the "type" argument.
 * initData first posts a task that sizes and rounds the three podium avatars once layout has run,
 * and then picks the request path. With no stored token it calls the rank endpoint at once. With a
 * token it goes through a load method that renews an expired token, keeps the new one in authToken
 * and then calls the same endpoint. When at least three entries come back, the bind methods fill
 * the three podium slots and append one inflated row per further entry to listContainer, while a
 * loading dialog covers the token path until the rank request ends.
 */
package trip.lebian.com.frogtrip.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseFragment;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.Paihang2Item;
import trip.lebian.com.frogtrip.vo.Paihang2Vo;
import trip.lebian.com.frogtrip.vo.PaihangItem;
import trip.lebian.com.frogtrip.vo.PaihangVo;

/**
 * Description ：排行页面
 */

public class RankingFragment extends BaseFragment {

    /**
     * The three podium slots; makeSquare sizes each layout and its avatar, and the bind methods
     * load the avatar images.
     */
    private RelativeLayout firstLayout;
    private RoundedImageView firstAvatar;
    private RelativeLayout secondLayout;
    private RoundedImageView secondAvatar;
    private RelativeLayout thirdLayout;
    private RoundedImageView thirdAvatar;
    /**
     * Name and value text for the three podium places; the value shows hours or profit, depending
     * on which rank was loaded.
     */
    private TextView firstName;
    private TextView firstValue;
    private TextView secondName;
    private TextView secondValue;
    private TextView thirdName;
    private TextView thirdValue;
    /**
     * Rows for ranks four and below are appended here by both bind methods.
     */
    private LinearLayout listContainer;
    /**
     * Access token for both rank requests, sent as "Bearer " + authToken. It is set in initData
     * and again after a token refresh, and is "" when no user token is stored.
     */
    private String authToken = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before the base onCreateView runs, and the
        // same view is returned.
        this.view = inflater.inflate(R.layout.fragment_paihang2, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void initView() {
        firstLayout = (RelativeLayout)view.findViewById(R.id.rl1);
        firstAvatar = (RoundedImageView)view.findViewById(R.id.iv1);

        thirdLayout = (RelativeLayout) view.findViewById(R.id.rl3);
        thirdAvatar = (RoundedImageView)view.findViewById(R.id.iv3);

        secondLayout = (RelativeLayout)view.findViewById(R.id.rl2);
        secondAvatar = (RoundedImageView)view.findViewById(R.id.iv2);

        // tv1 to tv6 pair up as name then value for first, second and third place.
        firstName = (TextView)view.findViewById(R.id.tv1);
        firstValue = (TextView)view.findViewById(R.id.tv2);
        secondName = (TextView)view.findViewById(R.id.tv3);
        secondValue = (TextView)view.findViewById(R.id.tv4);
        thirdName = (TextView)view.findViewById(R.id.tv5);
        thirdValue = (TextView)view.findViewById(R.id.tv6);

        listContainer = (LinearLayout)view.findViewById(R.id.ll_parent);
    }

    @Override
    protected void initData() {

        //布局完成后再测量控件宽高

        secondLayout.post(new Runnable() {
            @Override
            public void run() {
                // Each slot is sized from its own width and height, so each avatar fits its own
                // slot even if the three differ.
                makeSquare(firstLayout,firstAvatar,"",R.mipmap.icon_header_login);
                makeSquare(secondLayout,secondAvatar,"",R.mipmap.icon_header_login);
                makeSquare(thirdLayout,thirdAvatar,"",R.mipmap.icon_header_login);
            }
        });
        //获取type
        Bundle fmentArg = getArguments();
        // The arguments must hold "type": 0 selects the lease-time rank, 1 the profit rank, and
        // any other value loads nothing.
        String type = fmentArg.getString("type");

        //判断是否存在authToken
        String token = SharedPrefs.loadUser(getActivity()).getToken();
        //如果存在传递
        if(token != null && !token.equals("")) {
            // A null or empty stored token selects the anonymous path below.
            authToken = token;
        }else{
            authToken = "";
        }

        // The anonymous path calls the fetch method directly and skips both the expiry check and
        // the loading dialog; the token path goes through the load method.
        if(type.equals("0")) {
            //加载时长排行
            if(authToken.equals("")) {
                //加载匿名排行
                fetchLeaseTimeRank();
            }else{
                //根据车主信息加载排行
                loadLeaseTimeRank();
            }

        }else if(type.equals("1")){
            //加载利润排行
            if(authToken.equals("")) {
                //加载匿名排行
                fetchProfitRank();
            }else{
                //根据车主信息加载排行
                loadProfitRank();
            }

        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fixes the outer slot at its current width and height, then makes the avatar a square as wide
     * as the slot, offset from the top by height minus width, with a corner radius of half its
     * side. For a 120 x 200 slot the avatar becomes 120 x 120 with topMargin 80 and radius 60; a
     * slot shorter than it is wide gives a negative margin. Before layout getWidth returns 0,
     * which would give a zero-size avatar.
     */
    private void makeSquare(RelativeLayout outerParent,RoundedImageView innerImageView, String url, int defaultResource) {
        Log.e("000", "setHeightAndWidth: ");
        RelativeLayout.LayoutParams params;
        int radius;
        int cwidth;
        int outHeight;


        //获取外层布局的宽度
        cwidth = outerParent.getWidth();
        //获取外层的宽高并设置
        ViewGroup.LayoutParams oparams = outerParent.getLayoutParams();
        // Writing back the measured size replaces any wrap or match setting with fixed pixel
        // values.
        oparams.width = cwidth;
        oparams.height = outerParent.getHeight();
        outerParent.setLayoutParams(oparams);
        outHeight = oparams.height;
        //获取内部的布局
        params = (RelativeLayout.LayoutParams) innerImageView.getLayoutParams();
        params.width = cwidth;
        params.height = cwidth;

        //设置距离顶部的间距
        params.topMargin = outHeight - cwidth;
        innerImageView.setLayoutParams(params);
        radius = params.width / 2;
        innerImageView.setCornerRadius(radius);

    }
    /*
     加载利润排行，如果token过期，刷新token
      */
    private void loadProfitRank(){

        // Uses the same expiry rule as the other screens: the stored expiration is in epoch
        // milliseconds, and the token is renewed once that time is reached.
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {

            // The loading dialog is shown on both branches and dismissed in the rank
            // request's onAfter, or when the token refresh fails.
            DialogUtils.showLoading(getActivity(), false);

            //刷新token并保存
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(getActivity(), "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            // authToken must be updated as well, because fetchProfitRank reads the
                            // field, not SharedPrefs.
                            authToken = loginVO.getAccessToken().getValue();
                            //加载利润排行数据
                            fetchProfitRank();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // Without a new token no rank request is made; the dialog is closed
                            // and the podium stays as it was.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //加载利润排行数据
            DialogUtils.showLoading(getActivity(), false);
            fetchProfitRank();
        }
    }

    /*
    重新加载页面数据
     */
    private void fetchProfitRank(){
        //请求利润排行数据
        String url = BaseURL.BASE_URL + "/rest/api/carowner/profileMonthRank";


        // Sends authToken, whether it was set in initData or by the renewal above.
        OkHttpUtils.get()
                .tag(getActivity())
                .url(url)
                .addHeader("Authorization", "Bearer " + authToken)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //封装获取的数据
                        Paihang2Vo paiHangVo = JSON.parseObject(response, Paihang2Vo.class);
                        List<Paihang2Item> list = paiHangVo.getRankList();
                        // The binders read indexes 0 to 2 without checks, so they run only when
                        // at least three entries arrive. With fewer, the podium keeps
                        // its defaults.
                        if(list.size() >= 3) {
                            bindProfitRank(list);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the dialog opened by loadProfitRank once the rank request ends.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Fills the podium from entries 0 to 2 and adds one row for each later entry; the caller
     * guarantees at least three. An avatar falls back to icon_header_login when headImg is null or
     * empty; otherwise headImg is appended to BASE_URL and loaded with Glide.
     */
    private void bindProfitRank(List<Paihang2Item> list) {

        //显示前3名
        Paihang2Item item1 = list.get(0);
        Paihang2Item item2 = list.get(1);
        Paihang2Item item3 = list.get(2);

        //加载图片
        if(item1.getHeadImg() == null || item1.getHeadImg().equals("")) {
            firstAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item1.getHeadImg()).into(firstAvatar);
        }

        if(item2.getHeadImg() == null || item2.getHeadImg().equals("")) {
            secondAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item2.getHeadImg()).into(secondAvatar);
        }

        if(item3.getHeadImg() == null || item3.getHeadImg().equals("")) {
            thirdAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item3.getHeadImg()).into(thirdAvatar);
        }

        //排名用户名

        setNameText(firstName,item1.getNickname());
        // Names go through setNameText, so a null nickname leaves the view's current text in
        // place.
        setNameText(secondName,item2.getNickname());
        setNameText(thirdName,item3.getNickname());
        //排名利润，保留2位小数
        firstValue.setText(String.format("%.2f",item1.getLeaseProfit()) + "元");
        secondValue.setText(String.format("%.2f",item2.getLeaseProfit()) + "元");
        thirdValue.setText(String.format("%.2f",item3.getLeaseProfit()) + "元");


        //其余
        for(int i = 3; i < list.size() ; i++){
            //动态添加
            View row2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_paihang, null);

            // Rows start at index 3 and show rank i + 1, so the fourth entry is labelled 4; each
            // row is inflated without a parent.
            if(list.get(i).getHeadImg() == null || list.get(i).getHeadImg().equals("")) {
                ((RoundedImageView)row2.findViewById(R.id.riv_paihang)).setImageResource(R.mipmap.icon_header_login);
            }else{
                Glide.with(getActivity()).load(BaseURL.BASE_URL + list.get(i).getHeadImg()).into(((RoundedImageView)row2.findViewById(R.id.riv_paihang)));
            }
            ((TextView)row2.findViewById(R.id.tv_number)).setText((i+1)+"");
            //名称
            setNameText(((TextView)row2.findViewById(R.id.tv_name)), list.get(i).getNickname());
            //利润
            ((TextView)row2.findViewById(R.id.tv_hour)).setText(String.format("%.2f",list.get(i).getLeaseProfit())+"元");
            // Rows are appended to whatever listContainer already holds; nothing here removes
            // earlier rows.
            if(listContainer != null) {
                listContainer.addView(row2);
            }
        }

    }

    /**
     * Shortens names longer than 12 characters to their first 12 plus "...": a 15-character name
     * shows 12 characters and the dots. A null name leaves the text view unchanged.
     */
    private void setNameText(TextView nameView,String nickname){
        //对长姓名按照规定显示缩略
        if(nickname != null) {
            if (nickname.length() > 12) {
                nameView.setText(nickname.substring(0, 12) + "...");
            } else {
                nameView.setText(nickname);
            }
        }
    }


    /*
    加载时长排行，如果token过期，刷新token

     */
    private void loadLeaseTimeRank(){
        // Follows the same steps as loadProfitRank, but ends in the lease-time request.
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
            DialogUtils.showLoading(getActivity(), false);

            //刷新token并保存
            String url = BaseURL.BASE_URL + "/rest/oauth/refreshToken";
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(url)
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            SharedPrefs.saveString(getActivity(), "expiration", loginVO.getAccessToken().getExpiration() + "");
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            // Kept in the field because fetchLeaseTimeRank builds its header from
                            // authToken.
                            authToken = loginVO.getAccessToken().getValue();
                            //加载时长排行数据
                            fetchLeaseTimeRank();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // A failed renewal only closes the dialog; no rank request follows.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            //加载时长排行数据
            DialogUtils.showLoading(getActivity(), false);
            fetchLeaseTimeRank();
        }
    }

    /*
    重新加载页面数据
     */
    private void fetchLeaseTimeRank(){
        //请求时长排行数据
        String url = BaseURL.BASE_URL + "/rest/api/carowner/leaseTimeMonthRank";

        // Same request shape as fetchProfitRank, sent to the lease-time endpoint.
        OkHttpUtils.get()
                .tag(getActivity())
                .url(url)
                .addHeader("Authorization", "Bearer " + authToken)
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        //封装获取的数据
                        PaihangVo paiHangVo = JSON.parseObject(response, PaihangVo.class);
                        List<PaihangItem> list = paiHangVo.getRankList();
                        // Same minimum as fetchProfitRank; with fewer than three entries nothing
                        // is bound.
                        if(list.size() >= 3) {
                            bindLeaseTimeRank(list);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the dialog opened by loadLeaseTimeRank once the rank request
                        // ends.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Fills the podium and rows the same way as bindProfitRank, but with lease hours and 小时
     * appended: 3.5 becomes 3.50小时.
     */
    private void bindLeaseTimeRank(List<PaihangItem> list) {
        //显示前3名
        PaihangItem item1 = list.get(0);
        PaihangItem item2 = list.get(1);
        PaihangItem item3 = list.get(2);

        //加载图片
        if(item1.getHeadImg() == null || item1.getHeadImg().equals("")) {
            firstAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item1.getHeadImg()).into(firstAvatar);
        }

        if(item2.getHeadImg() == null || item2.getHeadImg().equals("")) {
            secondAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item2.getHeadImg()).into(secondAvatar);
        }

        if(item3.getHeadImg() == null || item3.getHeadImg().equals("")) {
            thirdAvatar.setImageResource(R.mipmap.icon_header_login);
        }else{
            Glide.with(getActivity()).load(BaseURL.BASE_URL + item3.getHeadImg()).into(thirdAvatar);
        }

        //排名用户名
        firstName.setText(item1.getNickname() == null? "123" : item1.getNickname());
        //保留2位小数
        firstValue.setText(String.format("%.2f",item1.getLeaseHours()) + "小时");
        // Podium names here skip setNameText: a null nickname shows the fixed text 123 and long
        // names are not shortened, while the rows below do use setNameText.
        secondName.setText(item2.getNickname() == null? "123" : item2.getNickname());
        secondValue.setText(String.format("%.2f",item2.getLeaseHours()) + "小时");
        thirdName.setText(item3.getNickname() == null? "123" : item3.getNickname());
        thirdValue.setText(String.format("%.2f",item3.getLeaseHours()) + "小时");

        //其余
        for(int i = 3; i < list.size() ; i++){
            //动态添加
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_paihang, listContainer, false);

            // Each row is inflated with listContainer as its parent but not attached, so the
            // root's layout attributes apply; addView below attaches it.
            if(list.get(i).getHeadImg() == null || list.get(i).getHeadImg().equals("")) {
                ((RoundedImageView)row.findViewById(R.id.riv_paihang)).setImageResource(R.mipmap.icon_header_login);
            }else{
                Glide.with(getActivity()).load(BaseURL.BASE_URL + list.get(i).getHeadImg()).into(((RoundedImageView)row.findViewById(R.id.riv_paihang)));
            }
            ((TextView)row.findViewById(R.id.tv_number)).setText((i+1)+"");
            //名称
            setNameText(((TextView)row.findViewById(R.id.tv_name)), list.get(i).getNickname());
            //时长
            ((TextView)row.findViewById(R.id.tv_hour)).setText(String.format("%.2f",list.get(i).getLeaseHours())+"小时");

            // Rows are only appended; listContainer is not cleared before binding.
            if(listContainer != null) {
                listContainer.addView(row);
            }

        }

    }


}

/*
 * Shows a monthly car-owner ranking, either by lease time ("0") or by profit ("1"), chosen by the
 * "type" argument. The top three entries fill the podium views, and the whole list goes to a
 * RecyclerView through a fresh adapter. Each branch shows a loading dialog, may first refresh an
 * expired access token, then issues a GET for its ranking. The dialog is dismissed either when the
 * token refresh fails or in onAfter of the ranking request. Before any data arrives, the three
 * podium slots are resized after layout so each avatar becomes a circle sitting at the bottom of
 * its slot.
 */
package trip.lebian.com.frogtrip.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.adapter.RankAdapter;
import trip.lebian.com.frogtrip.adapter.RankAdapter2;
import trip.lebian.com.frogtrip.base.BaseFragment;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.http.ResultCallback;
import trip.lebian.com.frogtrip.util.DialogUtils;
import trip.lebian.com.frogtrip.util.SharedPrefs;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.LoginVO;
import trip.lebian.com.frogtrip.vo.Paihang2Item;
import trip.lebian.com.frogtrip.vo.Paihang2Vo;
import trip.lebian.com.frogtrip.vo.PaihangItem;
import trip.lebian.com.frogtrip.vo.PaihangVo;

public class CarOwnerRankFragment extends BaseFragment {

    /**
     * Shared by both ranking modes; it gets a new layout manager and adapter each time a ranking
     * is shown.
     */
    private RecyclerView rankRecycler;
    private RankAdapter profitRankAdapter;
    private RankAdapter2 leaseRankAdapter;
    private LinearLayoutManager rankLayoutManager;
    private RelativeLayout thirdLayout;
    private RoundedImageView thirdAvatar;
    private TextView thirdName;
    private TextView thirdProfit;
    private RelativeLayout secondLayout;
    private RoundedImageView secondAvatar;
    private TextView secondName;
    private TextView secondProfit;
    private RelativeLayout firstLayout;
    private RoundedImageView firstAvatar;
    private TextView firstName;
    private TextView firstProfit;

    @Override
    protected void initView() {
        // The tv1..tv6 views pair up as name then value for first, second and third place; the
        // value views hold profit or lease hours depending on the mode.
        firstLayout = (RelativeLayout) view.findViewById(R.id.rl1);
        firstAvatar = (RoundedImageView) view.findViewById(R.id.iv1);
        thirdLayout = (RelativeLayout) view.findViewById(R.id.rl3);
        thirdAvatar = (RoundedImageView) view.findViewById(R.id.iv3);
        secondLayout = (RelativeLayout) view.findViewById(R.id.rl2);
        secondAvatar = (RoundedImageView) view.findViewById(R.id.iv2);


        firstName = (TextView)view.findViewById(R.id.tv1);
        firstProfit = (TextView)view.findViewById(R.id.tv2);
        secondName = (TextView)view.findViewById(R.id.tv3);
        secondProfit = (TextView)view.findViewById(R.id.tv4);
        thirdName = (TextView)view.findViewById(R.id.tv5);
        thirdProfit = (TextView)view.findViewById(R.id.tv6);
        rankRecycler = (RecyclerView)view.findViewById(R.id.rvlist);
    }

    @Override
    protected void initData() {
        // Posted so the resizing runs after layout, when getWidth and getHeight return measured
        // sizes instead of 0.
        secondLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutAvatar(firstLayout, firstAvatar, "", R.mipmap.icon_header_login);
                layoutAvatar(secondLayout, secondAvatar, "", R.mipmap.icon_header_login);
                layoutAvatar(thirdLayout, thirdAvatar, "", R.mipmap.icon_header_login);
            }
        });

        // 0：租车时长排行，1：收益排行
        String type = getArguments().getString("type");
        if (type.equals("0")){
            loadLeaseRank();
        }else if (type.equals("1")){
            loadProfitRank();
        }
    }

    private void loadProfitRank() {
        // 判断token是否过期
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
            // The dialog is shown before both branches; it is dismissed either in onFailure below
            // or, on success, when requestProfitRank's onAfter runs.
            DialogUtils.showLoading(getActivity(), false);
            // 刷新token
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            // The new token is saved before requestProfitRank runs because that
                            // request reads it back from SharedPrefs for its Bearer header.
                            SharedPrefs.saveString(getActivity(), "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            requestProfitRank();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Dismissed here because this callback's onAfter is empty and the
                            // ranking request, whose onAfter would also dismiss it, never starts.
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(getActivity(), false);
            requestProfitRank();
        }
    }

    private void requestProfitRank() {
        OkHttpUtils
                .get()
                .tag(getActivity())
                .url(BaseURL.BASE_URL + "/rest/api/carowner/profileMonthRank")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Paihang2Vo paihang2Vo = JSON.parseObject(response, Paihang2Vo.class);
                            List<Paihang2Item> rankList = paihang2Vo.getRankList();
                            // The podium is filled only when there are at least three entries.
                            // With fewer, the views keep their placeholder avatars and
                            // the dialog is simply dismissed. Parse errors are caught here, so a
                            // malformed response shows nothing.
                            if (rankList.size() >= 3) {
                                showProfitRank(rankList);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onAfter(int id) {
                        // The single dismissal point after a successful token check, run on both
                        // success and failure of the ranking call.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    /**
     * Assumes at least three entries; get(2) throws otherwise. The caller guarantees at least
     * three.
     */
    private void showProfitRank(List<Paihang2Item> rankList) {
        Paihang2Item first = rankList.get(0);
        Paihang2Item second = rankList.get(1);
        Paihang2Item third = rankList.get(2);

        // 头像展示
        if (first.getHeadImg() != null && !first.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + first.getHeadImg()).into(firstAvatar);
        } else {
            firstAvatar.setImageResource(R.mipmap.icon_header_login);
        }
        if (second.getHeadImg() != null && !second.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + second.getHeadImg()).into(secondAvatar);
        } else {
            secondAvatar.setImageResource(R.mipmap.icon_header_login);
        }
        if (third.getHeadImg() != null && !third.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + third.getHeadImg()).into(thirdAvatar);
        } else {
            thirdAvatar.setImageResource(R.mipmap.icon_header_login);
        }

        // 昵称展示
        String firstNickname = first.getNickname();
        String secondNickname = second.getNickname();
        String thirdNickname = third.getNickname();
        // Names go through setTruncatedName, so a null nickname leaves the text view as it was.
        setTruncatedName(firstName, firstNickname);
        setTruncatedName(secondName, secondNickname);
        setTruncatedName(thirdName, thirdNickname);

        // Profit is shown with two decimals plus the 元 suffix, e.g. 12.5 becomes "12.50元".
        firstProfit.setText(String.format("%.2f", Float.valueOf(first.getLeaseProfit())) + "元");
        secondProfit.setText(String.format("%.2f", Float.valueOf(second.getLeaseProfit())) + "元");
        thirdProfit.setText(String.format("%.2f", Float.valueOf(third.getLeaseProfit())) + "元");

        rankLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter receives the full list, so the top three appear in the list as well as on
        // the podium.
        profitRankAdapter = new RankAdapter(getActivity(), rankList);
        rankRecycler.setLayoutManager(rankLayoutManager);
        rankRecycler.setAdapter(profitRankAdapter);
    }

    /**
     * Names longer than 12 characters are cut to 12 and given "...", e.g. a 15-character name
     * becomes the first 12 characters plus "..."; a name of exactly 12 is shown unchanged.
     */
    private void setTruncatedName(TextView textView, String nickName) {
        if (nickName != null) {
            if (nickName.length() > 12) {
                nickName = nickName.substring(0, 12) + "...";
                textView.setText(nickName);
            } else {
                textView.setText(nickName);
            }
        }
    }

    private void loadLeaseRank() {
        // 判断token是否过期
        if (Long.parseLong(SharedPrefs.loadUser(getActivity()).getExpiration()) <= System.currentTimeMillis()) {
            // Same flow as loadProfitRank: the dialog is closed by the refresh failure or by
            // requestLeaseRank's onAfter.
            DialogUtils.showLoading(getActivity(), false);
            // 刷新token
            OkHttpUtils.get()
                    .tag(getActivity())
                    .url(BaseURL.BASE_URL + "/rest/oauth/refreshToken")
                    .addHeader("Authorization", "Token " + SharedPrefs.loadUser(getActivity()).getRefreshToken())
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LoginVO loginVO = JSON.parseObject(response, LoginVO.class);
                            // The token is stored before requestLeaseRank reads it for its Bearer
                            // header.
                            SharedPrefs.saveString(getActivity(), "expiration", "" + loginVO.getAccessToken().getExpiration());
                            SharedPrefs.saveString(getActivity(), "token", loginVO.getAccessToken().getValue());
                            requestLeaseRank();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogUtils.dismissLoading();
                        }

                        @Override
                        public void onAfter(int id) {

                        }
                    });
        } else {
            DialogUtils.showLoading(getActivity(), false);
            requestLeaseRank();
        }
    }

    private void requestLeaseRank() {
        OkHttpUtils
                .get()
                .tag(getActivity())
                .url(BaseURL.BASE_URL + "/rest/api/carowner/leaseTimeMonthRank")
                .addHeader("Authorization", "Bearer " + SharedPrefs.loadUser(getActivity()).getToken())
                .build()
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            PaihangVo paihangVo = JSON.parseObject(response, PaihangVo.class);
                            List<PaihangItem> rankList = paihangVo.getRankList();
                            // As with profit ranking, fewer than three entries leave the podium
                            // unfilled.
                            if (rankList.size() >= 3) {
                                showLeaseRank(rankList);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Unlike the profit ranking, a parse error here also shows a fixed
                            // toast text.
                            ToastUtils.showToast(getActivity(), "00000");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onAfter(int id) {
                        // Closes the loading dialog on both success and failure of the lease-time
                        // request.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    private void showLeaseRank(List<PaihangItem> rankList) {
        PaihangItem first = rankList.get(0);
        PaihangItem second = rankList.get(1);
        PaihangItem third = rankList.get(2);

        // 头像展示
        if (first.getHeadImg() != null && !first.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + first.getHeadImg()).into(firstAvatar);
        } else {
            firstAvatar.setImageResource(R.mipmap.icon_header_login);
        }
        if (second.getHeadImg() != null && !second.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + second.getHeadImg()).into(secondAvatar);
        } else {
            secondAvatar.setImageResource(R.mipmap.icon_header_login);
        }
        if (third.getHeadImg() != null && !third.getHeadImg().equals("")) {
            Glide.with(getActivity()).load(BaseURL.BASE_URL + third.getHeadImg()).into(thirdAvatar);
        } else {
            thirdAvatar.setImageResource(R.mipmap.icon_header_login);
        }


        // 昵称展示
        String firstNickname = first.getNickname() == null ? "123" : first.getNickname();
        String secondNickname = second.getNickname() == null ? "123" : second.getNickname();
        String thirdNickname = third.getNickname() == null ? "123" : third.getNickname();
        firstName.setText(firstNickname);
        secondName.setText(secondNickname);
        thirdName.setText(thirdNickname);

        // Lease hours use two decimals plus 小时, e.g. 3 becomes "3.00小时"; they reuse the views that
        // show profit in the other mode.
        firstProfit.setText(String.format("%.2f", Float.valueOf(first.getLeaseHours())) + "小时");
        secondProfit.setText(String.format("%.2f", Float.valueOf(second.getLeaseHours())) + "小时");
        thirdProfit.setText(String.format("%.2f", Float.valueOf(third.getLeaseHours())) + "小时");

        rankLayoutManager = new LinearLayoutManager(getActivity());
        // A separate adapter type is used for lease-time entries; it also gets the full list.
        leaseRankAdapter = new RankAdapter2(getActivity(), rankList);
        rankRecycler.setLayoutManager(rankLayoutManager);
        rankRecycler.setAdapter(leaseRankAdapter);
    }

    @Override
    protected void initClick() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is assigned before super.onCreateView so the superclass sees the inflated
        // layout during that call.
        view = inflater.inflate(R.layout.fragment_paihang, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    private void layoutAvatar(RelativeLayout layout, RoundedImageView avatar, String url, int errResId) {
        Log.e("000", "setHeightAndWidth: ");
        // Copies the slot's current measured size into its layout params, so its size stays fixed
        // afterwards.
        int width = layout.getWidth();
        ViewGroup.LayoutParams rlLayoutParams = layout.getLayoutParams();
        rlLayoutParams.width = width;
        rlLayoutParams.height = layout.getHeight();
        layout.setLayoutParams(rlLayoutParams);


        // Makes the avatar a square as wide as the slot and uses the top margin to push it to the
        // slot's bottom edge. Example: a 200×260 slot gives a 200×200 avatar with a 60 top margin;
        // a 200×150 slot gives a margin of −50.
        RelativeLayout.LayoutParams rivLayoutParams = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        rivLayoutParams.width = width;
        rivLayoutParams.height = width;
        rivLayoutParams.topMargin = layout.getHeight() - width;
        avatar.setLayoutParams(rivLayoutParams);

        // A corner radius of half the width turns the square into a circle, e.g. 100 for a
        // 200-wide avatar.
        int radius = width / 2;
        avatar.setCornerRadius(radius);
    }
}

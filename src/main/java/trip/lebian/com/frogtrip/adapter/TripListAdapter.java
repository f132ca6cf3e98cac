/*
 * Binds trip records to item_rv_carpath rows showing a Glide-loaded avatar, a display name, a
 * coloured status label, a date and the start and end locations. The name is the nickname cut to
 * 10 characters, or the masked phone number when the nickname is empty. The status comes from
 * tripStatus values 1 to 4. Status 4 is split by the paid amount into cancelled and finished, and
 * that choice also decides whether the row shows the creation time or the start time.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.base.BaseURL;
import trip.lebian.com.frogtrip.recycler.BaseRecyclerAdapter;
import trip.lebian.com.frogtrip.recycler.ViewHolder;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ViewUtil;
import trip.lebian.com.frogtrip.vo.XingChengItem;

public class TripListAdapter extends BaseRecyclerAdapter<XingChengItem> {


    public TripListAdapter(Context context, List<XingChengItem> data) {
        super(context, data, R.layout.item_rv_carpath);
    }

    @Override
    public void convert(ViewHolder holder, List<XingChengItem> data, int position) {
        XingChengItem xingCheng = data.get(position);
        // The two-digit-year format gives, for example, "24.03.05 14:30".
        String startTime = TimeUtil.formatMillis(xingCheng.getStartTime(), "yy.MM.dd HH:mm");
        int tripStatus = xingCheng.getTripStatus();
        String startLoc = xingCheng.getFromLoc();
        String endLoc = xingCheng.getToLoc();
        String headImg = xingCheng.getHeadImg();
        String nickname = xingCheng.getNickname();
        String sPhone = xingCheng.getPhone();

        //设置头像与名字
        if (headImg != null && !headImg.equals("")) {
            // Glide caches both the source and the result on disk, and shows the default icon if
            // the load fails; the else branch loads the icon explicitly so a recycled row does not
            // keep the previous avatar.
            Glide.with(context).load(BaseURL.BASE_URL + headImg).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.icon_header_login).into((RoundedImageView) holder.findView(R.id.tv_item_carpath_icon));
        } else {
            Glide.with(context).load(R.mipmap.icon_header_login).into((RoundedImageView) holder.findView(R.id.tv_item_carpath_icon));
        }
        if (nickname != null && !nickname.equals("")) {
            // A 12-character nickname shows its first 10 characters followed by "...".
            if (nickname.length() > 10) {
                String substring = nickname.substring(0, 10);
                ((TextView) holder.findView(R.id.tv_item_carpath_name)).setText(substring + "...");
            } else {
                ((TextView) holder.findView(R.id.tv_item_carpath_name)).setText(nickname);
            }
        } else if (sPhone != null && !sPhone.equals("")) {
            ((TextView) holder.findView(R.id.tv_item_carpath_name)).setText(ViewUtil.maskPhoneMiddle(sPhone));
        }

        //设置行程
        String statusText = "";
        // For status 4, a paid amount of exactly 0 means cancelled, shown in grey with the
        // creation time; any other amount means finished, shown in green with the start time.
        if (tripStatus == 4) {   //已完成或已取消
            float maxAmountPaid = xingCheng.getRealPayAmount();
            if (maxAmountPaid == 0) { //已取消
                holder.setText(R.id.tv_item_rv_xingcheng_date, TimeUtil.formatMillis(xingCheng.getCreateTime(), "yy.MM.dd HH:mm"));
                ((TextView) holder.findView(R.id.tv_item_rv_xingcheng_status)).setTextColor(Color.parseColor("#757575"));
                statusText = "已取消";
            } else {
                holder.setText(R.id.tv_item_rv_xingcheng_date, startTime);
                ((TextView) holder.findView(R.id.tv_item_rv_xingcheng_status)).setTextColor(Color.parseColor("#04ac11"));
                statusText = "已完成";
            }
        } else if (tripStatus == 2) {  //行程中 2
            // Status 2 (in progress) shows the start time, status 1 (reserved) shows the creation
            // time, and status 3 (unpaid) shows the start time, all in green.
            holder.setText(R.id.tv_item_rv_xingcheng_date, startTime);
            ((TextView) holder.findView(R.id.tv_item_rv_xingcheng_status)).setTextColor(Color.parseColor("#04ac11"));
            statusText = "行程中";
        } else if (tripStatus == 1) {  //预约中  1
            ((TextView) holder.findView(R.id.tv_item_rv_xingcheng_status)).setTextColor(Color.parseColor("#04ac11"));
            holder.setText(R.id.tv_item_rv_xingcheng_date, TimeUtil.formatMillis(xingCheng.getCreateTime(), "yy.MM.dd HH:mm"));
            statusText = "预约中";
        } else if (tripStatus == 3) {   //未支付
            ((TextView) holder.findView(R.id.tv_item_rv_xingcheng_status)).setTextColor(Color.parseColor("#04ac11"));
            holder.setText(R.id.tv_item_rv_xingcheng_date, startTime);
            statusText = "未支付";
        }
        // statusText starts empty, so a tripStatus outside 1 to 4 shows an empty status label.
        holder.setText(R.id.tv_item_rv_xingcheng_status, statusText)
                .setText(R.id.tv_item_rv_xingcheng_start, startLoc)
                .setText(R.id.tv_item_rv_xingcheng_end, endLoc);
    }
}

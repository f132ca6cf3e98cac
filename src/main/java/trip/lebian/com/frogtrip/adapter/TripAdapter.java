/*
 * Lists trips in a RecyclerView, delegating creation and binding to inflateHolder and bindHolder.
 * bindHolder maps the trip status code to a label and color and fills in the plate number,
 * creation time and start and end locations. It also sets a row click handler that shows a toast,
 * finishes the host activity, opens the payment screen or opens the trip detail screen, depending
 * on the status and distance. The context must be an Activity, because the handler casts it in
 * order to finish it.
 */
package trip.lebian.com.frogtrip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.activity.zuche.PayMenoyActivity;
import trip.lebian.com.frogtrip.activity.zuche.XingChengDetailActivity;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.util.ToastUtils;
import trip.lebian.com.frogtrip.vo.XingChengItem;

public class TripAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<XingChengItem> trips;
    private LayoutInflater inflater;

    public TripAdapter(Context context, List<XingChengItem> trips) {
        this.context = context;
        this.trips = trips;
        inflater = LayoutInflater.from(context);
    }

    public TripViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_rv_xingcheng, parent, false);
        TripViewHolder holder = new TripViewHolder(inflate);
        return holder;
    }

    public void bindHolder(TripViewHolder holder, int position) {
        final XingChengItem item = trips.get(position);
        // The plate-number pattern comes from the same string resource that PocketLogAdapter2
        // uses.
        holder.numberView.setText(String.format(context.getResources().getString(
                R.string.string_ac_xingcheng_carnumber), item.getPlateNumber()));
        // A status outside 1 to 4 matches no branch, so the label and color stay as the recycled
        // row last had them.
        final int status = item.getTripStatus();
        // Status 4 depends on the paid amount. Zero or less shows the cancelled label in grey, and
        // anything higher shows the completed label in green.
        if (status == 4) {
            if (item.getRealPayAmount() <= 0) {
                holder.statusView.setText("已取消");
                holder.statusView.setTextColor(Color.parseColor("#757575"));
            } else {
                holder.statusView.setText("已完成");
                holder.statusView.setTextColor(Color.parseColor("#04ac11"));
            }
        } else if (status == 3) {
            holder.statusView.setText("未付款");
            holder.statusView.setTextColor(Color.parseColor("#04ac11"));
        } else if (status == 2) {
            holder.statusView.setText("行程中");
            holder.statusView.setTextColor(Color.parseColor("#04ac11"));
        } else if (status == 1) {
            holder.statusView.setText("预约中");
            holder.statusView.setTextColor(Color.parseColor("#04ac11"));
        }
        // The creation time is in milliseconds and is formatted down to minutes.
        holder.dateView.setText(TimeUtil.formatMillis(item.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.startView.setText(item.getFromLoc());
        holder.endView.setText(item.getToLoc());

        // A new listener is attached on every bind and captures this position's item and status,
        // so a recycled row acts on the trip it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 only shows a toast, status 2 finishes the host activity, and status 3
                // opens the payment screen. Any other status opens the detail screen unless the
                // kilometre value is zero or less.
                if (item.getTripStatus() == 1) {
                    ToastUtils.showToast(context, "行程预定中");
                } else if (status == 2) {
                    ((Activity) context).finish();
                } else if (item.getTripStatus() == 3) {
                    Intent intent = new Intent(context, PayMenoyActivity.class);
                    // Both target screens receive the trip id under the extra key tripId.
                    intent.putExtra("tripId", item.getId());
                    context.startActivity(intent);
                } else {
                    // For example, a status 4 trip with 0 kilometres shows the no-details toast
                    // instead of opening the detail screen.
                    if (item.getKilometre() <= 0) {
                        ToastUtils.showToast(context, "本次行程已取消，无详细行程信息");
                    } else {
                        Intent intent = new Intent(context, XingChengDetailActivity.class);
                        intent.putExtra("tripId", item.getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TripViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Both branches return trips.size().
        return trips.size() == 0 ? 0 : trips.size();
    }

    class TripViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private TextView numberView;
        private TextView statusView;
        private TextView dateView;
        private TextView startView;
        private TextView endView;

        public TripViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_rv_xingcheng);
            numberView = (TextView) itemView.findViewById(R.id.tv_item_rv_xingcheng_number);
            statusView = (TextView) itemView.findViewById(R.id.tv_item_rv_xingcheng_status);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_rv_xingcheng_date);
            startView = (TextView) itemView.findViewById(R.id.tv_item_rv_xingcheng_start);
            endView = (TextView) itemView.findViewById(R.id.tv_item_rv_xingcheng_end);
        }
    }
}

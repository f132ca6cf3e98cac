/*
 * Lists subsidy log entries in a RecyclerView, one row per entry. onCreateViewHolder and
 * onBindViewHolder delegate to inflateHolder and bindHolder, which inflate the row layout and fill
 * in the date, plate number and subsidy amount through string resources. The divider under the
 * last row is hidden so the list ends without a trailing line.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.ZuChePocketSubsidyLogsItem;

public class PocketLogAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ZuChePocketSubsidyLogsItem> logs;

    public PocketLogAdapter2(Context context, List<ZuChePocketSubsidyLogsItem> logs) {
        this.context = context;
        this.logs = logs;
        inflater = LayoutInflater.from(context);
    }

    public PocketViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching to it, so layout params come from the
        // parent while the RecyclerView adds the row itself.
        View inflate = inflater.inflate(R.layout.item_rv_pocket, parent, false);
        PocketViewHolder holder = new PocketViewHolder(inflate);
        return holder;
    }

    public void bindHolder(PocketViewHolder holder, int position) {
        ZuChePocketSubsidyLogsItem item = logs.get(position);
        holder.dateView.setText(TimeUtil.formatMillis(item.getCreateTime(), "yyyy-MM-dd"));
        // The resource string is a format pattern that takes the plate number as its only
        // argument.
        holder.carNumberView.setText(String.format(context.getResources().getString(
                R.string.string_ac_xingcheng_carnumber), item.getPlateNumber()));
        holder.amountView.setText(String.format(context.getResources().getString(
                R.string.string_ac_pocket_money), item.getSubsidyAmount() + ""));
        // Both branches set the divider because holders are recycled between the last and the
        // other positions. INVISIBLE keeps the divider's space in the layout.
        if (position == logs.size() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PocketViewHolder instances.
        bindHolder((PocketViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return logs.size() == 0 ? 0 : logs.size();
    }

    class PocketViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView carNumberView;
        private TextView amountView;
        private View lineView;

        public PocketViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_date);
            carNumberView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_carnumber);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_money);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }

}

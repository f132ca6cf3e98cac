/*
 * Lists recharge records in a RecyclerView, reusing the pocket log row layout and its view ids.
 * onCreateViewHolder and onBindViewHolder delegate to inflateHolder and bindHolder. Each row shows
 * the record's date, amount and channel as plain text, and the last row hides its divider.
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
import trip.lebian.com.frogtrip.vo.RechargeVo;

public class RechargeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RechargeVo> records;

    public RechargeAdapter(Context context, List<RechargeVo> records) {
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    public RechargeViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Shares the item_rv_pocket layout with PocketLogAdapter2, so the channel goes into the
        // view that the pocket list uses for plate numbers.
        View inflate = inflater.inflate(R.layout.item_rv_pocket, parent, false);
        RechargeViewHolder holder = new RechargeViewHolder(inflate);
        return holder;
    }

    public void bindHolder(RechargeViewHolder holder, int position) {
        RechargeVo record = records.get(position);
        holder.dateView.setText(record.getDate());
        // Texts are set directly from the record with no formatting, so the record must already
        // hold display-ready strings.
        holder.moneyView.setText(record.getMoney());
        holder.channelView.setText(record.getQudao());

        // Both branches set the divider because holders are recycled between the last position and
        // the others. INVISIBLE hides the line but keeps its space.
        if (position == records.size() - 1) {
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
        // The cast holds because inflateHolder is the only source of holders for this adapter.
        bindHolder((RechargeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Both branches return records.size().
        return records.size() == 0 ? 0 : records.size();
    }

    class RechargeViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView channelView;
        private TextView moneyView;
        private View lineView;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_date);
            channelView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_carnumber);
            moneyView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_money);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }

}

/*
 * Lists wallet log entries using the pocket row layout. Each row shows an operation-type label
 * looked up in a separate list of type codes, the amount string as given, and the creation time
 * formatted to minutes. Both lists are stored by reference and read on bind, so the type list must
 * be filled for labels to appear; refresh rebinds all rows after either list changes.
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
import trip.lebian.com.frogtrip.vo.MyPackgeLogDataItem;
import trip.lebian.com.frogtrip.vo.MyPocketTypeItem;

public class PocketLogAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<MyPackgeLogDataItem> logs;
    private List<MyPocketTypeItem> pocketTypes;

    public PocketLogAdapter(Context context, List<MyPackgeLogDataItem> logs, List<MyPocketTypeItem> pocketTypes) {
        this.context = context;
        this.logs = logs;
        this.pocketTypes = pocketTypes;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLog((LogViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The log list must be non-null; an empty list gives zero rows.
        return logs.size() == 0 ? 0 : logs.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public LogViewHolder createLogHolder(ViewGroup parent, int viewType) {
        // Uses the same item_rv_pocket layout as the expense list, and its holder looks up the
        // date, money and label views from it.
        View view = inflater.inflate(R.layout.item_rv_pocket, parent, false);
        return new LogViewHolder(view);
    }

    public void bindLog(LogViewHolder holder, int position) {
        MyPackgeLogDataItem log = logs.get(position);
        // All types are scanned. With duplicate codes the last match sets the label; with no match
        // the label is empty.
        holder.carNumberView.setText("");
        for (int i = 0; i < pocketTypes.size(); i++) {
            if (pocketTypes.get(i).getCode() == log.getOperateType()) {
                holder.carNumberView.setText(pocketTypes.get(i).getCodeName());
            }
        }
        // The amount string is shown as given.
        holder.moneyView.setText(log.getAmount());
        // The creation time is formatted as, for example, "2020-01-02 08:05".
        holder.dateView.setText(TimeUtil.formatMillis(log.getCreateTime(), "yyyy-MM-dd HH:mm"));
    }

    class LogViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView moneyView;
        private TextView carNumberView;

        public LogViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_date);
            moneyView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_money);
            carNumberView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_carnumber);
        }
    }
}

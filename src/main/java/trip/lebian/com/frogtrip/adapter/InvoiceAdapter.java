/*
 * Shows trips that can be invoiced in a ListView, each row with a checkbox, route, amount and
 * start time, and sums the trips marked as checked. The checked state lives in each FaPiaoUnInfo
 * rather than in the views: getView copies it into the recycled checkbox, and the three getChecked
 * methods scan the whole list for it. A single caller-supplied OnCheckedChangeListener is shared
 * by all rows and identifies a row through the checkbox tag. The sums reflect only the flags
 * stored in the items.
 */
package trip.lebian.com.frogtrip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import trip.lebian.com.frogtrip.R;
import trip.lebian.com.frogtrip.util.TimeUtil;
import trip.lebian.com.frogtrip.vo.FaPiaoUnInfo;

public class InvoiceAdapter extends BaseAdapter {

    private List<FaPiaoUnInfo> invoices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every row's checkbox; while it is null, getView attaches neither a listener nor a
     * position tag.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    @Override
    public Object getItem(int position) {
        return getInvoice(position);
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public InvoiceAdapter(List<FaPiaoUnInfo> invoices, Context context) {
        this.invoices = invoices;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives zero rows.
        return invoices.size() == 0 ? 0 : invoices.size();
    }

    public FaPiaoUnInfo getInvoice(int index) {
        return invoices.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        // New row views are inflated and tagged with their holder once, and recycled views get
        // their holder back from the tag instead of repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rv_dill, parent, false);
            holder = new InvoiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) convertView.getTag();
        }

        FaPiaoUnInfo faPiaoUnInfo = invoices.get(position);
        holder.fromView.setText(faPiaoUnInfo.getFromLoc());
        holder.toView.setText(faPiaoUnInfo.getToLoc());
        // Two decimals in the default locale, so 12.5 is shown as "12.50元".
        holder.amountView.setText(String.format("%.2f", faPiaoUnInfo.getActualAmount()) + "元");
        holder.timeView.setText(TimeUtil.formatMillis(faPiaoUnInfo.getStartTime(), "yyyy-MM-dd HH:mm"));

        if (null != checkedListener) {
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            // The tag holds the row index as an Integer, so the shared listener can find which
            // item changed.
            holder.checkBox.setTag(position);
        }
        // Set on every bind, because a recycled checkbox would otherwise show the previous row's
        // state.
        holder.checkBox.setChecked(faPiaoUnInfo.isCheck());

        return convertView;

    }

    //返回选中的行程的总金额
    public float getCheckedAmount() {
        // A float sum of the checked amounts; for example, checked trips of 10.5 and 3.2 give
        // about 13.7, with float rounding.
        float checkedAmount = 0.0f;
        for (int i = 0; i < invoices.size(); i++) {
            FaPiaoUnInfo faPiaoUnInfo = invoices.get(i);
            if (faPiaoUnInfo.isCheck()) {
                float actualAmount = faPiaoUnInfo.getActualAmount();
                checkedAmount += actualAmount;
            }
        }
        return checkedAmount;
    }

    //获取选中行程的个数
    public int getCheckedCount() {
        int checkedCount = 0;
        for (int i = 0; i < invoices.size(); i++) {
            FaPiaoUnInfo faPiaoUnInfo = invoices.get(i);
            if (faPiaoUnInfo.isCheck()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    //获取选中行程的id列表
    public ArrayList<String> getCheckedTripIds() {
        // A new list is built on each call, in list order, and it is empty when nothing is
        // checked.
        ArrayList<String> tripIds = new ArrayList<>();
        for (int i = 0; i < invoices.size(); i++) {
            FaPiaoUnInfo faPiaoUnInfo = invoices.get(i);
            if (faPiaoUnInfo.isCheck()) {
                tripIds.add(faPiaoUnInfo.getTripId());
            }
        }
        return tripIds;
    }

    public static class InvoiceViewHolder {

        private CheckBox checkBox;
        private TextView timeView;
        private TextView fromView;
        private TextView toView;
        private TextView amountView;

        public InvoiceViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_dill);
            timeView = (TextView) itemView.findViewById(R.id.tv_item_dill_time);
            fromView = (TextView) itemView.findViewById(R.id.tv_item_dill_from);
            toView = (TextView) itemView.findViewById(R.id.tv_item_dill_to);
            amountView = (TextView) itemView.findViewById(R.id.tv_item_dill_qian);
        }
    }
}

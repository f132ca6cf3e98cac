/*
 * Lists credit-score history rows, each showing the change date, the signed score change and a
 * title found in a separate list of change-type codes. Both lists are stored by reference and read
 * at bind time, so codeItems has to be filled before the rows bind for titles to appear. refresh
 * rebinds the rows after either list changes. The last row hides its divider.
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
import trip.lebian.com.frogtrip.vo.HistoryCreditCodeItem;
import trip.lebian.com.frogtrip.vo.HistoryCreditDataItem;

public class CreditHistoryAdapter extends RecyclerView.Adapter {


    private LayoutInflater inflater;
    private Context context;
    private List<HistoryCreditDataItem> creditItems;
    private List<HistoryCreditCodeItem> codeItems;

    public CreditHistoryAdapter(Context context, List<HistoryCreditDataItem> creditItems, List<HistoryCreditCodeItem> codeItems) {
        this.context = context;
        this.creditItems = creditItems;
        this.codeItems = codeItems;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCreditHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCreditItem((CreditViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        // creditItems must be non-null; an empty list gives zero rows.
        return creditItems.size() == 0 ? 0 : creditItems.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }


    public CreditViewHolder createCreditHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_credit, parent, false);
        return new CreditViewHolder(view);
    }


    public void bindCreditItem(CreditViewHolder holder, int position) {
        HistoryCreditDataItem historyCreditDataItem = creditItems.get(position);
        // Only the date part of createTime is shown.
        String date = TimeUtil.formatMillis(historyCreditDataItem.getCreateTime(), "yyyy-MM-dd");
        holder.dateView.setText(date);
        int changeCredits = historyCreditDataItem.getChangeCredits();
        // +5 gives "信用分+5"; -3 gives "信用分-3" because the minus sign comes from the number; 0 gives
        // "信用分0".
        if (changeCredits > 0) {
            holder.scoreView.setText("信用分+" + changeCredits);
        } else {
            holder.scoreView.setText("信用分" + changeCredits);
        }
        int creditsChangeType = historyCreditDataItem.getCreditsChangeType();
        // Every code is checked, so when codes are duplicated the last match sets the title.
        for (int i = 0; i < codeItems.size(); i++) {
            if (codeItems.get(i).getCode() == creditsChangeType) {
                holder.titleView.setText(codeItems.get(i).getCodeName());
            }
        }
        // The last row hides its divider with INVISIBLE, so the divider keeps its space; both
        // branches set the visibility because holders are recycled.
        if (position == creditItems.size() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    class CreditViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private TextView scoreView;
        private View dividerView;

        public CreditViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_credit_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_credit_date);
            scoreView = (TextView) itemView.findViewById(R.id.tv_item_credit_fenshu);
            dividerView = itemView.findViewById(R.id.view_item_credit);
        }
    }

}

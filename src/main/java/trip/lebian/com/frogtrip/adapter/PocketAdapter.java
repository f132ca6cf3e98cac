/*
 * Lists wallet expense records in item_rv_pocket rows, showing each record's date and money
 * strings and a fixed "行程消费" label. onCreateViewHolder and onBindViewHolder pass their work to
 * createPocketHolder and bindPocket, casting to PocketViewHolder. The line under the last row is
 * hidden. The list is stored by reference.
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
import trip.lebian.com.frogtrip.vo.ExpenseVo;

public class PocketAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ExpenseVo> expenses ;
    private LayoutInflater inflater;

    public PocketAdapter(Context context, List<ExpenseVo> expenses) {
        this.context = context;
        this.expenses = expenses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createPocketHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPocket((PocketViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list gives zero rows.
        return expenses.size()==0?0:expenses.size();
    }

    public PocketViewHolder createPocketHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_rv_pocket, parent, false);
        return new PocketViewHolder(view);
    }

    public void bindPocket(PocketViewHolder holder, int position){
        ExpenseVo expenseVo = expenses.get(position);
        // The date and money strings are shown as given, with no formatting here.
        holder.dateView.setText(expenseVo.getDate());
        holder.carNumberView.setText("行程消费");
        holder.moneyView.setText(expenseVo.getMoney());
        // The last row's line is INVISIBLE, so it keeps its space; both branches set it because
        // holders are recycled.
        if (position == expenses.size()-1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class PocketViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView carNumberView;
        private TextView moneyView;
        private View lineView;

        public PocketViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_date);
            carNumberView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_carnumber);
            moneyView = (TextView) itemView.findViewById(R.id.tv_item_rv_pocket_money);
            lineView =  itemView.findViewById(R.id.view_line);
        }
    }
}

/*
 * Displays TravelOrderInfo orders as rows showing order number, start date, ticket count, line
 * name and a status label. getView reuses row views through a ViewHolder in the view tag and reads
 * each order with XListAdapter's getData. A chain of string comparisons turns the order's state
 * code into a Chinese status label.
 */
package com.pelbevo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevo.travel.model.TravelOrderInfo;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class TravelOrderAdapter extends XListAdapter<TravelOrderInfo> {

    private LayoutInflater inflater;
    private Context mContext;

    public TravelOrderAdapter(Context context) {
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.adapter_cruise_order_layout, null);
            holder = new ViewHolder();

            holder.order_num = (TextView) convertView.findViewById(R.id.my_order_num);
            holder.start_date = (TextView) convertView.findViewById(R.id.my_order_start_date);
            holder.order_ticket_num = (TextView) convertView.findViewById(R.id.my_order_ticket_num);
            holder.line_name = (TextView) convertView.findViewById(R.id.my_order_line_name);
            holder.order_state = (TextView) convertView.findViewById(R.id.my_order_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TravelOrderInfo itemInfo = getData(position);
        holder.order_num.setText(itemInfo.getOrderID());
        holder.start_date.setText(itemInfo.getStartDate());
        holder.order_ticket_num.setText(itemInfo.getTicketNum());
        holder.line_name.setText(itemInfo.getLineName());

        // State codes "0" to "11" map in order to: awaiting payment, payment successful, payment
        // failed, paying, cancelled, refunded, refunded, refunding, refund failed, refund
        // rejected, refund requested, ticket collected. Codes "5" and "6" share the refunded
        // label, and getOrderState must not return null.
        if (itemInfo.getOrderState().equals("0")) {
            holder.order_state.setText("待支付");
        } else if (itemInfo.getOrderState().equals("1")) {
            holder.order_state.setText("支付成功");
        } else if (itemInfo.getOrderState().equals("2")) {
            holder.order_state.setText("支付失败");
        } else if (itemInfo.getOrderState().equals("3")) {
            holder.order_state.setText("支付中");
        } else if (itemInfo.getOrderState().equals("4")) {
            holder.order_state.setText("已取消");
        } else if (itemInfo.getOrderState().equals("5")) {
            holder.order_state.setText("已退款");
        } else if (itemInfo.getOrderState().equals("6")) {
            holder.order_state.setText("已退款");
        } else if (itemInfo.getOrderState().equals("7")) {
            holder.order_state.setText("退款中");
        } else if (itemInfo.getOrderState().equals("8")) {
            holder.order_state.setText("退款失败");
        } else if (itemInfo.getOrderState().equals("9")) {
            holder.order_state.setText("退款驳回");
        } else if (itemInfo.getOrderState().equals("10")) {
            holder.order_state.setText("退款申请中");
        } else if (itemInfo.getOrderState().equals("11")) {
            holder.order_state.setText("已取票");
        }
        // Any other code sets no text, so the status view keeps what it last showed; for a
        // recycled row, that is the previous order's label.
        return convertView;
    }

    class ViewHolder {
        TextView order_num;
        TextView start_date;
        TextView order_ticket_num;
        TextView line_name;
        TextView order_state;
    }
}

/*
 * Lists TravelStopInfo stops, each row showing a stop number and name, and reports taps back to
 * the owning screen through a Handler. The screen supplies the Handler in the constructor and the
 * list through setOrderList. A tap on a row's stop area posts a Message whose obj is that row's
 * position, and the handler maps it back to a stop.
 */
package com.pelbevo.travel.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.travel.model.TravelStopInfo;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class TravelLineDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TravelStopInfo> stopList = new ArrayList<TravelStopInfo>();
    private Handler mHandler;

    /**
     * The context must be an Activity, since its inflater is taken through a cast. The handler
     * must be non-null before any row is tapped.
     */
    public TravelLineDetailAdapter(Context context, Handler handler) {
        mInflater = ((Activity) context).getLayoutInflater();
        mHandler = handler;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear on
     * the next refresh. It does not notify the view.
     */
    public void setOrderList(List<TravelStopInfo> stopList) {
        this.stopList = stopList;
    }

    @Override
    public int getCount() {
        return stopList == null ? 0 : stopList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.adapter_cruise_line_detail, null);

            holder = new ViewHolder();

            holder.stopNumber = (TextView) convertView
                    .findViewById(R.id.stop_number);
            holder.stopName = (TextView) convertView
                    .findViewById(R.id.stop_name);
            holder.cruiseStopLinear = (LinearLayout) convertView
                    .findViewById(R.id.cruise_stop_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bound on every call so a recycled row reports its current position
        holder.cruiseStopLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Message carries only the boxed Integer position in obj, with what left at 0.
                Message message = new Message();
                message.obj = position;
                mHandler.sendMessage(message);
            }
        });


        TravelStopInfo stopInfo = stopList.get(position);

        holder.stopName.setText(stopInfo.getStopName());
        holder.stopNumber.setText(stopInfo.getStopNumber());

        return convertView;
    }

    class ViewHolder {
        private TextView stopNumber;
        private TextView stopName;
        private LinearLayout cruiseStopLinear;
    }

}

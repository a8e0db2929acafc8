/*
 * Fills a list with one row per nearby bus line. A row uses the two-direction layout only when
 * both the up and down line ids are non-empty, and the single-direction layout otherwise; each
 * direction shows its next station name and a distance label built by setBusDistance. Rows are
 * recycled through a ViewHolder kept in the view's tag. Tapping the up or down section of a
 * two-direction row passes that row's BusStationDetail to the LayoutClickListener given to the
 * constructor.
 */
package com.pelbevo.wbus.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.model.BusStationDetail;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类提供公交附近站点数据
 */
public class BusStationInfoAdapter extends BaseAdapter {

    private static final String TAG = "BusStationInfoAdapter";

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 实体对象
     */
    private List<BusStationDetail> stationDetailGroups = new ArrayList<BusStationDetail>();

    /**
     * Receives section taps; it may be null, and each click handler checks for that before calling
     * it.
     */
    private LayoutClickListener listener;

    public BusStationInfoAdapter(Context context,LayoutClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * The passed list becomes the backing list by reference and is not copied. The previous list
     * is emptied first, so it is also emptied for any other code holding it. Passing null is
     * allowed, because getCount then reports 0.
     */
    public void refreshData(List<BusStationDetail> stopStationDetailList) {
        this.stationDetailGroups.clear();
        this.stationDetailGroups = stopStationDetailList;
    }

    @Override
    public int getCount() {
        // The null check is what lets refreshData(null) show an empty list.
        return stationDetailGroups == null ? 0 : stationDetailGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return stationDetailGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bus_station_info, null);
            viewHolder.nearbyItemOnRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_on_relative);
            viewHolder.nearbyItemOffRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_off_relative);
            viewHolder.nearbyItemLinearLayout = (LinearLayout) convertView.findViewById(R.id.nearby_line_item_layout);
            viewHolder.lineNameTv = (TextView) convertView.findViewById(R.id.nearby_item_line_name);
            viewHolder.upLineNextStationTv = (TextView) convertView.findViewById(R.id.upline_stopName_tv);
            viewHolder.upLineDistanceTv = (TextView) convertView.findViewById(R.id.upLine_bus_distance_tv);
            viewHolder.downLineNextStation = (TextView) convertView.findViewById(R.id.downline_stopName_tv);
            viewHolder.downLineDistanceTv = (TextView) convertView.findViewById(R.id.downLine_bus_distance_tv);
            viewHolder.nearbyItemSingleRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_single_relative);
            viewHolder.lineName = (TextView) convertView.findViewById(R.id.single_line_name);
            viewHolder.nextStation = (TextView) convertView.findViewById(R.id.single_stopName_tv);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.single_bus_distance_tv);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups on
            // later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BusStationDetail  busStationDetail = (BusStationDetail) getItem(position);
        // Both directions exist, so the two-direction block is shown and the single block is
        // hidden. Visibility is set in both branches because a recycled row may still carry the
        // other layout's state.
        if (ValidateUtils.isNotEmpty(busStationDetail.getUpLineId()) && ValidateUtils.isNotEmpty(busStationDetail.getDownLineId())) {
            viewHolder.nearbyItemLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.nearbyItemSingleRelative.setVisibility(View.GONE);
            // Click handlers are rebound on every bind, so a recycled row reports the detail at
            // its current position. They are bound only in this branch.
            viewHolder.myOnClickListener(busStationDetail);
            viewHolder.lineNameTv.setText(busStationDetail.getLineName());
            viewHolder.upLineNextStationTv.setText(busStationDetail.getUpLineNextStationName());
            setBusDistance(viewHolder.upLineDistanceTv,busStationDetail.getUpLineDistance());
            viewHolder.downLineNextStation.setText(busStationDetail.getDownLineNextStationName());
            setBusDistance(viewHolder.downLineDistanceTv,busStationDetail.getDownLineDistance());
        } else {
            viewHolder.nearbyItemLinearLayout.setVisibility(View.GONE);
            viewHolder.nearbyItemSingleRelative.setVisibility(View.VISIBLE);
            viewHolder.lineName.setText(busStationDetail.getLineName());
            // Exactly one direction id is non-empty here, and that direction's station and
            // distance are shown. When both ids are empty, only the line name is set.
            if (ValidateUtils.isNotEmpty(busStationDetail.getUpLineId()) && ValidateUtils.isEmpty(busStationDetail.getDownLineId())) {
                viewHolder.nextStation.setText(busStationDetail.getUpLineNextStationName());
                setBusDistance(viewHolder.distance,busStationDetail.getUpLineDistance());
            } else if (ValidateUtils.isEmpty(busStationDetail.getUpLineId()) && ValidateUtils.isNotEmpty(busStationDetail.getDownLineId())) {
                viewHolder.nextStation.setText(busStationDetail.getDownLineNextStationName());
                setBusDistance(viewHolder.distance,busStationDetail.getDownLineDistance());
            }
        }

        return convertView;
    }

    class ViewHolder {

        // 公交线路图层
        LinearLayout nearbyItemLinearLayout;

        //公交上行线路布局
        RelativeLayout nearbyItemOnRelative;

        //公交下行线路布局
        RelativeLayout nearbyItemOffRelative;

        //公交线路名称
        TextView lineNameTv;

        //上行公交到达下一站名称
        TextView upLineNextStationTv;

        //上行公交距离下一站距离
        TextView upLineDistanceTv;

        //下行公交到达下一站名称
        TextView downLineNextStation;

        // 下行公交距离下一站距离
        TextView downLineDistanceTv;

        //单线路布局
        RelativeLayout nearbyItemSingleRelative;

        // 单线路名称
        TextView lineName;

         // 公交到达下一站名称
        TextView nextStation;

        // 公交距离下一站距离
        TextView distance;

       /**
        * Binds the up section to onLayoutOnListener and the down section to onLayoutOffListener,
        * each closing over the given detail.
        */
       public void myOnClickListener(final BusStationDetail busStationDetail){

            nearbyItemOnRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onLayoutOnListener(busStationDetail);
                    }
                }
            });

            nearbyItemOffRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onLayoutOffListener(busStationDetail);
                    }
                }
            });
        }

    }

    /**
     * "On" callbacks come from the up-line section of a row and "off" callbacks from the down-line
     * section.
     */
    public interface LayoutClickListener{

        void onLayoutOnListener(BusStationDetail busStationDetail);

        void onLayoutOffListener(BusStationDetail busStationDetail);

    }

    /**
     * 根据数据对象生成公交站点距离提示样式信息
     * @param busDistance
     * @param index
     */
    private void setBusDistance(TextView busDistance, int index) {
        // Negative codes are status values: -2 means not yet departed, -3 means no data, and -1
        // means about to arrive (highlighted). 0 means arrived (highlighted). Any other value,
        // including other negatives, is shown as a stop count in a second color; for example, 3
        // becomes " 3站".
        if(index == -2){
            busDistance.setText("未发车");
        }else if(index == -3){
            busDistance.setText("无数据");
        }else if (index == -1) {
            busDistance.setText(Html.fromHtml("<font color=#ff5e0d>将至</font>"));
        } else if (index == 0) {
            busDistance.setText(Html.fromHtml("<font color=#ff5e0d>已到</font>"));
        } else {
            busDistance.setText(Html.fromHtml("<font color=#0091ff> " + index + "站</font>"));
        }
    }

}

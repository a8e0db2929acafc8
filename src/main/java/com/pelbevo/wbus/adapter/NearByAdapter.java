/*
 * Binds a list of Nearby records to rows that all use the adapter_bus_stop layout. Each record's
 * type string decides which sections of the row are shown: "0" shows a head ad, "1" a stop header
 * with its distance, "2" a single-direction line row, and "3" a line row. A type "3" row shows
 * both directions when both line ids are present and falls back to the single row otherwise. Each
 * row view finds its sections once and keeps them in a ViewHolder, so every bind has to set each
 * section's visibility again, because recycled rows keep whatever the previous record left. Clicks
 * on the two direction areas of a two-direction row go to the LayoutClickListener given at
 * construction.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.AdView;
import com.pelbevo.core.widget.HeadAdView;
import com.pelbevo.hdbus.ui.BusNearbyActivity;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.fragment.BusNearbyFragment;
import com.pelbevo.wbus.model.Nearby;
import com.calmefen.hdbus.R;

public class NearByAdapter extends XListAdapter<Nearby> {
    private static final String TAG = "NearByAdapter";

    private Context mContext;
    /**
     * Each constructor sets only one of busNearby and busNearbyActivity, depending on the overload
     * called.
     */
    private BusNearbyFragment busNearby;
    private BusNearbyActivity busNearbyActivity;
    private LayoutInflater mInflater;
    private LayoutClickListener listener;
    /**
     * Used here only as an argument to HeadAdView.loadNearAd for type "0" rows.
     */
    private DatabaseHelper databaseHelper;

    public NearByAdapter(Context context, DatabaseHelper databaseHelper, BusNearbyFragment busNearby, LayoutClickListener listener) {
        super(context);
        mContext = context;
        // The cast requires the context to be an Activity; any other Context fails here with a
        // ClassCastException.
        mInflater = ((Activity) mContext).getLayoutInflater();
        this.busNearby = busNearby;
        this.databaseHelper = databaseHelper;
        this.listener = listener;
    }

    public NearByAdapter(Context context, DatabaseHelper databaseHelper, BusNearbyActivity busNearby,LayoutClickListener listener) {
        super(context);
        mContext = context;
        mInflater = ((Activity) mContext).getLayoutInflater();
        this.busNearbyActivity = busNearby;
        this.databaseHelper = databaseHelper;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Views are inflated and looked up only for a new row view; a recycled one gets back the
        // holder stored as its tag, so the findViewById calls run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_bus_stop, null);
            holder = new ViewHolder();
            holder.headAdView = (HeadAdView) convertView.findViewById(R.id.headAd_view);
            holder.adView = (AdView) convertView.findViewById(R.id.ad_view);
            holder.stopLayout = (RelativeLayout) convertView.findViewById(R.id.nearby_stopName_layout);
            holder.lineItemLayout = (LinearLayout) convertView.findViewById(R.id.nearby_line_item_layout);
            holder.stopName = (TextView) convertView.findViewById(R.id.nearby_stopName_txt_tv);
            holder.stopDistance = (TextView) convertView.findViewById(R.id.distance_howfar_main_num_tv);
            holder.lineName = (TextView) convertView.findViewById(R.id.nearby_item_line_name);
            holder.nextStop0 = (TextView) convertView.findViewById(R.id.upline_stopName_tv);
            holder.distance0 = (TextView) convertView.findViewById(R.id.upLine_bus_distance_tv);
            holder.nextStop1 = (TextView) convertView.findViewById(R.id.downline_stopName_tv);
            holder.distance1 = (TextView) convertView.findViewById(R.id.downLine_bus_distance_tv);
            holder.nearbyItemOnRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_on_relative);
            holder.nearbyItemOffRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_off_relative);
            holder.nearbyItemSingleRelative = (RelativeLayout) convertView.findViewById(R.id.nearby_item_single_relative);
            holder.singleLineName = (TextView) convertView.findViewById(R.id.single_line_name);
            holder.singleStopName = (TextView) convertView.findViewById(R.id.single_stopName_tv);
            holder.singleBusDistance = (TextView) convertView.findViewById(R.id.single_bus_distance_tv);
            holder.nearbyCollectIV = (ImageView) convertView.findViewById(R.id.nearby_collect);
            holder.grayLine = convertView.findViewById(R.id.gray_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The "0".equals(...) form of the type tests means a null type matches no branch, and the
        // recycled row's visibilities and texts stay as they were.
        Nearby nearby = getData(position);
        if ("0".equals(nearby.getType())) {
            // Head-ad row: every other section is hidden and the ad loads with the jingdu and
            // weidu values held by the activity's xListViewListener.
            holder.adView.setVisibility(View.GONE);
            holder.grayLine.setVisibility(View.GONE);
            holder.stopLayout.setVisibility(View.GONE);
            holder.lineItemLayout.setVisibility(View.GONE);
            holder.nearbyItemSingleRelative.setVisibility(View.GONE);
            holder.headAdView.setVisibility(View.VISIBLE);
            holder.headAdView.loadNearAd(databaseHelper, busNearbyActivity.xListViewListener.jingdu, busNearbyActivity.xListViewListener.weidu, "BusNearbyFragment");
        } else if ("1".equals(nearby.getType())) {
            /** 公交车站名布局 */
            holder.adView.setVisibility(View.GONE);
            holder.lineItemLayout.setVisibility(View.GONE);
            holder.headAdView.setVisibility(View.GONE);
            holder.nearbyItemSingleRelative.setVisibility(View.GONE);
            holder.stopLayout.setVisibility(View.VISIBLE);
            // The gray separator is hidden when the stop header is at position 1 and shown at any
            // other position.
            if(position == 1) {
                holder.grayLine.setVisibility(View.GONE);
            }else {
                holder.grayLine.setVisibility(View.VISIBLE);
            }
            holder.stopName.setText(nearby.getStopName());
            // The distance gets an "m" suffix, so 350 becomes "350m"; the concatenation already
            // yields a String, so String.valueOf returns it unchanged.
            holder.stopDistance.setText(String.valueOf(nearby.getDistance() + "m"));
        } else if ("2".equals(nearby.getType())) {
            /** 近单一公交item布局 */
            holder.adView.setVisibility(View.GONE);
            holder.grayLine.setVisibility(View.GONE);
            holder.lineItemLayout.setVisibility(View.GONE);
            holder.headAdView.setVisibility(View.GONE);
            holder.stopLayout.setVisibility(View.GONE);
            holder.nearbyItemSingleRelative.setVisibility(View.VISIBLE);
            // The collect icon is made visible here because the type "3" fallback hides it on the
            // same view, and a recycled row would otherwise keep it hidden.
            holder.nearbyCollectIV.setVisibility(View.VISIBLE);
            holder.singleLineName.setText(nearby.getLineName());
            holder.singleStopName.setText(nearby.getNextStopName());
            setBusDistince(holder.singleBusDistance, nearby.getDistance());
        } else if ("3".equals(nearby.getType())) {
            /** 近公交线路item布局 */
            if (ValidateUtils.isNotEmpty(nearby.getLineId0()) && ValidateUtils.isNotEmpty(nearby.getLineId1())) {
                // Both line ids are present, so the two-direction section is shown, with the next
                // stop and bus count filled in for direction 0 and for direction 1.
                holder.adView.setVisibility(View.GONE);
                holder.grayLine.setVisibility(View.GONE);
                holder.lineItemLayout.setVisibility(View.VISIBLE);
                holder.headAdView.setVisibility(View.GONE);
                holder.stopLayout.setVisibility(View.GONE);
                holder.nearbyItemSingleRelative.setVisibility(View.GONE);
                // The click listeners are bound again on every bind, so a recycled row reports its
                // current record and not the one it showed first.
                holder.myOnClickListener(nearby);
                holder.lineName.setText(nearby.getLineName());
                holder.nextStop0.setText(nearby.getNextStopName0());
                setBusDistince(holder.distance0, nearby.getDistance0());
                holder.nextStop1.setText(nearby.getNextStopName1());
                setBusDistince(holder.distance1, nearby.getDistance1());
            } else {
                // At most one direction has a line id, so the single-line section is reused with
                // the collect icon hidden.
                holder.adView.setVisibility(View.GONE);
                holder.grayLine.setVisibility(View.GONE);
                holder.lineItemLayout.setVisibility(View.GONE);
                holder.headAdView.setVisibility(View.GONE);
                holder.stopLayout.setVisibility(View.GONE);
                holder.nearbyItemSingleRelative.setVisibility(View.VISIBLE);
                holder.nearbyCollectIV.setVisibility(View.GONE);
                holder.singleLineName.setText(nearby.getLineName());
                if (ValidateUtils.isEmpty(nearby.getLineId0()) && ValidateUtils.isNotEmpty(nearby.getLineId1())) {// 线路只有下行线路
                    // Only lineId1 is present, so direction 1's next stop and count are shown.
                    holder.singleStopName.setText(nearby.getNextStopName1());
                    setBusDistince(holder.singleBusDistance, nearby.getDistance1());
                } else if (ValidateUtils.isNotEmpty(nearby.getLineId0()) && ValidateUtils.isEmpty(nearby.getLineId1())) {// 线路只有上行线路
                    // Only lineId0 is present. When neither id is present, no inner branch runs,
                    // and singleStopName and singleBusDistance keep whatever the recycled row
                    // showed last.
                    holder.singleStopName.setText(nearby.getNextStopName0());
                    setBusDistince(holder.singleBusDistance, nearby.getDistance0());
                }

            }
        }
        return convertView;
    }

    /**
     * Maps a count to display text. The values -2, -3, -1 and 0 each get a fixed label: the first
     * two as plain text, the last two wrapped in an HTML font colour parsed by Html.fromHtml. Any
     * other value goes to the last branch, so 3 renders as " 3站" in a different colour, and a
     * value such as -5 renders the same way as " -5站".
     */
    private void setBusDistince(TextView text, int distince) {
        if (distince == -2) {
            text.setText("未发车");
        } else if (distince == -3) {
            text.setText("无数据");
        }else if (distince == -1) {
            text.setText(Html.fromHtml("<font color=#ff5e0d>将至</font>"));
        } else if (distince == 0) {
            text.setText(Html.fromHtml("<font color=#ff5e0d>已到</font>"));
        } else {
            text.setText(Html.fromHtml("<font color=#0091ff> " + distince + "站</font>"));
        }
    }


    /**
     * Holds one row's views; nearbyItemOnRelative and nearbyItemOffRelative are found only to
     * serve as the two click targets for myOnClickListener.
     */
    protected class ViewHolder {
        private HeadAdView headAdView;
        private AdView adView;
        private RelativeLayout stopLayout, nearbyItemOnRelative, nearbyItemOffRelative;
        private LinearLayout lineItemLayout;
        private TextView stopName, stopDistance, nextStop0, distance0, nextStop1, distance1, lineName, singleLineName, singleStopName, singleBusDistance;
        private View grayLine;
        private RelativeLayout nearbyItemSingleRelative;
        private ImageView nearbyCollectIV;


        /**
         * Replaces both click listeners each time it is called, capturing the record as final. The
         * outer listener field is read at click time, so if it is null a click does nothing.
         */
        public void myOnClickListener(final Nearby nearTotal) {
            nearbyItemOnRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLayoutOnListener(nearTotal);
                    }
                }
            });
            nearbyItemOffRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLayoutOffListener(nearTotal);
                    }
                }
            });
        }

    }

    /**
     * Callbacks for the two direction areas of a two-direction row; each receives the Nearby
     * record bound to that row.
     */
    public interface LayoutClickListener {

        public void onLayoutOnListener(Nearby nearTotal);

        public void onLayoutOffListener(Nearby nearTotal);


    }
}

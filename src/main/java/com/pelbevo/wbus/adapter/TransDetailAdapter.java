/*
 * Turns a Baidu map route plan into an ordered list of TransDetail steps and renders them as an
 * itinerary, one row per step with a mode icon and two connector views. One setData overload
 * flattens every step of every route in an MKRoutePlan. The other builds a walk-then-ride pair for
 * each line of an MKTransitRoutePlan, followed by a final walk to the destination name passed in.
 * Neither overload notifies observers. getView picks each row's icon from its entry's type and
 * hides typeImg1 on the first row and typeImg3 on the last.
 */
package com.pelbevo.wbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.calmefen.hdbus.R;

import java.util.LinkedList;
import java.util.List;

public class TransDetailAdapter extends BaseAdapter {

    /**
     * Null until setData is called; getCount reports 0 in that state.
     */
    private List<TransDetail> list;
    private LayoutInflater mInflater;
    private Context mContext;

    public TransDetailAdapter(Context context) {
        this.mContext = context;
        mInflater = ((Activity) mContext).getLayoutInflater();
    }

    public void setData(MKTransitRoutePlan plan, String transResultEndStopName) {
        list = praseBusTransPlan(plan, transResultEndStopName);
    }

    public void setData(MKRoutePlan plan) {
        list = praseRouteTransPlan(plan);
    }

    /**
     * 解析出步行线路
     */
    private List<TransDetail> praseRouteTransPlan(MKRoutePlan plan) {
        List<TransDetail> list = new LinkedList<TransDetail>();
        // Every step of every route becomes one entry. Route type 2 is stored as TYPE_ROUTE, and
        // any other type is stored unchanged; getView then chooses its icon by the TYPE_
        // constants. These entries never set distanceLike, so their distance text shows empty.
        int routeCount = plan.getNumRoutes();
        for (int j = 0; j < routeCount; j++) {
            MKRoute route = plan.getRoute(j);
            int type = route.getRouteType();
            if (type == 2) {
                type = TransDetail.TYPE_ROUTE;
            }
            for (int m = 0; m < route.getNumSteps(); m++) {
                TransDetail entityRoute = new TransDetail();
                MKStep step = route.getStep(m);
                // Step content is parsed as HTML so its markup shows as styled text.
                entityRoute.setDiscrible(Html.fromHtml(step.getContent()));
                entityRoute.setType(type);
                list.add(entityRoute);
            }
        }
        return list;
    }

    /**
     * 解析出公交线路
     */
    private List<TransDetail> praseBusTransPlan(MKTransitRoutePlan plan, String dest) {
        List<TransDetail> list = new LinkedList<TransDetail>();
        int lineCount = plan.getNumLines();
        for (int i = lineCount - 1; i >= 0; i--) {
            TransDetail entityBus = new TransDetail();
            MKLine line = plan.getLine(i);
            entityBus.setDiscrible(Html.fromHtml("乘坐" + line.getTitle() + "，在<font color=#f99120>" + line.getGetOffStop().name + "</font>下车"));
            // A line type equal to TYPE_ROUTE (0) becomes TYPE_BUS; every other line type becomes
            // TYPE_SUBWAY.
            entityBus.setType(line.getType() == TransDetail.TYPE_ROUTE ? TransDetail.TYPE_BUS : TransDetail.TYPE_SUBWAY);
            // The via-stop count gets a 站 suffix, so 6 becomes "6站".
            entityBus.setDistanceLike(line.getNumViaStops() + "站");

            TransDetail entityRoute = new TransDetail();
            MKRoute route = null;
            // A failing getRoute is treated as a 0-meter walking segment
            boolean error = false;
            try {
                // The walk leading to line i takes its distance from route i of the plan.
                route = plan.getRoute(i);
            } catch(Exception e) {
                error = true;
            }
            entityRoute.setDiscrible(Html.fromHtml("步行至<font color=#f99120>" + line.getGetOnStop().name + "</font>"));
            entityRoute.setType(TransDetail.TYPE_ROUTE);
            if(error) {
                entityRoute.setDistanceLike(0+"米");
            } else {
                entityRoute.setDistanceLike(route.getDistance()+"米");
            }
            list.add(0, entityBus);
            list.add(0, entityRoute);
        }
        // The closing walk takes its distance from route getNumRoute() - 1 and its label from the
        // destination name passed to setData.
        TransDetail entityRoute = new TransDetail();
        MKRoute route = plan.getRoute(plan.getNumRoute() - 1);
        entityRoute.setDiscrible(Html.fromHtml("步行至<font color=#f99120>" + dest + "</font>"));
        entityRoute.setType(TransDetail.TYPE_ROUTE);
        entityRoute.setDistanceLike(route.getDistance()+"米");
        list.add(entityRoute);
        return list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public TransDetail getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_trans_detail, null);
            holder = new ViewHolder();
            holder.typeImg1 = (TextView) convertView.findViewById(R.id.plan_type_img1);
            holder.typeImg2 = (TextView) convertView.findViewById(R.id.plan_type_img2);
            holder.typeImg3 = (TextView) convertView.findViewById(R.id.plan_type_img3);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance_text);
            holder.discribleView = (TextView) convertView.findViewById(R.id.discrible_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransDetail entity = getItem(position);
        // The chain below overrides this default: TYPE_ROUTE gets the walk icon, TYPE_BUS the bus
        // icon, and any other value, TYPE_SUBWAY included, gets trans_way_bus.
        int transType = R.drawable.trans_walk;
        if (TransDetail.TYPE_ROUTE == entity.getType()) {
            transType = R.drawable.trans_walk;
        } else if (TransDetail.TYPE_BUS == entity.getType()) {
            transType = R.drawable.trans_bus;
        } else {
            transType = R.drawable.trans_way_bus;
        }
        // Every branch sets both typeImg1 and typeImg3, because recycled rows keep their old
        // visibility. A one-entry list takes only the first branch, so typeImg3 stays visible even
        // though that row is also the last.
        if (position == 0) {
            holder.typeImg1.setVisibility(View.INVISIBLE);
            holder.typeImg2.setBackgroundResource(transType);
            holder.typeImg3.setVisibility(View.VISIBLE);
        } else if (getCount() - 1 == position) {
            holder.typeImg1.setVisibility(View.VISIBLE);
            holder.typeImg2.setBackgroundResource(transType);
            holder.typeImg3.setVisibility(View.INVISIBLE);
        } else {
            holder.typeImg1.setVisibility(View.VISIBLE);
            holder.typeImg2.setBackgroundResource(transType);
            holder.typeImg3.setVisibility(View.VISIBLE);
        }
        holder.discribleView.setText(entity.getDiscrible());
        holder.distanceView.setText(entity.getDistanceLike());
        return convertView;
    }

    class ViewHolder {
        private TextView typeImg1, typeImg2, typeImg3;
        private TextView discribleView, distanceView;

    }

    /**
     * One itinerary row. Type selects the icon, discrible holds text already parsed from HTML, and
     * distanceLike holds the formatted distance or stop count.
     */
    class TransDetail {
        public static final int TYPE_ROUTE = 0;
        public static final int TYPE_BUS = 1;
        public static final int TYPE_SUBWAY = 2;

        private int type;

        private Spanned discrible;

        private String distanceLike;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Spanned getDiscrible() {
            return discrible;
        }

        public void setDiscrible(Spanned discrible) {
            this.discrible = discrible;
        }

        public String getDistanceLike() {
            return distanceLike;
        }

        public void setDistanceLike(String distanceLike) {
            this.distanceLike = distanceLike;
        }

    }
}

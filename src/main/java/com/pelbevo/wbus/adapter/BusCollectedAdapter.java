/*
 * Binds saved bus-line favourites into rows showing the line name, both terminal stops, the
 * current stop, an arrival status and a reminder clock icon. Each row also has a right-hand panel
 * whose width the caller passes in, holding set and delete actions. Clicks on the clock, set and
 * delete views are forwarded to the GroupImageOnClickListener together with the row's item. Items
 * are read through XListAdapter.getData, so data is managed by the base class.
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
import android.widget.TextView;

import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.model.BusLineCollected;
import com.calmefen.hdbus.R;

public class BusCollectedAdapter extends XListAdapter<BusLineCollected> {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mRightWidth = 0;
	private int maxWidth;
	private GroupImageOnClickListener listener;
	
	public interface GroupImageOnClickListener {
		void onImageListener(BusLineCollected collect,ImageView clockImage);

		void onDelOnClickListener(BusLineCollected collect);

		void onSetOnClickListener(BusLineCollected collect);

	}

	public BusCollectedAdapter(Context context, int rightWidth,
			GroupImageOnClickListener listener) {
		super(context);
		mContext = context;
		this.listener = listener;
		// The context must be an Activity; any other Context makes this cast throw.
		mInflater = ((Activity) mContext).getLayoutInflater();
		mRightWidth = rightWidth;
		// Caps each terminal stop name at half of the screen width minus 100dp. For example, with
		// a 1080 px screen and 100dp equal to 300 px, (1080 - 300) / 2 = 390 px.
		maxWidth = (int)((DeviceParams.screenWidth(mContext)-PubFun.dp2Px(mContext, 100.0F))/2.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		BusLineCollected currentItem = getData(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_collected, null);
			holder = new ViewHolder();
			holder.itemRightLayout = (LinearLayout) convertView
					.findViewById(R.id.item_right);
			holder.lineName = (TextView) convertView.findViewById(R.id.collect_line_name);
			holder.startStop = (TextView) convertView.findViewById(R.id.collect_start_stop_name);
			// The max width is set only at inflation, because a recycled view keeps it.
			holder.startStop.setMaxWidth(maxWidth);
			holder.endStop = (TextView) convertView.findViewById(R.id.collect_end_stop_name);
			holder.endStop.setMaxWidth(maxWidth);
			holder.stop = (TextView) convertView.findViewById(R.id.collect_stop_name);

			holder.setText = (TextView) convertView
					.findViewById(R.id.item_right_txt1);
			holder.delText = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			holder.clockImage = (ImageView) convertView
					.findViewById(R.id.collect_clock_image);
			holder.stopNum = (TextView) convertView
					.findViewById(R.id.collect_stop_counts);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every binding step is inside a catch-all. If one throws, for example on a null bus line
		// or a null stop number, the remaining steps are skipped and the row is still returned.
		try {
			// Reapplied on every bind so the right panel always matches the width given to the
			// constructor.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			holder.itemRightLayout.setLayoutParams(lp2);
			// Listeners are rebuilt on each bind so that clicks carry this position's item, not
			// the item the recycled view showed before.
			holder.initImageOnClickListener(currentItem);
			holder.lineName.setText(currentItem.getBusLine().getLineName());
			holder.startStop.setText(currentItem.getBusLine().getStartStopName());
			holder.endStop.setText(currentItem.getBusLine().getEndStopName());
			holder.stop.setText(currentItem.getCurrentStopName());

			// The stop number is a string code. "-2", "-4" and "-3" show plain status text, while
			// "-1" and "0" show status text in orange. Any other value is shown in blue as a stop
			// count, so "3" becomes " 3站".
			if (currentItem.getStopNum().equals("-2")) {
				holder.stopNum.setText("未发车");
			} else if (currentItem.getStopNum().equals("-4")) {
				holder.stopNum.setText("加载中");
			} else if (currentItem.getStopNum().equals("-3")) {
				holder.stopNum.setText("无数据");
			} else if (currentItem.getStopNum().equals("-1")) {
				holder.stopNum.setText(Html
						.fromHtml("<font color=#ff5e0d>将至</font>"));
			} else if (currentItem.getStopNum().equals("0")) {
				holder.stopNum.setText(Html
						.fromHtml("<font color=#ff5e0d>已到</font>"));
			} else {
				holder.stopNum.setText(Html.fromHtml("<font color=#0091ff> "
						+ currentItem.getStopNum() + "站</font>"));
			}

			if (currentItem.isOpenService()) {
				holder.clockImage.setImageResource(R.drawable.clock_open);
			} else {
				holder.clockImage.setImageResource(R.drawable.clock_close);
			}

		} catch (Exception e) {
			
		}

		return convertView;
	}

	protected class ViewHolder {
		private LinearLayout itemRightLayout;
		private TextView lineName;
		private TextView stopNum;
		private TextView startStop;
		private TextView endStop;
		private TextView stop;
		private TextView setText, delText;
		private ImageView clockImage;

		/**
		 * The listener is checked for null at click time, so a null listener only makes the clicks
		 * do nothing.
		 */
		public void initImageOnClickListener(final BusLineCollected collect) {
			clockImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageListener(collect,clockImage);
					}
				}
			});
			setText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onSetOnClickListener(collect);
					}
				}
			});
			delText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDelOnClickListener(collect);
					}
				}
			});
		}
	}

}

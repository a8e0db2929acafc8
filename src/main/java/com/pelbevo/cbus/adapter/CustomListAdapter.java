/*
 * Supplies a fixed menu of labelled icons for a grid, built once in the constructor from the type
 * argument. addBusnissItem pairs each label with the drawable at the same index: type CUSTOM gives
 * seven entries and SPECIAL_CAR gives six. getView recycles cells through a ViewHolder in the tag
 * and fills the icon and label for the position.
 */
package com.pelbevo.cbus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客运功能项adapter
 */
public class CustomListAdapter extends BaseAdapter {
	// 客运功能列表
	private List<CustomBusinessItem> businessList = new ArrayList<CustomBusinessItem>();
	private LayoutInflater inflater;
	private Context mContext;

	// 类型：普通客运，专车业务客运
	public static final int CUSTOM = 1001;
	public static final int SPECIAL_CAR = 1002;
	
	
	
	/**
	 * Set once at construction and read only by addBusnissItem; any value other than CUSTOM or
	 * SPECIAL_CAR leaves item1 null, and the loop then throws a NullPointerException.
	 */
	private int type;

	public CustomListAdapter(Context context, int type) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// type must be assigned before addBusnissItem runs, because that method reads it to choose
		// the labels and icons.
		this.type = type;
		addBusnissItem();
	}

	/**
	 * Shared across getView calls and reassigned on each one, so it only refers to the cell
	 * currently being bound.
	 */
	ViewHolder holder = null;

	private void addBusnissItem() {

		String[] item1 = null;
		int[] item2 = null;
		if (type == CUSTOM) {
			item1 = new String[] { "预    订", "我的订单", "出行调查", "乘客须知", "服务公告",
					"联系我们", "留言板" };

			item2 = new int[] { R.drawable.custom_book, R.drawable.my_order,
					R.drawable.out_line_research, R.drawable.cust_notifi_info,
					R.drawable.service_notice,R.drawable.custom_us,R.drawable.message_board};

		} else if (type == SPECIAL_CAR) {
			item1 = new String[] { "专车预订", "我的订单", "专车列表", "乘客须知","服务公告", "联系我们" };
			item2 = new int[] { R.drawable.special_book, R.drawable.special_order,
					R.drawable.special_car_list, R.drawable.special_notice_passengers,
					R.drawable.special_service_bulletins, R.drawable.special_contactus };

		}

		// The label and icon arrays are paired by index and have equal lengths in both branches (7
		// and 7, 6 and 6); changing one array without the other would misalign or overrun them.
		for (int i = 0; i < item1.length; i++) {
			CustomBusinessItem item = new CustomBusinessItem();
			item.businessName = item1[i];
			item.businessIcon = item2[i];
			businessList.add(item);
		}

	}

	@Override
	public int getCount() {
		return businessList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the CustomBusinessItem itself, so a click handler can read its businessName and
		// businessIcon.
		return businessList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.custom_gridlistitem_layout, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (businessList.size() > 0) {

			CustomBusinessItem item = businessList.get(position);

			holder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(item.businessIcon));
			holder.textView.setText(item.businessName);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * 客运功能项实体bean
	 * 
	 */
	class CustomBusinessItem {
		int businessIcon;
		String businessName;
	}

}

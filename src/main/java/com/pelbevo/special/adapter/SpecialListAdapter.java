/*
 * Binds SpecialInfo items to rows of the special_list_item layout, showing the name, the price and
 * a picture loaded over the network. The constructor builds one Volley ImageLoader from NetApi's
 * ad request queue and the shared ImageCacheManager, and every row's NetworkImageView reuses it.
 * Rows are recycled through a ViewHolder kept in the view tag, so inflation and view lookup happen
 * only for new rows.
 */
package com.pelbevo.special.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.special.model.SpecialInfo;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class SpecialListAdapter extends XListAdapter<SpecialInfo> {
	
	
	private Context mContext;
	private LayoutInflater inflater;
	private ImageCacheManager imageCacheManager;
	private ImageLoader imageLoader;
	
	public SpecialListAdapter(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		imageCacheManager = ImageCacheManager.getInstance();
		// Built once per adapter so that all rows share one loader and cache instead of allocating
		// a new one on each getView call.
		imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCacheManager);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.special_list_item, null);
			holder = new ViewHolder();
			holder.specialName = (TextView) convertView
					.findViewById(R.id.special_name);
			holder.specialPrice = (TextView) convertView
					.findViewById(R.id.special_price);
			holder.pic = (NetworkImageView)convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final SpecialInfo itemInfo = getData(position);
		holder.specialName.setText(itemInfo.getName());
		// The price is concatenated with the 元 suffix, so 25 shows as "25元".
		holder.specialPrice.setText(itemInfo.getPrice()+"元");
		// The default and error images are set on every bind, before setImageUrl, so a recycled
		// row shows the placeholder while loading or on failure rather than the previous item's
		// picture.
		holder.pic.setDefaultImageResId(R.drawable.defult_image);
		holder.pic.setErrorImageResId(R.drawable.defult_image);
		holder.pic.setImageUrl(itemInfo.getPic(), imageLoader);
		return convertView;
	}
	
	class ViewHolder {
		TextView specialName;
		TextView specialPrice;
		NetworkImageView pic;
	}
}

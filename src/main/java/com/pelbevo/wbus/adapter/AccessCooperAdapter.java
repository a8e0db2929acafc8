/*
 * Feeds a list view with AccessCooperate entries, each shown in one of two layouts chosen by the
 * entry's display type. Type "1" shows only the first layout; any other type shows the second
 * layout, with a network-loaded icon and the entry's name. Rows are recycled through a ViewHolder
 * kept as the view's tag. The holder also keeps the row's pending image request, so that request
 * can be cancelled when the row is reused for another entry.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.wbus.model.AccessCooperate;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class AccessCooperAdapter extends BaseAdapter{
	
	private List<AccessCooperate> list = new ArrayList<AccessCooperate>();		//数据源
	protected LayoutInflater inflater;
	/**
	 * Shared across getView calls and reassigned on each one, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder holder = null;
	private ImageCacheManager imageCacheManager;
	
	public AccessCooperAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageCacheManager = ImageCacheManager.getInstance();
	}
	
	/**
	 * Keeps the caller's list by reference; null is allowed and makes getCount report 0. This does
	 * not notify the view, so the caller must call notifyDataSetChanged.
	 */
	public void setDataList(List<AccessCooperate> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AccessCooperate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_access,null);
			
			holder = new ViewHolder();
			holder.layout01 = (RelativeLayout) convertView.findViewById(R.id.layout01);
			holder.layout02 = (RelativeLayout) convertView.findViewById(R.id.layout02);
			holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_access_image);
			holder.textView = (TextView) convertView.findViewById(R.id.adapter_access_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		AccessCooperate access = list.get(position);
		
		// The display type must be non-null, because equals is called on it directly.
		if (access.getDisplayType().equals("1")) {
			holder.layout01.setVisibility(View.VISIBLE);
			holder.layout02.setVisibility(View.GONE);
			holder.layout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		} else {
			holder.layout01.setVisibility(View.GONE);
			holder.layout02.setVisibility(View.VISIBLE);
			
			// Delegates to the process-wide ImageCacheManager, so bitmaps stay cached across rows
			// even though a new ImageLoader is built for every bind.
			ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
				@Override
				public void putBitmap(String key, Bitmap value) {
					imageCacheManager.putBitmap(key, value);
				}
				
				@Override
				public Bitmap getBitmap(String key) {
					return imageCacheManager.getBitmap(key);
				}
			};
			ImageLoader imageLoader = new ImageLoader(NetApi.getAdRequestQueue(),imageCache);
			// The same default drawable serves as the placeholder while loading and as the image
			// shown on error.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.defult_image, R.drawable.defult_image);
			// A recycled row may still have a request for its previous entry; cancelling it stops
			// that late response from replacing this entry's icon.
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			holder.imageRequest = imageLoader.get(access.getIconUrl(), listener);
			holder.textView.setText(access.getName());
		}
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout layout01,layout02;
		ImageView imageView;
		TextView textView;
		ImageLoader.ImageContainer imageRequest;
	}
	
}

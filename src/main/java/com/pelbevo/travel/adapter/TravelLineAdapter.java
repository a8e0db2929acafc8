/*
 * Displays TravelLineList items as rows with a network image, line name, price and sold count.
 * getView reuses row views via a ViewHolder in the view tag and reads each item with
 * XListAdapter's getData. Images load through a Volley ImageLoader created in the constructor over
 * NetApi's shared request queue, cached by the ImageCacheManager singleton.
 */
package com.pelbevo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.travel.model.TravelLineList;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class TravelLineAdapter extends XListAdapter<TravelLineList> {
    private Context mContext;
    private ImageCacheManager imageCacheManager;
    private ImageLoader imageLoader;

    public TravelLineAdapter(Context context) {
        super(context);
        // Kept so that getView can get a LayoutInflater each time it inflates a new row.
        this.mContext = context;
        imageCacheManager = ImageCacheManager.getInstance();
        imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCacheManager);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_ship_line_item_layout, null);
            holder.imageView = (NetworkImageView) convertView
                    .findViewById(R.id.ship_line_item_imageView);
            holder.lineNametTextView = (TextView) convertView
                    .findViewById(R.id.ship_line_name_textView);
            holder.priceTextView = (TextView) convertView
                    .findViewById(R.id.ship_line_price_textView);
            holder.soldNumTextView = (TextView) convertView
                    .findViewById(R.id.ship_line_sold_num_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TravelLineList travelLineList = getData(position);
        // Default and error images are reapplied on every bind. A recycled row therefore shows the
        // placeholder, not the previous line's picture, until its own image arrives or fails.
        holder.imageView.setDefaultImageResId(R.drawable.defult_image);
        holder.imageView.setErrorImageResId(R.drawable.defult_image);
        holder.imageView.setImageUrl(travelLineList.getImageUrl(), imageLoader);

        holder.lineNametTextView.setText(travelLineList.getLineName());
        holder.priceTextView.setText(travelLineList.getPrice());
        // Appending an empty string turns the count into text, so the CharSequence overload of
        // setText runs; the int overload would treat a number as a string resource ID.
        holder.soldNumTextView.setText(travelLineList.getSoldNum() + "");
        return convertView;
    }

    class ViewHolder {
        private NetworkImageView imageView;
        private TextView lineNametTextView;
        private TextView priceTextView;
        private TextView soldNumTextView;
    }
}

/*
 * Shows a list of TravelInfo entries as rows that pair a name with a network image. setTravelList
 * copies entries into the adapter's own list, and getView reads that list by position. getView
 * reuses row views through a ViewHolder kept in each view's tag. Images come from one Volley
 * ImageLoader built in the constructor over NetApi's shared request queue, with the
 * ImageCacheManager singleton as its cache.
 */
package com.pelbevo.travel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.travel.model.TravelInfo;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

public class TravelAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<TravelInfo> travelList = new ArrayList<TravelInfo>();

    private ImageCacheManager imageCacheManager;
    private ImageLoader imageLoader;
    /**
     * The context must be an Activity, because it is cast to one to get its inflater; any other
     * Context throws ClassCastException.
     */
    public TravelAdapter(Context context) {
        mInflater = ((Activity) context).getLayoutInflater();

        imageCacheManager = ImageCacheManager.getInstance();
        imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCacheManager);
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later edits to that list do not
     * reach the adapter. It does not notify the view, and a null argument throws from addAll.
     */
    public void setTravelList(ArrayList<TravelInfo> travelList) {
        this.travelList.clear();
        this.travelList.addAll(travelList);
    }

    @Override
    public int getCount() {
        return travelList == null ? 0 : travelList.size();
    }

    @Override
    public Object getItem(int i) {
        return travelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.adapter_travel_item, null);

            holder = new ViewHolder();

            holder.travel_imageView = (NetworkImageView) convertView
                    .findViewById(R.id.travel_imageView);

            holder.travel_name = (TextView) convertView
                    .findViewById(R.id.travel_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TravelInfo travelInfo = travelList.get(position);
        holder.travel_name.setText(travelInfo.getName());
        // Placeholder and error images are set on every bind, before the URL, so a recycled row
        // shows the default drawable while its own image loads or if loading fails.
        holder.travel_imageView.setDefaultImageResId(R.drawable.defult_image);
        holder.travel_imageView.setErrorImageResId(R.drawable.defult_image);
        holder.travel_imageView.setImageUrl(travelInfo.getImage(),imageLoader);
        return convertView;
    }

    class ViewHolder {
        private NetworkImageView travel_imageView;
        private TextView travel_name;
    }

}

/*
 * Lists ScoreAction records. Type 1 rows show a text block with the name, creation time and an
 * icon; rows of any other type show a single image. Images are fetched through Volley's
 * ImageLoader on the ad request queue, with bitmaps stored in the shared ImageCacheManager. Each
 * row's ViewHolder remembers its pending image request, so when the row view is reused it cancels
 * that request before starting the next one.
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
import com.pelbevo.wbus.model.ScoreAction;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreActionsAdapter extends BaseAdapter {

    /**
     * Starts empty; setData may swap in null, and both getCount and getView allow for that.
     */
    private List<ScoreAction> list = new ArrayList<ScoreAction>();
    protected LayoutInflater inflater;
    private ImageCacheManager imageCacheManager;
    ViewHolder holder = null;

    public ScoreActionsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageCacheManager = ImageCacheManager.getInstance();
    }

    /**
     * Keeps the caller's list reference and does not notify observers, so the caller has to do
     * that for a list already on screen.
     */
    public void setData(List<ScoreAction> list) {
        this.list = list;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public ScoreAction getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_score_action, null);
            holder = new ViewHolder();
            holder.actionTextLayout = (RelativeLayout) view.findViewById(R.id.score_action_text_layout);
            holder.actionImageLayout = (ImageView) view.findViewById(R.id.score_action_image_layout);
            holder.image = (ImageView) view.findViewById(R.id.score_action_image);
            holder.actionName = (TextView) view.findViewById(R.id.score_action_name);
            holder.actionDate = (TextView) view.findViewById(R.id.score_action_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            ScoreAction action = list.get(position);
            // Cancels the request this row view made for its previous item, so a late response
            // cannot overwrite the image of the item now bound.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
            }
            // Type 1 is a text row with an icon; any other type value shows only the large image.
            if (action.getType() == 1) {
                holder.actionTextLayout.setVisibility(View.VISIBLE);
                holder.actionImageLayout.setVisibility(View.GONE);
                holder.actionName.setText(action.getName());
                holder.actionDate.setText(action.getCreateTime());
                // This cache only forwards to imageCacheManager, so although both branches build a
                // fresh cache and ImageLoader on every bind, the cached bitmaps are shared across
                // all of them.
                ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

                    @Override
                    public void putBitmap(String url, Bitmap arg1) {
                        imageCacheManager.putBitmap(url, arg1);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return imageCacheManager.getBitmap(url);
                    }
                };
                ImageLoader imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCache);
                // defult_image is shown while the icon loads and also if the request fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image, R.drawable.defult_image, R.drawable.defult_image);
                // The returned container is kept so the next bind of this row view can cancel it.
                holder.imageRequest = imageLoader.get(action.getIco(), listener);
            } else {
                holder.actionTextLayout.setVisibility(View.GONE);
                holder.actionImageLayout.setVisibility(View.VISIBLE);
                ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

                    @Override
                    public void putBitmap(String url, Bitmap arg1) {
                        imageCacheManager.putBitmap(url, arg1);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        return imageCacheManager.getBitmap(url);
                    }
                };
                ImageLoader imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCache);
                // Passing 0 for both resource ids means no placeholder is set, so the view keeps
                // its current drawable until the response arrives.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.actionImageLayout, 0, 0);
                holder.imageRequest = imageLoader.get(action.getImagePath(), listener);
            }
        }

        return view;
    }

    class ViewHolder {
        public RelativeLayout actionTextLayout;
        public ImageView actionImageLayout;
        public ImageView image;
        public TextView actionName;
        public TextView actionDate;
        public ImageLoader.ImageContainer imageRequest;
    }

}

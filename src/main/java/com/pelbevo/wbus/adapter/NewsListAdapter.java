/*
 * Binds News records to one row layout that shows either a plain news entry or, for type "1", a
 * FlashView carousel. The carousel's titles, image URIs and links come from setDataList, not from
 * the record, so setDataList has to run before a type "1" row is bound. A page click looks up the
 * link at that page's index in linkList and passes it to the LayoutClickListener. Plain rows load
 * their picture through one Volley ImageLoader backed by the shared ImageCacheManager.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.widget.XNewsListView;
import com.pelbevo.core.widget.flashview.FlashView;
import com.pelbevo.core.widget.flashview.FlashViewListener;
import com.pelbevo.wbus.model.News;
import com.calmefen.hdbus.R;

import java.util.List;

public class NewsListAdapter extends XListAdapter<News> {


    private LayoutInflater inflater;
    private Context mContext;
    private LayoutClickListener listener;
    private ImageCacheManager imageCacheManager;
    private ImageLoader imageLoader;
    private List<String> imgList;
    private List<String> titleList;
    private List<String> linkList;
    private XNewsListView listView;

    public NewsListAdapter(Context context, LayoutClickListener listener, XNewsListView listView) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(context);
        imageCacheManager = ImageCacheManager.getInstance();
        this.listener = listener;

        this.listView = listView;
        // A single ImageLoader serves every row, built on the ad request queue with the shared
        // cache manager as its image cache.
        imageLoader = new ImageLoader(NetApi.getAdRequestQueue(),
                imageCacheManager);

    }

    /**
     * Stores the three lists as given. Index i of each list is read as the same carousel page,
     * because a click on page i reads linkList at i.
     */
    public void setDataList(List<String> title, List<String> img, List<String> like) {
        titleList = title;
        imgList = img;
        linkList = like;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.adapter_affairs_new_list_item, null);
            holder = new ViewHolder();
            holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
            holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
            holder.news_count = (TextView) convertView.findViewById(R.id.news_count);
            holder.news_pic = (NetworkImageView) convertView.findViewById(R.id.news_pic);
            holder.newsLinear = (LinearLayout) convertView.findViewById(R.id.news_linear);
            holder.flashView = (FlashView) convertView.findViewById(R.id.flash_view);
            convertView.setTag(holder);
        } else {
            holder = (NewsListAdapter.ViewHolder) convertView.getTag();
        }
        News news = getData(position);
        // Both branches set the visibility of both the entry and the carousel, because a recycled
        // row may have shown the other kind before.
        if (news.getType().equals("1")) {
            holder.newsLinear.setVisibility(View.GONE);
            holder.flashView.setVisibility(View.VISIBLE);
            holder.flashView.setTitleList(titleList);
            holder.flashView.setImageUris(imgList);
            holder.flashView.setParentView(listView);
            // A new page listener is set on every bind. The position it receives is the carousel
            // page index, not the list row, and it must be a valid index into linkList.
            holder.flashView.setOnPageClickListener(new FlashViewListener() {
                @Override
                public void onClick(int position) {
                    listener.onLayoutOnListener(linkList.get(position));
                }
            });
        } else {
            holder.newsLinear.setVisibility(View.VISIBLE);
            holder.flashView.setVisibility(View.GONE);
            holder.news_title.setText(news.getTitle());
            holder.news_time.setText(news.getNewsTime());
            holder.news_count.setText(news.getNewsCount());
            // Setting the default and error images before setImageUrl makes a recycled row show
            // the placeholder while loading or on failure, instead of the previous picture.
            holder.news_pic.setDefaultImageResId(R.drawable.defult_image);
            holder.news_pic.setErrorImageResId(R.drawable.defult_image);
            holder.news_pic.setImageUrl(news.getPicUrl(), imageLoader);

        }


        return convertView;


    }

    class ViewHolder {
        TextView news_title, news_time, news_count;
        LinearLayout newsLinear;
        NetworkImageView news_pic;
        FlashView flashView;


    }

    /**
     * Receives the link string of a clicked carousel page.
     */
    public interface LayoutClickListener {
        public void onLayoutOnListener(String newLLink);
    }

}

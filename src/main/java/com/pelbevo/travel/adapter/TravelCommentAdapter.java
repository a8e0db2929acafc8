/*
 * Renders TravelComment items in one row layout that holds two alternative sections: a rating
 * summary with an average score and five star bars, and a single visitor comment. getView picks
 * the visible section from the item's type and fills only that section, hiding the other. Row
 * views are reused through a ViewHolder kept in the view tag, and items come from XListAdapter's
 * getData.
 */
package com.pelbevo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.travel.model.TravelComment;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class TravelCommentAdapter extends XListAdapter<TravelComment> {
    protected LayoutInflater inflater;

    public TravelCommentAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item is fetched before the recycle check. getType must not return null, because
        // equals is called on its result.
        TravelComment travelComment = getData(position);
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.adapter_cruise_comment_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);//游客名称
            holder.content = (TextView) convertView.findViewById(R.id.content);//评论内容
            holder.time = (TextView) convertView.findViewById(R.id.time);//评论时间
            holder.commentScore = (TextView) convertView.findViewById(R.id.comment_score);//总体评价
            holder.starProgress1 = (ProgressBar) convertView.findViewById(R.id.star_progress1);//1星比例
            holder.starProgress2 = (ProgressBar) convertView.findViewById(R.id.star_progress2);//2星比例
            holder.starProgress3 = (ProgressBar) convertView.findViewById(R.id.star_progress3);//3星比例
            holder.starProgress4 = (ProgressBar) convertView.findViewById(R.id.star_progress4);//4星比例
            holder.starProgress5 = (ProgressBar) convertView.findViewById(R.id.star_progress5);//5星比例

            holder.commentScoreRelative = (RelativeLayout) convertView.findViewById(R.id.comment_score_relative);//总体信息
            holder.commentItemRelative = (RelativeLayout) convertView.findViewById(R.id.comment_item_relative);//评论信息
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type "1" marks the summary item, and any other type value is shown as an ordinary
        // comment. Both branches set visibility on every bind, so a recycled row never keeps the
        // section from its previous item.
        if (travelComment.getType().equals("1")) {//总体评价
            holder.commentScoreRelative.setVisibility(View.VISIBLE);
            holder.commentItemRelative.setVisibility(View.GONE);
            holder.commentScore.setText(travelComment.getAvgScore() + "分");
            // Each scale entry must be a String, and only the part before the first dot is parsed.
            // So "37.5" gives 37 (truncated, not rounded) and "40" gives 40. The list needs at
            // least five entries, and a non-numeric prefix throws NumberFormatException.
            Integer progress1 = Integer.parseInt(((String) travelComment.getScoreScaleList().get(0)).split("\\.")[0]);
            // The scale list runs from five stars down: entry 0 fills the five-star bar, and entry
            // 4 below fills the one-star bar.
            holder.starProgress5.setProgress(progress1);
            Integer progress2 = Integer.parseInt(((String) travelComment.getScoreScaleList().get(1)).split("\\.")[0]);
            holder.starProgress4.setProgress(progress2);
            Integer progress3 = Integer.parseInt(((String) travelComment.getScoreScaleList().get(2)).split("\\.")[0]);
            holder.starProgress3.setProgress(progress3);
            Integer progress4 = Integer.parseInt(((String) travelComment.getScoreScaleList().get(3)).split("\\.")[0]);
            holder.starProgress2.setProgress(progress4);
            Integer progress5 = Integer.parseInt(((String) travelComment.getScoreScaleList().get(4)).split("\\.")[0]);
            holder.starProgress1.setProgress(progress5);
        } else {
            holder.commentScoreRelative.setVisibility(View.GONE);
            holder.commentItemRelative.setVisibility(View.VISIBLE);
            holder.name.setText(travelComment.getName());
            holder.content.setText(travelComment.getContent());
            // The time is wrapped in parentheses, so a time value T displays as (T).
            holder.time.setText("(" + travelComment.getTime() + ")");
        }
        return convertView;
    }


    class ViewHolder {
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView commentScore;
        public ProgressBar starProgress1;
        public ProgressBar starProgress2;
        public ProgressBar starProgress3;
        public ProgressBar starProgress4;
        public ProgressBar starProgress5;
        public RelativeLayout commentScoreRelative;
        public RelativeLayout commentItemRelative;
    }


}

/*
 * Shows a screen of passenger notices fetched from the network, split into two fixed rows and a
 * scrolling list. onCreate sets the layout and starts the request. The success callback binds the
 * views through initView, parses the reply and fills oneOrTwoList and list. Those two lists are
 * then read by the click handlers, which open WebViewActivity with the chosen notice's name and
 * content.
 */
package com.pelbevo.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.PassengersAdapter;
import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.pelbevo.cbus.entity.PassengersEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.hdbus.ui.WebViewActivity;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 游船乘客须知页面
 **/
public class TravelPassengersNoticeActivity extends BaseActivity
{
    private TextView firstText;

    private LinearLayout firstLayout;

    private TextView secondText;

    private LinearLayout secondLayout;

    private ListView listView;

    private LinearLayout noData;

    /**
     * Starts as an empty entity and is replaced by the parser's result; if parsing throws, it
     * keeps its earlier value, so the null check in the callback only catches a parser that
     * returns null.
     */
    private PassengersEntity entity = new PassengersEntity();

    /**
     * Holds at most the first two notices in response order: index 0 backs the first row and index
     * 1 the second, as read by OnClickSinle.
     */
    private List<PassengerDetailEntity> oneOrTwoList = new ArrayList<PassengerDetailEntity>();

    /**
     * Holds the notices from index 2 onward; it is the list handed to the adapter, so a list view
     * position indexes straight into it.
     */
    private List<PassengerDetailEntity> list = new ArrayList<PassengerDetailEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_passengers_layout, true);

        setTitle("乘客须知");

        // Looked up here rather than in initView because onFailure can show it before initView has
        // ever run.
        noData = (LinearLayout) findViewById(R.id.not_data);

        getNoticeDate();

    }

    /**
     * Called only from the success callback once a reply string exists, so the row and list fields
     * stay null until then. Both rows are made visible here; the response handling hides them
     * again when there are too few notices.
     */
    public void initView()
    {
        firstText = (TextView) findViewById(R.id.passengers_textview_first);
        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        firstLayout.setVisibility(View.VISIBLE);
        firstLayout.setOnClickListener(new OnClickSinle());
        secondText = (TextView) findViewById(R.id.passengers_textview_second);
        secondLayout = (LinearLayout) findViewById(R.id.second_layout);
        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.setOnClickListener(new OnClickSinle());
        listView = (ListView) findViewById(R.id.passengers_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(TravelPassengersNoticeActivity.this, WebViewActivity.class);
                // position is used directly as an index into list, the same list given to
                // PassengersAdapter.
                intent.putExtra("title", list.get(position).getName());
                intent.putExtra("content", list.get(position).getContent());
                startActivity(intent);
            }
        });
    }

    private void getNoticeDate()
    {
        NetApi.getCruisePassagerNotice(this, new NetResponseListener(this, false)
        {
            @Override
            protected void onSuccess(NetResponseResult response)
            {
                String json = response.getJsonStr();
                // A null reply does nothing at all: no views are bound and the no-data view keeps
                // its layout state.
                if (json != null)
                {
                    // Must run before the parse result is used, since the code below writes to
                    // firstText, secondText and listView.
                    initView();
                    try
                    {
                        entity = ParseJSON.passengerNotice(json);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (entity != null)
                    {
                        // Only result code "1" fills the screen; any other code shows the no-data
                        // view and the server's description.
                        if (entity.getResultCode().equals("1"))
                        {
                            noData.setVisibility(View.GONE);
                            // The first two notices get their own entries; the rest go into the list
                            if (!entity.getData().isEmpty())
                            {
                                oneOrTwoList.add(entity.getData().get(0));
                                firstText.setText(entity.getData().get(0).getName());
                            }
                            else
                            {
                                firstLayout.setVisibility(View.GONE);
                            }
                            // With five notices, indexes 0 and 1 fill the two rows and the loop
                            // below puts indexes 2 to 4 into list. With one notice, the second row
                            // is hidden and list stays empty.
                            if (entity.getData().size() >= 2)
                            {
                                secondLayout.setVisibility(View.VISIBLE);
                                oneOrTwoList.add(entity.getData().get(1));
                                secondText.setText(entity.getData().get(1).getName());
                            }
                            else
                            {
                                secondLayout.setVisibility(View.GONE);
                            }
                            for (int i = 2; i < entity.getData().size(); i++)
                            {
                                list.add(entity.getData().get(i));
                            }
                            // The adapter is set even when list is empty, so the list view is
                            // always bound on this path.
                            listView.setAdapter(new PassengersAdapter(getContext(), list));
                        }
                        else
                        {
                            noData.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), entity.getResultDes(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        noData.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable error, String content)
            {
                noData.setVisibility(View.VISIBLE);
                // The toast appears only for non-empty content; the base handler then runs for
                // every failure.
                if (content != null && !content.equals(""))
                {
                    Toast.makeText(TravelPassengersNoticeActivity.this, content, Toast.LENGTH_SHORT).show();
                }
                super.onFailure(error, content);
            }
        });
    }

    /**
     * One instance is attached to each row, and the view id chooses which stored notice to open.
     */
    private class OnClickSinle implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.first_layout:
                // With no stored notice, the click is ignored instead of reading index 0 of an
                // empty list.
                if (oneOrTwoList.size() < 1)
                {
                    break;
                }
                Intent intent1 = new Intent(TravelPassengersNoticeActivity.this, WebViewActivity.class);
                intent1.putExtra("title", oneOrTwoList.get(0).getName());
                intent1.putExtra("content", oneOrTwoList.get(0).getContent());
                startActivity(intent1);
                break;
            case R.id.second_layout:
                // Needs two stored notices, because this row shows index 1.
                if (oneOrTwoList.size() < 2)
                {
                    break;
                }
                Intent intent2 = new Intent(TravelPassengersNoticeActivity.this, WebViewActivity.class);
                intent2.putExtra("title", oneOrTwoList.get(1).getName());
                intent2.putExtra("content", oneOrTwoList.get(1).getContent());
                startActivity(intent2);
                break;
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so this close uses the custom slide and fade animations.
        overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
    }
}

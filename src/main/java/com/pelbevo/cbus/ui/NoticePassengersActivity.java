/*
 * Loads the passenger notices and lays them out as two fixed rows plus a list, each opening
 * NoticeDetailActivity with the chosen notice. onCreate only finds the empty view and starts the
 * request. The other views are bound in initView, which runs inside the success callback once a
 * JSON body arrives, so those fields are null until then. The parsed data is split by position:
 * the first two notices go to oneOrTwoList and the fixed rows, and the rest go to list and the
 * ListView adapter. Failures, empty data and a result code other than "1" show the empty view
 * instead.
 */
package com.pelbevo.cbus.ui;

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
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NoticePassengersActivity extends BaseActivity {

    private TextView firstText;
    private TextView secondText;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private ListView listView;
    private LinearLayout noData;
    /**
     * Starts non-null and is replaced by the parsed result; if parsing throws, the previous object
     * stays.
     */
    private PassengersEntity entity = new PassengersEntity();
    /**
     * Holds the notices behind the two fixed rows: index 0 backs the first row and index 1 the
     * second.
     */
    private List<PassengerDetailEntity> oneOrTwoList = new ArrayList<PassengerDetailEntity>();
    /**
     * Holds the notices from the third onward; its positions match the ListView rows, which the
     * item click relies on.
     */
    private List<PassengerDetailEntity> list = new ArrayList<PassengerDetailEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_passengers_layout, true);
        setTitle("乘客须知");
        noData = (LinearLayout) findViewById(R.id.not_data);
        getNoticeDate();
    }

    public void initView() {
        firstText = (TextView) findViewById(R.id.passengers_textview_first);
        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        firstLayout.setVisibility(View.VISIBLE);
        // Each row gets its own listener instance, and the listener tells the rows apart by view
        // id.
        firstLayout.setOnClickListener(new OnClickSinle());
        secondText = (TextView) findViewById(R.id.passengers_textview_second);
        secondLayout = (LinearLayout) findViewById(R.id.second_layout);
        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.setOnClickListener(new OnClickSinle());


        listView = (ListView) findViewById(R.id.passengers_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticePassengersActivity.this, NoticeDetailActivity.class);
                // Cast because the extra is sent as Serializable and read back in
                // NoticeDetailActivity with getSerializableExtra.
                intent.putExtra("entity", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
    }

    private void getNoticeDate() {
        //网络访问请求数据

        NetApi.getNoticePassagerMsg(this, new NetResponseListener(this, false) {
            @Override
            protected void onSuccess(NetResponseResult response) {
                String json = response.getJsonStr();
                if (json != null) {
                    // Binds the views before parsing, because every branch below touches them.
                    initView();
                    try {
                        NoticePassengersActivity.this.entity = ParseJSON.passengerNotice(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (NoticePassengersActivity.this.entity != null) {
                        // "1" is the only code treated as success; any other code shows the
                        // server's description text.
                        if (entity.getResultCode().equals("1")) {
                            // With no notices both fixed rows are hidden, and the return skips the
                            // adapter setup.
                            if (entity.getData().isEmpty()) {
                                noData.setVisibility(View.VISIBLE);
                                firstLayout.setVisibility(View.GONE);
                                secondLayout.setVisibility(View.GONE);
                                return;
                            }

                            noData.setVisibility(View.GONE);
                            oneOrTwoList.add(NoticePassengersActivity.this.entity.getData().get(0));
                            firstText.setText(NoticePassengersActivity.this.entity.getData().get(0).getName());
                            // Example: five notices fill both rows and put notices 3 to 5 in the
                            // list, while a single notice fills the first row, hides the second
                            // and leaves the list empty.
                            if (entity.getData().size() >= 2) {
                                oneOrTwoList.add(NoticePassengersActivity.this.entity.getData().get(1));
                                secondText.setText(NoticePassengersActivity.this.entity.getData().get(1).getName());
                            } else {
                                secondLayout.setVisibility(View.GONE);
                            }
                            // Starts at 2 because the first two notices already sit in the fixed
                            // rows.
                            for (int i = 2; i < entity.getData().size(); i++) {
                                list.add(NoticePassengersActivity.this.entity.getData().get(i));
                            }
                            listView.setAdapter(new PassengersAdapter(getContext(), list));
                        } else {
                            noData.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), entity.getResultDes(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        noData.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                // The empty view shows on any failure; the views bound by initView are not touched
                // here, since it may not have run yet.
                noData.setVisibility(View.VISIBLE);
                if (content != null && !content.equals("")) {
                    Toast.makeText(NoticePassengersActivity.this, content, Toast.LENGTH_SHORT).show();
                }
                super.onFailure(error, content);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that closing uses the same slide-and-fade animations.
        overridePendingTransition(R.anim.slide_alpha_in,
                R.anim.slide_alpha_out);
    }

    // 单触监听
    private class OnClickSinle implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_layout:
                    Intent intent = new Intent(NoticePassengersActivity.this, NoticeDetailActivity.class);
                    intent.putExtra("entity", (Serializable) oneOrTwoList.get(0));
                    startActivity(intent);
                    break;
                case R.id.second_layout:
                    Intent intent1 = new Intent(NoticePassengersActivity.this, NoticeDetailActivity.class);
                    // Reachable only when the second row is shown, which requires at least two
                    // notices, so index 1 exists.
                    intent1.putExtra("entity", (Serializable) oneOrTwoList.get(1));
                    startActivity(intent1);
                    break;
            }
        }

    }

}

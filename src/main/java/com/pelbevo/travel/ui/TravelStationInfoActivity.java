/*
 * Shows a stop's image carousel and description, loaded from the server. onCreate sets the title
 * from the stopName extra, then initView binds the carousel and text view. initData sends the
 * stopId extra as stationId to NetApi.queryCruiseStopInfo, and the success callback parses the
 * reply with ParseJSON.parserCruiseStopInfo, copies the image URLs into imageUrls and fills both
 * views.
 */
package com.pelbevo.travel.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.widget.flashview.FlashViewAD;
import com.pelbevo.travel.model.ParseJSON;
import com.pelbevo.travel.model.TravelStopInfo;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页-码头介绍
 */
public class TravelStationInfoActivity extends BaseActivity {

    private Context mContext;
    private FlashViewAD flashViewAD;
    private TextView introduceTextView;

    /**
     * Nothing clears this list; each successful response appends to it before it is passed to the
     * carousel.
     */
    private List<String> imageUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_station_info_layout, true, true);

        // A missing stopName leaves the title empty.
        String stopName = getIntent().getStringExtra("stopName");
        if (stopName != null) {
            setTitle(stopName);
        } else {
            setTitle("");
        }

        initView();
        initData();
    }


    private void initView() {
        mContext = this;
        flashViewAD = (FlashViewAD) findViewById(R.id.flash_view_AD);
        introduceTextView = (TextView) findViewById(R.id.ship_station_info_introduce_textView);
    }

    /**
     * Without a stopId extra no request is sent, and the carousel and text stay empty.
     */
    private void initData() {
        String stopId = getIntent().getStringExtra("stopId");

        if (stopId != null) {
            String[][] params = new String[][]{{"stationId", "" + stopId}};
            NetApi.queryCruiseStopInfo(this, params,
                    new NetResponseListener(this, false) {
                        @Override
                        protected void onSuccess(final NetResponseResult response) {
                            JSONObject object = response.getDataJSONObject();

                            try {
                                // Any exception while parsing or filling the views is caught and
                                // logged, leaving the views as they were before.
                                TravelStopInfo stopInfo = ParseJSON.parserCruiseStopInfo(object);
                                //进行赋值
                                String[] images = stopInfo.getImageList();
                                for (int i = 0; i < images.length; i++) {
                                    imageUrls.add(images[i]);
                                }
                                flashViewAD.setImageUris(imageUrls);
                                // The two leading tabs indent the first line of the description.
                                introduceTextView.setText("\t\t" + stopInfo.getDes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        protected void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A non-empty server message appears as a toast; otherwise a failure
                            // shows nothing beyond what the base listener does.
                            if (content != null && !content.equals("")) {
                                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }
}

/*
 * Shows a travel contact page. onCreateView inflates the layout, binds three text views and makes
 * the phone text open the dialer. Once the activity exists, initData requests contact data and
 * fills the name, phone and description from the returned JSON object. The dialer gets whatever
 * the phone view shows when it is tapped, so a tap before the reply arrives uses the layout's own
 * text. A failure that carries a non-empty message is shown as a short toast.
 */
package com.pelbevo.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.travel.manager.TravelConstant;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import org.json.JSONObject;

/**
 * 联系我们：从 contactUs.do 取旅行社名称、电话和说明，点电话打开拨号
 */
public class TravelContactUsFragment extends BaseFragment {

	/**
	 * The activity context, set in onCreateView and used by initData for the request and its
	 * toasts, so initData must not run before onCreateView.
	 */
	private Context mAppContext;
	private TextView nameText;
	private TextView phoneText;
	private TextView contentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.fragment_travel_contact,
				container, false, true);
		// 设置标题
		setTitle(true, "联系我们");
		mAppContext = getActivity();
		nameText = (TextView) view.findViewById(R.id.name);
		phoneText = (TextView) view.findViewById(R.id.phone);
		contentText = (TextView) view.findViewById(R.id.content);
		// The number is read from the view at click time rather than stored, so it always matches
		// the text last set by onSuccess.
		phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只打开拨号界面，不直接拨出
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneText.getText()));
				// Starts the dialer as a new task rather than inside this activity's task.
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialIntent);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and mAppContext that the callbacks touch are
		// already set.
		initData();
	}

	private void initData() {
		NetApi.query(mAppContext, TravelConstant.CRUISE_CCONTACT_US, null,
				new NetResponseListener(mAppContext, false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				// A null data object leaves all three views unchanged. optString returns an empty
				// string for a missing key, so a reply without "phone" blanks the phone view.
				JSONObject object = response.getDataJSONObject();
				if (object != null) {
					nameText.setText(object.optString("name"));
					phoneText.setText(object.optString("phone"));
					contentText.setText(object.optString("content"));
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				// The base failure handling runs first. The toast follows only for a message that
				// is neither null nor "".
				super.onFailure(error, content);
				if ((content != null) && (!content.equals(""))) {
					Toast.makeText(mAppContext, content,
							Toast.LENGTH_SHORT).show();
				}
			}
		}, 10.0);
	}
}

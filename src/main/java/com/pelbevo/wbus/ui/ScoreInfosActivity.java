/*
 * Points center. It shows a header with the user's name, score and avatar, or a login prompt when
 * no phone is stored. It also lists score actions fetched from the server, and tapping one opens
 * its detail. The title button opens the rules screen. Tapping the header while logged out starts
 * login for a result. If the result code is Constant.USER_ACTION, the user is reloaded and the
 * avatar is fetched through Volley. The avatar is also written to a file named by user id, which
 * is the file onCreate reads next time.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ImageUtil;
import com.pelbevo.wbus.adapter.ScoreActionsAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.ScoreAction;
import com.pelbevo.wbus.model.User;
import com.calmefen.hdbus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreInfosActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ScoreActionsAdapter adapter;
	/**
	 * Filled by the fetch callback and read by the item click handler. Positions line up because
	 * the adapter is given this same list.
	 */
	private List<ScoreAction> actionList = new ArrayList<ScoreAction>();
	private User user;

	private ImageView userImage;
	private TextView userName;
	private TextView userScore;
	private LinearLayout userLayout;
	private ImageCacheManager imageCacheManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_infos, true);
		imageCacheManager = ImageCacheManager.getInstance();
		setTitle("积分中心", "积分规则");
		userLayout = (LinearLayout) findViewById(R.id.score_infos_userinfo);
		userLayout.setOnClickListener(this);
		userImage = (ImageView) findViewById(R.id.score_infos_image);
		userName = (TextView) findViewById(R.id.score_infos_name);
		userScore = (TextView) findViewById(R.id.score_infos_score);
		listView = (ListView) findViewById(R.id.score_action_listview);
		adapter = new ScoreActionsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ScoreInfosActivity.this, ActionDetailActivity.class);
				intent.putExtra("titleName", actionList.get(position).getName());
				intent.putExtra("actionUrl", actionList.get(position).getUrl());
				startActivity(intent);
			}
		});
		// The request is only sent here. The list fills later, in onSuccess, and an item tapped
		// before then has nothing to open.
		NetApi.getActions(this, new NetResponseListener(this, false) {

			@Override
			protected void onSuccess(NetResponseResult response) {
				JSONArray array = response.getDataJSONArray();
				// A bad entry is skipped without stopping the loop. Missing fields fall back to
				// optInt's 0 and optString's empty string.
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject json = array.getJSONObject(i);
						ScoreAction action = new ScoreAction();
						action.setId(json.optInt("Id"));
						action.setCreateTime(json.optString("CreateTime"));
						action.setIco(json.optString("Ico"));
						action.setImagePath(json.optString("ImagePath"));
						action.setName(json.optString("Name"));
						action.setSort(json.optInt("Sort"));
						action.setType(json.optInt("Type"));
						action.setTypeName(json.optString("TypeName"));
						action.setUrl(json.optString("Url"));
						actionList.add(action);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter is refreshed once, after all entries are added.
				adapter.setData(actionList);
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// After the default failure handling, the response content is shown as a toast.
				Toast.makeText(ScoreInfosActivity.this, content, Toast.LENGTH_SHORT).show();
			}
		});
		user = new SettingPreference(databaseHelper).getUser();
		// An empty phone means logged out. onClick uses the same test.
		if ("".equals(user.getPhone())) {
			userName.setText("点击登录");
			userScore.setText("登录后可兑换积分");
			userImage.setBackgroundResource(R.drawable.head_notlogin);
		} else {
			userName.setText("".equals(user.getUserName()) ? "还没有昵称" : user.getUserName());
			userScore.setText("积分：" + user.getScore());
			// The avatar comes from the file that onActivityResult writes. If there is no file,
			// the layout's default image stays.
			Bitmap bitmap = ImageUtil.getBitmap(user.getUserId() + ".png");
			if (bitmap != null) {
				userImage.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void handleTitleBarRightButtonEvent() {
		Intent intent = new Intent(ScoreInfosActivity.this, ScoreInstructActivity.class);
		startActivity(intent);

		super.handleTitleBarRightButtonEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_infos_userinfo:
			// Logged-in users tapping the header get no action.
			if ("".equals(user.getPhone())) {
				Intent userIntent = new Intent(ScoreInfosActivity.this, LoginActivity.class);
				userIntent.putExtra("flag", "scoreAction");
				// Request code 1 is not checked on return. Only the result code decides whether to
				// refresh.
				startActivityForResult(userIntent, 1);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Constant.USER_ACTION == resultCode) {
			user = new SettingPreference(databaseHelper).getUser();
			String imageUrl = user.getHeadImagePath();
			if (!"".equals(imageUrl)) {
				// Both storing a new bitmap and finding one in memory write it to the user-id
				// file. Either way, the file onCreate reads stays current.
				ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

					@Override
					public void putBitmap(String key, Bitmap value) {
						if (value != null) {
							Drawable drawable = new BitmapDrawable(value);
							File tmpFile = ImageUtil.createFile(user.getUserId() + ".png");
							ImageUtil.writeToSDCard(drawable, tmpFile);
						}
						imageCacheManager.putBitmap(key, value);
					}

					@Override
					public Bitmap getBitmap(String key) {
						Bitmap img = imageCacheManager.getBitmap(key);
						if (img != null) {
							Drawable drawable = new BitmapDrawable(img);
							File tmpFile = ImageUtil.createFile(user.getUserId() + ".png");
							ImageUtil.writeToSDCard(drawable, tmpFile);
						}
						return img;
					}
				};
				// A new loader is made for each login result, on the shared request queue. The
				// portrait image is shown while loading and on error.
				ImageLoader imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), imageCache);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(userImage, R.drawable.portrait,
						R.drawable.portrait);
				imageLoader.get(imageUrl, listener);
			}
			// Name and score are updated whether or not there is an avatar URL.
			userName.setText("".equals(user.getUserName()) ? "还没有昵称" : user.getUserName());
			userScore.setText("积分：" + user.getScore());

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

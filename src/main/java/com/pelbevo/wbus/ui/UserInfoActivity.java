/*
 * Shows and edits the signed-in user's profile, reloading the User from preferences in onResume so
 * changes made elsewhere show on return. Name, address and password are changed in a dialog whose
 * text is sent to the server with the user's phone and password. Only on success is the local User
 * updated, saved and redrawn. A head image picked from the gallery is written to a temporary file
 * and uploaded; on success it is saved as <userId>.png, which displayUserInfo reads. Logout saves
 * an empty User.
 */
package com.pelbevo.wbus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ImageUtil;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.model.User;
import com.calmefen.hdbus.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息：头像、昵称、地址、手机号，修改密码和退出登录
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;

	private ImageView userHeadImage;
	private TextView userName;
	private TextView userAddr;
	private TextView userPhone;
	/**
	 * Reloaded in each onResume; the dialogs and callbacks edit this copy and save it back.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo, true);
		setTitle("个人信息");

		userHeadImage = (ImageView) findViewById(R.id.user_head_image);
		userName = (TextView) findViewById(R.id.userinfo_user_name);
		userAddr = (TextView) findViewById(R.id.userinfo_user_addr);
		userPhone = (TextView) findViewById(R.id.userinfo_user_phone);
		findViewById(R.id.userinfo_top_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_user_name_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_user_addr_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_modify_pwd_layout).setOnClickListener(this);
		findViewById(R.id.userinfo_exit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded every time, so edits saved by other screens show up on return.
		user = preference.getUser();
		displayUserInfo();
	}

	private void displayUserInfo() {
		userName.setText(user.getUserName());
		userAddr.setText(user.getAddress());
		userPhone.setText(user.getPhone());
		// 头像保存在 <userId>.png
		Bitmap d = ImageUtil.getBitmap(user.getUserId() + ".png");
		if (d != null) {
			userHeadImage.setImageBitmap(d);
		} else {
			userHeadImage.setImageResource(R.drawable.portrait);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_top_layout:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		case R.id.userinfo_user_name_layout:
			// The second argument is the server parameter name; updateUserInfo also uses it to
			// choose which User field to change.
			showModifyDialog("修改昵称", "userName", user.getUserName(), false);
			break;
		case R.id.userinfo_user_addr_layout:
			showModifyDialog("修改地址", "addr", user.getAddress(), false);
			break;
		case R.id.userinfo_modify_pwd_layout:
			// The password dialog starts empty and masks its input.
			showModifyDialog("修改密码", "newPassword", "", true);
			break;
		case R.id.userinfo_exit:
			// 退出登录，清除保存的用户
			preference.setUser(new User());
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * 输入新值后提交修改
	 */
	private void showModifyDialog(String title, final String key, String value, boolean isPwd) {
		final EditText edit = new EditText(this);
		edit.setText(value);
		if (isPwd) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		new AlertDialog.Builder(this).setTitle(title).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim();
						// Blank or space-only input is refused and no request is sent.
						if ("".equals(text)) {
							Toast.makeText(UserInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							updateUserInfo(key, text);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void updateUserInfo(final String key, final String value) {
		Map<String, String> param = new HashMap<String, String>();
		// The current phone and password go with every request, so a password change sends the old
		// one as "password" and the new one as "newPassword".
		param.put("phone", user.getPhone());
		param.put("password", user.getPassword());
		param.put(key, value);
		NetApi.updateUserInfo(this, param, new NetResponseListener(this) {
			@Override
			protected void onSuccess(NetResponseResult result) {
				// Any key other than userName or addr is treated as the password, for example
				// "newPassword", so a new key needs its own branch.
				if ("userName".equals(key)) {
					user.setUserName(value);
				} else if ("addr".equals(key)) {
					user.setAddress(value);
				} else {
					user.setPassword(value);
				}
				// Saved before redrawing, so a later onResume reads the same values.
				preference.setUser(user);
				displayUserInfo();
				Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				// Null content means there is no message to show.
				if (content != null) {
					Toast.makeText(UserInfoActivity.this, content, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with a URI is read; a cancel changes nothing.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data it cannot decode, and then nothing is
				// uploaded.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					uploadHeadImage(bitmap);
				}
			} catch (Exception e) {
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像，成功后保存为 <userId>.png
	 */
	private void uploadHeadImage(final Bitmap bitmap) throws Exception {
		// A separate _upload file keeps the shown <userId>.png unchanged until the upload
		// succeeds.
		File file = ImageUtil.createFile(user.getUserId() + "_upload.png");
		ImageUtil.writeToSDCard(new BitmapDrawable(getResources(), bitmap), file);
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", user.getPhone());
		map.put("password", user.getPassword());
		// The upload address is the user base URL plus "uploadImage.do", with phone and password
		// passed in the map.
		NetApi.uploadFile(this, Constant.USER_URL + "uploadImage.do", file, map,
				new NetApi.UpdateProgressListener() {
					@Override
					public void onProgressUpload(int current) {
					}

					@Override
					public void onUploadSuccess(String response) {
						try {
							NetResponseResult result = NetResponseResult.getResponse(response);
							// Only a success result stores the path and writes <userId>.png; any
							// other result or a parse exception falls through to the failure
							// toast.
							if (result.isSuccess()) {
								JSONObject data = result.getDataJSONObject();
								// When data is null, only the path is skipped; the local file and
								// the display are still updated.
								if (data != null) {
									user.setHeadImagePath(data.optString("imagePath"));
									preference.setUser(user);
								}
								ImageUtil.writeToSDCard(new BitmapDrawable(getResources(), bitmap),
										ImageUtil.createFile(user.getUserId() + ".png"));
								userHeadImage.setImageBitmap(bitmap);
								Toast.makeText(UserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
								// Returning here skips the failure toast below.
								return;
							}
						} catch (Exception e) {
						}
						Toast.makeText(UserInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

}

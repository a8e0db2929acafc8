/*
 * Shows the user's profile card (name, score, avatar) and a menu of rows that each open another
 * screen. The card and the daily sign-in button are built from a User read from SettingPreference,
 * which is reloaded in onCreate, onResume and onActivityResult. Signing in calls NetApi.signUp. On
 * success it adds the returned addScore to the local score, saves the user and plays a floating
 * "+N" label. With no stored phone, the profile and sign-in taps open LoginActivity for a result.
 * onActivityResult then fetches the head image, and for a sign-in login it repeats the sign-up
 * call.
 */
package com.pelbevo.wbus.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ImageUtil;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.AboutWbusActivity;
import com.pelbevo.wbus.ui.BusCardActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeActivity;
import com.pelbevo.wbus.ui.NoticeActivity;
import com.pelbevo.wbus.ui.ScoreInfosActivity;
import com.pelbevo.wbus.ui.SelectCityActivity;
import com.pelbevo.wbus.ui.SettingSoftActivity;
import com.pelbevo.wbus.ui.UserInfoActivity;
import com.calmefen.hdbus.R;

import java.io.File;

/**
 * A single onClick serves every tappable view in the layout and tells them apart by view id.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "UserFragment";
    private RelativeLayout userLayout;
    private ImageView noteNewMsg;
    private ImageView userHeadImage;
    private TextView userName;
    private TextView userScore;
    private TextView userScoreAnimation;
    /**
     * Created in onCreate from databaseHelper. Every later lifecycle callback and network callback
     * reads or writes the user through it.
     */
    private SettingPreference settingsPreference;
    private Button attendBtn;
    /**
     * Local copy of the stored user. An empty phone string means nobody is logged in, and the
     * checks below test for that rather than for null.
     */
    private User user;
    /**
     * Recomputed from isUserAttend on each onResume and used there to set the sign-in button
     * state.
     */
    private boolean isUserAttrend=false;
    /**
     * Shared image cache. The ImageCache wrapper built in onActivityResult delegates to it.
     */
    private ImageCacheManager imageCacheManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getViews(inflater, R.layout.fragment_user_layout, container,
                false,true);
        setTitle("我");
        userHeadImage = (ImageView) view.findViewById(R.id.user_image);
        userName = (TextView) view.findViewById(R.id.user_name);
        userScore = (TextView) view.findViewById(R.id.user_score);
        userScoreAnimation= (TextView) view.findViewById(R.id.user_score_animation);
        attendBtn = (Button) view.findViewById(R.id.attend_button);
        // The sign-in button, the profile area and every menu row below route to this fragment's
        // onClick.
        attendBtn.setOnClickListener(this);
        noteNewMsg = (ImageView) view.findViewById(R.id.remind_new);
        userLayout = (RelativeLayout) view.findViewById(R.id.user_layout);
        userLayout.setOnClickListener(this);
        imageCacheManager = ImageCacheManager.getInstance();

        view.findViewById(R.id.toScore).setOnClickListener(this);
        view.findViewById(R.id.toSelectCity).setOnClickListener(this);
        view.findViewById(R.id.toMessage).setOnClickListener(this);
        view.findViewById(R.id.toCard).setOnClickListener(this);
        view.findViewById(R.id.toSet).setOnClickListener(this);
        view.findViewById(R.id.aboutOurs).setOnClickListener(this);
        view.findViewById(R.id.user_image).setOnClickListener(this);
        view.findViewById(R.id.user_relative).setOnClickListener(this);
        view.findViewById(R.id.mylife).setOnClickListener(this);

        // The new-message marker starts hidden.
        isHaveNewMsg(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsPreference = new SettingPreference(databaseHelper);
        // Loads the user once here. toString on the next line needs getUser to return a non-null
        // user.
        user = settingsPreference.getUser();
        LogBus.i(TAG, "local user data = " + user.toString());
    }

    private void isHaveNewMsg(boolean isHave) {
        if (isHave) {
            noteNewMsg.setVisibility(View.VISIBLE);
        } else {
            noteNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a logged-in user whose stored sign date equals today's date string from
     * PubFun. For example, after a successful sign-in today it returns true and onResume disables
     * the button.
     */
    private boolean isUserAttend(){
        return user != null && !"".equals(user.getPhone()) && user.getSignDate().equals(PubFun.getCurrentDate());
    }

    /**
     * Logged-out users are sent to login instead of signing in. The flag travels with the intent,
     * and the follow-up sign-in happens in onActivityResult when login returns
     * Constant.ATTENDANCE.
     */
    public void handleAttend() {
        if ("".equals(user.getPhone())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("flag", "qiandao");
            startActivityForResult(intent, 1);
        } else {
            NetApi.signUp(getActivity(), user.getPhone(), user.getPassword(), "2", new NetResponseListener(getActivity(), false){
                @Override
                protected void onSuccess(NetResponseResult response) {
                    // Disabled at once so the button cannot trigger a second sign-in for the same
                    // day.
                    attendBtn.setEnabled(false);
                    // optInt yields 0 when the key is absent, so a missing field adds nothing.
                    // With score 120 and addScore 5, totalScore is 125.
                    int addScore=response.getDataJSONObject().optInt("addScore");
                    int score=user.getScore();
                    int totalScore=score+addScore;
                    userScoreAnimation.setText("+"+addScore);
                    // The animation's listener shows the "+N" label when the animation starts and
                    // hides it when it ends.
                    userScoreAnimation.setAnimation(UserFragment.this.getMsgLayoutOutAnimation());
                    user.setScore(totalScore);
                    // Saving today's sign date makes isUserAttend return true on the next
                    // onResume, so the button stays disabled.
                    user.setSignDate(PubFun.getCurrentDate());
                    settingsPreference.setUser(user);
                    userScore.setText("积分：" + totalScore);
                    settingsPreference.setAttrendDate(PubFun.getCurrentDate());
                }

                @Override
                protected void onFailure(Throwable error, String content) {
                    // Falls back to a fixed failure message when the server gives no text, and
                    // otherwise shows the server's message.
                    if(TextUtils.isEmpty(content)){
                        Toast.makeText(UserFragment.this.getActivity(), "签到失败", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(UserFragment.this.getActivity(), content, Toast.LENGTH_SHORT).show();
                    }
                    super.onFailure(error, content);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so that changes saved to preferences by other screens show up
        // here.
        user = settingsPreference.getUser();
        isUserAttrend=isUserAttend();
        if (isUserAttrend) {
            attendBtn.setEnabled(false);
        } else {
            attendBtn.setEnabled(true);
        }
        String name = user.getUserName();
        String phone = user.getPhone();
        // The name and phone pair selects the labels. A name with an empty phone matches no
        // branch, so the labels keep their previous text.
        if (name.equals("") && phone.equals("")) {
            userName.setText("未登录");
            userScore.setText("登录后获取积分");
        } else if (!name.equals("") && !phone.equals("")) {
            userName.setText(name);
            userScore.setText("积分：" + user.getScore());
        } else if (name.equals("") && !phone.equals("")) {
            userName.setText("还没有昵称");
            userScore.setText("积分：" + user.getScore());
        }
        // With no phone the default portrait is shown. Otherwise the avatar is read from the file
        // named after the user id, which the image cache in onActivityResult writes. If that file
        // cannot be read, the current image stays.
        if ("".equals(phone)) {
            userHeadImage.setImageResource(R.drawable.portrait);
        } else if (!"".equals(phone)) {
            Bitmap d = ImageUtil.getBitmap(user.getUserId()
                    + ".png");
            if (d != null) {
                userHeadImage.setImageBitmap(d);
            }
        }
        super.onResume();
    }

    public Animation getMsgLayoutOutAnimation() {
        // Moves the label 60 pixels right and 60 pixels up from its start point.
        TranslateAnimation outAnimation=new TranslateAnimation(0,60,0,-60);
        // Runs for 1500 ms, and the label is visible only while it plays.
        outAnimation.setDuration(1500);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                userScoreAnimation.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                userScoreAnimation.setVisibility(RelativeLayout.GONE);
            }
        });
        return outAnimation;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Each row opens its screen with a plain startActivity. Only the profile area and sign-in
        // can branch to login.
        switch (v.getId()) {
            case R.id.user_layout:
            case R.id.user_image:
            case R.id.user_relative:
                // A logged-out tap opens login with the "userInfo" flag and request code 1. The
                // result is handled in onActivityResult by resultCode.
                if ("".equals(user.getPhone())) {
                    Intent userIntent = new Intent(getActivity(), LoginActivity.class);
                    userIntent.putExtra("flag", "userInfo");
                    startActivityForResult(userIntent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.attend_button:
                handleAttend();
                break;
            case R.id.mylife:
                Intent lifeIntent = new Intent(getActivity(), MyLifeActivity.class);
                getActivity().startActivity(lifeIntent);
                break;
            case R.id.toScore:
                Intent scoreIntent = new Intent(getActivity(), ScoreInfosActivity.class);
                getActivity().startActivity(scoreIntent);
                break;
            case R.id.toMessage:
                Intent msgIntent = new Intent(getActivity(), NoticeActivity.class);
                getActivity().startActivity(msgIntent);
                break;
            case R.id.toSelectCity:
                Intent cityIntent = new Intent(getActivity(), SelectCityActivity.class);
                getActivity().startActivity(cityIntent);
                break;
            case R.id.toCard:
                // getDefaultAdapter returns null on devices without NFC. A thrown exception also
                // leaves null, so both cases show the unsupported-device toast instead of opening
                // the card screen.
                NfcAdapter mNfcAdapter = null;
                try {
                    mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
                } catch (Exception e) {
                    // no NFC support: adapter stays null
                }
                if (mNfcAdapter == null) {
                    Toast.makeText(getActivity(), "设备不支持NFC！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent cardIntent = new Intent(getActivity(), BusCardActivity.class);
                    getActivity().startActivity(cardIntent);
                }
                break;
            case R.id.toSet:
                Intent setIntent = new Intent(getActivity(), SettingSoftActivity.class);
                getActivity().startActivity(setIntent);
                break;
            case R.id.aboutOurs:
                Intent OursIntent = new Intent(getActivity(), AboutWbusActivity.class);
                getActivity().startActivity(OursIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the user here because login saves the new account to preferences before
        // returning.
        user = settingsPreference.getUser();
        // Both result codes fetch the head image, but only when a head image path is stored.
        if (Constant.USERINFO == resultCode
                || Constant.ATTENDANCE == resultCode) {
            String imageUrl = user.getHeadImagePath();
            if (!"".equals(imageUrl)) {
                // Both putBitmap and getBitmap save a copy of any non-null bitmap as userId.png,
                // whether it comes from the network or from the cache. That way onResume can show
                // the avatar without going through Volley. Both then defer to imageCacheManager.
                ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        if (bitmap != null) {
                            Drawable db = new BitmapDrawable(bitmap);
                            File tmbFile = ImageUtil.createFile(user.getUserId() + ".png");
                            ImageUtil.writeToSDCard(db, tmbFile);
                        }
                        imageCacheManager.putBitmap(url, bitmap);
                    }

                    @Override
                    public Bitmap getBitmap(String url) {
                        Bitmap img = imageCacheManager.getBitmap(url);
                        if (img != null) {
                            Drawable db = new BitmapDrawable(img);
                            File tmbFile = ImageUtil.createFile(user.getUserId() + ".png");
                            ImageUtil.writeToSDCard(db, tmbFile);
                        }
                        return img;
                    }
                };

                ImageLoader imageLoader = new ImageLoader(NetApi.getAdRequestQueue(),imageCache);
                // The portrait drawable is shown while loading and also if the request fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                        userHeadImage, R.drawable.portrait,
                        R.drawable.portrait);
                // Starts the fetch on NetApi's ad request queue, and the result goes straight into
                // userHeadImage.
                imageLoader.get(imageUrl, listener);
            }
        }
        // This result code means login was started from the sign-in button, so the sign-in runs
        // automatically with the freshly stored credentials.
        if (Constant.ATTENDANCE == resultCode) {
            NetApi.signUp(getActivity(), user.getPhone(), user.getPassword(), "2", new NetResponseListener(getActivity(), true){
                @Override
                protected void onSuccess(NetResponseResult response) {
                    attendBtn.setEnabled(false);
                    // Produces the same state as a success in handleAttend: button disabled,
                    // attend date and sign date set to today, and the score raised by addScore.
                    settingsPreference.setAttrendDate(PubFun.getCurrentDate());
                    int addScore=response.getDataJSONObject().optInt("addScore");
                    int score=user.getScore();
                    int totalScore=score+addScore;
                    userScoreAnimation.setText("+"+addScore);
                    userScoreAnimation.setAnimation(UserFragment.this.getMsgLayoutOutAnimation());
                    user.setScore(totalScore);
                    user.setSignDate(PubFun.getCurrentDate());
                    settingsPreference.setUser(user);
                    userScore.setText("积分：" + totalScore);
                }

                @Override
                protected void onFailure(Throwable error, String content) {
                    // Shows the server's message text as given.
                    Toast.makeText(UserFragment.this.getActivity(), content, Toast.LENGTH_SHORT).show();
                    super.onFailure(error, content);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(UserFragment.this.getActivity(), "网络出错！", Toast.LENGTH_SHORT).show();
                    super.onErrorResponse(volleyError);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

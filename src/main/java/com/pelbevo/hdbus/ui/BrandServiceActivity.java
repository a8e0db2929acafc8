/*
 * Hosts four BrandServiceFragment pages in a swipeable pager, each built with a tab title and a
 * query URL, under a row of tab labels and a sliding cursor image. onCreate fills fragmentList
 * first, because InitTextView builds one label per fragment from its titleName and InitImage sizes
 * the cursor from the fragment count. Both must run before moveImage, which reads offset, bmpW and
 * image. The "flag" intent extra picks the starting page; after that, tab taps and swipes both
 * move the cursor through onPageSelected.
 */
package com.pelbevo.hdbus.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.core.widget.CustomViewPager;
import com.pelbevo.hdbus.fragment.BrandServiceFragment;
import com.pelbevo.wbus.adapter.NewsPagerAdapter;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

public class BrandServiceActivity extends FragmentActivity {

    private ArrayList<Fragment> fragmentList;
    private CustomViewPager mPager;
    /**
     * Page the cursor currently sits under; moveImage animates from here and then updates it.
     * Starts at 0.
     */
    private int currIndex;

    private String flag = "";
    /**
     * Left margin that centres the cursor within one tab; computed in InitImage.
     */
    private int offset;
    private int bmpW; // 动画图片宽度
    private ImageView image;

    private TextView titleText;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);

        fragmentList = new ArrayList<Fragment>();

        fragmentList.add(new BrandServiceFragment("晴川干洗",
                "http://service.example/iWeixin/anon/GovernmentInfo/dfrl/query.do"));
        fragmentList.add(new BrandServiceFragment("公交汽修",
                "http://service.example/iWeixin/anon/GovernmentInfo/gjqx/query.do"));
        fragmentList.add(new BrandServiceFragment("恒远商行",
                "http://service.example/iWeixin/anon/GovernmentInfo/jtct/query.do"));
        fragmentList.add(new BrandServiceFragment("商务服务",
                "http://service.example/iWeixin/anon/GovernmentInfo/mysw/query.do"));

        InitImage();
        InitTextView();

        mPager = (CustomViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(),
                fragmentList));

        // Callers must supply a "flag" extra: getStringExtra returns null when it is absent, and
        // the equals calls below would then throw. Unrecognised values fall back to page 0.
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("rlxy")) {
            mPager.setCurrentItem(0);
            moveImage(0);
        } else if (flag.equals("gjqx")) {
            mPager.setCurrentItem(1);
            moveImage(1);
        } else if (flag.equals("jtct")) {
            mPager.setCurrentItem(2);
            moveImage(2);
        } else if (flag.equals("mysw")) {
            mPager.setCurrentItem(3);
            moveImage(3);
        } else {
            mPager.setCurrentItem(0);
            moveImage(0);
        }

        // Registered after the initial setCurrentItem, so that first selection never reaches
        // onPageSelected; the explicit moveImage calls above place the cursor instead.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setScanScroll(true);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("品牌服务");
    }

    public void InitTextView() {
        LinearLayout tabBox = (LinearLayout) findViewById(R.id.tab_box);

        for (int i = 0; i < fragmentList.size(); i++) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every label splits the tab row equally, matching the screenW / tabNum
            // tab width that InitImage uses for the cursor.
            layoutParam.weight = 1;
            TextView textView = new TextView(this);
            textView.setTextSize(17);
            // Every fragment in fragmentList must be a BaseFragment, or this cast throws; its
            // titleName becomes the tab label.
            BaseFragment fragment = (BaseFragment) fragmentList.get(i);
            String tabName = fragment.titleName;

            textView.setText(tabName);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(
                    R.color.system_black_text));
            textView.setOnClickListener(new txListener(i));
            textView.setLayoutParams(layoutParam);
            tabBox.addView(textView);
        }
    }

    public void InitImage() {
        backImage = (ImageView) findViewById(R.id.titleBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image = (ImageView) findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.cusor_schedule).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int tabNum = fragmentList.size();
        // Guards the division when there are no fragments. Example: 1080 px screen, 4 tabs and a
        // 60 px image give (270 − 60) / 2 = 105, centring the cursor in the first tab.
        if (tabNum > 0) {
            offset = (screenW / tabNum - bmpW) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);// 设置动画初始位置
    }


    @Override
    public void finish() {
        super.finish();
    }

    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        public void onPageSelected(int arg0) {
            moveImage(arg0);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * 头标点击监听
     *
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // Only changes the page; the cursor follows through
            // MyOnPageChangeListener.onPageSelected.
            mPager.setCurrentItem(index);
        }
    };

    /**
     * 移动图片方法
     *
     * @param index 目标页下标
     */
    private void moveImage(int index) {

        // With offset 105 and a 60 px image, 2 × 105 + 60 = 270, which is one tab width.
        int one = offset * 2 + bmpW;// 两个相邻页面的偏移量
        Animation animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
        // setFillAfter leaves the image at the end position, so the next animation must start from
        // one × currIndex; that is why currIndex is updated right after building this one.
        currIndex = index;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);
        image.startAnimation(animation);
    }
}

/*
 * Shows a strip of banner ads read from the local database, flips through their images and opens
 * an ad's link when tapped. There are two setups. The database form of initAd builds a flipper
 * with a close button and cycles every fetched image. The no-argument initAd builds a bare flipper
 * for loadNearByItemAd, which shows only the first ad's image. Images arrive asynchronously from
 * the image cache; each arrival adds a child and calls show, which reveals the view and starts
 * flipping once a child exists.
 */
package com.pelbevo.core.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.wbus.database.AdDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdCatelog;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告
 * 
 */
public class AdView extends RelativeLayout {

  // 广告高度
  private static int AD_HEIGHT = 60;

  private Button closeBtn;
  private ViewFlipper flipper;
  private Context mContext;

  // 是否可关闭
  private boolean closeable = true;

  /** 存放广告对象 */
  private List<Ad> adList = new ArrayList<Ad>();

  /**
   * Set by hide and cleared by show, so late image callbacks do not reopen a banner the user
   * closed.
   */
  private boolean hasColsed = false;

  /**
   * Guards both initAd forms so that views are built once; the AttributeSet constructor already
   * sets it.
   */
  private boolean isInited = false;

  /**
   * 
   * @param context
   */
  public AdView(Context context) {
    super(context);
    mContext = context;
    // This constructor builds no flipper, so one of the initAd forms must run before any method
    // that uses flipper.
    this.setVisibility(View.GONE);
  }

  /**
   * @param context
   * @param attrs
   */
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initAd();

  }

  public void initAd() {
    if (!isInited) {
      isInited = true;
      initView1();
    }
  }

  public void initAd(DatabaseHelper
                     dbHelper, String type, String code) {
    if (!isInited) {
      isInited = true;
      initView();
      AdCatelog catelog = AdDB.queryAd(dbHelper, type, code);
      if (catelog.getAdlist().size() > 0) {
        addAds(catelog);
      }
    }
  }

  /**
   * 加载广告，查不到时按 type "1" 和 code 再查一次
   * 
   * @param dbHelper
   * @param type
   * @param name
   * @param code
   */
  public void loadAd(DatabaseHelper
                     dbHelper, String type, String name, String code) {
    AdCatelog catelog = AdDB.queryAd(dbHelper, type, name);
    if (catelog.getAdlist().size() > 0) {
      addAds(catelog);
    } else {
      catelog = AdDB.queryAd(dbHelper, "1", code);
      if (catelog.getAdlist().size() > 0) {
        addAds(catelog);
      }
    }

  }

  /**
   * 加载广告
   * 
   * @param catelog
   */
  public void loadNearByItemAd(AdCatelog catelog) {
    // Meant for the bare flipper from initAd(). The click handler indexes adList by the displayed
    // child, which works because addAds1 adds one image at most, at index 0.
    flipper.setBackgroundResource(R.drawable.banner_small);
    flipper.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (adList != null && adList.size() > 0) {
          Ad entity = adList.get(flipper.getDisplayedChild());
          toBrowser(entity);
        }
      }
    });
    addAds1(catelog);

  }

  private void initView1() {
    flipper = new ViewFlipper(mContext);
    RelativeLayout.LayoutParams flipperParam = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(flipper, flipperParam);
  }

  private void addAds1(AdCatelog catelog) {
    if (adList != null) {
      // adList is emptied in place, not replaced.
      adList.clear();
    }
    flipper.removeAllViews();
    if (catelog != null) {
      adList.addAll(catelog.getAdlist());
    }

    final ImageCacheManager imageCacheManager = ImageCacheManager
        .getInstance();

    if (adList != null && adList.size() > 0) {
      // Only the first ad's image is fetched; a failed fetch leaves the strip hidden.
      imageCacheManager.getImage(adList.get(0).getPicUrl(),
          new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageContainer response,
                                   boolean isImmediate) {
              if (response.getBitmap() != null) {
                flipper.addView(createImageView(response.getBitmap()));

                show();
              }
            }
          });
    }
  }

  private void initView() {
    flipper = new ViewFlipper(mContext);
    RelativeLayout.LayoutParams flipperParam = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    closeBtn = new Button(mContext);
    RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(
        dip2px(30f), dip2px(30f));
    // -1 is RelativeLayout.TRUE, which turns the rule on.
    btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
    btnParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    closeBtn.setBackgroundResource(R.drawable.delete);
    closeBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
      }
    });

    flipper.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Each image view carries its own ad as a tag, so load order and failures do not matter.
        View current = flipper.getCurrentView();
        if (current != null && current.getTag() instanceof Ad) {
          toBrowser((Ad) current.getTag());
        }
      }
    });

    // Each image stays 5000 ms before the next one slides in.
    flipper.setFlipInterval(5000);
    addView(flipper, flipperParam);
    addView(closeBtn, btnParam);
  }

  private void addAds(AdCatelog catelog) {
    // adList is replaced by the catalog's list. The list captured below lets callbacks from an
    // earlier call see that they are stale.
    adList = catelog.getAdlist();
    flipper.removeAllViews();
    // Only the exact value "Y" keeps the close button; any other value, null included, hides it.
    closeable = "Y".equals(catelog.getCloseable());
    if (!closeable) {
      hideCloseBtn();
    }

    // Slide animations are set only when there is more than one image to flip.
    if (adList.size() > 1) {
      setInAnimation(getDefaultInAnimation());
      setOutAnimation(getDefaultOutAnimation());
    }

    final ImageCacheManager imageCacheManager = ImageCacheManager
        .getInstance();

    // One fetch per ad. Images join the flipper in the order they arrive, not in list order, so
    // each one carries its ad as a tag.
    for (int i = 0; i < adList.size(); i++) {
      final Ad ad = adList.get(i);
      final List<Ad> list = adList;
      imageCacheManager.getImage(ad.getPicUrl(),
          new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageContainer response,
                                   boolean isImmediate) {
              // list == adList drops responses from an earlier addAds call once a newer call has
              // swapped adList.
              if (response.getBitmap() != null && list == adList) {
                ImageView img = createImageView(response.getBitmap());
                img.setTag(ad);
                flipper.addView(img);

                // Late images do not reopen a closed banner.
                if (!hasColsed)
                  show();
              }
            }
          });
    }
  }

  /**
   * 获取默认的进入动画
   * 
   * @return
   */
  public Animation getDefaultInAnimation() {
    // Enters from one parent height below, with y going from 1.0 to 0.0 over 1000 ms.
    TranslateAnimation mInAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    mInAnimation.setDuration(1000);
    return mInAnimation;
  }

  /**
   * 获取默认的离开动画
   * 
   * @return
   */
  public Animation getDefaultOutAnimation() {
    // Leaves upward, with y going from 0.0 to -1.0 parent heights over 1000 ms.
    TranslateAnimation mOutAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
    mOutAnimation.setDuration(1000);
    return mOutAnimation;
  }

  public ImageView createImageView(Bitmap bitmap) {
    // Every image is full width and AD_HEIGHT dp tall, stretched with FIT_XY; at density 2.0 that
    // is 120 px.
    int height = AD_HEIGHT;
    ImageView img = new ImageView(mContext);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, dip2px(height));
    img.setLayoutParams(param);
    img.setImageBitmap(bitmap);
    img.setScaleType(ScaleType.FIT_XY);
    return img;
  }

  public TextView createTextView(String content) {
    int height = AD_HEIGHT;
    TextView text = new TextView(mContext);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, dip2px(height));
    text.setLayoutParams(param);
    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    text.setText(content);
    return text;
  }

  public int dip2px(float dipValue) {
    final float scale = mContext.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 30 dp at density 1.5 gives 45 + 0.5 = 45.5, which truncates to
    // 45.
    return (int) (dipValue * scale + 0.5f);
  }

  public void setInAnimation(Animation inAnimation) {
    flipper.setInAnimation(inAnimation);
  }

  public void setOutAnimation(Animation outAnimation) {
    flipper.setOutAnimation(outAnimation);
  }

  public void hide() {
    hasColsed = true;
    AdView.this.setVisibility(View.GONE);
    // flipper is null only when neither initAd form has run.
    if (flipper != null) flipper.stopFlipping();
  }

  public void hideCloseBtn() {
    // Needs the closeBtn that only the database initAd form creates.
    closeBtn.setVisibility(View.GONE);
  }

  public void show() {
    // Does nothing without ads, while already flipping, or before any image child exists.
    // Otherwise it clears hasColsed, reveals the view and starts flipping.
    if (adList == null || adList.size() <= 0) {
      return;
    }
    if (flipper.isFlipping()) return;
    int num = flipper.getChildCount();
    if (num > 0) {
      hasColsed = false;
      AdView.this.setVisibility(View.VISIBLE);
      flipper.startFlipping();
    }
  }

  public int getDisplayedChild() {
    return flipper.getDisplayedChild();
  }

  public void toBrowser(Ad entity) {
    Uri uri = Uri.parse(entity.getLink());
    // ACTION_VIEW lets any app that handles the link's URI open it.
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    mContext.startActivity(intent);
  }

  public boolean isShowing() {
    // INVISIBLE counts as showing; only GONE counts as hidden.
    return !(this.getVisibility() == View.GONE);
  }

}

/*
 * Shows a banner of ad images in a ViewFlipper that rotates through them and opens the tapped ad's
 * link. The load methods query AdDB for an AdCatelog, falling back from narrower to broader keys,
 * and pass the first non-empty result to addAds. addAds resets the list and children and requests
 * each image through ImageCacheManager. Images arrive asynchronously; each is tagged with its
 * adList index and inserted in order, and loadGeneration makes callbacks from a replaced load do
 * nothing. initView must have run, through initAd or the attribute constructor, before any load
 * method, because they all use flipper.
 */
package com.pelbevo.core.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.wbus.database.AdDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdCatelog;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class HeadAdView extends RelativeLayout {
    private ViewFlipper flipper;

    private Context mContext;
    private List<Ad> adList = new ArrayList<Ad>();
    /**
     * img holds the last bitmap received by an image callback; addAds drops the reference before a
     * new load.
     */
    public Bitmap img;
    /**
     * isInited makes initAd run initView once, so only one flipper is created per view.
     */
    private boolean isInited = false;
    /**
     * Raised by every addAds and by an empty loadLineDetailAd; an image callback shows its bitmap
     * only if its captured value still matches.
     */
    private int loadGeneration = 0;

    /**
     * This constructor creates no flipper; initAd must be called before loading or showing ads.
     */
    public HeadAdView(Context context) {
        super(context);
        mContext = context;
    }

    public HeadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Views built from XML are initialised at once, so a later initAd call with database
        // arguments does nothing, including its query.
        initAd();
    }

    public void initAd() {
        if (!isInited) {
            isInited = true;
            this.initView();
        }
    }

    public void initAd(DatabaseHelper databaseHelper, String key, String value) {
        if (!isInited) {
            isInited = true;
            this.initView();
            AdCatelog entity = AdDB.queryAd(databaseHelper, key, value);
            // 添加广告
            if (entity.getAdlist().size() > 0) {
                this.addAds(entity);
            }
        }
    }

    public void loadAd(DatabaseHelper databaseHelper, String adUrl) {
        // Loads only the general ads (type "1") keyed by adUrl; an empty result leaves the current
        // ads in place.
        AdCatelog entity = AdDB.queryAd(databaseHelper, "1", adUrl);
        if (entity.getAdlist().size() > 0) {
            this.addAds(entity);
        }
    }

    public void loadNearAd(DatabaseHelper databaseHelper, double longitude, double latitude, String adUrl) {
        // Ads near the given position come first; general ads keyed by adUrl are the fallback, and
        // if both are empty the current ads stay.
        AdCatelog entity = AdDB.queryLocationAd(databaseHelper, longitude, latitude);
        if (entity.getAdlist().size() > 0) {
            this.addAds(entity);
        } else {
            entity = AdDB.queryAd(databaseHelper, "1", adUrl);
            if (entity.getAdlist().size() > 0) {
                this.addAds(entity);
            }
        }
    }

    /**
     * Tries stop ads (type "3"), then line ads (type "2"), then general ads (type "1") and uses
     * the first non-empty result; a null stopCode skips the stop query. Returns false and empties
     * the banner only when all three are empty.
     */
    public boolean loadLineDetailAd(DatabaseHelper databaseHelper, String stopCode, String lineCode, String adUrl) {
        AdCatelog entity = null;
        if (stopCode != null) {
            entity = AdDB.queryAd(databaseHelper, "3", stopCode);
        }
        boolean isShow = true;
        if (entity != null && entity.getAdlist().size() > 0) {
            this.addAds(entity);
        } else {
            entity = AdDB.queryAd(databaseHelper, "2", lineCode);
            if (entity.getAdlist().size() > 0) {
                this.addAds(entity);
            } else {
                entity = AdDB.queryAd(databaseHelper, "1", adUrl);
                if (entity.getAdlist().size() > 0) {
                    this.addAds(entity);
                } else {
                    if (null != adList) {
                        adList.clear();
                    }
                    // Raising the generation keeps images still in flight from an earlier load out
                    // of the now empty flipper.
                    loadGeneration++;
                    flipper.removeAllViews();
                    isShow = false;
                }
            }
        }
        return isShow;
    }

    private void addAds(AdCatelog entity) {
        if (null != adList) {
            adList.clear();
        }
        // Old children are removed before the new list is filled, so child tags and adList indices
        // refer to the same load.
        flipper.removeAllViews();
        // Drops the reference to the last loaded bitmap; the shared image cache owns it, so it
        // is not recycled here.
        if (null != img && !img.isRecycled()) {
            img = null;
        }
        if (entity != null) {
            adList.addAll(entity.getAdlist());
        }
        // Slide animations are set only when there is more than one ad to rotate between.
        if (adList.size() > 1) {
            setInAnimation(getDefaultInAnimation());
            setOutAnimation(getDefaultOutAnimation());
        }
        ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
        // Each call captures a fresh generation, so only the latest addAds can add images.
        final int generation = ++loadGeneration;
        for (int i = 0; i < adList.size(); i++) {
            final int index = i;
            if (adList != null && adList.size() > 0) {
                // Requests go out in adList order but responses may arrive in any order; a failed
                // image is skipped, leaving a gap that the tag mapping tolerates.
                imageCacheManager.getImage(adList.get(i).getXpicUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Each image is tagged with its adList index and inserted in adList
                        // order; responses from an earlier load are ignored.
                        if (generation == loadGeneration && response.getBitmap() != null) {
                            img = response.getBitmap();
                            ImageView view = createImageView(img);
                            view.setTag(index);
                            // Example: with three ads, if images 2, 0 and 1 arrive in that order,
                            // the flipper's tags go [2], then [0, 2], then [0, 1, 2].
                            flipper.addView(view, childPosition(index));
                            if (adList != null && adList.size() > 0) {
                                // Rotation starts as soon as the first image is in place; later
                                // images join it.
                                if (!flipper.isFlipping()) {
                                    if (flipper.getChildCount() > 0) {
                                        flipper.startFlipping();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Scans the children, whose tags are ascending, and returns the first position whose tag is
     * not below index; for tags [0, 2] and index 1 it stops at 1. Every child needs an Integer
     * tag, which onResponse sets before inserting.
     */
    private int childPosition(int index) {
        int position = 0;
        while (position < flipper.getChildCount()
                && (Integer) flipper.getChildAt(position).getTag() < index) {
            position++;
        }
        return position;
    }

    private void initView() {

        flipper = new ViewFlipper(mContext);
        RelativeLayout.LayoutParams flipperParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flipper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before any ad is loaded do nothing.
                if (null != adList && adList.size() > 0) {
                    // Maps the displayed child back to adList through the index in its tag.
                    View current = flipper.getCurrentView();
                    // getCurrentView gives null while the flipper has no children.
                    if (current != null) {
                        Ad ent = adList.get((Integer) current.getTag());
                        toBrowser(ent);
                    }
                }
            }
        });
        // The banner drawable shows behind the flipper until images arrive.
        flipper.setBackgroundResource(R.drawable.banner_big);
        addView(flipper, flipperParam);

    }

    /**
     * The incoming image slides in from one full width to the right over 1000 ms.
     */
    public Animation getDefaultInAnimation() {
        TranslateAnimation inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(1000);
        return inAnimation;
    }

    /**
     * The outgoing image slides one full width to the left over 1000 ms, so together the images
     * scroll right to left.
     */
    public Animation getDefaultOutAnimation() {
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        outAnimation.setDuration(1000);
        return outAnimation;
    }

    // 创建imageView
    public ImageView createImageView(Bitmap bm) {
        ImageView img = new ImageView(mContext);
        img.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        img.setImageBitmap(bm);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        return img;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setInAnimation(Animation inAnimation) {
        flipper.setInAnimation(inAnimation);
    }

    public void setOutAnimation(Animation outAnimation) {
        flipper.setOutAnimation(outAnimation);
    }

    /**
     * Does nothing until at least one image has arrived; otherwise makes the view visible and
     * starts rotation if it is not already running.
     */
    public void show() {
        if (adList != null && adList.size() >= 1) {

            if (!flipper.isFlipping()) {
                if (flipper.getChildCount() > 0) {
                    setVisibility(View.VISIBLE);
                    flipper.startFlipping();
                }
            }
        }
    }

    /**
     * Returns the flipper position, which equals the adList index only if every earlier image has
     * loaded.
     */
    public int getDisplayedChild() {
        return flipper.getDisplayedChild();
    }

    /**
     * Any exception, such as from a null link or no app to open it, is caught and ignored.
     */
    public void toBrowser(Ad ent) {
        try {
            Uri uri = Uri.parse(ent.getLink());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * True for VISIBLE and INVISIBLE; only GONE counts as hidden.
     */
    public boolean isShowing() {
        return getVisibility() == View.GONE ? false : true;
    }
}

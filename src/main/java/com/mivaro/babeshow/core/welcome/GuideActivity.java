/*
 * Shows a swipeable intro of three full-screen images, then opens the login screen when the image
 * on the final page is tapped. In onCreate, every page view is built up front, and each bitmap is
 * decoded into imageList at the same index as its view in mListViews. The pager adapter only adds
 * and removes those prebuilt views. onDestroy detaches each bitmap from its view, recycles it and
 * drops the lists. That cleanup relies on the two lists staying index-aligned.
 */
package com.mivaro.babeshow.core.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.utils.UITool;

import java.util.ArrayList;
import java.util.List;

public final class GuideActivity extends BeforeHomeActivity implements View.OnClickListener {
    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * The array length sets the page count; the last index is the page that leads to login.
     */
    private int[] guideImg = new int[] {R.drawable.guide01, R.drawable.guide02, R.drawable.guide03};
    private MyPagerAdapter myAdapter;
    private ViewPager myViewPager;

    private ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();

    private List<View> mListViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guild_main);
        myAdapter = new MyPagerAdapter();
        mListViews = new ArrayList<View>();
        myViewPager = (ViewPager) findViewById(R.id.viewpagerguild);
        // pager id
        myViewPager.setAdapter(myAdapter);
        // set adapter
        for (int i = 0; i < guideImg.length; i++) {
            View rootView = generateContentView(i);
            mListViews.add(rootView);
        }
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }



    private View generateContentView(int index) {
        View scrollContent = LayoutInflater.from(this).inflate(R.layout.guild_view, null);
        ImageView groupBuyImageView = (ImageView) scrollContent.findViewById(R.id.viewpagerGuildImg);
        ImageView mBtnPass = (ImageView) scrollContent.findViewById(R.id.btn_pass);
        ImageView mBtnStart = (ImageView) scrollContent.findViewById(R.id.btn_start);
        // Only the last page's image takes clicks: with three images, index 2 leads to login. On
        // earlier pages both buttons are hidden, so swiping is the only way forward.
        if (index == guideImg.length - 1) {
            mBtnPass.setVisibility(View.GONE);
            mBtnStart.setVisibility(View.GONE);
            groupBuyImageView.setOnClickListener(this);
        } else {

            mBtnPass.setVisibility(View.GONE);
            mBtnStart.setVisibility(View.GONE);
            mBtnPass.setOnClickListener(this);
        }
        // The bitmap is appended and then read back at index, which holds only because
        // generateContentView is called in order 0, 1, 2 with imageList starting empty.
        imageList.add(BitmapFactory.decodeResource(this.getResources(), guideImg[index]));
        groupBuyImageView.setImageBitmap(imageList.get(index));
        // the image view is kept as tag so onDestroy can release its bitmap
        scrollContent.setTag(groupBuyImageView);
        return scrollContent;
    }

    @Override
    protected void onDestroy() {
        // The loop walks from the last page to the first; with three images, i runs 3, 2, 1 and
        // touches indices 2, 1, 0 in both lists.
        int num = imageList.size();
        for (int i = num; i > 0; i--) {
            // The bitmap is detached from its view before it is recycled, so the view is not left
            // pointing at a recycled bitmap.
            if (mListViews != null && mListViews.get(i - 1) != null && mListViews.get(i - 1).getTag() != null) {
                ((ImageView) mListViews.get(i - 1).getTag()).setImageBitmap(null);
                mListViews.get(i - 1).setTag(0);
            }
            // The isRecycled check stops the same bitmap from being recycled twice.
            if (imageList.get(i - 1) != null && !imageList.get(i - 1).isRecycled()) {
                imageList.get(i - 1).recycle();
            }
        }
        if (mListViews != null) {
            mListViews.clear();
            mListViews = null;
        }
        imageList.clear();
        myViewPager = null;
        myAdapter = null;
        imageList = null;
        System.gc();
        super.onDestroy();
    }

    public static void main(String[] args) {
    }

    /**
     * PagerAdapter
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            final int num = guideImg.length;
            return num;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return arg0 == arg1;
        }

        /**
         * The view leaves the pager but stays in mListViews, so instantiateItem can add it again
         * when the user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewpagerGuildImg:
            case R.id.btn_pass:
            case R.id.btn_start:
                // All three ids lead to login with a fade. Calling finish after that means the
                // back key does not return to the intro.
                Intent intent = new Intent(this, LoginActivity.class);
                UITool.openWindow(this, intent, R.anim.activity_fade_in, R.anim.activity_fade_out);
                this.finish();
                break;
        }
    }

}

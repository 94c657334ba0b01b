/*
 * Shows one album picture in a zoomable touch view. The static factory stores the picture record
 * and the pager on a new fragment. onCreateView inflates the layout and finds the ImageViewTouch.
 * onActivityCreated, which the lifecycle runs after onCreateView, then asks the shared ImageLoader
 * to load the record's URL into that view, so img is always set before it is used.
 */
package com.mivaro.babeshow.core.album.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;

public class AlbumPicDetailFragment extends BaseFragment {
    public static final String TAG = AlbumPicDetailFragment.class.getName();

    private PicListAblum.AlbumData data;

    public ImageViewTouch img;


    protected View mainView;


    @SuppressWarnings("unused")
    private ScaleViewPager mScaleViewPager;

    /**
     * Puts the bean and pager straight into fields; a null bean gives a fragment that never starts
     * a load in onActivityCreated.
     */
    public static AlbumPicDetailFragment newInstance(PicListAblum.AlbumData bean,
                                                     ScaleViewPager mScaleViewPager) {
        AlbumPicDetailFragment fragment = new AlbumPicDetailFragment();
        fragment.data = bean;
        fragment.mScaleViewPager = mScaleViewPager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null parent means the root's layout params are not generated from container.
        mainView = inflater.inflate(R.layout.fragment_image_detail, null);
        img = (ImageViewTouch) mainView.findViewById(R.id.img);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no record the view keeps whatever the layout gives it.
        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getCpicUrl(), img);
            // Runs right after the load is queued, so it may come before the bitmap arrives.
            img.resetImage();
        }    }
}

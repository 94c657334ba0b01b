/*
 * Shows one imported image in a zoomable touch view, picking one of two load paths. newInstance
 * stores the item, onCreateView inflates the layout and finds img, and onActivityCreated chooses
 * how to load. Items with neither folder id nor size pass their image string to the loader as is,
 * with imageOptionsFade and a listener. That listener shows icon_no_content centred when the
 * bitmap is null, or the loaded bitmap otherwise. Every other item is read as a bare file path and
 * given the file scheme. The listener writes to img, so it depends on onCreateView having run
 * first.
 */
package com.mivaro.babeshow.core.album.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.photo.imagezoom.ImageViewTouch;

import lib.UILExtra.ScaleInBitmapDisplayer;

public class ImageDetailFragment extends BaseFragment {
    public static final String TAG = ImageDetailFragment.class.getName();

    private ImportImageItem data;

    public ImageViewTouch img;

    /**
     * Options used only by the first load path: apply EXIF orientation, use ScaleInBitmapDisplayer
     * with the arguments shown, cache in memory and on disk, and show bg_zhanweitu1 while loading.
     */
    public DisplayImageOptions imageOptionsFade = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .displayer(new ScaleInBitmapDisplayer(200, true, true, false))
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_zhanweitu1).build();

    protected View mainView;

    @SuppressWarnings("unused")
    private ScaleViewPager mScaleViewPager;

    /**
     * Fields are set directly; with a null bean, onActivityCreated loads nothing.
     */
    public static ImageDetailFragment newInstance(ImportImageItem bean,
                                                  ScaleViewPager mScaleViewPager) {
        ImageDetailFragment fragment = new ImageDetailFragment();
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

        mainView = inflater.inflate(R.layout.fragment_image_detail, null);
        img = (ImageViewTouch) mainView.findViewById(R.id.img);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (data != null) {

            // Only the case where both values are null takes this path; for example, a null folder
            // id with a non-null size falls to the else branch and is loaded as a file.
            if (data.getFolderId() == null && data.getSize() == null) {
                ImageLoader.getInstance().displayImage(data.getImage(), img,
                        imageOptionsFade, new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // A completed load with no bitmap swaps in the no-content icon,
                                // centred without scaling, in place of the loading placeholder.
                                if (loadedImage == null) {
                                    img.setScaleType(ImageView.ScaleType.CENTER);
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_content);
                                    img.setImageBitmap(bitmap);
                                } else {
                                    // With MATRIX the bitmap is drawn through the view's image
                                    // matrix rather than a fixed fit.
                                    img.setScaleType(ImageView.ScaleType.MATRIX);
                                    img.setImageBitmap(loadedImage);
                                }
                                // Both branches end with the view made visible.
                                img.setVisibility(View.VISIBLE);
                            }
                        }, new ImageLoadingProgressListener(){
                            // Progress callbacks are received and ignored.
                            @Override
                            public void onProgressUpdate(String imageUri, View view,
                                                         int current, int total) {
                            }
                        });
            } else {
                ImageLoader.getInstance().displayImage("file://"+data.getImage(), img);
            }
            // Called on both paths right after the load is requested, not when it finishes.
            img.resetImage();
        }
    }
}

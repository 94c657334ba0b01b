/*
 * Shows a swipeable full-screen pager over the import image list handed over through
 * ImportImagesData, lets the user tick or untick the image on screen, and keeps the shared
 * SelectRecord and the on-screen count in step with those ticks. Every tick change and the upload
 * button send a "selected_images" broadcast whose "type" extra is "select" (with the item index)
 * or "upload". A BROADCAST_OVERFLOW_MAX_NUM broadcast unticks the current page, which runs through
 * the same checkbox path. initView must load the list before the adapter and listeners are
 * attached.
 */
package com.mivaro.babeshow.core.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.album.fragment.ImageDetailFragment;
import com.mivaro.babeshow.core.album.model.AlbumImagesData;
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.PicListAblum;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.album.ui.SelectUploadModeView;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;

import java.util.HashMap;
import java.util.List;

public class TalkImportPhotoDetailActivity extends BaseActivity {
	/**
	 * Filled only when "comefrom" is not the cloud album; when it stays null, the pager adapter,
	 * checkbox listener and count text are never set up.
	 */
	private List<ImportImageItem> dataList;

	private GalleryAdapter mGalleryAdapter;
	private ScaleViewPager gallery;
	private TalkImportPhotoDetailActivity mContext;
	private CheckBox checkBox;
	private View backBtn;
	private SelectUploadModeView mSelectUploadModeView;
	/**
	 * One intent is reused for every send, so each send overwrites the "type" and "index" extras
	 * left by the previous one.
	 */
	private Intent broadcastIntent = new Intent();
	private ImageView playVideoImageView;
	private List<PicListAblum.AlbumData> dataList1;

	private TextView selectImageNumText;
	private RelativeLayout uploadBtn;
	private OverflowReceiver mOverflowReceiver;
	/**
	 * Action that makes this page untick the image currently shown.
	 */
	public static final String BROADCAST_OVERFLOW_MAX_NUM = "broadcast_overflow_max_num";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_activity_import_photo_detail);
        initView();
    }

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageEnd(this, "话题图片导入详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageStart(this, "话题图片导入详情页");
	}

    private void initView(){
    	mContext = this;
    	backBtn = findViewById(R.id.back_btn);
		checkBox = (CheckBox) findViewById(R.id.select_box);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		mSelectUploadModeView = (SelectUploadModeView) findViewById(R.id.select_upload_mode);

    	gallery = (ScaleViewPager) findViewById(R.id.gallery);
		if("TalkSelectInCloudAlbumActivity".equals(getIntent().getStringExtra("comefrom"))){
			dataList1 = AlbumImagesData.getBridgeList();
		}else{
			dataList = ImportImagesData.getBridgeList();
		}
		broadcastIntent.setAction("selected_images");

		playVideoImageView = (ImageView) findViewById(R.id.play_video);
		// picture type 4 is a video
		if (dataList != null && dataList.get(gallery.getCurrentItem()).getPicType() == 4) {
			playVideoImageView.setVisibility(View.VISIBLE);
		} else {
			playVideoImageView.setVisibility(View.GONE);
		}

		playVideoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dataList.get(gallery.getCurrentItem()).isVedio()) {
					PlayVideoUtils.PlayLocalVideo(dataList.get(gallery.getCurrentItem()).getImage(), mContext);
					return;
				}
			}
		});

		selectImageNumText = (TextView) findViewById(R.id.select_num_text);
		uploadBtn = (RelativeLayout) findViewById(R.id.confirm_button);
		// Sends the "upload" broadcast and closes this page.
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				broadcastIntent.putExtra("type", "upload");
				mContext.sendBroadcast(broadcastIntent);
				mContext.finish();
			}
		});
		if(dataList != null){
			int galleryIndex = getIntent().getIntExtra("index", 0);
			mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
			gallery.setAdapter(mGalleryAdapter);
			gallery.setOnPageChangeListener(new OnPageChange());

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The selected flag is written onto the list item object itself, and
					// calculateSelectedImage later reads that flag.
					ImportImageItem selectedItem = dataList.get(gallery.getCurrentItem());
					selectedItem.selected = isChecked;
					int index = dataList.indexOf(selectedItem);
					// The count refresh runs through the handler 50 ms later instead of inline.
					updateSelectHandler.sendEmptyMessageDelayed(0, 50);
					broadcastIntent.putExtra("type", "select");
					broadcastIntent.putExtra("index", index);
					mContext.sendBroadcast(broadcastIntent);
				}
			});

			// The page listener is already attached, so a start index other than 0 fires
			// onPageSelected, which sets the checkbox. Index 0 is already current, so no callback
			// fires, and the checkbox is set by hand just below.
			gallery.setCurrentItem(galleryIndex, false);
			if (galleryIndex == 0 && dataList.size() > 0){
				checkBox.setChecked(dataList.get(0).selected);
			}
			// 已选图片数量
			updateSelectedText();
		}

		IntentFilter overMaxFliter = new IntentFilter();
		overMaxFliter.addAction(BROADCAST_OVERFLOW_MAX_NUM);
		mOverflowReceiver = new OverflowReceiver();
		registerReceiver(mOverflowReceiver, overMaxFliter);
    }

	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread, and any
	 * message triggers a count refresh.
	 */
	private Handler updateSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateSelectedText();
		}
	};

	/**
	 * Example: 2 entries in SelectRecord plus 1 cloud item shows "3". A total of 0 hides the text.
	 */
	private void updateSelectedText() {
		// 每次图片选中或未选中时，判断一下当前页面所有状态和selectRecord中的选中状态是否同步
		calculateSelectedImage();

		int selectedNum = selectedPicNum();
		LogBabyShow.d("888888888888selectedNum=" + selectedNum);
		selectImageNumText.setText(selectedNum + "");

		if(selectedNum > 0 && selectImageNumText.getVisibility() != View.VISIBLE){
			selectImageNumText.setVisibility(View.VISIBLE);
		} else if(selectedNum <= 0){
			selectImageNumText.setVisibility(View.GONE);
		}
	}

	// 计算选中图片
	private void calculateSelectedImage(){
		// Keyed by getImage(). Only picType 1 items are reconciled: a selected item missing from
		// the map is added, an unselected one present is removed, and items of other types are
		// left unchanged.
		SelectRecord selectRecord = MainApplication.getInstance().getmSelectedRecord();
		HashMap<String, ImportImageItem> maps = selectRecord.getRecordMaps();

		int len = dataList.size();
		for(int i = 0; i < len; i++){
			ImportImageItem item = dataList.get(i);
			if(maps.get(item.getImage()) != null){
				if(!item.selected && item.getPicType() == 1){
					selectRecord.removeItem(item.getImage());
				}
			}else{
				if(item.selected && item.getPicType() == 1){
					selectRecord.addItem(this, item.getImage(), item);
				}
			}
		}
	}

	private int selectedPicNum(){
		// The total counts local records plus the talk cloud items held by MainApplication.
		return MainApplication.getInstance().getmSelectedRecord().getSize() + MainApplication.getInstance().getTalkCloundData().size();
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments, so getItem builds a fresh
     * ImageDetailFragment each time a position is shown again.
     */
    private final class GalleryAdapter extends FragmentStatePagerAdapter {
		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return ImageDetailFragment.newInstance(dataList.get(pos), gallery);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	}

	private final class OnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int page) {
			// If this changes the checked state, the checkbox listener runs too, writing back the
			// same value and broadcasting "select" for this item.
			checkBox.setChecked(dataList.get(page).selected);
			// picType 4 marks a video, as in initView, so the play button shows only for those.
			if (dataList.get(gallery.getCurrentItem()).getPicType() == 4) {
				playVideoImageView.setVisibility(View.VISIBLE);
			} else {
				playVideoImageView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(mOverflowReceiver != null){
			// Pairs with the registerReceiver call in initView, which runs from onCreate.
			unregisterReceiver(mOverflowReceiver);
		}
		super.onDestroy();
	}

	private final class OverflowReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unticking fires the checkbox listener with false, which clears the item's flag,
			// refreshes the count and broadcasts "select".
			if(checkBox.isChecked()){
				checkBox.setChecked(false);
			}
		}
	}
}

/*
 * Full-screen pager for browsing the pictures and videos offered for import, with a check box that
 * toggles the current item's selection. dataList comes from ImportImagesData.getBridgeList(), and
 * its items are changed in place. Each change is broadcast with action "selected_images": type
 * "select" with the item's index, or type "upload" from the confirm button. The selected-count
 * badge is rebuilt from the application-wide SelectRecord. A receiver registered in initView and
 * unregistered in onDestroy unchecks the box when a BROADCAST_OVERFLOW_MAX_NUM broadcast arrives.
 */
package com.mivaro.babeshow.core.album;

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
import com.mivaro.babeshow.core.album.model.ImportImageItem;
import com.mivaro.babeshow.core.album.model.ImportImagesData;
import com.mivaro.babeshow.core.album.model.SelectRecord;
import com.mivaro.babeshow.core.album.ui.ScaleViewPager;
import com.mivaro.babeshow.core.album.ui.SelectUploadModeView;
import com.mivaro.babeshow.utils.LogBabyShow;
import com.mivaro.babeshow.utils.PlayVideoUtils;

import java.util.HashMap;
import java.util.List;

public class ImportPhotoDetailActivity extends BaseActivity {

	private ScaleViewPager gallery;
	private GalleryAdapter mGalleryAdapter;
	private CheckBox checkBox;
	private View backBtn;
	// 选择图片数量显示
	private TextView selectImageNumText;
	// 确认按钮
	private RelativeLayout uploadBtn;
	/**
	 * The same item objects as the bridge list, so setting selected here is visible to whoever
	 * holds that list.
	 */
	private List<ImportImageItem> dataList;

	private ImportPhotoDetailActivity mContext;

	private SelectUploadModeView mSelectUploadModeView;
	private OverflowReceiver mOverflowReceiver;
	public static final String BROADCAST_OVERFLOW_MAX_NUM = "broadcast_overflow_max_num";
	/**
	 * One Intent reused for every broadcast, so extras from earlier sends, such as "index", stay
	 * on later ones.
	 */
	private Intent broadcastIntent = new Intent();
	
	private ImageView playVideoImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_photo_detail);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so StatService records time spent on this page.
		StatService.onPageStart(this, "图片导入详情页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "图片导入详情页");
	}

	private void initView() {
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
		dataList = ImportImagesData.getBridgeList();
		broadcastIntent.setAction("selected_images");
		
		// The play button is shown only for picType 4, judged here for the item the pager reports
		// as current, and updated in onPageSelected.
		playVideoImageView = (ImageView)findViewById(R.id.play_video);
		// 类型4为视频
		if(dataList != null && !dataList.isEmpty()
				&& dataList.get(gallery.getCurrentItem()).getPicType() == 4){
			playVideoImageView.setVisibility(View.VISIBLE);
		}else{
			playVideoImageView.setVisibility(View.GONE);
		}
		playVideoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap plays only when isVedio() is true, which is a separate check from the
				// picType test that controls visibility.
				if(dataList.get(gallery.getCurrentItem()).isVedio()){
					PlayVideoUtils.PlayLocalVideo(dataList.get(gallery.getCurrentItem()).getImage(), mContext);
				}
			}
		});

		selectImageNumText = (TextView) findViewById(R.id.select_num_text);
		uploadBtn = (RelativeLayout) findViewById(R.id.confirm_button);

		// Confirm sends the "upload" broadcast, then closes this screen.
		uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				broadcastIntent.putExtra("type", "upload");
				mContext.sendBroadcast(broadcastIntent);
				mContext.finish();
			}
		});

		if (dataList != null) {
			// The starting page comes from the "index" extra and defaults to 0.
			int index = getIntent().getIntExtra("index", 0);
			mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
			gallery.setAdapter(mGalleryAdapter);
			gallery.setOnPageChangeListener(new OnPageChange());
			// Writes the new state into the current item, broadcasts its position, and refreshes
			// the badge through updateSelectHandler 50 ms later.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					ImportImageItem item = dataList.get(gallery
							.getCurrentItem());
					item.selected = isChecked;
					int position = dataList.indexOf(item);
					updateSelectHandler.sendEmptyMessageDelayed(0, 50);
					broadcastIntent.putExtra("type", "select");
					broadcastIntent.putExtra("index", position);
					mContext.sendBroadcast(broadcastIntent);
				}
			});
			// ViewPager fires onPageSelected only when the page actually changes, so for index 0
			// the box is synced by hand below. setChecked runs the listener only if the state
			// changes.
			gallery.setCurrentItem(index, false);
			if (index == 0) {
				if (dataList.size() > 0) {
					ImportImageItem firstPic = dataList.get(0);
					checkBox.setChecked(firstPic.selected);
				}
			}
			updateSelectedText();
		}
		// 注册超出最大限制广播
		IntentFilter overMaxFliter = new IntentFilter();
		overMaxFliter.addAction(BROADCAST_OVERFLOW_MAX_NUM);
		mOverflowReceiver = new OverflowReceiver();
		registerReceiver(mOverflowReceiver, overMaxFliter);
	}

	private final class OnPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int page) {
			// Syncs the box to the new page's item; when the state differs, the listener sends a
			// "select" broadcast for this item with its own value.
			checkBox.setChecked(dataList.get(page).selected);
			if(dataList.get(gallery.getCurrentItem()).getPicType() == 4){
				playVideoImageView.setVisibility(View.VISIBLE);
			}else{
				playVideoImageView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	private final class GalleryAdapter extends FragmentStatePagerAdapter {

		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page fragment gets its item and the pager.
			return ImageDetailFragment.newInstance(dataList.get(pos), gallery);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	}

	/**
	 * Created during field setup on the UI thread, so the delayed badge refresh also runs on that
	 * thread.
	 */
	private Handler updateSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateSelectedText();
		}
	};

	/**
	 * Reconciles the SelectRecord first, then shows the count, and hides the badge when the count
	 * is 0 or less.
	 */
	private void updateSelectedText() {
		calculateSelectedImage();
		int selectedNum = selectedPicNum();
		LogBabyShow.d("888888888888selectedNum=" + String.valueOf(selectedNum));
		selectImageNumText.setText("" + selectedNum);
		if (selectedNum > 0
				&& selectImageNumText.getVisibility() != View.VISIBLE) {
			selectImageNumText.setVisibility(View.VISIBLE);
		} else if (selectedNum <= 0) {
			selectImageNumText.setVisibility(View.GONE);
		}
	}

	/**
	 * Records use the image path as key. A selected item of picType 1 that is not yet recorded is
	 * added, and a recorded one that is no longer selected is removed. Items of any other type,
	 * such as videos, are never added or removed here.
	 */
	private void calculateSelectedImage() {
		SelectRecord selectRecord = MainApplication.getInstance()
				.getmSelectedRecord();
		HashMap<String,ImportImageItem> maps = selectRecord.getRecordMaps();
		int len = dataList.size();
		ImportImageItem tempImageItem;
		for (int i = 0; i < len; i++) {
			tempImageItem = dataList.get(i);
			ImportImageItem temps = maps.get(tempImageItem.getImage());
			if(temps!=null){
				if(!tempImageItem.selected&&tempImageItem.getPicType() == 1){
					selectRecord.removeItem(tempImageItem.getImage());
				}
			}else{
				if(tempImageItem.selected&&tempImageItem.getPicType() == 1){// 只记录图片
					selectRecord.addItem(this, tempImageItem.getImage(), tempImageItem);
				}
			}
			
		}
	}

	private int selectedPicNum() {
		return MainApplication.getInstance().getmSelectedRecord().getSize();
	}

	@Override
	protected void onDestroy() {
		if (mOverflowReceiver != null) {
			unregisterReceiver(mOverflowReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Unchecking runs the check box listener, which clears the current item's selection and
	 * broadcasts it.
	 */
	private final class OverflowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			}
		}
	}

}

/*
 * Shows the user's details screen, loading the current user's avatar from the shared application
 * user into a round image view. The back arrow and the hardware back key both close the screen.
 */
package com.mivaro.babeshow.core.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;

import java.util.List;

public class MyDetailsActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	private FragmentManager fm;
	private RadioGroup mRadioGroup;
	private RadioButton mRbBabyshow;
	private RadioButton mRbUppic;
	private RadioButton mBbFavpic;
	private ViewPager mPager;
	private TextView mTvTitle;
	private ImageView mIvBack;
	private List<View> listViews;
	private FragmentTransaction ft;
	int pageNo = 1;
	int pageCnt = 20;
	private RoundImageView mRoundImg;
	/**
	 * Avatars are cached in memory and on disk, and the default head image is shown while one
	 * loads.
	 */
	public DisplayImageOptions imageOptionsFade= new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.image_touxiang_default).build();

	public MyDetailsActivity() {
		fm = getSupportFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetails);
		InitTextView();
		initeData();
	}

	private void InitTextView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRbBabyshow = (RadioButton) findViewById(R.id.rb_mybabeshow);
		mRbUppic = (RadioButton) findViewById(R.id.rb_myuppic);
		mBbFavpic = (RadioButton) findViewById(R.id.rb_myfavpic);
		mRoundImg =(RoundImageView) findViewById(R.id.img_head);
		mIvBack = (ImageView) findViewById(R.id.img_back);
		mTvTitle = (TextView) findViewById(R.id.mydetails_title);
		
		mIvBack.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		checkChoose();
	}
	private void initeData() {
		// The icon URL comes from the user object held by MainApplication; the placeholder stays
		// visible until the loader finishes.
		String iconUrl =MainApplication.getInstance().getUser_2().getIconUrl();
		ImageLoader.getInstance().displayImage(iconUrl, mRoundImg, imageOptionsFade);
	}
	private void checkChoose() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event closes the screen. Returning true consumes it, so the base class
		// never sees that back press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
		
	}

}

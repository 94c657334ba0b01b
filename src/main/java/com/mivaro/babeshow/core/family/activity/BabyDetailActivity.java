/*
 * Shows a baby's name, birthday with star sign, sex and avatar, all read from a BabyDetail passed
 * in the intent under "babyDetail". onCreate must run getData before initView, because initView
 * reads babySex. setData2View must run last, because it needs both the parsed date and the bound
 * views.
 */
package com.mivaro.babeshow.core.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.RoundImageView;
import com.mivaro.babeshow.core.babyinfo.model.resp.GetlBabyDetailResp;
import com.mivaro.babeshow.utils.StringUtil;

/**
 * 编辑宝贝页面
 */
public class BabyDetailActivity extends BaseActivity {
	
	private ImageView imgBack;
	private RoundImageView imgHeadPortrait;
	private TextView tvBabyName, tvBabyBirthday, tvBabySex;
	private GetlBabyDetailResp.BabyDetail babyDetail;
	private String babyName, birthday, babySex, constellation, iconUrl;
	private int year, month, day;// 年、月、日
	/**
	 * The avatar fades in over 150 ms, is cached in memory and on disk, follows EXIF orientation
	 * and shows the default avatar while loading.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .considerExifParams(true).displayer(new FadeInBitmapDisplayer(150)).cacheInMemory(true)
    .cacheOnDisk(true).showImageOnLoading(R.drawable.image_touxiang_default)
    .build();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydetail);
		getData();
		initView();
		setData2View();
	}
	
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "编辑宝宝信息页");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "编辑宝宝信息页");
	}
	
	/**
	 * The birthday text and constellation are rebuilt from the parsed year, month and day, so the
	 * constellation shown comes from StringUtil rather than from the BabyDetail value.
	 */
	private void setData2View() {
		
		tvBabyName.setText(babyName);
		birthday = year + "年" + month + "月" + day + "日";
		constellation = StringUtil.getConstellation(month, day);
		tvBabyBirthday.setText(String.format(getResources().getString(R.string.birthday_constellation), birthday, constellation));
		if(!TextUtils.isEmpty(iconUrl)){
			ImageLoader.getInstance().displayImage(iconUrl, imgHeadPortrait, imageOptions);
		}
	}

	/**
	 * 获取宝贝数据
	 */
	private void getData() {
		
		babyDetail = (GetlBabyDetailResp.BabyDetail) getIntent().getExtras().getSerializable("babyDetail");
		babyName = babyDetail.getBabyName();
		birthday = babyDetail.getBirthday();
		babySex = babyDetail.getBabySex();
		constellation = babyDetail.getConstellation();
		
		// birthday must contain two hyphens and then a space after the day. Text before the first
		// hyphen becomes the year, text between the hyphens the month, and text between the last
		// hyphen and the first space the day, with Integer.valueOf dropping any leading zeros.
		year = Integer.valueOf(birthday.substring(0, birthday.indexOf("-")));
		month = Integer.valueOf(birthday.substring(birthday.indexOf("-")+1, birthday.lastIndexOf("-")));
		day = Integer.valueOf(birthday.substring(birthday.lastIndexOf("-")+1, birthday.indexOf(" ")));
		iconUrl = babyDetail.getIconUrl();
	}
	
	private void initView() {
		
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgHeadPortrait = (RoundImageView) findViewById(R.id.img_headportrait);
		tvBabyName = (TextView) findViewById(R.id.tv_baby_name);
		tvBabyBirthday = (TextView) findViewById(R.id.tv_baby_birthday);
		tvBabySex = (TextView) findViewById(R.id.tv_baby_sex);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// babySex "0" shows 女孩, "1" shows 男孩, and any other non-null value shows the 孕期 label.
		if(babySex.equals("0")){
			tvBabySex.setText("女孩");
		}else if(babySex.equals("1")){
			tvBabySex.setText("男孩");
		}else{
			tvBabySex.setText("孕期");
		}
		
	}
}

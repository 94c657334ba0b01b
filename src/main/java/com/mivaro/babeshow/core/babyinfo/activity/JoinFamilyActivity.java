/*
 * Join-family screen. The back icon closes it. The scan button adds this activity to
 * MainApplication's activity list and then opens ScanJoinActivity. Page start and end statistics
 * are reported in onResume and onPause.
 */
package com.mivaro.babeshow.core.babyinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.family.activity.ScanJoinActivity;

/**
 * 加入家庭 Activity
 */
public class JoinFamilyActivity extends BeforeHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_family);
		
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent scaIntent = new Intent(JoinFamilyActivity.this,ScanJoinActivity.class);
				// This activity is registered in the shared list before ScanJoinActivity starts,
				// so that the list holds it when the scan screen opens.
				MainApplication.getInstance().getActivityList().add(JoinFamilyActivity.this);
				startActivity(scaIntent);
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		 StatService.onPageStart(this,"加入家庭页面");
	}
	@Override
	protected void onPause() {
		super.onPause();
		 StatService.onPageEnd(this,"加入家庭页面");
	}
	
	
}

/*
 * Base class for screens shown before home. Each instance registers a receiver in onCreate and
 * unregisters it in onDestroy. When a BROADCAST_ENTER_HOME_VIEW intent arrives, every such open
 * activity finishes.
 */
package com.mivaro.babeshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 进入Home view 之前的activity 可继承该类
 */
public abstract class BeforeHomeActivity extends BaseActivity {

	public static final String BROADCAST_ENTER_HOME_VIEW = "broadcast_enter_home_activity";
	
	private EnterHomeReceiver mEnterHomeReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEnterHomeReceiver = new EnterHomeReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ENTER_HOME_VIEW);
		registerReceiver(mEnterHomeReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mEnterHomeReceiver);
	}
	
	
	private final class EnterHomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes whatever the intent's contents are.
			finish();
		}
		
	}
	
}

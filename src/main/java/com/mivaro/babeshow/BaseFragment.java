/*
 * Base class for fragments. onCreate caches the host activity as a BaseActivity, along with a
 * dialog builder. setLoadingDialogText forwards to the host activity, and the toast helpers show
 * nothing while the fragment is detached.
 */
package com.mivaro.babeshow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import lib.niftymodaldialogeffects.NiftyDialogBuilder;

public abstract class BaseFragment extends Fragment {

	protected BaseActivity baseActivity;
	
	protected NiftyDialogBuilder dialogBuilder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the host activity extends BaseActivity.
		baseActivity = (BaseActivity) getActivity();
		dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
	}

	public void setLoadingDialogText(String text){
		baseActivity.setLoadingDialogText(text);
	}
	
	/**
	 * 显示短时Toast
	 */
	public synchronized void displayToast(int resId) {
		// 未附加到Activity时不显示
		if (getActivity() != null) {
			Toast toast = Toast.makeText(getActivity(), resId,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public synchronized void displayToast(CharSequence msg) {
		if (getActivity() != null) {
			Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}

/*
 * Shows a two-tab screen that switches between a circle list and a focus list in the R.id.content
 * container, with a search button and a new-post button. onCreateView inflates the layout, wires
 * the click listeners, registers a receiver for the "change_babyshow_tab" broadcast, then selects
 * tab 0. Tab clicks and broadcasts both go through setTabSelection. It hides whichever child
 * fragments exist, then adds the chosen one on first use or shows it again, so each child is
 * created once and reused. The receiver registered in initView is unregistered in onDestroyView.
 */
package com.mivaro.babeshow.core.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.babeshow.BaseFragment;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.babyshow.activity.NewCircleActivity;
import com.mivaro.babeshow.core.babyshow.activity.SearchActivity;
import com.mivaro.babeshow.core.babyshow.fragment.CircleFragment;
import com.mivaro.babeshow.core.babyshow.fragment.FocusFragment;

/**
 * 晒宝贝主版块
 */
public class BabyshowFragment extends BaseFragment implements View.OnClickListener {

	protected View mainView;
	private FragmentManager fragmentManager;

	private CircleFragment commFragment;
	private FocusFragment focusFragment;
	public static final String TAG = "BabeshowFragment";

	private TextView mTvCircle;
	/**
	 * 关注
	 */
	private TextView mTvFocus;
	/**
	 * 搜索框
	 */
	private TextView mTvSearch;
	/**
	 * 新帖按钮
	 */
	private TextView mTvNewcircle;
	private ChangeTabReceiver mChangeTabReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_babeshow, container, false);
		
		initView();
		// This must be assigned before setTabSelection, which begins its transaction on it. It is
		// the activity's manager, not a child manager.
		fragmentManager = getActivity().getSupportFragmentManager();
		// 第一次启动时选中第0个tab
		setTabSelection(0);
		return mainView;
	}

	private void initView() {
		mTvCircle = (TextView) mainView.findViewById(R.id.circle);
		mTvFocus = (TextView) mainView.findViewById(R.id.focus);
		mTvSearch = (TextView) mainView.findViewById(R.id.search);
		mTvNewcircle = (TextView) mainView.findViewById(R.id.new_circle);
		
		mTvCircle.setOnClickListener(this);
		mTvFocus.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);
		mTvNewcircle.setOnClickListener(this);
		
		// 注册广播
		mChangeTabReceiver = new ChangeTabReceiver();
		IntentFilter ift = new IntentFilter();
		ift.addAction("change_babyshow_tab");
		// The receiver is registered on the activity, so onDestroyView must unregister it from the
		// same activity. initView runs on every onCreateView, so each view creation registers a
		// fresh receiver instance.
		getActivity().registerReceiver(mChangeTabReceiver, ift);
	}

	public void isShowOrNot() {

	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示圈子列表，其他表示关注列表
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only 0 selects the circle tab. Any other value, such as 1 or -1, falls to default and
		// selects the focus tab.
		switch (index) {
		case 0:
			// 选中圈子tab时，改变控件的背景和文字颜色
			mTvCircle.setTextColor(Color.RED);
			mTvCircle.setBackgroundResource(R.drawable.bg_tab01);
			mTvFocus.setTextColor(Color.WHITE);
			mTvFocus.setBackgroundResource(R.drawable.bg_tab04);
			mTvNewcircle.setVisibility(View.VISIBLE);
			// On first selection the fragment is added to the container. Later selections only
			// show it again after hideFragments hid it, so its state is kept instead of being
			// recreated.
			if (commFragment == null) {
				commFragment = new CircleFragment();
				transaction.add(R.id.content, commFragment);
			} else {
				transaction.show(commFragment);
			}
			break;
		default:
			mTvCircle.setTextColor(Color.WHITE);
			mTvCircle.setBackgroundResource(R.drawable.bg_tab02);
			mTvFocus.setTextColor(Color.RED);
			mTvFocus.setBackgroundResource(R.drawable.bg_tab03);
			// 选中关注tab时，隐藏新帖按钮
			mTvNewcircle.setVisibility(View.GONE);
			if (null == focusFragment) {
				focusFragment = new FocusFragment();
				transaction.add(R.id.content, focusFragment);
			} else {
				transaction.show(focusFragment);
			}
			break;
		}
		// Allowing state loss lets a switch from a click or broadcast go through even after the
		// activity has saved its state. This change may then be missing after a restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A fragment that is still null was never added, so there is nothing to hide.
		if (null != commFragment) {
			transaction.hide(commFragment);
		}
		if (null != focusFragment) {
			transaction.hide(focusFragment);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// circle maps to index 0 and focus to index 1. search and new_circle each start an
		// activity without waiting for a result.
		switch (v.getId()) {
		case R.id.circle:
			setTabSelection(0);
			break;
		case R.id.search:			
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.new_circle:
			startActivity(new Intent(getActivity(),NewCircleActivity.class));
			break;
		case R.id.focus:
			setTabSelection(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field is null only if initView never ran, so nothing was registered.
		if(mChangeTabReceiver!=null){
			// 解除注册广播
			getActivity().unregisterReceiver(mChangeTabReceiver);
		}
	}
	
	/**
	 * 切换tab广播
	 */
	public class ChangeTabReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any value other than "circletab" selects the focus tab, including a missing extra.
			// Calling equals on the literal keeps a null extra from throwing.
			String tabtype = intent.getStringExtra("tabtype");
			if ("circletab".equals(tabtype)) {
				setTabSelection(0);
			} else {
				setTabSelection(1);
			}
		}	
	}
}

/*
 * Search screen with three tabs, topic, reply and circle, that share one text box and one search
 * button. Each tab is a fragment in R.id.content. setTabSelection hides every existing fragment,
 * then adds the chosen one on first use or shows it again, and restyles the three labels. The
 * search button never calls a fragment directly; it posts an EventBus event whose type follows
 * currentFragment, so results depend on the subscribers to those events. onCreate first looks
 * fragments up by class-name tag, so fragments the FragmentManager restored are reused and not
 * added a second time.
 */
package com.mivaro.babeshow.core.babyshow.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.babeshow.BaseActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.view.DelImgView;
import com.mivaro.babeshow.core.babyshow.event.Event;
import com.mivaro.babeshow.core.babyshow.fragment.SearchCircleFragment;
import com.mivaro.babeshow.core.babyshow.fragment.SearchReplyFragment;
import com.mivaro.babeshow.core.babyshow.fragment.SearchTopicFragment;

import de.greenrobot.event.EventBus;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTopic;//搜话题
	private TextView mTvReply;//搜回复
	private TextView mTvCircle;//搜圈子
	private TextView back;//返回键
	private TextView search;//搜索搜索
	private EditText comment_text;//搜索内容
	private DelImgView mIvDelSearch;//清空
	private FragmentManager fragmentManager;
	SearchTopicFragment mSearchTopicFragment;//搜话题fragment
	SearchReplyFragment mSearchReplyFragment;//搜回复fragment
	SearchCircleFragment mSearchCircleFragment;//搜圈子fragment
	/**
	 * Holds the index that setTabSelection returned: 0 topic, 1 reply, 2 circle. The search button
	 * switches on it to pick an event type.
	 */
	private int currentFragment;//当前fragment
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshow_search);
		initData();
		initView();
		// Assigned after initView, because setTabSelection needs both this manager and the tab
		// views found there.
		fragmentManager = getSupportFragmentManager();
		// These are non-null only when the FragmentManager restored fragments, for example after
		// the activity is recreated; otherwise setTabSelection creates them.
		mSearchTopicFragment = (SearchTopicFragment) fragmentManager.findFragmentByTag(SearchTopicFragment.class.getName());
		mSearchReplyFragment = (SearchReplyFragment) fragmentManager.findFragmentByTag(SearchReplyFragment.class.getName());
		mSearchCircleFragment = (SearchCircleFragment) fragmentManager.findFragmentByTag(SearchCircleFragment.class.getName());
		// default: topic
		currentFragment = setTabSelection(0);
		
	}

	@Override
	protected void onResume() { 
		super.onResume();
		StatService.onPageStart(this, "话题圈子搜索页面");
	}
	
	@Override
		protected void onPause() {
			super.onPause();
			StatService.onPageEnd(this, "话题圈子搜索页面");
		}

	private void initData() {
	}

	private void initView() {
		mTvTopic = (TextView) findViewById(R.id.topic);
		mTvReply = (TextView) findViewById(R.id.reply);
		mTvCircle = (TextView) findViewById(R.id.circle);
		back = (TextView) findViewById(R.id.back);
		search = (TextView) findViewById(R.id.search);
		comment_text = (EditText) findViewById(R.id.comment_text);
		mIvDelSearch = (DelImgView) findViewById(R.id.img_deletesearch);
		
		mTvCircle.setOnClickListener(this);
		mTvTopic.setOnClickListener(this);
		mTvReply.setOnClickListener(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		mIvDelSearch.setOperEditText(comment_text);
	}

	/**
	 * 根据传入的index参数来设置选中的fragment。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示话题，1表示回复，其他表示圈子。
	 */
	private int setTabSelection(int index) {
		// All fragments are hidden first, so after the commit only the chosen fragment is visible.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 当点击了话题tab时，改变控件的背景和文字颜色
			mTvTopic.setTextColor(Color.WHITE);
			mTvTopic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab05));
			mTvReply.setTextColor(Color.RED);
			mTvReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab061));
			mTvCircle.setTextColor(Color.RED);
			mTvCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab071));
			// Added under its class-name tag, so the findFragmentByTag lookup in onCreate finds it
			// after recreation.
			if (mSearchTopicFragment == null) {
				mSearchTopicFragment = new SearchTopicFragment();
				transaction.add(R.id.content, mSearchTopicFragment, SearchTopicFragment.class.getName());
			} else { 
				transaction.show(mSearchTopicFragment); 
			}
			break;
		case 1:
			mTvTopic.setTextColor(Color.RED);
			mTvTopic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab051));
			mTvReply.setTextColor(Color.WHITE);
			mTvReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab06));
			mTvCircle.setTextColor(Color.RED);
			mTvCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab071));
			if (mSearchReplyFragment == null) {
				mSearchReplyFragment = new SearchReplyFragment();
				transaction.add(R.id.content, mSearchReplyFragment, SearchReplyFragment.class.getName());
			} else {
				transaction.show(mSearchReplyFragment);
			}
			break;
		// Any index other than 0 or 1 lands here; the circle tab passes 2, and that value is
		// returned and later matched by case 2 in onClick.
		default:
			mTvTopic.setTextColor(Color.RED);
			mTvTopic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab051));
			mTvReply.setTextColor(Color.RED);
			mTvReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab061));
			mTvCircle.setTextColor(Color.WHITE);
			mTvCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab07));
			if (mSearchCircleFragment == null) {
				mSearchCircleFragment = new SearchCircleFragment();
				transaction.add(R.id.content, mSearchCircleFragment, SearchCircleFragment.class.getName());
			} else {
				transaction.show(mSearchCircleFragment);
			}
			break;
		}
		// commit() only schedules the transaction, so the index is returned before the fragments
		// actually change.
		transaction.commit(); 
		return index;
	}

	private void hideFragments( FragmentTransaction transaction) {
		if (mSearchTopicFragment != null) {
			transaction.hide(mSearchTopicFragment);
		}
		if (mSearchReplyFragment != null) {
			transaction.hide(mSearchReplyFragment);
		}
		if (mSearchCircleFragment != null) {
			transaction.hide(mSearchCircleFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle:
			currentFragment = setTabSelection(2);
			break;
		case R.id.search:
			// The text is posted exactly as typed, including an empty string.
			String searchStr = comment_text.getText().toString();
			switch (currentFragment) {
			case 0:
				EventBus.getDefault().post(new Event.SearchTopicEvent(searchStr));
				break;
			case 1:
				EventBus.getDefault().post(new Event.SearchReplyEvent(searchStr));
				break;
			case 2:
				// Reached only after the circle tab set currentFragment to 2 through
				// setTabSelection(2).
				EventBus.getDefault().post(new Event.SearchCircleEvent(searchStr));
				break;
			default:
				break;
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.topic:
			currentFragment = setTabSelection(0);
			break;
		case R.id.reply:
			currentFragment = setTabSelection(1);
			break;
		default:
			break;
		}
	}
}

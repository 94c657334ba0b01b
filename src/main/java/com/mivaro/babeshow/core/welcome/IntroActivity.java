/*
 * Shows a four-page swipeable introduction, then hands off to the login screen. A ViewPager backed
 * by GalleryAdapter hosts four fragments. Each page selection updates four indicator dots, slides
 * the selected page's content into place and moves the other pages' content aside. While the pager
 * scrolls, a cloud strip behind it scrolls at one eighth of the pager's offset. The fragments
 * write themselves into the activity's fields as their views are made, so the activity animates
 * the instances the pager is showing.
 */
package com.mivaro.babeshow.core.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.mivaro.babeshow.BeforeHomeActivity;
import com.mivaro.babeshow.R;
import com.mivaro.babeshow.core.Logon.activity.LoginActivity;
import com.mivaro.babeshow.utils.UITool;

public final class IntroActivity extends BeforeHomeActivity {
	private ImageView	dot1;								// 1号点
	private ImageView	dot2;								// 2号点
	private ImageView	dot3;								// 3号点
	private ImageView	dot0;								// 0号点

	private ViewPager	gallery;
	private GalleryAdapter mGalleryAdapter;
	private FirstFragment firstFragment;
	private SecondFragment secondFragment;
	private ThridFragment thridFragment;
	private ZeroFragment zeroFragment;
	private HorizontalScrollView cloudView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		initView();
	}
    /*
     * 百度统计打开Activity--某一页面
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPause, so both analytics calls refer to one page.
		StatService.onResume("介绍页面");
	}
    /*
     * 百度统计关闭Activity--某一页面
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause("介绍页面");
	}
	
	private void initView() {
		gallery = (ViewPager) findViewById(R.id.viewpager);
		cloudView = (HorizontalScrollView) findViewById(R.id.cloud);
		dot1 = (ImageView) findViewById(R.id.dot_1);
		dot2 = (ImageView) findViewById(R.id.dot_2);
		dot3 = (ImageView) findViewById(R.id.dot_3);
		dot0 = (ImageView) findViewById(R.id.dot_0);

		// The fragments are built once, before the adapter, because getItem hands back these same
		// instances instead of creating new ones. After a restore the pager shows the fragments the
		// FragmentManager made again, and each of them puts itself in its field when its view is made.
		firstFragment = new FirstFragment();
		secondFragment = new SecondFragment();
		thridFragment = new ThridFragment();
		zeroFragment = new ZeroFragment();

		mGalleryAdapter = new GalleryAdapter(getSupportFragmentManager());
		// With four pages, a limit of four keeps every page's fragment and view alive once the
		// pager is laid out. That lets showFragmentAnimation reach the views of all four
		// fragments, not only the current page's neighbours.
		gallery.setOffscreenPageLimit(4);
		gallery.setAdapter(mGalleryAdapter);
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				changeDot(index);
				showFragmentAnimation(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// This is the pager's total scroll in pixels. For example, width 1080, position 1
				// and offset 540 give 1620; shifting right by 3 divides by 8, so the clouds scroll
				// 202 px and drift slower than the pages.
				int pos_x = (gallery.getWidth() * position)
						+ positionOffsetPixels;
				int bottom_delta = pos_x >> 3;
				cloudView.scrollTo(bottom_delta, 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Consumes every touch, so the cloud strip cannot be dragged by hand; its position comes
		// only from the pager scroll above.
		cloudView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 切换引导页点
		changeDot(0);
	}

	private void showFragmentAnimation(int index) {
		// Only the selected page runs showAniamtion and the other three run hideUI, so a page that
		// was left returns to its hidden start before it is shown again. An index outside 0 to 3
		// changes nothing.
		switch (index) {
		case 0:
			zeroFragment.showAniamtion(); // first page
			firstFragment.hideUI();
			secondFragment.hideUI();
			thridFragment.hideUI();
			break;
		case 1:
			zeroFragment.hideUI();
			firstFragment.showAniamtion(); // show second page
			secondFragment.hideUI();
			thridFragment.hideUI();
			break;
		case 2:
			zeroFragment.hideUI();
			firstFragment.hideUI();
			secondFragment.showAniamtion();
			thridFragment.hideUI();
			break;
		case 3:
			zeroFragment.hideUI();
			firstFragment.hideUI();
			secondFragment.hideUI();
			thridFragment.showAniamtion();
			break;
		}
	}

	// 切换引导页点
	private void changeDot(int index) {
		// Gives the dot for index the selected drawable and the other three the plain one. The
		// initial call with 0 is needed because the pager reports no selection for its first page.
		switch (index) {
		case 0:
			dot0.setImageResource(R.drawable.intro_dot_selected);
			dot1.setImageResource(R.drawable.intro_dot);
			dot2.setImageResource(R.drawable.intro_dot);
			dot3.setImageResource(R.drawable.intro_dot);
			break;
		case 1:
			dot1.setImageResource(R.drawable.intro_dot_selected);
			dot2.setImageResource(R.drawable.intro_dot);
			dot3.setImageResource(R.drawable.intro_dot);
			dot0.setImageResource(R.drawable.intro_dot);
			break;
		case 2:
			dot1.setImageResource(R.drawable.intro_dot);
			dot2.setImageResource(R.drawable.intro_dot_selected);
			dot3.setImageResource(R.drawable.intro_dot);
			dot0.setImageResource(R.drawable.intro_dot);
			break;
		case 3:
			dot1.setImageResource(R.drawable.intro_dot);
			dot2.setImageResource(R.drawable.intro_dot);
			dot3.setImageResource(R.drawable.intro_dot_selected);
			dot0.setImageResource(R.drawable.intro_dot);
			break;
		}
	}

	/*
	 * 首页图片的展示 首页
	 */
	public static final class ZeroFragment extends Fragment {
		private View mainView;
		private View iconView, textView;

		/**
		 * Registers itself in the activity's zeroFragment field before inflating. The cast ties
		 * this fragment to IntroActivity: any other host throws ClassCastException.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			((IntroActivity) getActivity()).zeroFragment = this;
			mainView = inflater.inflate(R.layout.view_intro_zero, null);
			iconView = mainView.findViewById(R.id.icon);
			textView = mainView.findViewById(R.id.text);
			return mainView;
		}

		/**
		 * Unlike the other three pages, this one does not hide its views on start, so page 0 first
		 * appears with its icon and text already in place.
		 */
		@Override
		public void onStart() {
			super.onStart();
		}

		/**
		 * Animates both views back to zero translation, their layout position; the library starts
		 * the animation itself, with no start call.
		 */
		public void showAniamtion() {
			ViewPropertyAnimator.animate(iconView).translationY(0);
			ViewPropertyAnimator.animate(textView).translationY(0);
		}

		// 隐藏动画
		public void hideUI() {
			// Page 0 hides vertically, moving the icon 700 px up and the text 700 px down, while
			// the other pages slide sideways.
			ViewPropertyAnimator.animate(iconView).translationY(-700);
			ViewPropertyAnimator.animate(textView).translationY(700);
		}
	}

	/*
	 * 首页图片的展示 第一页
	 */
	public static final class FirstFragment extends Fragment {
		private View mainView;
		private View iconView, textView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			((IntroActivity) getActivity()).firstFragment = this;
			mainView = inflater.inflate(R.layout.view_intro_first, null);
			iconView = mainView.findViewById(R.id.icon);
			textView = mainView.findViewById(R.id.text);
			return mainView;
		}

		/**
		 * Hides the views on every start, so they begin off to the side and showAniamtion slides
		 * them in when the page is selected.
		 */
		@Override
		public void onStart() {
			super.onStart();
			hideUI();
		}

		public void showAniamtion() {
			ViewPropertyAnimator.animate(iconView).translationX(0);
			ViewPropertyAnimator.animate(textView).translationX(0);
		}

		public void hideUI() {
			// The icon moves 700 px right and the text 700 px left, so when shown they enter from
			// opposite sides.
			ViewPropertyAnimator.animate(iconView).translationX(700);
			ViewPropertyAnimator.animate(textView).translationX(-700);
		}
	}

	/*
	 * 首页图片的展示 第二页
	 */
	public static final class SecondFragment extends Fragment {
		private View mainView;
		private View iconView, textView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			((IntroActivity) getActivity()).secondFragment = this;
			mainView = inflater.inflate(R.layout.view_intro_second, null);
			iconView = mainView.findViewById(R.id.icon);
			textView = mainView.findViewById(R.id.text);
			return mainView;
		}

		@Override
		public void onStart() {
			super.onStart();
			hideUI();// 设置第二页动画的初始状态
		}

		public void showAniamtion() {// 引导页动画
			ViewPropertyAnimator.animate(iconView).translationX(0);
			ViewPropertyAnimator.animate(textView).translationX(0);
		}

		public void hideUI() {// 隐藏动画
			ViewPropertyAnimator.animate(iconView).translationX(700);
			ViewPropertyAnimator.animate(textView).translationX(-700);
		}
	}

	/*
	 * 首页图片的展示 第三页
	 */
	public static final class ThridFragment extends Fragment {
		private View	mainView;
		private View	iconView, mExperienceBtn, textView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			((IntroActivity) getActivity()).thridFragment = this;
			mainView = inflater.inflate(R.layout.view_intro_third, null);
			mExperienceBtn = mainView.findViewById(R.id.experience);
			mExperienceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { // 进入登录页
					// Opens the login screen with fade transitions. The finish call then removes
					// this activity, so Back from login does not return to the intro.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					UITool.openWindow(getActivity(), intent,
							R.anim.activity_fade_in,
							R.anim.activity_fade_out);
					getActivity().finish();
				}
			});
			iconView = mainView.findViewById(R.id.icon);
			textView = mainView.findViewById(R.id.text);

			return mainView;
		}

		@Override
		public void onStart() {
			super.onStart();
			hideUI();// 设置第三页动画的初始状态
		}

		public void showAniamtion() {
			ViewPropertyAnimator.animate(iconView).translationX(0);
			ViewPropertyAnimator.animate(textView).translationX(0);
			ViewPropertyAnimator.animate(mExperienceBtn).translationX(0);
		}

		// 隐藏动画
		public void hideUI() {
			// The icon leaves to the left and the text and button to the right, the mirror of the
			// earlier pages.
			ViewPropertyAnimator.animate(iconView).translationX(-700);
			ViewPropertyAnimator.animate(textView).translationX(700);
			ViewPropertyAnimator.animate(mExperienceBtn).translationX(700);
		}
	}

	/*
	 * 引导页适配器
	 */
	private final class GalleryAdapter extends FragmentStatePagerAdapter {

		/**
		 * As a non-static inner class, the adapter reads the activity's fragment fields directly.
		 */
		public GalleryAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the activity's fields instead of new instances, so the pager shows the objects
		 * that showFragmentAnimation animates. The default case is not reached through the pager,
		 * because getCount is 4.
		 */
		@Override
		public Fragment getItem(int i) {
			Fragment ret = null;
			switch (i) {
			case 0:
				ret = zeroFragment; // 第一页
				break;

			case 1:
				ret = firstFragment; // 第二页
				break;
			case 2:
				ret = secondFragment;// 第三页
				break;
			case 3:
				ret = thridFragment; // 第四页
				break;
			default:
				ret = thridFragment;
				break;
			}
			return ret;
		}

		@Override
		public int getCount() {
			return 4; // 引导页总页数
		}
	}
}

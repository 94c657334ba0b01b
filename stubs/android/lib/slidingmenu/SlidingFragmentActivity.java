// Stand-in for the sliding menu library: the base of a screen with a sliding menu (a BaseActivity whose content and menu views live in one SlidingMenu).
package lib.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import com.mivaro.babeshow.BaseActivity;

public abstract class SlidingFragmentActivity extends BaseActivity {

	private SlidingMenu mSlidingMenu;

	/** 第一次用到时建好 SlidingMenu，并让它成为本页的内容 */
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu().getAbove(), false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 内容放在菜单之上 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup above = getSlidingMenu().getAbove();
		above.removeAllViews();
		above.addView(view, params);
	}

	/** 菜单的布局 */
	public void setBehindContentView(int layoutResID) {
		ViewGroup behind = getSlidingMenu().getBehind();
		behind.removeAllViews();
		getLayoutInflater().inflate(layoutResID, behind, true);
	}
}

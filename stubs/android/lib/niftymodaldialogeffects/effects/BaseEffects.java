// Stand-in for the nifty modal dialog library: an entrance animation of a dialog's panel; each Effectstype builds one.
package lib.niftymodaldialogeffects.effects;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseEffects {

	private static final int DURATION = 700;

	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	/** 在 getAnimatorSet() 里放入这个效果的动画，时长用 mDuration */
	protected abstract void setupAnimation(View view);

	public void start(View view) {
		mAnimatorSet = new AnimatorSet();
		view.setPivotX(view.getMeasuredWidth() / 2.0f);
		view.setPivotY(view.getMeasuredHeight() / 2.0f);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}

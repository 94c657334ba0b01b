// Stand-in for the nifty modal dialog library: the entrance effects a dialog can use.
package lib.niftymodaldialogeffects;

import android.animation.ObjectAnimator;
import android.view.View;

import lib.niftymodaldialogeffects.effects.BaseEffects;

public enum Effectstype {
	Fall, RotateBottom, Slidetop, Slit;

	public BaseEffects getAnimator() {
		switch (this) {
		case Fall:
			// 从放大落下
			return new BaseEffects() {
				@Override
				protected void setupAnimation(View view) {
					getAnimatorSet().playTogether(
							ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
				}
			};
		case RotateBottom:
			// 从下方翻转上来
			return new BaseEffects() {
				@Override
				protected void setupAnimation(View view) {
					getAnimatorSet().playTogether(
							ObjectAnimator.ofFloat(view, "rotationX", 90, 0).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
				}
			};
		case Slidetop:
			// 从上方滑入
			return new BaseEffects() {
				@Override
				protected void setupAnimation(View view) {
					getAnimatorSet().playTogether(
							ObjectAnimator.ofFloat(view, "translationY", -300, 0).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
				}
			};
		default:
			// Slit：竖着转进来
			return new BaseEffects() {
				@Override
				protected void setupAnimation(View view) {
					getAnimatorSet().playTogether(
							ObjectAnimator.ofFloat(view, "rotationY", 90, 88, 88, 45, 0).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "alpha", 0, 0.4f, 0.8f, 1).setDuration(mDuration * 3 / 2),
							ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration),
							ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f, 0.9f, 0.9f, 1).setDuration(mDuration));
				}
			};
		}
	}
}

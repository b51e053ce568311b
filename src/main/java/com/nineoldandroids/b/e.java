/*
 * Implements the fluent ViewPropertyAnimator interface for one weakly held view, changing its
 * properties through an AnimatorProxy. Each property call records a start value and a delta in
 * mPendingAnimations and reposts mAnimationStarter to the view, so calls made in one pass form one
 * batch. When the starter runs, startAnimation moves the batch onto one ValueAnimator and records
 * it in mAnimatorMap. AnimatorEventListener applies start + delta × fraction to each property
 * every frame and drops the animator when it ends. A new request for a running property takes it
 * from the older animator, which is cancelled once it has no properties left.
 */
package com.nineoldandroids.b;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

class e extends ViewPropertyAnimator {

	/**
	 * Zero is not a property bit; setValue(int, float) ignores it and getValue(int) returns 0 for it.
	 */
	private static final int NONE = 0;

	/**
	 * Each property has its own bit, so a set of properties fits in one int mask, e.g. SCALE_X |
	 * SCALE_Y = 12.
	 */
	private static final int TRANSLATION_X = 1;

	private static final int TRANSLATION_Y = 2;

	private static final int SCALE_X = 4;

	private static final int SCALE_Y = 8;

	private static final int ROTATION = 16;

	private static final int ROTATION_X = 32;

	private static final int ROTATION_Y = 64;

	private static final int X = 128;

	private static final int Y = 256;

	private static final int ALPHA = 512;

	/**
	 * 511 is every bit from 1 to 256 (TRANSLATION_X through Y); only ALPHA, 512, falls outside this mask.
	 */
	private static final int TRANSFORM_MASK = 511;

	// 动画播放时间毫秒数
	private long mDuration;

	// 加速器
	private Interpolator mInterpolator;

	// 标识是否指定动画播放时间
	private boolean mDurationSet = false;

	// 动画延迟时间毫秒数
	private long mStartDelay = 0;

	// 标识是否指定动画延迟时间
	private boolean mStartDelaySet = false;

	// 标识是否指定加速器
	private boolean mInterpolatorSet = false;

	// 外部设置的动画监听器
	private Animator.AnimatorListener mListener = null;

	// 全部属性的动画集合的索引 key为动画对象 value为动画属性
	private HashMap<Animator, PropertyBundle> mAnimatorMap = new HashMap<Animator, PropertyBundle>();

	// 监听动画事件及每一帧的更新
	private AnimatorEventListener mAnimatorEventListener = new AnimatorEventListener();

	// 相关动画属性
	ArrayList<NameValuesHolder> mPendingAnimations = new ArrayList<NameValuesHolder>();

	// 执行动画的View的弱引用
	private final WeakReference<View> mView;

	// 具体执行动画属性的代理对象
	private final AnimatorProxy mProxy;

	/**
	 * Posts and invalidations go through the weak reference and are skipped once the view has been
	 * collected.
	 */
	e(View view) {
		this.mView = new WeakReference<View>(view);
		this.mProxy = AnimatorProxy.wrap(view);
	}

	private void startAnimation() {

		// The animator serves only as a clock: its animated fraction drives every property, and
		// the float it produces is never read.
		ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f});
		// Copying and then clearing means requests made after this point start a fresh batch
		// instead of joining this one.
		ArrayList<NameValuesHolder> info = (ArrayList<NameValuesHolder>) mPendingAnimations.clone();
		mPendingAnimations.clear();
		// ORs each property's bit, e.g. x() and alpha() in one batch give 128 | 512 = 640.
		int propertyMask = 0;
		int propertyCount = info.size();

		for (int i = 0; i < propertyCount; ++i) {

			// 获取每个动画属性
			NameValuesHolder thisInfo = info.get(i);
			// 统计全部属性
			propertyMask |= thisInfo.mNameConstant;

		}
		// 保存所有的属性 与 动画对象关联
		mAnimatorMap.put(animator, new PropertyBundle(propertyMask, info));

		// 为动画对象添加监听事件
		animator.addUpdateListener(mAnimatorEventListener);
		animator.addListener(mAnimatorEventListener);

		// Settings left unset keep ValueAnimator's defaults; they are read here at start, so later
		// changes affect only batches not yet started.
		if (mStartDelaySet) {
			animator.setStartDelay(mStartDelay);
		}
		if (mDurationSet) {
			animator.setDuration(mDuration);
		}

		if (mInterpolatorSet) {
			animator.setInterpolator(mInterpolator);
		}
		// 开始执行动画
		animator.start();
	}

	@Override
	public long getDuration() {
		// Without setDuration this reports the default of a newly constructed ValueAnimator.
		return mDurationSet ? mDuration : new ValueAnimator().getDuration();
	}

	@Override
	public ViewPropertyAnimator x(float x) {
		animateProperty(X, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator setDuration(long duration) {

		// Zero is accepted; only a negative value throws.
		if (duration < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
		}
		// Flag and value stay on this object, so the duration applies to every later batch as
		// well.
		mDurationSet = true;
		mDuration = duration;
		return this;
	}

	@Override
	public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
		mInterpolatorSet = true;
		mInterpolator = interpolator;
		return this;
	}

	@Override
	public ViewPropertyAnimator setListener(Animator.AnimatorListener listener) {
		// onAnimationEnd clears this once no animator is left in mAnimatorMap, so a later batch
		// needs the listener set again.
		mListener = listener;
		return this;
	}

	@Override
	public long getStartDelay() {
		return mStartDelaySet ? mStartDelay : 0;
	}

	@Override
	public ViewPropertyAnimator xBy(float x) {
		animatePropertyBy(X, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator setStartDelay(long startDelay) {

		if (startDelay < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " + startDelay);
		}
		mStartDelaySet = true;
		mStartDelay = startDelay;
		return this;
	}

	@Override
	public ViewPropertyAnimator y(float y) {
		animateProperty(Y, y);
		return this;
	}

	@Override
	public void start() {
		// Starts the pending batch at once instead of waiting for the posted starter.
		startAnimation();
	}

	@Override
	public ViewPropertyAnimator yBy(float y) {
		animatePropertyBy(Y, y);
		return this;
	}

	@Override
	public void cancel() {

		if (mAnimatorMap.size() > 0) {
			// Iterates a copy so that callbacks removing entries from mAnimatorMap during the loop cannot
			// disturb the iteration.
			for (Animator animator : ((HashMap<Animator, PropertyBundle>) mAnimatorMap.clone()).keySet()) {
				animator.cancel();
			}
		}

		// Dropping the queued requests and the posted starter means nothing requested before
		// cancel() starts afterwards.
		mPendingAnimations.clear();

		View view = mView.get();

		if (view != null) {
			view.removeCallbacks(mAnimationStarter);
		}
	}

	@Override
	public ViewPropertyAnimator rotation(float value) {
		animateProperty(ROTATION, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationBy(float value) {

		animatePropertyBy(ROTATION, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationX(float value) {
		animateProperty(ROTATION_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationXBy(float value) {
		animatePropertyBy(ROTATION_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationY(float value) {
		animateProperty(ROTATION_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationYBy(float value) {
		animatePropertyBy(ROTATION_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationX(float value) {
		animateProperty(TRANSLATION_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationXBy(float value) {
		animatePropertyBy(TRANSLATION_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationY(float value) {
		animateProperty(TRANSLATION_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationYBy(float value) {
		animatePropertyBy(TRANSLATION_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleX(float value) {
		animateProperty(SCALE_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleXBy(float value) {
		animatePropertyBy(SCALE_X, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleY(float value) {
		animateProperty(SCALE_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleYBy(float value) {
		animatePropertyBy(SCALE_Y, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator alpha(float value) {
		animateProperty(ALPHA, value);
		return this;
	}

	@Override
	public ViewPropertyAnimator alphaBy(float value) {
		animatePropertyBy(ALPHA, value);
		return this;
	}

	private static class NameValuesHolder {

		// 动画类型
		int mNameConstant;

		// 开始数值
		float mFromValue;

		// 计算数值
		float mDeltaValue;

		NameValuesHolder(int propertyConstant, float startValue, float deltaValue) {
			mNameConstant = propertyConstant;
			mFromValue = startValue;
			mDeltaValue = deltaValue;
		}
	}

	/**
	 * Holds what one running animator still animates; cancel(int) keeps the mask and the list in
	 * step.
	 */
	private static class PropertyBundle {

		// 全部属性
		int mPropertyMask;

		// 保存每个属性的动画对象
		ArrayList<NameValuesHolder> mNameValuesHolder;

		PropertyBundle(int mask, ArrayList<NameValuesHolder> infos) {

			mPropertyMask = mask;
			mNameValuesHolder = infos;
		}

		/**
		 * 删除指定的动画属性
		 * 
		 * @param propertyConstant 动画类型
		 * @return 是否找到并删除了该属性
		 */
		boolean cancel(int propertyConstant) {

			// The mask check avoids scanning when the bit is absent; only the first matching entry
			// is removed and its bit cleared, e.g. mask 640 without X leaves 512.
			if ((mPropertyMask & propertyConstant) != 0 && mNameValuesHolder != null) {
				int count = mNameValuesHolder.size();
				for (int i = 0; i < count; ++i) {
					NameValuesHolder info = mNameValuesHolder.get(i);
					if (info.mNameConstant == propertyConstant) {
						mNameValuesHolder.remove(i);
						mPropertyMask &= ~propertyConstant;
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * 用于处理动画对象的每一帧数据
	 *
	 */
	private class AnimatorEventListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationStart(Animator animator) {
			// Each callback forwards to the listener only while one is set.
			if (mListener != null)
				mListener.onAnimationStart(animator);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {

			// 得到每个属性进行的百分比
			float fraction = animator.getAnimatedFraction();

			// Every animator started by startAnimation() has an entry here until its end callback removes it.
			PropertyBundle propertyBundle = mAnimatorMap.get(animator);

			// Any bit other than ALPHA is a transform, so the view is asked to redraw.
			if ((propertyBundle.mPropertyMask & TRANSFORM_MASK) != 0) {

				View view = mView.get();
				if (view != null) {
					view.invalidate();
				}
			}

			ArrayList<NameValuesHolder> info = propertyBundle.mNameValuesHolder;

			if (info != null) {

				int inCount = info.size();
				for (int i = 0; i < inCount; ++i) {
					NameValuesHolder pro = info.get(i);
					// Linear in the fraction, e.g. from 10 with delta 90 at fraction 0.5 gives 55;
					// any interpolator shapes the fraction, not this formula.
					float value = pro.mFromValue + (pro.mDeltaValue * fraction);
					e.this.setValue(pro.mNameConstant, value);
				}
			}
			View view = mView.get();
			if (view != null) {

				view.invalidate();
			}
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			if (mListener != null)
				mListener.onAnimationEnd(animator);
			// Removing the entry hides this animator from later lookups in animatePropertyBy and
			// onAnimationUpdate.
			mAnimatorMap.remove(animator);
			if (mAnimatorMap.isEmpty())
				mListener = null;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			// The map entry stays in place here; only onAnimationEnd removes it.
			if (mListener != null)
				mListener.onAnimationCancel(animator);
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
			if (mListener != null)
				mListener.onAnimationRepeat(animator);
		}
	}

	/**
	 * Reads the current value so a new animation starts from where the view is now.
	 */
	private float getValue(int propertyConstant) {
		switch (propertyConstant) {
		case TRANSLATION_X:
			return mProxy.getTranslationX();
		case TRANSLATION_Y:
			return mProxy.getTranslationY();
		case SCALE_X:
			return mProxy.getScaleX();
		case SCALE_Y:
			return mProxy.getScaleY();
		case ROTATION:
			return mProxy.getRotation();
		case ROTATION_X:
			return mProxy.getRotationX();
		case ROTATION_Y:
			return mProxy.getRotationY();
		case X:
			return mProxy.getX();
		case Y:
			return mProxy.getY();
		case ALPHA:
			return mProxy.getAlpha();
		default:
			// Unknown constants and NONE read as 0, which makes a "to" request animate from 0.
			return 0;
		}
	}

	/**
	 * 向动画集合中添加动画
	 *
	 * @param propertyConstant 动画类型
	 * @param toValue          动画数值
	 */
	private void animateProperty(int propertyConstant, float toValue) {
		// A "to" request becomes a start and a delta, e.g. x(300) with current x 100 animates from
		// 100 by 200.
		float fromValue = getValue(propertyConstant);
		animatePropertyBy(propertyConstant, fromValue, toValue - fromValue);
	}

	private void animatePropertyBy(int propertyConstant, float startValue, float byValue) {

		// Takes this property from the first running animator that has it; that animator is
		// cancelled only if this was its last property, otherwise it goes on animating the rest.
		if (mAnimatorMap.size() > 0) {

			Animator animatorToCancel = null;
			Set<Animator> set = mAnimatorMap.keySet();
			for (Animator runningAnim : set) {

				PropertyBundle bundle = mAnimatorMap.get(runningAnim);
				// 判断相同的动画属性是否 在集合中存在
				if (bundle.cancel(propertyConstant) && bundle.mPropertyMask == 0) {
					animatorToCancel = runningAnim;
					break;
				}
			}

			// 已存在刚执行的动画任务，将其取消
			if (animatorToCancel != null) {
				// Cancelled after the loop, so that a cancel callback removing the entry from mAnimatorMap
				// does not happen during iteration over its key set.
				animatorToCancel.cancel();
			}
		}

		NameValuesHolder propertyInfo = new NameValuesHolder(propertyConstant, startValue, byValue);
		mPendingAnimations.add(propertyInfo);

		View view = mView.get();
		if (view != null) {
			// Removing then reposting gathers calls made in one pass into one batch; with the view
			// collected nothing is posted, and the request waits for an explicit start().
			view.removeCallbacks(mAnimationStarter);
			view.post(mAnimationStarter);
		}
	}

	/**
	 * Unlike animateProperty(int, float), the value given here is already the delta.
	 */
	private void animatePropertyBy(int propertyConstant, float byValue) {
		// E.g. xBy(50) with current x 100 animates from 100 to 150.
		float fromValue = getValue(propertyConstant);
		animatePropertyBy(propertyConstant, fromValue, byValue);
	}

	private void setValue(int propertyConstant, float value) {
		switch (propertyConstant) {
		// NONE, like any constant not listed, changes nothing.
		case NONE:
			break;
		case TRANSLATION_X:
			mProxy.setTranslationX(value);
			break;
		case TRANSLATION_Y:
			mProxy.setTranslationY(value);
			break;
		case SCALE_X:
			mProxy.setScaleX(value);
			break;
		case SCALE_Y:
			mProxy.setScaleY(value);
			break;
		case ROTATION:
			mProxy.setRotation(value);
			break;
		case ROTATION_X:
			mProxy.setRotationX(value);
			break;
		case ROTATION_Y:
			mProxy.setRotationY(value);
			break;
		case X:
			mProxy.setX(value);
			break;
		case Y:
			mProxy.setY(value);
			break;
		case ALPHA:
			mProxy.setAlpha(value);
			break;
		}
	}

	/**
	 * One shared Runnable instance, so removeCallbacks can find and drop an earlier post of it.
	 */
	private Runnable mAnimationStarter = new Runnable() {

		@Override
		public void run() {
			startAnimation();
		}
	};
}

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

/**
 * Batches property requests made in one pass of the view's message queue into a single animator,
 * which then drives all of them together.
 */
class e extends ViewPropertyAnimator {

	/**
	 * Zero is not a property bit; c(int, float) ignores it and a(int) returns 0 for it.
	 */
	private static final int l = 0;

	private static final int m = 1;

	private static final int n = 2;

	private static final int o = 4;

	private static final int p = 8;

	private static final int q_2 = 16;

	private static final int r = 32;

	private static final int s = 64;

	private static final int t = 128;

	private static final int u = 256;

	private static final int v = 512;

	/**
	 * 511 is every bit from 1 to 256 (m through u); only v, 512, falls outside this mask.
	 */
	private static final int w = 511;

	// 动画播放时间毫秒数
	private long d;

	// 加速器
	private Interpolator h;

	// 标识是否指定动画播放时间
	private boolean e_3 = false;

	// 动画延迟时间毫秒数
	private long f = 0;

	// 标识是否指定动画延迟时间
	private boolean g = false;

	// 标识是否指定加速器
	private boolean i = false;

	// 外部设置的动画监听器
	private Animator.AnimatorListener j = null;

	// 全部属性的动画集合的索引 key为动画对象 value为动画属性
	private HashMap<Animator, c> y = new HashMap<Animator, c>();

	// 监听动画事件及每一帧的更新
	private a_2 k = new a_2();

	// 相关动画属性
	ArrayList<b_2> a = new ArrayList<b_2>();

	// 执行动画的View的弱引用
	private final WeakReference<View> c;

	// 具体执行动画属性的代理对象
	private final AnimatorProxy b;

	e(View view) {
		this.c = new WeakReference<View>(view);
		this.b = AnimatorProxy.wrap(view);
	}

	/**
	 * Starts one animator for everything queued since the last post; the fraction it reports
	 * drives each property in the batch.
	 */
	private void e() {

		ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f});
		// The copied list becomes owned by the new bundle, so requests made after this call start
		// a fresh batch instead of changing this one.
		ArrayList<b_2> info = (ArrayList<b_2>) a.clone();
		a.clear();
		int propertyMask = 0;
		int propertyCount = info.size();

		for (int i = 0; i < propertyCount; ++i) {

			// 获取每个动画属性
			b_2 thisInfo = info.get(i);
			// 统计全部属性
			propertyMask |= thisInfo.a;

		}
		// 保存所有的属性 与 动画对象关联
		y.put(animator, new c(propertyMask, info));

		// 为动画对象添加监听事件
		animator.addUpdateListener(k);
		animator.addListener(k);

		// Delay, duration and interpolator are applied only when explicitly set; otherwise the
		// animator keeps its own defaults.
		if (g) {
			animator.setStartDelay(f);
		}
		if (e_3) {
			animator.setDuration(d);
		}

		if (i) {
			animator.setInterpolator(h);
		}
		// 开始执行动画
		animator.start();
	}

	@Override
	public long getDuration() {
		// With no duration set, this reports the default duration of a newly built animator.
		return e_3 ? d : new ValueAnimator().getDuration();
	}

	@Override
	public ViewPropertyAnimator x(float x) {
		a(t, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator setDuration(long duration) {

		// Zero is accepted; only negative values are rejected.
		if (duration < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
		}
		e_3 = true;
		d = duration;
		return this;
	}

	@Override
	public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
		i = true;
		h = interpolator;
		return this;
	}

	@Override
	public ViewPropertyAnimator setListener(Animator.AnimatorListener listener) {
		j = listener;
		return this;
	}

	@Override
	public long getStartDelay() {
		return g ? f : 0;
	}

	@Override
	public ViewPropertyAnimator xBy(float x) {
		b(t, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator setStartDelay(long startDelay) {

		if (startDelay < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " + startDelay);
		}
		g = true;
		f = startDelay;
		return this;
	}

	@Override
	public ViewPropertyAnimator y(float y) {
		a(u, y);
		return this;
	}

	@Override
	public void start() {
		e();
	}

	@Override
	public ViewPropertyAnimator yBy(float y) {
		b(u, y);
		return this;
	}

	@Override
	public void cancel() {

		if (y.size() > 0) {
			// Iterates a copy so that callbacks removing entries from y during the loop cannot
			// disturb the iteration.
			for (Animator animator : ((HashMap<Animator, c>) y.clone()).keySet()) {
				animator.cancel();
			}
		}

		a.clear();

		View view = c.get();

		if (view != null) {
			view.removeCallbacks(x);
		}
	}

	@Override
	public ViewPropertyAnimator rotation(float dx) {
		a(q_2, dx);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationBy(float dx) {

		b(q_2, dx);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationX(float dy) {
		a(r, dy);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationXBy(float dy) {
		b(r, dy);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationY(float pivotX) {
		a(s, pivotX);
		return this;
	}

	@Override
	public ViewPropertyAnimator rotationYBy(float pivotX) {
		b(s, pivotX);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationX(float pivotY) {
		a(m, pivotY);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationXBy(float pivotY) {
		b(m, pivotY);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationY(float x) {
		a(n, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator translationYBy(float x) {
		b(n, x);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleX(float y) {
		a(o, y);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleXBy(float y) {
		b(o, y);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleY(float rotation) {
		a(p, rotation);
		return this;
	}

	@Override
	public ViewPropertyAnimator scaleYBy(float rotation) {
		b(p, rotation);
		return this;
	}

	@Override
	public ViewPropertyAnimator alpha(float rotationX) {
		a(v, rotationX);
		return this;
	}

	@Override
	public ViewPropertyAnimator alphaBy(float rotationX) {
		b(v, rotationX);
		return this;
	}

	private static class b_2 {

		// 动画类型
		int a;

		// 开始数值
		float b;

		// 计算数值
		float c;

		b_2(int propertyConstant, float startValue, float deltaValue) {
			a = propertyConstant;
			b = startValue;
			c = deltaValue;
		}
	}

	private static class c {

		// 全部属性
		int a;

		// 保存每个属性的动画对象
		ArrayList<b_2> b;

		/**
		 * The mask always mirrors the property bits present in the list.
		 */
		c(int mask, ArrayList<b_2> infos) {

			a = mask;
			b = infos;
		}

		/**
		 * 删除指定的动画属性
		 * 
		 * @param propertyConstant 动画类型
		 * @return 是否找到并删除了该属性
		 */
		boolean a(int propertyConstant) {

			// Removes only the first entry with this property and clears its bit; returns false
			// when the bit is not set or the list is null.
			if ((a & propertyConstant) != 0 && b != null) {
				int count = b.size();
				for (int i = 0; i < count; ++i) {
					b_2 info = b.get(i);
					if (info.a == propertyConstant) {
						b.remove(i);
						a &= ~propertyConstant;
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
	private class a_2 implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationStart(Animator animator) {
			if (j != null)
				j.onAnimationStart(animator);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {

			// 得到每个属性进行的百分比
			float fraction = animator.getAnimatedFraction();

			// Every animator started by e() has an entry here until its end callback removes it.
			c propertyBundle = y.get(animator);

			if ((propertyBundle.a & w) != 0) {

				View view = c.get();
				if (view != null) {
					view.invalidate();
				}
			}

			ArrayList<b_2> info = propertyBundle.b;

			if (info != null) {

				int inCount = info.size();
				for (int i = 0; i < inCount; ++i) {
					b_2 pro = info.get(i);
					// Linear step from the start value: start 10, delta 30, fraction 0.5 gives 25.
					float value = pro.b + (pro.c * fraction);
					e.this.c(pro.a, value);
				}
			}
			View view = c.get();
			if (view != null) {

				view.invalidate();
			}
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			if (j != null)
				j.onAnimationEnd(animator);
			y.remove(animator);
			// Once the last batch ends, the external listener is dropped, so it must be set again
			// for the next use.
			if (y.isEmpty())
				j = null;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			if (j != null)
				j.onAnimationCancel(animator);
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
			if (j != null)
				j.onAnimationRepeat(animator);
		}
	}

	private float a(int propertyConstant) {
		switch (propertyConstant) {
		case m:
			return b.getTranslationX();
		case n:
			return b.getTranslationY();
		case o:
			return b.getScaleX();
		case p:
			return b.getScaleY();
		case q_2:
			return b.getRotation();
		case r:
			return b.getRotationX();
		case s:
			return b.getRotationY();
		case t:
			return b.getX();
		case u:
			return b.getY();
		case v:
			return b.getAlpha();
		default:
			// Unknown constants and l read as 0, which makes a "to" request animate from 0.
			return 0;
		}
	}

	/**
	 * 向动画集合中添加动画
	 *
	 * @param propertyConstant 动画类型
	 * @param toValue          动画数值
	 */
	private void a(int propertyConstant, float toValue) {
		// The delta is stored, not the target: going from 10 to 40 stores start 10 and delta 30.
		float fromValue = a(propertyConstant);
		a(propertyConstant, fromValue, toValue - fromValue);
	}

	private void a(int propertyConstant, float startValue, float byValue) {

		if (y.size() > 0) {

			Animator animatorToCancel = null;
			Set<Animator> set = y.keySet();
			for (Animator runningAnim : set) {

				c c = y.get(runningAnim);
				// 判断相同的动画属性是否 在集合中存在
				if (c.a(propertyConstant) && c.a == 0) {
					animatorToCancel = runningAnim;
					break;
				}
			}

			// 已存在刚执行的动画任务，将其取消
			if (animatorToCancel != null) {
				// Cancelled after the loop, so that a cancel callback removing the entry from y
				// does not happen during iteration over y's key set.
				animatorToCancel.cancel();
			}
		}

		b_2 propertyInfo = new b_2(propertyConstant, startValue, byValue);
		a.add(propertyInfo);

		View view = c.get();
		if (view != null) {
			// Removing before posting keeps at most one start pending, so calls made in the same
			// pass share one animator.
			view.removeCallbacks(x);
			view.post(x);
		}
	}

	/**
	 * Unlike a(int, float), the value given here is already the delta.
	 */
	private void b(int propertyConstant, float byValue) {
		float fromValue = a(propertyConstant);
		a(propertyConstant, fromValue, byValue);
	}

	private void c(int propertyConstant, float value) {
		switch (propertyConstant) {
		case l:
			break;
		case m:
			b.setTranslationX(value);
			break;
		case n:
			b.setTranslationY(value);
			break;
		case o:
			b.setScaleX(value);
			break;
		case p:
			b.setScaleY(value);
			break;
		case q_2:
			b.setRotation(value);
			break;
		case r:
			b.setRotationX(value);
			break;
		case s:
			b.setRotationY(value);
			break;
		case t:
			b.setX(value);
			break;
		case u:
			b.setY(value);
			break;
		case v:
			b.setAlpha(value);
			break;
		}
	}

	private Runnable x = new Runnable() {

		@Override
		public void run() {
			e();
		}
	};
}

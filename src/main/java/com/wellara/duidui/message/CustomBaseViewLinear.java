/*
 * LinearLayout base class whose constructors inflate the subclass's layout into the view itself
 * and then call initViews. A subclass supplies getLayoutId and initViews. Both are called from
 * inside this constructor, so they run before the subclass's own field initializers and
 * constructor body.
 */
package com.wellara.duidui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 说明:将子类作为一个view 继承这个类
 * 然后重写 getLayoutId 方法
 */
public abstract class CustomBaseViewLinear extends LinearLayout {
	public LayoutInflater inflater;
	public Context context;

	public CustomBaseViewLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		try {
			// A return of -1 skips inflation, but initViews is still called.
			if (getLayoutId() != -1) {
				// 按照布局写得先后自动加入到view中
				inflater.inflate(getLayoutId(), this, true);
			}
			// Runs after inflation, so findViewById in a subclass can reach the inflated children.
			initViews();
		} catch (Exception e) {
			// The exception is only printed, so construction finishes and the view may be left
			// half set up.
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}

	public CustomBaseViewLinear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		try {
			if (getLayoutId() != -1) {
				// 按照布局写得先后自动加入到view中
				inflater.inflate(getLayoutId(), this, true);
			}
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}

	public CustomBaseViewLinear(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// This constructor catches only OutOfMemoryError, so any other exception from inflation or
		// initViews propagates to the caller.
		try {
			if (getLayoutId() != -1) {
				// 按照布局写得先后自动加入到view中
				inflater.inflate(getLayoutId(), this, true);
			}
			initViews();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}

	/**
	 * @Title: initViews
	 * @Description: 将控件绑定省去了findView
	 */
	protected abstract void initViews();

	/**
	 * @Title: getLayoutId
	 * @return int 布局id，-1 表示不加载布局
	 */
	protected abstract int getLayoutId();
}

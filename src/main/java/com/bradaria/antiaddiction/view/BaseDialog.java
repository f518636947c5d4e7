/*
 * Shared dialog base: on creation it makes the dialog non-cancelable, centred and without a window
 * background, applies an animation style looked up by name, and resets the font scale to 1.0. It
 * also swallows multi-finger touches.
 */
package com.bradaria.antiaddiction.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.bradaria.antiaddiction.utils.CommonUtils;

public class BaseDialog extends Dialog {
	private Context mContext;

	BaseDialog(Context context) {
		// The theme resource id is resolved from its style name at runtime through CommonUtils.
		this(context, CommonUtils.getResourceByStyle(context, "BradariaAaActivityTheme"));
	}

	private BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private void setAnimation() {
		// The window can be null, and in that case no animation is set.
		if (null != this.getWindow()) {
			this.getWindow().setWindowAnimations(CommonUtils.getResourceByStyle(mContext, "MyDialogAnimation"));
		}
	}

	private void setDialogRule() {
		this.setCancelable(false);
		Window win = this.getWindow();
		if (win != null) {
			win.setGravity(Gravity.CENTER);
			win.setBackgroundDrawable(null);
			LayoutParams lp = win.getAttributes();
			win.setAttributes(lp);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any event with two or more pointers is consumed here, so multi-finger gestures never
		// reach the dialog's views.
		if (ev.getPointerCount() > 1) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void initFontScale() {
		Resources res = mContext.getResources();
		Configuration config = res.getConfiguration();
		// Font scale is forced to 1.0 on the context's Resources, so text ignores the system
		// font-size setting. The change is made to those Resources, so everything else using them
		// sees it too.
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass calls super.onCreate before setContentView, so these steps run before its
		// layout is inflated.
		setDialogRule();
		setAnimation();
		initFontScale();
	}

	@Override
	public Bundle onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public void show() {
		super.show();
	}

}

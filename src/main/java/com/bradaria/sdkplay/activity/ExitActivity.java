/*
 * Exit confirmation screen in which every button and header control only finishes this activity.
 * The exit button and clickHandler ignore taps that CommonUtils.isFastClick flags, while cancel
 * finishes without that check.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradaria.sdkplay.utils.CommonUtils;

public class ExitActivity extends BaseActivity {

	private Button exitGame;
	private Button cancel;

	private void initListener() {
		exitGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap flagged as too fast after a previous one is ignored.
				if (CommonUtils.isFastClick()) {
					return;
				}
				ExitActivity.this.finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitActivity.this.finish();
			}
		});
	}

	private void initView() {
		// These views exist only after setContentView in onCreate. initView must run before
		// initListener, which uses them.
		exitGame = (Button) findViewById(CommonUtils.getResourceById(
				getApplicationContext(), "btn_exit_ensure"));
		cancel = (Button) findViewById(CommonUtils.getResourceById(
				getApplicationContext(), "btn_exit_cancel"));
	}

	@Override
	public void clickHandler(View v) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "back")) {
			this.finish();
		} else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_exit_act"));
		initView();
		initListener();
	}
}

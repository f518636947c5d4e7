/*
 * Message dialog kept as at most one registered instance per context, held through a static weak
 * handle. The constructor registers the new dialog, InitDialog reuses the registered one for the
 * same context or builds a new one, and dismiss clears the handle. The layout shows the message
 * and two close buttons. When the dialog is built with exit set, either button ends the process.
 * InitDialog does not show the dialog, so the caller must call show.
 */
package com.bradaria.antiaddiction.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.antiaddiction.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class MessageDialog extends BaseDialog {

	/**
	 * The reference is weak, so a stored dialog does not keep its context alive. The field is null
	 * after dismiss.
	 */
	private static WeakReference<MessageDialog> mInstance;
	private Context mContext;
	private String mMsgStr = "";
	private boolean mExit;

	private MessageDialog(Context context, String msg, boolean exit) {
		super(context);
		this.mContext = context;
		mMsgStr = msg;
		mExit = exit;
		// Registering here is what lets InitDialog return this new dialog through mInstance.get().
		mInstance = new WeakReference<MessageDialog>(this);
	}

	/**
	 * While a dialog is registered for this context, msg and exit are ignored and the existing
	 * dialog is returned with its earlier text.
	 */
	public static MessageDialog InitDialog(Context mContext, String msg, boolean exit) {
		MessageDialog.singleInstance(mContext, msg, exit);
		return mInstance.get();
	}

	private void initListener() {
		Button tvClose = (Button)findViewById(CommonUtils.getResourceById(mContext, "close"));
		Button btnClose = (Button) findViewById(com.bradaria.sdkplay.utils.CommonUtils.getResourceById(mContext, "messageClose"));
		tvClose.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExit) {
					// System.exit(0) ends the process, so the dismiss below runs only when mExit
					// is false.
					System.exit(0);
				}
				MessageDialog.this.dismiss();
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExit) {
					System.exit(0);
				}
				MessageDialog.this.dismiss();
			}
		});
	}

	private void initView() {
		TextView mMsg = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_aa_msg"));
		mMsg.setText(mMsgStr);
	}

	private static void singleInstance(Context mContext, String msg, boolean exit) {
		// A handle whose dialog was collected, or was built for another (e.g. destroyed) activity,
		// counts as none.
		if (mInstance == null || mInstance.get() == null || mInstance.get().mContext != mContext) {
			new MessageDialog(mContext, msg, exit);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mInstance != null) {
			// Clearing the handle makes the next InitDialog call build a new dialog with fresh
			// text.
			mInstance.clear();
			mInstance = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views only exist after this inflation, so initView and initListener must follow it.
		setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_message_dialog"));
		initView();
		initListener();
	}

}

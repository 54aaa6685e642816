/*
 * Keeps at most one dialog per helper on screen. Every show method first calls hideAlertDialog,
 * then stores its new dialog in mAlertDialog, so the next show or an explicit hide can dismiss it.
 * Loading dialogs are non-cancelable progress dialogs on a transparent window; the catchKey
 * variant also takes over the back key. Info dialogs have a title, a message and one OK button,
 * which dismisses the dialog and then runs an optional callback.
 */
package com.sysanor.max.user_utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.sysanor.max.R;

import org.apache.commons.lang3.StringUtils;

public class UserNotification extends FragmentActivity {

	/**
	 * showLoadingDialog(String) casts this to Activity, so that path needs an Activity context.
	 */
	private Context context;
	protected AlertDialog mAlertDialog;

	public UserNotification(Context context) {
		this.context = context;
	}

	public void showLoadingDialog(int messageResId) {
        showLoadingDialog(context.getString(messageResId));
	}

	public void showLoadingDialog(String message) {
		hideAlertDialog();

		mAlertDialog = new ProgressDialog(context, R.style.CustomDialog);
		// defaultString turns a null message into an empty string. The same holds for titles
		// below.
		mAlertDialog.setMessage(StringUtils.defaultString(message));
		mAlertDialog.setCancelable(false);
	    mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Not shown on a finishing activity, whose window is going away.
		if (!((Activity) context).isFinishing())
			mAlertDialog.show();
	}

	public void showLoadingDialog(int messageResId, boolean catchKey) {
        showLoadingDialog(context.getString(messageResId),catchKey);
	}

	public void showLoadingDialog(String message, final boolean catchKey) {
		hideAlertDialog();
		try{
			mAlertDialog = new ProgressDialog(context, R.style.SearchingDialog);
			mAlertDialog.setMessage(StringUtils.defaultString(message));
			mAlertDialog.setCancelable(false);
			mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The back key is consumed either way. With catchKey true the dialog stays up;
					// with false, back dismisses it.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(!catchKey)
							dialog.dismiss();

						return true;
					}
					return false;
				}
			});
			mAlertDialog.show();
		}catch (Exception e){}
	}

	public void showInfoDialog(int messageResId) {
        showInfoDialog(messageResId, null);
	}

	public void showInfoDialog(int messageResId, final Runnable okEvent) {
        // Overloads without a title pass an empty one.
        showInfoDialog("", context.getString(messageResId), okEvent);
	}

	public void showInfoDialog(String message, final Runnable okEvent) {
        showInfoDialog("", message, okEvent);
	}

	public void showInfoDialog(String message) {
        showInfoDialog("", message, null);
	}

	public void showInfoDialog(String title, String message) {
        showInfoDialog(title, message, null);
	}

	public void showInfoDialog(String title, String message,
			final Runnable okEvent) {
		hideAlertDialog();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(StringUtils.defaultString(title))
		.setMessage(StringUtils.defaultString(message)).setCancelable(false)
		.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (okEvent != null) {
							okEvent.run();
						}
					}
				});

		mAlertDialog = alertDialogBuilder.create();
		mAlertDialog.show();
	}

	public void hideAlertDialog() {
		try {
			// Only a showing dialog is dismissed and cleared. A dialog that was created but never
			// shown keeps its reference until the next show replaces it.
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		} catch (Exception e) {
		}
	}

}

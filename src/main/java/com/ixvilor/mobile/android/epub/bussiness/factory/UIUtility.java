/*
 * Builds an alert dialog from string and drawable resource ids, with a negative and a positive
 * button and a cancel listener, and shows it at once.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UIUtility {

	public void createAlertDialog(Context context, int iconId,
			boolean isCancelable, int messageId, int titleId,
			int negativeButtonTextId,
			DialogInterface.OnClickListener negativeClickListener,
			int positeiveButtonTextId,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnCancelListener cancel) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setIcon(iconId);
		dialogBuilder.setCancelable(isCancelable);
		// A message id of zero or less leaves the message out, so the dialog shows only its title
		// and buttons.
		if (messageId > 0) {
			dialogBuilder.setMessage(messageId);
		}
		dialogBuilder.setTitle(titleId);
		dialogBuilder.setNegativeButton(negativeButtonTextId,
				negativeClickListener);
		dialogBuilder.setPositiveButton(positeiveButtonTextId, positiveClickListener);
		dialogBuilder.setOnCancelListener(cancel);
		// show() builds and displays the dialog; the method returns nothing, so callers never get
		// a handle to dismiss it themselves.
		dialogBuilder.show();

	}
}

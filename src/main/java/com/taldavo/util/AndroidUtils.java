/*
 * Static helpers for external-storage state and for building dialogs. The four buildDialog
 * overloads return a progress dialog, a titled list picker, a title-and-message dialog with one or
 * two buttons built on createBuilder, and an already shown dialog with a custom confirm layout.
 */
package com.taldavo.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class AndroidUtils {

	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static ProgressDialog buildDialog(Context context, String msg, int style) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		// Any style other than -1 gives a spinner; the style value itself is never passed on.
		if (style != -1) {
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setProgress(100);
		}
		pd.setCancelable(false);
		return pd;
	}

	public static AlertDialog buildDialog(Context context, int msgId, String[] items, DialogInterface.OnClickListener listener) {
		AlertDialog dia = new AlertDialog.Builder(context).setTitle(msgId).setItems(items, listener).setNegativeButton(null, null).create();
		return dia;
	}

	public static AlertDialog buildDialog(Context context, String title, String msg, String yesButton, DialogInterface.OnClickListener yesListener, String noButton,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder b = createBuilder(context, title, yesButton, yesListener, noButton, noListener);
		AlertDialog dia = b.setMessage(msg).create();
		return dia;
	}

	private static AlertDialog.Builder createBuilder(Context context, String title, String yesButton, DialogInterface.OnClickListener yesListener, String noButton,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		b.setPositiveButton(yesButton, yesListener);
		// The negative button is added only when both its label and listener are given; otherwise
		// the dialog has just the positive button.
		if (noButton != null && noListener != null) {
			b.setNegativeButton(noButton, noListener);
		}
		return b;
	}

	public static AlertDialog buildDialog(Context context, String title, String cont, View.OnClickListener listener) {
		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
		TextView titleT = (TextView) myDialog.getWindow().findViewById(R.id.alert_title);
		titleT.setText(title);
		TextView contenT = (TextView) myDialog.getWindow().findViewById(R.id.alert_content);
		contenT.setText(cont);

		// 为确认按钮添加事件
		View ok = myDialog.getWindow().findViewById(R.id.dialog_confirm);
		// The confirm listener belongs to the caller and does not close the dialog itself; only
		// the cancel button below does.
		ok.setOnClickListener(listener);
		// 为取消按钮添加事件
		View cancel = myDialog.getWindow().findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		return myDialog;
	}

}

/*
 * Static helpers that build and show AlertDialogs. Each one casts the given Context to Activity,
 * so callers must pass an Activity. The three message helpers accept either a string resource id
 * given as an Integer or any other object. They show nothing when the activity is already
 * finishing.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * Dialog对话框管理
 */
public class AWDialogManager
{
	
	/**
	 * Asks for confirmation; only the OK button finishes the activity, and cancel just dismisses
	 * the dialog.
	 */
	public static void finishApp(final Context context) 
	{
		new AlertDialog.Builder(context).setTitle("应用结束").setMessage("请确定是否要退出本次应用？").setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				((Activity)context).finish();
			}
		}).show(); 
	}
	
	public static void showDialog(Context context, Object msg, DialogInterface.OnClickListener onDialogClick)
	{
		if (!((Activity)context).isFinishing())
		{
			String msgString = "";
			// An Integer is resolved as a string resource id, so a number meant to be shown as
			// text must be passed as a String.
			if (msg instanceof Integer)
			{
				msgString = context.getString((Integer)msg);
			}
			else
			{
				// valueOf turns a null msg into the text "null", while the two helpers below call
				// toString on it directly.
				msgString = String.valueOf(msg);
			}
			// create() is used instead of show() so the window feature can be requested before the
			// dialog is displayed.
			Dialog alertDialog = new AlertDialog.Builder(context)
			.setTitle(android.R.string.dialog_alert_title)
			.setMessage(msgString)
			.setNegativeButton(android.R.string.ok, onDialogClick).create();
			//取消窗口标题
			alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
		}
	}
	public static void showDialogWithCancel(Context context, Object msg, DialogInterface.OnClickListener onDialogClick)
	{
		if (!((Activity) context).isFinishing())
		{
			String msgString = "";
			if (msg instanceof Integer)
			{
				msgString = context.getString((Integer) msg);
			}
			else
			{
				msgString = msg.toString();
			}
			// The cancel button has a null listener, so it only dismisses, and onDialogClick runs
			// for OK alone.
			new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title).setMessage(msgString)
					.setPositiveButton(android.R.string.ok, onDialogClick).setNegativeButton(android.R.string.cancel, null).show();
		}
	}
	
	public static void showMessageDialog(Context context, Object msg, DialogInterface.OnClickListener onDialogClick)
	{
		if (!((Activity) context).isFinishing())
		{
			String msgString = "";
			if (msg instanceof Integer)
			{
				msgString = context.getString((Integer) msg);
			}
			else
			{
				msgString = msg.toString();
			}
			// A single OK button sits in the negative slot, as in showDialog, but without the
			// no-title window request.
			new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title).setMessage(msgString)
					.setNegativeButton(android.R.string.ok, onDialogClick).show();
		}
	}
}

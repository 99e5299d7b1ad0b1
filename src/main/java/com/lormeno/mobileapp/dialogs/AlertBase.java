/*
 * Holds the activity, a dialog builder and the built dialog. Subclasses must assign mAlertDlg
 * before showAlert is called; showing is skipped once the activity is finishing, and dismissing
 * only happens while the dialog is showing.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertBase
{
	protected Activity mActivity;
	protected AlertDialog mAlertDlg;
	protected AlertDialog.Builder mBuilder;

	public AlertBase(Activity activity)
	{
		mActivity = activity;
		mBuilder = new AlertDialog.Builder(mActivity);
	}

	public void showAlert(boolean isCancelable)
	{
		if(!mActivity.isFinishing())
		{
			mAlertDlg.setCancelable(isCancelable);
			mAlertDlg.show();
		}
	}

	public void dismissAlert()
	{
		if (mAlertDlg != null && mAlertDlg.isShowing())
		{
			mAlertDlg.dismiss();
		}
	}
}

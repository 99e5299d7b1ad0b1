/*
 * Shows a received push message as a dialog that cannot be cancelled from the builder. With a deep
 * link, the positive button reads Go and opens the link, and a Cancel button is added; without one
 * there is a single OK button. Every way of closing the dialog cancels the matching notification
 * by mNotifyId. The dialog is built once in the constructor and stored in mAlertDlg for
 * AlertBase.showAlert.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.DeeplinkHandler;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GcmReceivedAlert extends AlertBase
{
	private static final String DEF_TITLE = "";
	private static final String DEF_MSG = "";
	private String mDeepLinkUrl;
	private int mNotifyId = 0;

	public GcmReceivedAlert(Activity activity, String title, String message, String deepLinkUrl, int notifyId)
	{
		super(activity);
		mNotifyId = notifyId;
		int posButtonTextId = R.string.OK;
		if (!TextUtils.isEmpty(deepLinkUrl))
		{
			// Stored trimmed, and the later checks for the Cancel button and for opening the link
			// test this trimmed value.
			mDeepLinkUrl = deepLinkUrl.trim();
			posButtonTextId = R.string.Go;
		}
		// AlertBase.showAlert later sets cancelability again on the built dialog from its own
		// argument.
		mBuilder
				.setCancelable(false)
				.setTitle((title==null)?DEF_TITLE:title)
				.setMessage((message==null)?DEF_MSG:message)
				.setPositiveButton(posButtonTextId, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						DebugLog.d("OK pressed : mDeepLinkUrl="+mDeepLinkUrl);
						NotificationUtility.cancelNotification(mActivity, mNotifyId);
						// DeeplinkHandler takes a SmartModuleActivity, so for any other activity
						// only the notification is cancelled.
						if (!TextUtils.isEmpty(mDeepLinkUrl) && mActivity instanceof SmartModuleActivity)
						{
							DeeplinkHandler deeplinkHandler = new DeeplinkHandler((SmartModuleActivity )mActivity, Uri.parse(mDeepLinkUrl));
							deeplinkHandler.handleDeeplink();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						dialog.dismiss();
						NotificationUtility.cancelNotification(mActivity, mNotifyId);
					}
				});
		// The Cancel button exists only when there is a link to decline.
		if (!TextUtils.isEmpty(mDeepLinkUrl))
		{
			mBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					NotificationUtility.cancelNotification(mActivity, mNotifyId);
				}
			});
		}
		mAlertDlg = mBuilder.create();
	}
}

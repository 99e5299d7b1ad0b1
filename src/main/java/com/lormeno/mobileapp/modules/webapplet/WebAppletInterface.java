package com.lormeno.mobileapp.modules.webapplet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lormeno.mobileapp.utilities.AppUtility;

public class WebAppletInterface {

	private boolean	 			mPositiveBtnClick = false;
    private Context 			mContext;
	private WebView 			mWebView;
	private String				mBtnClickCallback;
    
    
    /** Instantiate the interface and set the context */
    WebAppletInterface(Context context, WebView webView) {
        
        mContext = context;
        mWebView = webView;
    }

	/**
	 * @param toast
	 */
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	

	@JavascriptInterface
	public void setBackBehavior(String behavior, String text) {
		// Stores the value in the static field shared by all WebAppletFragment instances.
		WebAppletFragment.setBackBehavior(behavior);
	}
	
	/**
	 * Shows a dialog with a message and single button.
	 * @param title
	 * @param message
	 * @param buttonText
	 */
	@JavascriptInterface
	public void showDialog(String title, String message, String buttonText) {
		// Single-button form: no negative button, cancelable, and no script callback.
		showDialog(title, message, buttonText, null, true, null);
	}


	/**
	 * Shows a dialog with a message and specified button options.
	 * @param title
	 * @param message
	 * @param positiveBtnText
	 * @param negativeBtnText
	 * @param cancelable
	 * @param btnClickCallback
	 */
	@JavascriptInterface
	public void showDialog(String title, String message, String positiveBtnText, String negativeBtnText, boolean cancelable, String btnClickCallback) {

		// Only one callback is stored. A later showDialog replaces the callback of a dialog that
		// is still open.
		mBtnClickCallback = btnClickCallback;
		
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message).setCancelable(cancelable);
		
		if (AppUtility.isValidString(title)) {
			bld.setTitle(title);
		}
		
		// A button whose text is not a valid string is left out. With neither button present, the
		// dialog closes only by cancelling, and only when cancelable.
		if (AppUtility.isValidString(positiveBtnText)) {
			
			bld.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
						               
				public void onClick(DialogInterface dialog, int id) {
					// Set before the callback is posted, because this flag is the value passed to
					// the script.
					mPositiveBtnClick = true;
		        	dialog.dismiss();
		        	callButtonClickCallback();
		        }
		    });			
		}
		
		if (AppUtility.isValidString(negativeBtnText)) {
		
			bld.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						mPositiveBtnClick = false;
					    dialog.dismiss();
			        	callButtonClickCallback();
					}
		    	});
		}
		 
		AlertDialog dlg = bld.create();
		
		if (dlg != null) {
			dlg.show();
		}
	}


	private void callButtonClickCallback() {
		
		if (AppUtility.isValidString(mBtnClickCallback)) {
			
			// Post event as runnable so in thread with web control.
			mWebView.post(new Runnable() {
				
				@Override
				public void run() {
					// For callback "onDone" and the positive button this runs
					// "javascript:onDone(true)".
					mWebView.loadUrl("javascript:" + mBtnClickCallback + "(" + mPositiveBtnClick + ")");					
				}
			});
		}
	}
	
	
}

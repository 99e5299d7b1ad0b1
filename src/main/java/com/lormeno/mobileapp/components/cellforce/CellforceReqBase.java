/*
 * Builds request parameters, posts them to a URL on a background task, and resends when a post
 * fails; subclasses change which parameters are built and how a send starts. A send goes from
 * sendCellforcePost to executeCellforcePostTask, which calls the overridable constructHttpParams
 * and starts CellforcePostTask only if that returns true. The task records the current action
 * label, posts with the API key as a header, parses the JSON reply and passes it to
 * handleCellforceResponse on the UI thread. A failed or missing reply queues another
 * sendCellforcePost through mCellforceHandler until mSendPostLimit failures in a row are reached.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CellforceReqBase {	
	protected static class CellforceBaseParams{
		public static final String APPLICATIONID = "applicationid";
	    public static final String DEVICEID = "deviceid";
	    public static final String APIKEY = "apikey";
	}
	
	//static, shared by all request instances
    protected static String mCellforceApiKey;
    protected static String mCellforceAppId;
    protected static String mCellforceDeviceId;
    
    protected String mCellforceURL;
    
    protected Context mContext;
    protected ContentValues mHttpParams;
    protected String mCurPostAction;
    protected int mSendPostLimit;
    protected int mSendIntervalSec;
    /**
     * Counts failures in a row. It is reset to 0 on success and compared with mSendPostLimit
     * before each retry.
     */
    protected int mSendCount = 0;
    protected AlertDialog mResponseDlg;
            
    private static final int HANDLER_MSG_SEND_POST = 0;
    /**
     * Retries go through the overridable sendCellforcePost, so a subclass's way of starting a
     * send, such as waiting for a location, is repeated on every retry.
     */
    protected Handler mCellforceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what == HANDLER_MSG_SEND_POST) {
        		sendCellforcePost();;
        	}
        }
     };    
    
    public CellforceReqBase(Context context, String apiKey, String url, int sendLimit, int intervalSec) {
    	mContext = context;
    	mCellforceApiKey = apiKey;
    	mCellforceURL = url;
    	mSendPostLimit = sendLimit;
    	mSendIntervalSec = intervalSec;
    	
    	mCellforceAppId = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId;
        mCellforceDeviceId = SmartApplication.sAppCredentials.getMDG();
    }    
    
    /**
     * Shows the action label, the shared credentials, the URL and the reply fields. A dialog still
     * open from an earlier reply is dismissed first, so only one is shown.
     */
    protected void showCellforceResponseDlg(CellforceResponse cellforceResponse) {
        AlertDialog.Builder buld = new AlertDialog.Builder(mContext);
        buld.setCancelable(true).setTitle("Response");
        
        String msg = String.format("Post=%s\nApiKey=%s\nAppId=%s\nDeviceId=%s\nURL=%s\nStatus=%s\nDetails=%s\nErrCode=%s",
        							mCurPostAction, mCellforceApiKey, mCellforceAppId, mCellforceDeviceId, mCellforceURL,
        							cellforceResponse.mStatus, cellforceResponse.mDetails, cellforceResponse.mErrCode);
        buld.setMessage(msg);

        buld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
           }
        });

        if(mResponseDlg != null && mResponseDlg.isShowing()) {
        	mResponseDlg.dismiss();
        }
        mResponseDlg = buld.create();
		mResponseDlg.show();  	
    }
    
    //normal send (can be overridden)
    protected void sendCellforcePost() {
    	executeCellforcePostTask(mCellforceURL);
    }
        
    /**
     * Returns false, leaving mHttpParams as it was, unless all three shared values are valid.
     * Otherwise it starts a fresh ContentValues holding only the app id and device id, which
     * subclasses extend after calling super. The API key is not a body parameter; doHttpPost sends
     * it as a header.
     */
    protected boolean constructHttpParams() {    	
    	boolean constructHttp = false;
    	
    	if(AppUtility.isValidString(mCellforceApiKey) && AppUtility.isValidString(mCellforceAppId)
    			&& AppUtility.isValidString(mCellforceDeviceId)) {
    		mHttpParams = new ContentValues();
    		mHttpParams.put(CellforceBaseParams.APPLICATIONID, mCellforceAppId);
    		mHttpParams.put(CellforceBaseParams.DEVICEID, mCellforceDeviceId);
    		constructHttp = true;
    	}    
    	DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + constructHttp);
    	return constructHttp;
    }
    
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
    	if(cellforceResponse != null && "success".equals(cellforceResponse.mStatus)) {
    		DebugLog.d(mCurPostAction + " Post succeeded");
    		mSendCount = 0;
    	} else {
    		mSendCount++;
    		DebugLog.d(String.format(mCurPostAction + " Post failed: retry=%s of %s",mSendCount,mSendPostLimit));
    		// Example with a limit of 3 and an interval of 5: the first two failures bring the
    		// count to 1 and 2, and each queues a resend after 5000 ms. The third brings it to 3,
    		// so nothing more is queued. A negative interval queues nothing.
    		if(mSendCount < mSendPostLimit) {
    			if(mSendIntervalSec == 0) {
    				mCellforceHandler.sendEmptyMessage(HANDLER_MSG_SEND_POST);
    			} else if(mSendIntervalSec > 0) {
        			mCellforceHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEND_POST, mSendIntervalSec * 1000L);
    			}    			
    		}
    	}
    }
    
    //normal send
	protected synchronized void executeCellforcePostTask(String uriString) {
    	// Parameters are rebuilt on every send, so a retry uses current field values. When they
    	// are invalid nothing is posted and handleCellforceResponse is never called, so no retry
    	// is queued either.
    	boolean constructHttp = constructHttpParams();
    	DebugLog.d("URL=" + uriString);
    	if(constructHttp) {    		
    		new CellforcePostTask().execute(uriString);
    	} else {
    		DebugLog.d("Invalid http parameters");
    	}
    }
    
    private void resetCurrentPost() {
    	mCurPostAction = null;
    }
    
    /**
     * Picks the action label from the built params. An action of add, update or remove is used as
     * it is. Otherwise a valid location param gives location, and anything else gives targets.
     */
    private void setCurrentPost() {
    	resetCurrentPost();
    	String post = mHttpParams.getAsString(CellforceReqUnregister.CellforceUnregisterParams.ACTION);
    	if("add".equals(post) || "update".equals(post) || "remove".equals(post)) {
    		mCurPostAction = post;
    	} else {
    		if(AppUtility.isValidString(mHttpParams.getAsString(CellforceReqLocation.CellforceDeviceLocationParams.LOCATION))) {
    			mCurPostAction = "location";
    		} else {
    			mCurPostAction = "targets";
    		}
    	}
    }

    
    private class CellforcePostTask extends AsyncTask<String, Integer, CellforceResponse> {  	

    	@Override
    	protected CellforceResponse doInBackground(String... params) {    	
    		return doHttpPost(params[0]);
    	}

    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	}

    	@Override
    	protected void onPostExecute(CellforceResponse cellforceResponse) {
    		// The label is still set while the response handler runs, so subclass handlers can
    		// test it; it is cleared only afterwards.
    		handleCellforceResponse(cellforceResponse);
    		resetCurrentPost();
    	}

    	/**
    	 * Runs on the background thread. It returns null when no connection is made, the stream is
    	 * null or an IOException occurs, and the response handler counts null as a failure.
    	 */
    	private CellforceResponse doHttpPost(String uriString) {
	        setCurrentPost();
	        
    		ContentValues httpHeaders = new ContentValues();
    		httpHeaders.put("apikey", mCellforceApiKey);
        
    		try {
    			HttpURLConnection urlConnection =
    				HttpUtils.getUrlConnection(mContext, "POST", uriString, mHttpParams, httpHeaders, 
    											false, null, null, false, null, false);
    			if(urlConnection != null) {
    				InputStream is = urlConnection.getInputStream();
    				if(is != null) {
    					return decodeHttpResponse(is);
    				}
    			}
    		} catch(IOException e) {
    			DebugLog.e(e);   			
    		}
        
    		return null;
    	}
    
    	/**
    	 * Lines are joined without separators before JSON parsing. Text that is not a JSON object
    	 * is logged and yields null, which is then handled like a failed post.
    	 */
    	private CellforceResponse decodeHttpResponse(InputStream inputStream) throws IOException {
    		StringBuilder retVal = new StringBuilder();
    		InputStreamReader is = null;
    		BufferedReader br = null;
    		try {
    			is = new InputStreamReader(inputStream);
    			br = new BufferedReader(is);
            
    			String line = null;
    			while((line = br.readLine()) != null) {
    				retVal.append(line);
    			}        
    		} finally {
    			if(is != null) {
    				is.close();
    			}
    			if(br != null) {
    				br.close();
    			}
    		}
    		String responseText = retVal.toString();
    		DebugLog.d("responseText = " + responseText);
        
    		CellforceResponse response = null;
    		try {
    			JSONObject jo = new JSONObject(responseText);
    			response = new CellforceResponse(jo);
    		} catch(JSONException e) {
    	    	DebugLog.e(e); 
    		}
        
    		return response;
    	}   
    }    
}

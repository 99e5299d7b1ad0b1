/*
 * Turns an HTTP status code into a user message, shown either as a short toast or as a modal alert
 * titled with the code. A fixed, unmodifiable map built once at class load pairs each listed code
 * with a display style and a string resource. processResponseStatusCode looks up the code, falls
 * back to a default message in an alert for codes not in the map, and ignores non-positive codes
 * as well as 401 and 403.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResponseCodeHandler {

    /**
     * Filled only in the static block and wrapped as unmodifiable, so lookups cannot change it
     * after class load.
     */
    private static final Map<Integer, DisplayMsgInfo> sResponseCodeMsgMap;
    /**
     * Display styles stored in DisplayMsgInfo.mPopupType and compared in
     * processResponseStatusCode.
     */
    public static int POPUP_ALERT = 0;
    public static int POPUP_TOAST = 1;

    static {
        // Listed 2xx codes get a success toast, 5xx codes a server-error alert, and listed 3xx and
        // 4xx codes an alert, with specific messages for 405, 408 and 409 and a general one for
        // the others.
        Map<Integer, DisplayMsgInfo> aMap = new HashMap<Integer, DisplayMsgInfo>();

        aMap.put(200, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
        aMap.put(201, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
        aMap.put(202, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
        aMap.put(204, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));

        aMap.put(304, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(400, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(404, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(405, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_No_permission));
        aMap.put(406, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(408, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Timeout_error));
        aMap.put(409, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Cannot_update));
        aMap.put(410, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(411, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(412, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(413, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(414, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(415, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
        aMap.put(416, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));

        aMap.put(500, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
        aMap.put(501, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
        aMap.put(502, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
        aMap.put(505, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));

        sResponseCodeMsgMap = Collections.unmodifiableMap(aMap);
    }

    public ResponseCodeHandler() {
    }

    public static void processResponseStatusCode(Context context, int code) {

        // 401 and 403 are not handled here
        if (code > 0 && code != 401 && code != 403) {

            DisplayMsgInfo msgInfo = getResponseCodeMapping(code);
            int stringRes;
            int popupType;

            if (msgInfo != null) {
                stringRes = msgInfo.mMessageRes;
            } else {
                stringRes = R.string.rest_respond_msg_Default_errors;
            }

            if (msgInfo != null) {
                popupType = msgInfo.mPopupType;
            } else {
                popupType = POPUP_ALERT;
            }

            if (popupType == POPUP_ALERT) {
                // The alert needs the resolved text, while the toast takes the resource id
                // directly.
                showErrorAlert(context, code, context.getString(stringRes));
            } else if (popupType == POPUP_TOAST) {
                Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static DisplayMsgInfo getResponseCodeMapping(int code) {

        // Returns null for any code not in the map, which the caller treats as the default case.
        return sResponseCodeMsgMap.get(code);
    }

    private static void showErrorAlert(Context context, int errorCode, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so the alert closes only through its OK button.
        AlertDialog alertDialog = builder.setTitle(String.valueOf(errorCode))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * Pairs a display style (POPUP_ALERT or POPUP_TOAST) with a string resource id.
     */
    public static class DisplayMsgInfo {
        public int mPopupType;
        public int mMessageRes;

        public DisplayMsgInfo(int popupType, int msgRes) {
            this.mPopupType = popupType;
            this.mMessageRes = msgRes;
        }
    }
}

/*
 * Declares the entry points for Jumio scanning. It holds request codes that tell the three scan
 * kinds' activity results apart, and Intent keys for carrying onActivityResult's request code,
 * result code and data. It also declares scan, busy and result methods. Every method body here is
 * empty, except that isBusy always returns false and onJumioScanResult always returns null, so
 * callers must cope with a null result.
 */
package com.lormeno.mobileapp.components.jumio;

import android.content.ContentValues;
import android.content.Intent;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;

public class JumioManager  {

    /**
     * These are distinct values so an onActivityResult handler can tell which scan returned.
     */
    public static final int NET_VERIFY_REQUEST_CODE = 1000;
    public static final int NET_SWIPE_REQUEST_CODE = 2000;
    public static final int JUMIO_BARCODE_SCANNER_REQUEST_CODE = 3000;

    public static final String Key_onActivityResult_requestCode = "Key_onActivityResult_requestCode";
    public static final String Key_onActivityResult_resultCode = "Key_onActivityResult_resultCode";
    public static final String Key_onActivityResult_data = "Key_onActivityResult_data";

    public static final String MCD_BUTTON_TYPE_JUMIO_FASTFILL = "jumio_dummy_button";

    public void setBusy(boolean mBusy) {
    }

    public boolean isBusy(){
        return false;
    }

    public JumioManager(SmartModuleActivity activity, ConfigRESTComponent componentConfig) {
    }

    public void netverifyStartScan() {
    }

    public void barcodeStartScan() {
    }

    public void netswipeStartScan() {
    }

    public void customScanStartScan(Object scanView) {
    }

    public void customScanRetryScan() {
    }

    public static void postStickyBusEventForJumioResult(String event, int onActivityResult_requestCode, int onActivityResult_resultCode, Intent onActivityResult_data) {
    }

    public static void postBusEventToStartJumio(String scanTypeName) {
    }

    public ContentValues onJumioScanResult(int requestCode, int resultCode, Intent data) {
        return null;
    }
}

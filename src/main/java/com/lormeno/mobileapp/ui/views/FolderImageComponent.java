package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class FolderImageComponent extends ImageComponent {

    private TranslateImageTask mTranslateImageTask;

    protected void translateImageClassifications(String data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "translateImageClassifications()", data, "---");
        // A cancelled AsyncTask never reaches onPostExecute, so a slow earlier lookup cannot
        // overwrite a newer image.
        if (mTranslateImageTask != null) {
            mTranslateImageTask.cancel(true);
        }
        mTranslateImageTask = new TranslateImageTask();
        mTranslateImageTask.execute(mDataType, data);
    }

    public FolderImageComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public FolderImageComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    public FolderImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initializeComponent() {
        // Only logs; the parent's initialization is not called.
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");
        if (data instanceof String && !((String)data).startsWith("http://")) {
            translateImageClassifications((String)data);
        } else {
            super.updateComponentData(data);
        }
    }

    private class TranslateImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (DebugLog.isInDebugMode()) DebugLog.v("+++", "doInBackground()", params, "---");
            // params[0] is the data type and params[1] the raw value, in the order execute passes
            // them.
            return ComponentUtilities.translateImageClassifications(mContext, mMboid, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            mImageBackgroundUrl = result;
            setupImage(mImageBackgroundUrl);
        }
    }

}

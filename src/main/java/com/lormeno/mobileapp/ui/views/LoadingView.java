package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lormeno.mobileapp.R;

/**
 * The footer PaginationListView shows while the next page of items loads: a spinner.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        setId(R.id.loading_view);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}

/*
 * A label variant of the text component. Its text is always centred and ellipsized at the end,
 * listeners set on the component are ignored, and data updates only make sure the view exists.
 * Text arrives only through setComponentText, which falls back to the stored display text when
 * given nothing.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class TextLabelComponent extends TextComponent {

	public TextLabelComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public TextLabelComponent(Context context, String dataType, String mboid, int componentID, int xPos) {
		super(context, dataType, mboid, componentID, xPos);
	}

	public TextLabelComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextLabelComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextLabelComponent(Context context, int componentID, int xPosition, int width, int height) {
		super(context, componentID, xPosition, width, height);
	}

	@Override
	protected void setTextGravity() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTextGravity()", "---");
		}
		if(mTextView != null) {
			// Always centred, whatever the configured alignment.
			mTextView.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void updateComponentData(Object object) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", object, "---");
		}
		// The data object is not applied; only the lazy view creation runs.
		if(mTextView == null) {
			initializeComponent();
		}
	}

	@Override
	protected void initializeComponent() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
		if(mTextView == null) {
			mTextView = new TextView(mContext);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			addView(mTextView, layoutParams);
			bringChildToFront(mTextView);
		}

		mTextView.setTextColor(mTextColor);
		// Long text is cut with an ellipsis at the end instead of wrapping past the bounds.
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		setTextGravity();
        setTypeFace(mTextView);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// don't do anything on text labels
	}

	@Override
	public void setComponentText(String data) {
		super.setComponentText(data);
		// Null or "" makes the label show mDisplayText instead. The first call still runs, so any
		// click listener it attaches stays in place.
		if(TextUtils.isEmpty(data)) {
			super.setComponentText(mDisplayText);
		}
	}
}

/*
 * Holds the views and data-table guid of one list row so a recycled row view can be refilled.
 */
package com.lormeno.mobileapp.fragments;

import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;

public class ListRowViewHolder {
	public String mDataTableGuid = null;
	public RelativeLayout mResultRow = null;
	public CanvasViewInterface mRowLayout = null;
	public RelativeLayout mRowOverlay = null;
}

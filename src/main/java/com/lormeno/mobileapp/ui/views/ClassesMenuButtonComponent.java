/*
 * Menu button that swaps between two background image URLs whenever its selection state is set,
 * then passes the state on to the parent class.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ClassesMenuButtonComponent extends CustomButtonComponent {

    /************************
     * Constructor
     ************************/
    public ClassesMenuButtonComponent(Context context, String dataType, String mboid, int w, int h) {
        super(context, dataType, mboid, w, h);
    }

    /************************
     * Initialization
     ************************/
    protected void init() {

        // Replaces the parent init without calling it, so this flag is the only thing set.
        bForceHeightWidth = false;
    }

    /************************
     * Public Interface
     ************************/
    @Override
    public void setButtonSelected(boolean selected) {

        DebugLog.method(7, selected, mImageBackgroundUrl, mImageBackgroundSelectedUrl, this);

        if (selected) {
            // Both URLs are inherited fields; the image is changed before the parent is notified.
            setupImage(mImageBackgroundSelectedUrl);
        } else {
            setupImage(mImageBackgroundUrl);
        }

        super.setButtonSelected(selected);
    }
}

package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Checkbox input implementation.
 */
public class CheckboxToggleComponent extends ToggleComponent {

    /*****************************
     * Constructors
     *****************************/
    public CheckboxToggleComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public CheckboxToggleComponent(Context context, String dataType, String mboid, int w, int h) {
        super(context, dataType, mboid, w, h);
    }

    /**
     * Constructor for defining a checkbox within layout XML files.
     *
     * @param context of the application package.
     * @param attrs   values defined in the XML for this component.
     */
    public CheckboxToggleComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckboxToggleComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*****************************
     * Initialization
     *****************************/
    protected void init() {

        // The parent setup runs first, then the click listener is attached.
        super.init();

        setOnClickListener(getClickListener());
    }

    /**
     * Used to initialize the checkbox component with its unchecked image.
     */
    protected void initializeComponent() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "intializeComponent()", "---");
        }

        // Initialize the toggle image
        setupImage(R.drawable.checkbox_false, true, false);
    }

    /*****************************
     * Interface
     *****************************/

    @Override
    public void setToggled(boolean isToggled) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setToggled()", isToggled, "---");
        }

        // The image below always follows this flag, so the stored state and the picture stay in
        // step.
        mToggled = isToggled;

        DebugLog.d(mToggled);

        // Update the image to match the state
        if (mToggled) {

            setupImage(R.drawable.checkbox_true, true, false);

        } else {

            setupImage(R.drawable.checkbox_false, true, false);
        }
    }

    @Override
    public boolean dataReady() {

        // An optional checkbox is always ready. A required one is ready only when checked.
        return !mRequired || mToggled;
    }

    /*****************************
     * Events
     *****************************/
    protected View.OnClickListener getClickListener() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getClickListener()", "---");
        }
        // Click listener used to change state of checkbox
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.v("+++", "onClick()", "---");
                }
                // Change the state of the checkbox
                toggle();
            }
        };
    }

    /**
     * Left empty, so this component does no image positioning of its own.
     */
    protected void positionImage() {

    }

    /******************************
     * Utility
     *****************************/
    protected void updateComponentData(Object data) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // The parent handles the text first. After that, a String also sets the checked state.
        super.updateComponentData(data);

        if (data instanceof String) {
            // Only "true", in any letter case, checks the box. Any other string, including "",
            // unchecks it.
            setToggled("true".equalsIgnoreCase((String) data));
        }
    }
}

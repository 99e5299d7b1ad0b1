package com.lormeno.mobileapp.components.ui_widgets;

/**
 * Implementations in this package also readjust the activity's usable height whenever show() or
 * hide() runs.
 */
public interface SmartWidgetInterface {
    /**
     * Shows the widget.
     */
    void show();

    /**
     * Hides the widget.
     */
    void hide();

    /**
     * Returns a boolean indicating whether the widget is currently shown.
     *
     * @return widget is shown
     */
    boolean isShown();

    /**
     * Method to return the height of the widget in pixels.
     * 
     * @return height in pixels
     */
    int getHeight();

}

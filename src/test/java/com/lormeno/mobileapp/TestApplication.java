package com.lormeno.mobileapp;

/**
 * The app as the tests start it: SmartApplication reading the configuration a test gives
 * (AppTestSupport.configure) instead of the shipped one.
 */
public class TestApplication extends SmartApplication {

    static String sConfigJson;

    @Override
    protected String readConfiguration(int configResId) {
        // A null configuration, as before any configure call, falls back to the resource the app
        // would read itself.
        return (sConfigJson != null) ? sConfigJson : super.readConfiguration(configResId);
    }
}

/*
 * Page-level event carrying a PageEventData payload that names a page and a component and holds
 * content values. When URL argument definitions are supplied, the page values are rebuilt so that
 * each argument name maps to a value looked up, through its REST mapping, in either the page or
 * the component values. PageClickData adds click details and never triggers that rebuild, because
 * it passes no arguments.
 */
package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;
import android.view.View;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArg;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.util.ArrayList;
import java.util.List;

public class PageEvent extends BaseEvent {

    /**
     * These codes are local to PageEvent: DISMISS is 3 here but 2 in ComponentEvent, so codes from
     * the two classes are not interchangeable.
     */
    public static final int GO_TO_PAGE_EVENT = 0;
    public static final int REFRESH = 1;
    public static final int COMPONENT_SHOWN = 2;
    public static final int DISMISS = 3;
    public static final int AUTHENTICATE_EVENT = 4;
    public static final int CLICK_EVENT = 5;
    public static final int DISMISS_INPUT = 6;

    public PageEvent(String senderId, int type) {
        super(senderId, type, null);
    }
    public PageEvent(String senderId, int type, PageEventData pageEventData) {
        super(senderId, type, pageEventData);
    }

    /**
     * Null when the event was built without a payload or the public data field holds something
     * else.
     */
    public final PageEventData getData() {
        return data instanceof PageEventData ?
                (PageEventData)data : null;
    }

    @Override
    public String toString() {
        return "PageEvent{" +
                super.toString() +
                "}";
    }

    public static class PageEventData {
        public String mPageId;
        public String mComponentId;
        public ContentValues mPageContentValues;
        public ContentValues mComponentContentValues;

        public PageEventData(String componentId) {
            mComponentId = componentId;
        }

        /**
         * Leaves the component values null, so every URL argument is resolved from the page
         * values.
         */
        public PageEventData(String pageId, String componentId, ContentValues pageContentValues, ConfigRESTRequestUrlArgs configRESTRequestUrlArgs) {
            this(pageId, componentId, pageContentValues, null, configRESTRequestUrlArgs);
        }

        public PageEventData(String pageId, String componentId, ContentValues pageContentValues, ContentValues componentContentValues, ConfigRESTRequestUrlArgs configRESTRequestUrlArgs) {
            mPageId = pageId;
            mComponentId = componentId;
            mPageContentValues = pageContentValues;
            mComponentContentValues = componentContentValues;
            // mComponentContentValues is assigned just above because the lookup reads it; an empty
            // argument list keeps the passed page values as they are.
            if (configRESTRequestUrlArgs != null && configRESTRequestUrlArgs.length() > 0) {
                mPageContentValues = getUrlArgsContentValues(configRESTRequestUrlArgs);
            }
        }

        /**
         * For each argument the page values are used when its mapping is pass-through or no
         * component values exist, otherwise the component values; a null source or a null lookup
         * result skips that argument, so the result can be empty but is never null.
         */
        private ContentValues getUrlArgsContentValues(ConfigRESTRequestUrlArgs configUrlArgs) {
            ContentValues result = new ContentValues();
            ContentValues contentValues;
            for (ConfigRESTRequestUrlArg arg : configUrlArgs.argsArray) {
                if (RESTHttpUtils.isPassThroughRestMapping(arg.restMapping) || mComponentContentValues == null)
                    contentValues = mPageContentValues;
                else
                    contentValues = mComponentContentValues;

                if (contentValues != null) {
                    String argValue = RESTHttpUtils.getUrlArgValueByRestMapping(arg.restMapping, contentValues);
                    if (argValue != null) {
                        // Arguments sharing a name overwrite each other, the later one winning.
                        result.put(arg.argumentName, argValue);
                    }
                }
            }
            return result;
        }

        /**
         * Component content values are left out of the text.
         */
        @Override
        public String toString() {
            return "PageEventData{" +
                    "mPageId='" + mPageId + '\'' +
                    ", mComponentId='" + mComponentId + '\'' +
                    ", mPageContentValues=" + mPageContentValues +
                    "'}";
        }
    }

    public static class PageClickData extends PageEventData {

        public String dataType;
        public ViewInterface viewInterface;
        /**
         * Replaced by the constructor's list, which may be null.
         */
        public List<View> layoutList = new ArrayList<View>();

        public PageClickData(String componentId, String dataType, ViewInterface viewInterface, List<View> layoutList) {
            this(null, componentId, dataType, viewInterface, layoutList);
        }

        public PageClickData(String pageId, String componentId, String dataType, ViewInterface viewInterface, List<View> layoutList) {
            // No page values or URL arguments are passed, so both content value fields stay null.
            super(pageId, componentId, null, null);
            this.dataType = dataType;
            this.viewInterface = viewInterface;
            this.layoutList = layoutList;
        }

        @Override
        public String toString() {
            return "PageClickData{"+
                    "dataType='"+dataType+"\'"+
                    ", viewInterface="+viewInterface+", layoutList="+layoutList+"}";
        }
    }
}

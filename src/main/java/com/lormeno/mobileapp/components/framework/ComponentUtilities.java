/*
 * Static helpers shared by components. They read action definitions out of a component's
 * configuration, build derived REST actions for pagination and turn view clicks into component
 * calls or PageEvents posted on an EventBus. They also create DataLoaders and apply theme colours
 * and empty-state views. processClick maps the clicked view's data type to a ComponentType and
 * then calls back into the Component, launches a media or web viewer, or posts a page event. When
 * nothing handled the click it posts a generic CLICK_EVENT. Events carry the id from
 * getComponentId, and processEvent matches that id on the receiving side.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationError;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTPaginationRequestParams;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ComponentUtilities {

    /**
     * Returns an empty string when the data or its configuration component is missing; otherwise
     * it returns the configured id exactly as stored, which may itself be null.
     */
    public static String getComponentId(ComponentData data) {
        DebugLog.method(7, data);
        String componentId = "";
        if (data != null && data.configDataComponent != null)
            componentId = data.configDataComponent.componentId;

        return componentId;
    }

    /**
     * Decides whether a component should react to an event. Event data with no component id acts
     * as a broadcast that any component accepts; otherwise the ids must match ignoring case, so
     * event id "Header" matches component "header". A null componentId accepts only broadcasts,
     * and a null event or event data is always rejected.
     */
    public static boolean processEvent(ComponentEvent event, String componentId) {
        DebugLog.method(7,event,componentId);
        boolean process = false;
        if (event != null && event.getData() != null)
            if(TextUtils.isEmpty(event.getData().componentId) ||
                    (componentId != null && componentId.equalsIgnoreCase(event.getData().componentId)))
                process = true;

        return process;
    }

    /**
     * Asks the triggers for the action keyed by trigger "LOAD" and type "REST". Returns null when
     * the component or its triggers are missing.
     */
    public static ConfigRESTAction getLoadConfigDataAction(ConfigRESTComponent configurationDataComponent) {
        DebugLog.method(7, configurationDataComponent);
        ConfigRESTAction configDataAction = null;
        if(configurationDataComponent != null && configurationDataComponent.actionTriggers != null)
            configDataAction = configurationDataComponent.actionTriggers.getAction("LOAD", "REST");
        return configDataAction;
    }

    /**
     * Same lookup as the load action, keyed by "SUBMIT" for both the trigger and the type.
     */
    public static ConfigRESTAction getSubmitConfigDataAction(ConfigRESTComponent configurationDataComponent) {
        DebugLog.method(7, configurationDataComponent);
        ConfigRESTAction configDataAction = null;
        if(configurationDataComponent != null && configurationDataComponent.actionTriggers != null)
            configDataAction = configurationDataComponent.actionTriggers.getAction("SUBMIT", "SUBMIT");
        return configDataAction;
    }

    /**
     * The delete trigger is fixed, but the action type comes from the caller.
     */
    public static ConfigRESTAction getDeleteConfigDataAction(ConfigRESTComponent configurationDataComponent, String actionType) {
        DebugLog.method(7, configurationDataComponent);
        ConfigRESTAction configDataAction = null;
        if(configurationDataComponent != null && configurationDataComponent.actionTriggers != null)
            configDataAction = configurationDataComponent.actionTriggers.getAction("DELETE", actionType);
        return configDataAction;
    }

    /**
     * Returns only the URL arguments of the CLICK/GOTO action. Returns null when there is no
     * component, no triggers or no matching action.
     */
    public static ConfigRESTRequestUrlArgs getClickRequestUrlArgs(ConfigRESTComponent configurationDataComponent) {
        DebugLog.method(7, configurationDataComponent);
        ConfigRESTRequestUrlArgs configRESTRequestUrlArgs = null;
        if(configurationDataComponent != null && configurationDataComponent.actionTriggers != null) {
            ConfigRESTAction configDataAction = configurationDataComponent.actionTriggers.getAction("CLICK", "GOTO");
            if(configDataAction != null)
                configRESTRequestUrlArgs = configDataAction.httpRequestArgs;
        }

        return configRESTRequestUrlArgs;
    }

    /**
     * Builds a new action for fetching a further page. The source request's verb, body, header,
     * pagination and response format are carried over by reference, and its URL is replaced by
     * requestUrl with the pagination parameters appended. The source action, its httpRequest and
     * its pagination must be non-null because they are dereferenced without checks.
     */
    public static ConfigRESTAction getPaginationConfigDataAction(ConfigRESTAction configRESTAction, String requestUrl) {
        DebugLog.method(5, requestUrl);

        ConfigRESTHttpRequest configDataHttpRequest = new ConfigRESTHttpRequest();
        configDataHttpRequest.pagination = configRESTAction.httpRequest.pagination;
        configDataHttpRequest.requestVerb = configRESTAction.httpRequest.requestVerb;
        configDataHttpRequest.body = configRESTAction.httpRequest.body;
        configDataHttpRequest.header = configRESTAction.httpRequest.header;
        configDataHttpRequest.responseFormat = configRESTAction.httpRequest.responseFormat;

        ConfigRESTAction configDataAction = new ConfigRESTAction();
        configDataAction.actionType = configRESTAction.actionType;
        configDataAction.id = configRESTAction.id;
        configDataAction.httpResponse = configRESTAction.httpResponse;

        ConfigRESTPaginationRequestParams requestParams = configRESTAction.httpRequest.pagination.requestParams;
        // Uses '&' when the URL already has a query string and '?' otherwise. For example,
        // "/items" plus "page=2" gives "/items?page=2", and "/items?q=a" gives
        // "/items?q=a&page=2". An empty parameter string leaves the URL unchanged.
        if (requestParams != null) {
            String paramString = requestParams.getParamString();
            if (!TextUtils.isEmpty(paramString)) {
                if (requestUrl.contains("?")) {
                    requestUrl += "&";
                } else {
                    requestUrl += "?";
                }
                requestUrl += paramString;
            }
        }

        configDataHttpRequest.requestUrl = requestUrl;
        configDataAction.httpRequest = configDataHttpRequest;
        DebugLog.method(6, requestUrl);
        return configDataAction;
    }

    /**
     * Posts a GO_TO_PAGE_EVENT naming the current action's id as the target. The event carries the
     * page and component content values and the action's URL arguments. Nothing is posted without
     * a bus, data or action.
     */
    public static void goToPage(ComponentData data, EventBus bus) {
        DebugLog.method(7, data, bus);
        if (bus != null && data != null && data.configDataAction != null) {
            PageEvent.PageEventData eventData = new PageEvent.PageEventData(data.configDataAction.id, getComponentId(data),
                    data.pageContentValues, data.componentContentValues, data.configDataAction.httpRequestArgs);
            bus.post(new PageEvent(getComponentId(data), PageEvent.GO_TO_PAGE_EVENT, eventData));
        }
    }

    /**
     * Posts DISMISS_INPUT for input components and DISMISS otherwise; both carry only the
     * component id. Nothing is posted without a bus.
     */
    public static void dismissPage(EventBus bus, String componentId, boolean isInputComponent) {
        if (bus != null) {
            PageEvent pageEvent;
            if (isInputComponent)
                pageEvent = new PageEvent(componentId, PageEvent.DISMISS_INPUT,new PageEvent.PageEventData(componentId));
            else
                pageEvent = new PageEvent(componentId, PageEvent.DISMISS,new PageEvent.PageEventData(componentId));
            bus.post(pageEvent);
        }
    }

    /**
     * Chooses the sequence by button kind: SUBMIT for save and REST submit buttons, DELETE for
     * REST delete buttons, and CLICK for every other type. It returns the first action of that
     * sequence, or null when the sequence is absent. configActionTriggers must be non-null, and a
     * present sequence must hold at least one action.
     */
    public static ConfigRESTAction getClickAction(ComponentConstants.ComponentType type, ConfigRESTActionTriggers configActionTriggers) {
        ConfigRESTActionSequence configDataActionSequence;
        switch (type) {
            case btn_save:
            case btn_rest_submit:
                configDataActionSequence = configActionTriggers.getActionSequence("SUBMIT");
                break;
            case btn_rest_delete:
                configDataActionSequence = configActionTriggers.getActionSequence("DELETE");
                break;
            default:
                configDataActionSequence = configActionTriggers.getActionSequence("CLICK");
        }

        ConfigRESTAction configDataAction = null;
        if (configDataActionSequence != null)
            configDataAction = configDataActionSequence.actions[0];

        return configDataAction;
    }

    /**
     * Dispatches a click by the view's data type string. Each case sets processed only when it
     * actually acted. Unknown types, and cases whose null checks failed, reach the generic
     * CLICK_EVENT at the end, but only when a bus and data are present.
     */
    public static void processClick(SmartModuleActivity activity, Component component, ViewInterface view, ComponentData data, ContentValues pageContentValues, EventBus bus) {
        DebugLog.method(7, view, data, pageContentValues);
        if (component == null || view == null) return;

        String dataType = view.getDataType();
        String content = view.getData();

        DebugLog.d(dataType);
        DebugLog.d(content);

        ComponentConstants.ComponentType type;
        boolean processed = false;
        // Data types that are not ComponentType names become unknown, which takes the default
        // branch and then the generic click event.
        try {
            type = ComponentConstants.ComponentType.valueOf(dataType);
        } catch (IllegalArgumentException e) {
            type = ComponentConstants.ComponentType.unknown;
        }

        switch (type) {
            case btn_save:
            case btn_rest_submit:
                // performAction returns false when the view has no action triggers, so such a
                // button falls through to the generic CLICK_EVENT.
                processed = performAction(component, view, type);
                break;
            case btn_rest_goto_searchresults:
            case btn_rest_action:
            case btn_rest_add:
            case btn_rest_edit:
                processed = performAction(component, view, type);
                break;

            case btn_rest_delete:
                component.processDeleteAction();
                processed = true;
                break;

            case btn_refresh:
                if (bus != null && data != null) {
                    bus.post(new PageEvent(ComponentUtilities.getComponentId(data), PageEvent.REFRESH, null));
                    processed = true;
                }
                break;

            case btn_cancel:
                ComponentUtilities.dismissPage(bus, ComponentUtilities.getComponentId(data), false);
                processed = true;
                break;

            case btn_reset:
                component.reset();
                processed = true;
                break;

            case btn_more:
                // A new navigation view is created for the activity on each press, and its
                // visibility is toggled.
                SmartNavigationView menu = new SmartNavigationView(activity);
                menu.toggleVisibility();
                processed = true;
                break;

            case ToolFlyout:
                if (activity != null && activity.getFlyoutMenu() != null) {
                    activity.getFlyoutMenu().openDrawer();
                    processed = true;
                }
                break;

            case url_audio:
                if (activity != null) {
                    ModuleUtilities.launchAudioPlayer(activity, content);
                    processed = true;
                }
                break;

            case url_video:
                if (activity != null) {
                    ModuleUtilities.launchVideoPlayer(activity, content);
                    processed = true;
                }
                break;

            case url_web:
                if (activity != null) {
                    // The link is recorded for analytics under "URL" with the view's mboid before
                    // the webview opens.
                    String mboId = view.getMboid();
                    AnalyticsTrackService.trackData(activity, "URL", mboId, content);

                    ModuleUtilities.launchWebview(activity, content, view);
                    processed = true;
                }
                break;
            // Plain buttons run their action triggers when they have any. Only a button without
            // triggers navigates to the page in its targetId metadata.
            case ButtonText:
            case ButtonImage:

                // navigation to the target page only happens when no action triggers were performed
                if (!performAction(component, view, type)) {
                    if (bus != null && data != null) {
                        String targetId = view.getMetaData("targetId");
                        DebugLog.d(targetId);

                        // The navigation passes the page content values but no component content
                        // values.
                        PageEvent.PageEventData eventData = new PageEvent.PageEventData(targetId, ComponentUtilities.getComponentId(data), pageContentValues, null);
                        bus.post(new PageEvent(ComponentUtilities.getComponentId(data), PageEvent.GO_TO_PAGE_EVENT, eventData));
                        processed = true;
                    }
                }
                break;
            default:
                DebugLog.d("processClick (Default Case): dataType=",dataType, "content=",content);
                break;
        }

        // Fallback for every click left unhandled. The canvas list holds the component's canvas
        // when there is one and is empty otherwise.
        if (!processed && bus != null && data != null) {
            List<View> canvasList = new ArrayList<>();
            if(component.getCanvas() != null) canvasList.add(component.getCanvas());

            PageEvent.PageClickData clickData = new PageEvent.PageClickData(getComponentId(data), dataType, view, canvasList);
            bus.post(new PageEvent(getComponentId(data), PageEvent.CLICK_EVENT, clickData));
        }
    }

    /**
     * Hands the click to the component only when the view defines action triggers, and reports
     * whether it did.
     */
    protected static boolean performAction(Component component, ViewInterface view, ComponentConstants.ComponentType type) {
        ConfigRESTActionTriggers actionTriggers = view.getActionTriggers();
        boolean processed = false;
        if (actionTriggers != null) {
            component.performClickAction(type, actionTriggers);
            processed = true;
        }
        return processed;
    }

    /**
     * A null data object, or data that does not report itself loaded, counts as a failed
     * transaction.
     */
    protected static boolean isSuccessfulTransaction(ComponentData data) {
        DebugLog.method(7, data);
        boolean isSuccessful = false;
        if (data != null && data.isLoaded())
            isSuccessful = true;
        return isSuccessful;
    }

    /**
     * Returns true, after posting an AUTHENTICATE_EVENT, only when access is restricted for this
     * activity and the load stored an AuthenticationError. It returns false in every other case,
     * including a null bus or null data.
     */
    public static boolean handleAuthenticationError(Activity activity, ComponentData data, EventBus bus) {
        boolean processedAuthentication = false;
        if ((AuthenticationManager.isAccessRestricted(activity)) && (bus != null) && (data != null)) {
            // see if there is need for authentication.
            if (data.error instanceof AuthenticationError) {
                sendAuthenticationEvent(data, bus);
                processedAuthentication = true;
            }
        }

        return processedAuthentication;
    }

    protected static void sendAuthenticationEvent(ComponentData data, EventBus bus) {
        bus.post(new PageEvent(getComponentId(data), PageEvent.AUTHENTICATE_EVENT, new PageEvent.PageEventData(getComponentId(data))));
    }

    /**
     * Loader ids 0 and 1 both get a DataLoader bound to the component data, and the component is
     * told that loading has started. Any other id returns null and starts nothing.
     */
    public static Loader<Object> getDataLoader(Component component, int componentLoadIdx, ComponentData data) {
        DebugLog.method(5, component, componentLoadIdx, data);
        Loader<Object> loader = null;
        switch (componentLoadIdx) {
            case 0:
            case 1:
                loader = new DataLoader(component.getActivity());
                break;
            default:
                break;
        }
        if (loader != null) {
            component.startLoading();
            ((DataLoader) loader).setComponentData(data);
        }

        DebugLog.method(6, loader);
        return loader;
    }

    public static void setupComponentTheme(View view, ComponentData data){
        DebugLog.method(7, view, data );
        if(view == null || data == null || data.configDataComponent == null || data.configDataComponent.componentTheme == null) return;

        ConfigJsonThemeData theme = data.configDataComponent.componentTheme ;
        // Only the theme's background colour is applied, parsed from its colour string.
        int bgColor = ColorUtils.parseMCDColor(theme.colorBg);
        view.setBackgroundColor(bgColor);
    }

    /**
     * Builds the view shown when a component has no data, or returns null when no empty component
     * is configured. A non-positive width or height falls back to the app's usable size, and the
     * theme's width and height then act as fractions: usable width 1000 with theme width 0.5 gives
     * 500. The view is added to the container as GONE, so it stays hidden until shown.
     */
    public static View createEmptyView(Context context, FrameLayout container, View.OnClickListener clickListener, int width, int height, ComponentData data) {

        CanvasViewInterface emptyView = null;

        if(data == null || data.configDataComponent == null || data.configDataComponent.emptyComponent == null) return null;

        // Without a theme the background stays 0, which ColorDrawable draws as fully transparent.
        int bgColor = 0;
        if(width <= 0) width = AppConstants.USABLE_WIDTH;
        if(height <= 0) height = AppConstants.USABLE_HEIGHT;

        if(data.configDataComponent.emptyComponent.theme != null){
            bgColor = ColorUtils.parseMCDColor(data.configDataComponent.emptyComponent.theme.colorBg);

            if(data.configDataComponent.emptyComponent.theme.width > 0)
                width = (int)(width * data.configDataComponent.emptyComponent.theme.width);
            if(data.configDataComponent.emptyComponent.theme.height > 0)
                height = (int)(height * data.configDataComponent.emptyComponent.theme.height);
        }

        emptyView = CanvasViewFactory.getEmptyView(context, data.configDataComponent.emptyComponent, width, height, new ColorDrawable(bgColor), false);
        if(clickListener != null) emptyView.setButtonListeners(clickListener);

        View view = null;
        if(emptyView != null) view = emptyView.getView();
        if(view != null){
            view.setVisibility(View.GONE);
            if(container != null)
                container.addView(view);
        }

        return view;
    }
}

/*
 * Maps a component data-type string to a new ViewInterface widget, and returns null whenever no
 * branch matches. The seven-argument getView is the main entry point. It sorts the string into a
 * family by prefix, substring or name checks in a fixed order, then hands off to one family
 * method. Most family methods resolve the string through ComponentUtilities.getComponentType and
 * switch on the enum to pick the concrete class, passing the mboid and size along. Buttons take an
 * extra step through getButton, which picks the text or image variant from buttonType, and the
 * three-argument getView routes navigation items separately.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Holds no state: every member is static, and being abstract the class cannot be instantiated
 * directly.
 */
public abstract class ViewFactory {

    /**
     * The only buttonType values getButton acts on; any other non-empty value yields no button.
     */
    public static final String MCD_BUTTONTYPE_IMAGE = "image";
    public static final String MCD_BUTTONTYPE_TEXT = "text";

    /**
     * With isNavigation set, only dataType is used and the result is a NavigationComponent or
     * null. Otherwise it builds an ordinary component in the image button style, with no mboid,
     * zero width and height, and isHomeScreen false.
     */
    public static ViewInterface getView(Context context, String dataType, boolean isNavigation) {
        DebugLog.method(7, context, dataType, isNavigation);
        ViewInterface component;
        if (isNavigation) {
            component = getNavigationItem(context, dataType);
        } else {
            component = getView(context, dataType, MCD_BUTTONTYPE_IMAGE, null, 0, 0, false);
        }
        return component;
    }

    /**
     * The checks run top to bottom and the first match wins, so their order is part of the
     * behaviour; a null dataType or an unmatched string returns null.
     */
    public static ViewInterface getView(Context context, String dataType, String buttonType,
                                        String mboid, int width, int height, boolean isHomeScreen) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        // The web-view test is case-insensitive and must come first. "TextLabelHTML" lowercases to
        // a string containing both "html" and "label", so it falls through to the HTML display
        // branch; ToolHTMLDisplay is excluded by name for the same reason.
        if (dataType != null) {
            // web views
            if (dataType.toLowerCase().contains("html") &&
                    !dataType.toLowerCase().contains("label") &&
                    !dataType.equalsIgnoreCase(ComponentConstants.ComponentType.ToolHTMLDisplay.name())) {
                componentView = getWebView(context, dataType, mboid, width, height);
            }
            // labels
            else if (dataType.equalsIgnoreCase(ComponentConstants.ComponentType.ToolHTMLDisplay.name()) ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.TextLabelHTML.name())) {
                // Reached only by the two HTML label types, since any other string containing
                // "html" was taken by the web-view branch.
                componentView = getHtmlDisplay(context, dataType, mboid, width, height);
            }
            // buttons
            else if (dataType.startsWith("btn_")
                    || dataType.startsWith("Button")
                    || dataType.startsWith("url_")
                    || (dataType.equals(ComponentConstants.ComponentType.ToolFlyout.name()))
                    || (dataType.equals(ComponentConstants.ComponentType.classesMenu.name()))) {
                // Both the "btn_" and "Button" prefixes land here, but getButton can still return
                // null if buttonType is empty or unknown, or if the chosen variant has no case for
                // the type. ToolFlyout and classesMenu are matched case-sensitively, unlike the
                // equalsIgnoreCase name checks elsewhere.
                componentView = getButton(context, dataType, buttonType, mboid, width, height, isHomeScreen);
            }
            // images
            else if (dataType.startsWith("img_") ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.Image.name())) {
                // The Image name match ignores case, while the "img_" prefix test is
                // case-sensitive.
                componentView = getImage(context, dataType, mboid, width, height, isHomeScreen);
            }
            // labels
            else if (dataType.startsWith("text_") ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.TextLabel.name())) {
                componentView = getText(context, dataType, mboid, width, height);
            }
            // pickers
            else if (dataType.contains("Picker") ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.DropDown.name())) {
                // "Picker" is a case-sensitive substring test, so a type such as "ImagePicker" or
                // "DateTimePicker" matches; getPicker decides whether anything is built.
                componentView = getPicker(context, dataType, mboid, width, height);
            }
            // toggle
            else if (dataType.startsWith(ComponentConstants.ComponentType.CheckBox.name()) ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.check_box.name())) {
                // The prefix test on the CheckBox name also admits longer names that start with
                // it, such as CheckBoxOptIn, which getToggle handles.
                componentView = getToggle(context, dataType, mboid, width, height);
            }
            // input text
            else if (dataType.equalsIgnoreCase(ComponentConstants.ComponentType.TextBox.name()) ||
                    dataType.equalsIgnoreCase(ComponentConstants.ComponentType.TextArea.name())) {
                componentView = getInputText(context, dataType, mboid, width, height);
            } else if (dataType.equalsIgnoreCase(ComponentConstants.ComponentType.TabComponent.name())) {
                // Tab and carousel components are built directly and given the canonical enum name
                // instead of the incoming string, so a differently cased dataType still yields the
                // same name; mboid and size are not passed.
                componentView = new TabComponent(context, ComponentConstants.ComponentType.TabComponent.name());
            } else if (dataType.equalsIgnoreCase(ComponentConstants.ComponentType.ToolCarousel.name())) {
                componentView = new CarouselComponent(context, ComponentConstants.ComponentType.ToolCarousel.name());
            } else if (dataType.startsWith("class")) {
                // This prefix test comes after the button branch so that classesMenu, which also
                // starts with "class", becomes a button rather than a folder image.
                componentView = getFolderImageComponent(context, dataType, mboid, width, height);
            }
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * Chooses between the text and image button factories according to buttonType.
     */
    public static ViewInterface getButton(Context context, String dataType, final String buttonType,
                                          String mboid, int width, int height, boolean isHomeScreen) {
        DebugLog.method(5, dataType, mboid, width, height);
        ViewInterface componentView = null;
        // TextUtils.isEmpty is true for null as well as "", and it guards the string switch, which
        // would throw NullPointerException on null; null, empty or unrecognised values all give
        // null.
        if (!TextUtils.isEmpty(buttonType)) {
            switch (buttonType) {
                case MCD_BUTTONTYPE_TEXT:
                    componentView = getTextButton(context, dataType, mboid, width, height, isHomeScreen);
                    break;
                case MCD_BUTTONTYPE_IMAGE:
                    componentView = getImageButton(context, dataType, mboid, width, height, isHomeScreen);
                    break;
            }
        }
        return componentView;
    }

    /**
     * Home-screen text buttons use CustomButtonComponent and other text buttons use
     * ButtonComponent. A type without a case here gives null unless its string starts with "btn_";
     * for example, "ButtonIcon" with buttonType "text" falls to the default and returns null.
     */
    public static ViewInterface getTextButton(Context context, String dataType,
                                              String mboid, int width, int height, boolean isHomeScreen) {

        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        // The switch below needs a non-null result here, because switching on a null enum throws
        // NullPointerException.
        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case ButtonText:
            case ToolFlyout:
                if (isHomeScreen) {
                    componentView = new CustomButtonComponent(context, dataType, mboid, width, height);
                } else {
                    componentView = new ButtonComponent(context, dataType, mboid, width, height);
                }
                break;
            case btn_multidevice:
            case url_web:
            case url_audio:
            case url_video:
                // Multidevice and url types get ExternalButtonComponent in both the text and image
                // modes.
                componentView = new ExternalButtonComponent(context, dataType, mboid, width, height);
                break;
            case btn_customalert:
            case btn_bookmark:
            case btn_mark:
                // These three types become a ToggleComponent in both button modes.
                componentView = new ToggleComponent(context, dataType, mboid, width, height);
                break;
            case classesMenu:
                componentView = new ClassesMenuButtonComponent(context, dataType, mboid, width, height);
                break;
            default:
                // Fallback for "btn_" types that have no dedicated case; they get a plain
                // ButtonComponent whatever the isHomeScreen value.
                if (dataType != null && dataType.startsWith("btn_")) {
                    componentView = new ButtonComponent(context, dataType, mboid, width, height);
                }
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * Mirrors getTextButton, but ButtonIcon and ButtonImage are accepted here. Non-home-screen
     * buttons become ImageButtonComponent, which is also the class used for the "btn_" fallback.
     */
    public static ViewInterface getImageButton(Context context, String dataType, String mboid,
                                               int width, int height, boolean isHomeScreen) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case ButtonIcon:
            case ButtonImage:
            case ToolFlyout:
                if (isHomeScreen) {
                    componentView = new CustomButtonComponent(context, dataType, mboid, width, height);
                } else {
                    componentView = new ImageButtonComponent(context, dataType, mboid, width, height);
                }
                break;
            case btn_multidevice:
            case url_web:
            case url_audio:
            case url_video:
                componentView = new ExternalButtonComponent(context, dataType, mboid, width, height);
                break;
            case btn_customalert:
            case btn_bookmark:
            case btn_mark:
                componentView = new ToggleComponent(context, dataType, mboid, width, height);
                break;
            case classesMenu:
                componentView = new ClassesMenuButtonComponent(context, dataType, mboid, width, height);
                break;
            default:
                if (dataType != null && dataType.startsWith("btn_")) {
                    componentView = new ImageButtonComponent(context, dataType, mboid, width, height);
                }
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    public static ViewInterface getImage(Context context, String dataType, String mboid,
                                         int width, int height, boolean isHomeScreen) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case Image:
                // FullImageComponent is the only image class that receives the isHomeScreen flag.
                componentView = new FullImageComponent(context, dataType, mboid, width, height, isHomeScreen);
                break;
        }

        // Runs after the switch and overrides its result: any "img_" string gives an
        // ImageComponent.
        if (dataType != null && dataType.startsWith("img_")) {
            componentView = new ImageComponent(context, dataType, mboid, width, height);
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * Date and time text types get DateTimeTextView and the other listed kinds share
     * TextComponent; any other "text_" type returns null.
     */
    public static ViewInterface getText(Context context, String dataType, String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case text_datetime:
            case text_date:
            case text_time:
                componentView = new DateTimeTextView(context, dataType, mboid, width, height);
                break;
            case text_memo:
            case text_label:
            case text_email:
            case text_address:
            case text_phone:
            case TextLabel:
                componentView = new TextComponent(context, dataType, mboid, width, height);
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * The date, time and dropdown pickers share PickerButtonComponent, only ImagePicker has its
     * own class, and any other type containing "Picker" gives null.
     */
    public static ViewInterface getPicker(Context context, String dataType,
                                          String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case DateTimePicker:
            case DatePicker:
            case TimePicker:
            case DropDown:
                componentView = new PickerButtonComponent(context, dataType, mboid, width, height);
                break;
            case ImagePicker:
                componentView = new ImagePickerButtonComponent(context, dataType, mboid, width, height);
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * CheckBox and CheckBoxOptIn share CheckboxToggleComponent, while check_box gets the display
     * variant; other CheckBox-prefixed types return null.
     */
    public static ViewInterface getToggle(Context context, String dataType,
                                          String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case CheckBox:
            case CheckBoxOptIn:
                componentView = new CheckboxToggleComponent(context, dataType, mboid, width, height);
                break;
            case check_box:
                componentView = new DisplayCheckboxToggleComponent(context, dataType, mboid, width, height);
                break;

        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * TextArea and TextBox share one EditTextComponent class; the type string passed in is what
     * tells the two apart.
     */
    public static ViewInterface getInputText(Context context, String dataType,
                                             String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case TextArea:
            case TextBox:
                componentView = new EditTextComponent(context, dataType, mboid, width, height);
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * Unlike the other family methods it does no type lookup and cannot return null; the
     * dispatcher's "html" test is its only filter.
     */
    public static ViewInterface getWebView(Context context, String dataType,
                                           String mboid, int width, int height) {
        DebugLog.method(7, dataType, mboid, width, height);
        return new WebViewComponent(context, dataType, mboid, width, height);
    }

    public static ViewInterface getHtmlDisplay(Context context, String dataType,
                                               String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface componentView = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case ToolHTMLDisplay:
            case TextLabelHTML:
                componentView = new HtmlDisplayComponent(context, dataType, mboid, width, height);
                break;
        }

        DebugLog.method(6, componentView);

        return componentView;
    }

    /**
     * Navigation items receive only the context and data type, with no mboid or size. Types such
     * as btn_bookmark and btn_mark, which become a ToggleComponent through the ordinary path,
     * become a NavigationComponent here; unlisted types give null.
     */
    public static ViewInterface getNavigationItem(Context context, String dataType) {
        DebugLog.method(5, dataType);

        ViewInterface navItem = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case btn_bookmark:
            case btn_bookmark_filter:
            case btn_search:
            case btn_add:
            case btn_more:
            case btn_map:
            case btn_share:
            case btn_edit:
            case url_web:
            case url_video:
            case url_audio:
            case btn_mark:
            case btn_delete:
            case btn_refine:
            case btn_select:
            case btn_cancel:
            case btn_save:
            case btn_refresh:
            case ButtonText:
            case btn_add_camera_ar:
            case btn_instr_open:
            case btn_fastfill_netverify:
            case btn_multidevice:
            case btn_customalert:
            case btn_directions:
            case btn_add_to_calendar:
            case btn_rest_action:
            case btn_rest_add:
            case btn_rest_delete:
            case btn_rest_edit:
            case btn_rest_goto_searchresults:
            case btn_reset:
                navItem = new NavigationComponent(context, dataType);
                break;
        }

        DebugLog.method(6, navItem);

        return navItem;
    }

    /**
     * Reached from getView for any "class"-prefixed type other than classesMenu; only classImage,
     * classThumb and classIcon produce a FolderImageComponent, and the rest give null.
     */
    public static ViewInterface getFolderImageComponent(Context context, String dataType,
                                                        String mboid, int width, int height) {
        DebugLog.method(5, dataType, mboid, width, height);

        ViewInterface folderImage = null;

        ComponentConstants.ComponentType componentType = ComponentUtilities.getComponentType(dataType);

        switch (componentType) {
            case classImage:
            case classThumb:
            case classIcon:
                folderImage = new FolderImageComponent(context, dataType, mboid, width, height);
                break;
        }

        DebugLog.method(6, folderImage);

        return folderImage;
    }
}

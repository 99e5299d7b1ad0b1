/*
 * Maps a configuration's componentType text to a list, detail or input component, matched
 * case-insensitively, and hands the configuration to the new instance before returning it.
 */
package com.lormeno.mobileapp.components.framework;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;

public abstract class ComponentFactory
{
    public static final String LIST_COMPONENT = "list view";
    public static final String DETAIL_COMPONENT = "detail view";
    public static final String INPUT_COMPONENT = "input view";


    public static Component getComponent( ConfigRESTComponent configDataComponent )
    {
        Component component = null;

        if (configDataComponent != null)
        {
            // For example, "List View" matches. A null configuration, or a type matching none of
            // the three, returns null.
            if ( LIST_COMPONENT.equalsIgnoreCase(configDataComponent.componentType))
            {
                component = ListComponent.newInstance();
            }
            else if ( DETAIL_COMPONENT.equalsIgnoreCase(configDataComponent.componentType))
            {
                component = DetailComponent.newInstance();
            }
            else if ( INPUT_COMPONENT.equalsIgnoreCase(configDataComponent.componentType))
            {
                component = InputComponent.newInstance();
            }

            if( component != null )
            {
                // Configuration is set here, before the fragment is created, as
                // BaseComponent.onCreate requires.
                component.setConfiguration(configDataComponent);
            }
        }

        return component;
    }
}

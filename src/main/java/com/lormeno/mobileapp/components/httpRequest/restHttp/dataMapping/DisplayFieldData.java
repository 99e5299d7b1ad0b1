/*
 * Holds one resolved display field: the configured REST mapping, the key reported by JsonPath for
 * it, and the string value found there.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

public class DisplayFieldData {
    public String restMapping;
    public String fieldKey;
    public String fieldValue;

    public DisplayFieldData( String mapping, String key, String value){
        restMapping = mapping;
        fieldKey = key;
        fieldValue = value;
    }

    @Override
    public String toString(){
        return "restMapping="+restMapping+", key="+fieldKey+", value="+fieldValue;
    }
}

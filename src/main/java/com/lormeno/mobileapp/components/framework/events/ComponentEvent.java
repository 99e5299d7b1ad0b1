/*
 * Component-level event whose integer type picks one of the codes below and whose payload, when
 * present, is a ComponentEventData pairing a component id with any object.
 */
package com.lormeno.mobileapp.components.framework.events;

public class ComponentEvent extends BaseEvent {

    /**
     * Type codes are compared as plain ints against the type field; they overlap numerically with
     * PageEvent's codes, so the event class must be checked before the code means anything.
     */
    public static final int LOAD = 0;
    public static final int REFRESH = 1;
    public static final int DISMISS = 2;
    public static final int CONTENT_VALUES = 3;
    public static final int DELETE = 4;
    public static final int SUBMIT = 5;
    public static final int RESET = 6;

    public static final int JUMIO_FASTFILL_START = 7;
    public static final int JUMIO_FASTFILL_RESULT = 8;

    public ComponentEvent(String senderId, int type) {
        super(senderId, type, null);
    }

    public ComponentEvent(String senderId, int type, ComponentEventData componentEventData) {
        super(senderId, type, componentEventData);
    }

    /**
     * Returns null both for the payload-free constructor and when the public data field has been
     * set to an object that is not a ComponentEventData.
     */
    public final ComponentEventData getData() {
        return data instanceof ComponentEventData ?
                (ComponentEventData)data : null;
    }

    @Override
    public String toString() {
        return "ComponentEvent{" +
                super.toString() +
                "}";
    }

    public static class ComponentEventData {
        public String componentId = "";
        public Object object;

        public ComponentEventData() {}

        public ComponentEventData(String id, Object object) {
            componentId = id;
            this.object = object;
        }

        @Override
        public String toString() {
            return "ComponentEventData{" +
                    "componentId='" + componentId + '\'' +
                    ", object=" + object +
                    '}';
        }
    }
}

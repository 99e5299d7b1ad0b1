/*
 * Holds the three public fields every event carries: the sender id, an integer type code and an
 * untyped payload; the package-private constructor limits subclasses to this package.
 */
package com.lormeno.mobileapp.components.framework.events;

public abstract class BaseEvent {

    public Object data;
    public String senderId;
    public int type;

    BaseEvent(String senderId, int type, Object data) {
        this.senderId = senderId;
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "data=" + data +
                ", senderId='" + senderId + '\'' +
                ", type=" + type +
                '}';
    }
}

package com.qualcomm.ide.core.device;

/**
 * The event constants are distinct bits (1, 2, 4, 8), so they can be combined into a mask.
 * DEVICE_EVENT_ALL is -1, with every bit set, so it matches any event type.
 */
public interface IDeviceListener {

    /**
     * Event for a device has been removed from the list
     */
    public static final int DEVICE_REMOVED = 0x0000001;

    /**
     * Event for a new device has been added to the list
     */
    public static final int DEVICE_ADDED = 0x0000002;

    /**
     * Event for a new device is connected
     */
    public static final int DEVICE_CONNECTED = 0x0000004;

    /**
     * Event for a device status has been changed
     */
    public static final int DEVICE_STATUS = 0x0000008;

    /**
     * event type for all device events.
     */
    public static final int DEVICE_EVENT_ALL = -1;

    /**
     * Handle the specified device event, which occurred on the specified device.
     * @param device The device on which the event occurred.
     * @param eventType One of the event type parameters.
     */
    void handleEvent(Device device, int eventType);

    /**
     * @return the type of events to which this listener is interested in.
     */
    int getType();
}

package com.qualcomm.ide.core.properties;

/**
 * Receives the CoreEvents whose code is in the mask it was registered with.
 */
public interface CoreListener {

    /**
     * HexagonTarget calls this outside its lock, so it may add or remove listeners.
     */
    void eventOccurred(CoreEvent event);
}

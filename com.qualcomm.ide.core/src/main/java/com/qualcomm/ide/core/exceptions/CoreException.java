package com.qualcomm.ide.core.exceptions;

/**
 * Checked exception raised by the Hexagon IDE core components.
 */
public class CoreException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * No cause is kept; wrapped exceptions survive only as their message.
     */
    public CoreException(String message) {
        super(message);
    }
}

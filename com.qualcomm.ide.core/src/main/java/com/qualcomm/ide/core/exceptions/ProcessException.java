package com.qualcomm.ide.core.exceptions;

/**
 * Raised when an external process cannot be started, fails or times out.
 */
public class ProcessException extends CoreException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends CoreException, so handlers that treat it differently must catch it first.
     */
    public ProcessException(String message) {
        super(message);
    }
}

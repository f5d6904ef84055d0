/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.cdtvariables;

/** Raised when a build variable cannot be resolved. */
public class CdtVariableException extends Exception {
    private static final long serialVersionUID = 1L;

    public CdtVariableException(String message) {
        super(message);
    }
}

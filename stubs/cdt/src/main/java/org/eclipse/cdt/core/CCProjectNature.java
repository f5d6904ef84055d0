/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

/** The C++ project nature; a C++ project is a C project too. */
public class CCProjectNature extends CProjectNature {
    public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature";
}

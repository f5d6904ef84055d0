/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core;

/** The make builder; only its id is used. */
public class MakeBuilder {
    public static final String BUILDER_ID = "org.eclipse.cdt.make.core.makeBuilder";
}

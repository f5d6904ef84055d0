/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core;

/** Receives the problems a console parser finds; the Hexagon IDE only passes it on. */
public interface IMarkerGenerator {
}

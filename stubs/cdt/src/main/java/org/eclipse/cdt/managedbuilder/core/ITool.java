/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** A tool (compiler, linker...) of a configuration. */
public interface ITool extends IHoldsOptions {
}

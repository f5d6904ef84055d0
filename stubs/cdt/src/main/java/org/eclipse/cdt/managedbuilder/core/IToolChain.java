/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** The tool chain of a configuration. */
public interface IToolChain extends IHoldsOptions {
}

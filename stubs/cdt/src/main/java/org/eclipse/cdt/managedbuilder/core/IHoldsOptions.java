/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** A tool chain or tool, holding build options. */
public interface IHoldsOptions {
    IOption[] getOptions();
}

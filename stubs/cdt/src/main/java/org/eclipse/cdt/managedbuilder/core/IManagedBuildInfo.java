/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** The build information of a project. */
public interface IManagedBuildInfo {
    IManagedProject getManagedProject();
}

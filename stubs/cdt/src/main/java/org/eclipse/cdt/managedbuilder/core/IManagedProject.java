/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** The managed-build side of a project. */
public interface IManagedProject {
    IConfiguration[] getConfigurations();
}

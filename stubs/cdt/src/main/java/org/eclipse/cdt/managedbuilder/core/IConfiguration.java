/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.managedbuilder.core;

/** A build configuration, such as Debug or Release. */
public interface IConfiguration {
    String getName();

    IToolChain getToolChain();

    ITool[] getTools();
}

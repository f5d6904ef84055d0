/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.model;

/** A source language, such as "GNU C" or "GNU C++". */
public interface ILanguage {
    String getName();
}

/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

/** The kinds of scanner info a parser contributes. */
public enum ScannerInfoTypes {
    INCLUDE_PATHS, SYMBOL_DEFINITIONS
}

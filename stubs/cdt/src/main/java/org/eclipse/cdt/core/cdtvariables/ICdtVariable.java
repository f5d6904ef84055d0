/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.core.cdtvariables;

/** A named build variable holding a text or a list of texts. */
public interface ICdtVariable {
    String getName();

    int getValueType();

    String getStringValue();

    String[] getStringListValue();
}

package com.qualcomm.ide.ui.toolset.internal.scannerprovider;

/**
 * The scanner info provider of the Hexagon toolset: runs the toolset compiler on the specs file
 * as ToolsetSIProvider does.
 */
public class HexagonToolsetSIProvider extends ToolsetSIProvider {

    /**
     * Provider id constant; this class adds no behaviour to ToolsetSIProvider.
     */
    public static final String PROVIDER_ID = "com.qualcomm.ide.ui.toolsetSIProvider"; //$NON-NLS-1$
}

package com.qualcomm.ide.template;

/**
 * This interface contains IDs for each of the Help context menu options for
 * template plugin.
 */
public interface ITemplateHelpContextId {
    // All IDs have form:
    //
    // PLUGIN_PREFIX ".tab_example"
    // PLUGIN_PREFIX ".item_example"
    //
    // This is so that Help's context menu shows plugin name and an id for the
    // specific item
    static final String PLUGIN_PREFIX = "com.qualcomm.ide.template."; //$NON-NLS-1$
}

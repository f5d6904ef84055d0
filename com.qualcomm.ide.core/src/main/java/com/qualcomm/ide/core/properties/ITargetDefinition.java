/*
 * Contract for a target that stores per-project properties, optionally per configuration, and
 * takes part in workspace event dispatch.
 */
package com.qualcomm.ide.core.properties;

import com.qualcomm.ide.core.exceptions.CoreException;

import org.eclipse.core.resources.IProject;

/**
 * A target contributed through the "targetdefinition" extension point: it keeps the properties
 * of the projects and receives the workspace events.
 */
public interface ITargetDefinition {

    void setName(String name);

    String getName();

    /**
     * events is a bit mask of CoreEvent codes. The settings-file target notifies the listener for
     * each event whose code shares a bit with it.
     */
    void addListener(int events, CoreListener listener);

    void removeListener(CoreListener listener);

    boolean isListenerApplicable(CoreEvent evt);

    void eventOccurred(CoreEvent evt) throws CoreException;

    /**
     * Overload without a configuration name; the settings-file target maps it to its "all"
     * configuration.
     */
    void setProperty(IProject p, IProjectProperty prop) throws CoreException;

    void setProperty(IProject p, String configName, IProjectProperty prop) throws CoreException;

    boolean isPropertyAvailable(IProject p, String configName, String key) throws CoreException;

    IProjectProperty getProperty(IProject p, String configName, String key) throws CoreException;

    IProjectProperty[] getProperties(IProject p) throws CoreException;

    void removeProperty(IProject p, String configName, String key) throws CoreException;

    void removeProperty(IProject p, String key) throws CoreException;
}

/*
 * Static helpers for template processes: write a file into a project and create its missing parent
 * folders, list a managed-build project's configurations, resolve a path relative to a template
 * into a URL, and grow a string array by one. Workspace or template engine failures are reported
 * as ProcessFailureException, with a TemplateMessages text and the path involved. The synchronized
 * methods lock on the class, so no two of them run at the same time.
 */
package com.qualcomm.ide.template;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngineHelper;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessHelper;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This class provides static utility methods used by the template processes.
 */
public class TemplateCoreUtils {
    // Creates a file with the given contents
    public static synchronized void createFileWithContents(IProject project,
                                                           String filePath,
                                                           InputStream contents,
                                                           boolean replaceFile)
            throws ProcessFailureException {

            try {

                // create the file
                IFile iTemplateFile = project.getFile(filePath);

                // Missing parent folders are created first through the CDT ProcessHelper, since
                // IFile.create needs an existing parent folder.
                if (!iTemplateFile.getParent().exists()) { // i.e. if filePath
                    // points to
                    // a folder that does not exist

                    ProcessHelper.mkdirs(project, project.
                            getFolder(iTemplateFile.getParent().
                                    getProjectRelativePath()));
                }

                // When the file already exists and replaceFile is false, nothing is written and
                // the contents stream is left unread.
                if (iTemplateFile.exists()) {
                    if (replaceFile) {
                        // Overwrites with force set and without keeping local history.
                        iTemplateFile.setContents(contents, true, false, null);
                    }
                }
                else {
                    iTemplateFile.create(contents, true, null);
                }

                // Refresh the file so it appears in the workspace
                iTemplateFile.refreshLocal(IResource.DEPTH_ONE, null);
                // The whole project is then refreshed to full depth, so newly created parent
                // folders also show up.
                project.refreshLocal(IResource.DEPTH_INFINITE,null);
            }
            catch (CoreException e) {
                // Any workspace failure becomes a ProcessFailureException naming the file path;
                // the original exception is not attached as a cause.
                throw new ProcessFailureException(
                    IStatus.ERROR +
                    TemplateMessages.TemplateCoreUtils_Error_Creating_Template_File +
                    filePath);
            }
    }

    // Gets the configurations of the project
    public static synchronized IConfiguration[] getAllConfigurations(IProject proj) {

        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(proj);

        IManagedProject mProj = info.getManagedProject();

        return mProj.getConfigurations();
    }

    // Gets the URL for a given file path
    public static URL getTemplatePath(TemplateCore template,
                                      String filePath)
            throws ProcessFailureException {
        URL path = null;

        try {
            path = TemplateEngineHelper.
                    getTemplateResourceURLRelativeToTemplate(template, filePath);
        }
        catch (IOException e) {
            // An IOException is only logged; path stays null, and the check below turns that into
            // a ProcessFailureException.
            IDETemplatePlugin.log(e);
        }

        if (path == null) {
            throw new ProcessFailureException(
                    TemplateMessages.TemplateCoreUtils_Error +
                    IStatus.ERROR +
                    TemplateMessages.TemplateCoreUtils_Template_Path_Not_Found + filePath);
        }
        return path;
    }

    /**
     * Returns a new array one longer than strings with newString last, e.g. {"a","b"} plus "c"
     * gives {"a","b","c"}; the input array is not modified and must not be null.
     */
    public static synchronized String[] appendToStringArray(String[] strings, String newString) {
        String[] newObjArray = new String[strings.length + 1];

        System.arraycopy(strings, 0, newObjArray, 0, strings.length);

        newObjArray[strings.length] = newString;

        return newObjArray;
    }
}

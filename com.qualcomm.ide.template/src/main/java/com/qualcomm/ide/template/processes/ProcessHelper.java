/*
 * Expands $(name) placeholders in template text and supports reading and folder creation for
 * templates. getReplaceTags collects the names in a string, and getValueAfterReplacingTags
 * substitutes each one from a map of ProjectTemplateStore values. getContentsFromFileasString
 * loads a file as one string, and makeDirectories creates a workspace folder along with its
 * missing parents. Failures are rethrown as the project's own CoreException, which carries only
 * the message.
 */
package com.qualcomm.ide.template.processes;

import com.qualcomm.ide.core.exceptions.CoreException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProcessHelper
{
    public static final String START_PATTERN = "$("; //$NON-NLS-1$
    public static final String END_PATTERN = ")"; //$NON-NLS-1$

    public static Set<String> getReplaceTags (String string)
    {
        int start = 0;
        int end = 0;
        Set<String> replaceTags = new HashSet<String>();
        // Scans for each "$(" and takes the text up to the next ")"; for "a$(x)b$(y" this yields
        // {"x"}, because the second opener has no closer and start just steps past it. "$()" adds
        // an empty name, and duplicate names collapse in the set.
        while ((start = string.indexOf(START_PATTERN, start)) >= 0) {
            end = string.indexOf(END_PATTERN, start);
            if (end != -1) {
                replaceTags.add(string.substring(start + START_PATTERN.length(), end ));
                start = end + END_PATTERN.length();
            }
            else {
                start++;
            }
        }
      return replaceTags;
    }

    public static String getValueAfterReplacingTags(String string, Set<String> tags,
            Map<String, ProjectTemplateStore> store)
    {
        for (String key : tags) {
            ProjectTemplateStore keyValue = store.get(key);
            String value = null;
            if (keyValue != null) {
                value = keyValue.getStoreValue();
            }
            // Tags absent from the store, or whose store holds no single string value, stay in the
            // text as written; otherwise every occurrence is replaced.
            if (value != null) {
                string = string.replace(START_PATTERN + key + END_PATTERN, value);
            }
        }
        return string;
    }

    /* Method to read the file as a single string */
    public static String getContentsFromFileasString(URL source) throws CoreException
    {
        StringBuffer fileString = new StringBuffer();
        BufferedReader buffReader = null;
        try {
            // The path part of the URL is opened as a local file, read with the platform default
            // charset.
            buffReader = new BufferedReader(new FileReader(source.getFile()));
        }
        catch (FileNotFoundException e) {
            throw new CoreException(e.getMessage());
        }

        //Reading up to 1024 characters at a time from the file.
        char[] buffer = new char[1024];
        int num = 0;
        // Try-with-resources closes the reader even when a read fails.
        try (BufferedReader reader = buffReader) {
            while ((num = reader.read(buffer)) != -1)  {
                String readString = String.valueOf(buffer, 0, num);
                    fileString.append(readString);
            }
        }
        catch (IOException e) {
            throw new CoreException(e.getMessage());
        }
        return fileString.toString();
    }

    // Creates the given folder along with any missing parent folders
    @SuppressWarnings("boxing")
    public static void makeDirectories(IProject projectHandle,IFolder parentFolder) throws CoreException
    {
        // base case
        if (parentFolder.getProjectRelativePath().equals(projectHandle.getProjectRelativePath())) {
            return;
        }
        // Recursing on the parent first means folders are created from the top down.
        if (parentFolder.getParent().exists() != true) {
            makeDirectories(projectHandle, projectHandle.getFolder(parentFolder.getParent().getProjectRelativePath()));
        }
        try {
            parentFolder.create(true,true,null);
        }
        catch (org.eclipse.core.runtime.CoreException e) {
            throw new CoreException(e.getMessage());
        }
    }
}

/*
 * Tests the template helpers: writing a file under a project together with its missing parent
 * folders, and keeping or replacing the file as the overwrite flag says. Also covered are reading
 * the build configurations of a .cdtbuild file, resolving paths against a template's folder, and
 * finding and replacing $(tag) markers with values from a map. Each test builds its own project or
 * temporary folder.
 */
package com.qualcomm.ide.tests;

import static com.qualcomm.ide.tests.TestSupport.file;
import static com.qualcomm.ide.tests.TestSupport.project;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualcomm.ide.template.TemplateCoreUtils;
import com.qualcomm.ide.template.processes.ProcessHelper;
import com.qualcomm.ide.template.processes.ProjectTemplateStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** The template helpers. */
public class TemplateTest {

    private static String contents(IFile file) throws Exception {
        // Decodes with the platform's default charset, which is enough for the ASCII text these
        // tests write.
        return new String(file.getContents().readAllBytes());
    }

    @Test
    public void createFileWithContentsMakesItsFoldersAndKeepsOrReplacesTheFile() throws Exception {
        IProject project = project("template", CProjectNature.C_NATURE_ID);
        String path = "src/a/b/file.c";
        TemplateCoreUtils.createFileWithContents(project, path, new ByteArrayInputStream("one".getBytes()), false);
        // With overwrite false, the second call leaves the first contents in place.
        TemplateCoreUtils.createFileWithContents(project, path, new ByteArrayInputStream("two".getBytes()), false);
        assertEquals("one", contents(project.getFile(path)));
        TemplateCoreUtils.createFileWithContents(project, path, new ByteArrayInputStream("three".getBytes()), true);
        assertEquals("three", contents(project.getFile(path)));
    }

    @Test
    public void configurationsAndTemplatePaths() throws Exception {
        IProject project = project("configurations", CProjectNature.C_NATURE_ID);
        // The build file from Fixtures is expected to declare the configurations Debug and then
        // Release, in that order.
        file(project, ".cdtbuild", Fixtures.buildFile());
        assertArrayEquals(new String[] { "Debug", "Release" },
                Arrays.stream(TemplateCoreUtils.getAllConfigurations(project)).map(IConfiguration::getName).toArray());

        File folder = Files.createTempDirectory("template").toFile();
        new File(folder, "files").mkdir();
        Files.writeString(new File(folder, "files/main.c").toPath(), "int $(name);");
        TemplateCore template = new TemplateCore(new File(folder, "template.xml").toURI().toURL());
        // The path is resolved against the folder holding template.xml, so it points at the main.c
        // written above.
        URL main = TemplateCoreUtils.getTemplatePath(template, "files/main.c");
        assertEquals("int $(name);", ProcessHelper.getContentsFromFileasString(main));
        // A template path whose file does not exist throws ProcessFailureException.
        assertThrows(ProcessFailureException.class, () -> TemplateCoreUtils.getTemplatePath(template, "files/none.c"));
    }

    @Test
    public void processHelperReplacesKnownTagsAndMakesNestedFolders() throws Exception {
        // "$(open" has no closing parenthesis, so it is not taken as a tag.
        String text = "$(name) = $(value) $(unknown) $(open";
        Set<String> tags = ProcessHelper.getReplaceTags(text);
        assertEquals(Set.of("name", "value", "unknown"), tags);
        // A tag with no entry in the map, here unknown, stays in the text as it was.
        assertEquals("x = 1 $(unknown) $(open", ProcessHelper.getValueAfterReplacingTags(text, tags,
                Map.of("name", new ProjectTemplateStore("x"), "value", new ProjectTemplateStore("1"))));
        IProject project = project("folders", CProjectNature.C_NATURE_ID);
        // All three levels x, y and z are created, not only the last one.
        ProcessHelper.makeDirectories(project, project.getFolder("x/y/z"));
        assertTrue(project.getFolder("x/y/z").exists());
    }
}

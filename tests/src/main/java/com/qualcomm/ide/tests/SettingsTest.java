/*
 * Tests the core plugin's global properties, its per-project properties and events for a target,
 * and the project settings file that AbstractProjectSettings reads, edits and writes back.
 * TestSupport.project reuses a project that already exists under the same name, so state can carry
 * over between tests. Global properties also live in the plugin for the whole run. A full
 * workspace save is the step that puts settings on disk, and the tests read the files only after
 * it. The settings tests write hexagon_settings.xml into a workspace-root folder before the
 * project of that name is created, so the project opens on a folder that already holds the file.
 */
package com.qualcomm.ide.tests;

import static com.qualcomm.ide.tests.TestSupport.file;
import static com.qualcomm.ide.tests.TestSupport.project;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.internal.manager.AbstractProjectSettings;
import com.qualcomm.ide.core.internal.manager.Command;
import com.qualcomm.ide.core.internal.manager.EnvironmentVariable;
import com.qualcomm.ide.core.properties.CoreEvent;
import com.qualcomm.ide.core.properties.CoreListener;
import com.qualcomm.ide.core.properties.GlobalSettings;
import com.qualcomm.ide.core.properties.ProjectProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/** Global settings, project properties and events, the project settings file. */
public class SettingsTest {

    /**
     * Target name passed to every per-project property and listener call; a name the plugin does
     * not know makes those calls throw CoreException, as the last assertion of two tests checks.
     */
    private static final String TARGET = "Hexagon";

    /**
     * Holds one general variable, a make build section with a two-value PATH_EXTRA environment,
     * one default target "all", one pre-build and one post-build command, one simulator argument
     * and one breakpoint on main with the command bt.
     */
    private static final String SETTINGS = "<project>"
            + "<var name=\"TOOLS\" value=\"/opt/hexagon\"/>"
            + "<build type=\"make\">"
            + "<environment name=\"PATH_EXTRA\" type=\"APPEND\" cdttype=\"PATH_LIST\"><value>/a</value><value>/b</value></environment>"
            + "<buildtarget name=\"all\" default=\"true\" clean=\"0\"><workingdirectory>.</workingdirectory><file>make</file><argument>all</argument></buildtarget>"
            + "<runExecutable type=\"preBuild\" mode=\"run\"><workingdirectory>.</workingdirectory><file>gen.sh</file><argument>-v</argument></runExecutable>"
            + "<runExecutable type=\"postBuild\" mode=\"run\"><workingdirectory>.</workingdirectory><file>sign.sh</file><argument>out</argument></runExecutable>"
            + "</build>"
            + "<launch><simulator><argument id=\"--mv\" value=\"v66\"/></simulator>"
            + "<debugger><break symbol=\"main\"><command>bt</command></break></debugger></launch>"
            + "</project>";

    /**
     * Puts a TOOLS variable both inside the build section and at project level, so build and
     * general variables can be told apart. The "all" target carries its own CC environment, and
     * the debugger section has two breakpoints.
     */
    private static final String EDITS = "<project>"
            + "<build type=\"make\"><var name=\"TOOLS\" value=\"/build/tools\"/><var name=\"BUILD_ONLY\" value=\"1\"/>"
            + "<buildtarget name=\"all\" default=\"true\" clean=\"0\"><workingdirectory>src</workingdirectory><file>make</file>"
            + "<environment name=\"CC\" type=\"REPLACE\" cdttype=\"TEXT\"><value>gcc</value></environment></buildtarget>"
            + "<runExecutable type=\"preBuild\" mode=\"run\"><file>gen.sh</file></runExecutable></build>"
            + "<var name=\"TOOLS\" value=\"/opt/hexagon\"/>"
            + "<launch><debugger><break symbol=\"main\"><command>bt</command></break>"
            + "<break symbol=\"exit\"><command>info</command></break></debugger></launch>"
            + "</project>";

    /**
     * A full save (true) of the workspace; the tests read the global properties file and the
     * project settings file only after this call.
     */
    private static void saveWorkspace() throws Exception {
        ResourcesPlugin.getWorkspace().save(true, null);
    }

    @Test
    public void globalSettingsAreSavedIntoTheStateLocationOnAFullSave() throws Exception {
        // An array-valued property, checked after reloading to come back as the same String[].
        IDECorePlugin.setProperty(new ProjectProperty("LIST", new String[] { "a", "b" }));
        IDECorePlugin.setProperty(new ProjectProperty("ONE", "1"));
        // Set and then removed, so the saved file must not hold it.
        IDECorePlugin.setProperty(new ProjectProperty("GONE", "x"));
        IDECorePlugin.removeProperty("GONE");
        assertFalse(IDECorePlugin.isPropertyAvailable("GONE"));
        assertNull(IDECorePlugin.getProperty("GONE"));
        saveWorkspace();
        // The state location may hold several files whose names start with the global properties
        // file name; the one whose name sorts last is read, and get() fails the test if there is
        // none.
        File saved = Arrays.stream(IDECorePlugin.getDefault().getStateLocation().toFile().listFiles())
                .filter(f -> f.getName().startsWith(IDECorePlugin.GLOBAL_PROPERTIES_FILE_NAME))
                .max(Comparator.comparing(File::getName)).get();
        GlobalSettings restored = new GlobalSettings();
        restored.load(saved.getPath());
        assertArrayEquals(new String[] { "a", "b" }, (String[]) restored.getProperty("LIST").getValue());
        assertEquals("1", restored.getProperty("ONE").getValue());
        assertFalse(restored.isPropertyAvailable("GONE"));
        // A path that does not exist makes load throw CoreException rather than leave the settings
        // empty.
        assertThrows(CoreException.class, () -> restored.load(saved.getPath() + ".missing"));
    }

    @Test
    public void projectPropertiesArePerConfigurationAndSurviveClosingTheProject() throws Exception {
        IProject project = project("properties", CProjectNature.C_NATURE_ID);
        // Stored under the "Debug" configuration only; the next call stores LIBS with no
        // configuration.
        IDECorePlugin.setProperty(TARGET, project, "Debug", new ProjectProperty("OPT", "-O0"));
        IDECorePlugin.setProperty(TARGET, project, "LIBS", "m");
        assertEquals("-O0", IDECorePlugin.getProperty(TARGET, project, "Debug", "OPT").getValue());
        // A property set for Debug is not visible under Release, nor, on the next line, without a
        // configuration.
        assertNull(IDECorePlugin.getProperty(TARGET, project, "Release", "OPT"));
        assertFalse(IDECorePlugin.isPropertyAvailable(TARGET, project, "OPT"));
        // Two entries are expected after one property was set for a configuration and one without.
        assertEquals(2, IDECorePlugin.getProperties(TARGET, project).length);
        // Closing and reopening the project checks that both properties are read back rather than
        // kept only in memory.
        project.close(null);
        project.open(null);
        assertEquals("-O0", IDECorePlugin.getProperty(TARGET, project, "Debug", "OPT").getValue());
        assertEquals("m", IDECorePlugin.getProperty(TARGET, project, "LIBS").getValue());
        IDECorePlugin.removeProperty(TARGET, project, "Debug", "OPT");
        assertFalse(IDECorePlugin.isPropertyAvailable(TARGET, project, "Debug", "OPT"));
        assertThrows(CoreException.class, () -> IDECorePlugin.getProperty("NoSuchTarget", project, "OPT"));
    }

    @Test
    public void listenersReceiveOnlyTheEventsOfTheirMask() throws Exception {
        IProject project = project("events", CProjectNature.C_NATURE_ID);
        List<CoreEvent> added = new ArrayList<CoreEvent>();
        List<CoreEvent> removed = new ArrayList<CoreEvent>();
        List<CoreEvent> changed = new ArrayList<CoreEvent>();
        List<CoreEvent> moved = new ArrayList<CoreEvent>();
        CoreListener onAdd = added::add;
        CoreListener onRemove = removed::add;
        CoreListener onChange = changed::add;
        CoreListener onMove = moved::add;
        // Each listener gets its own mask; the assertions below show which events each mask lets
        // through, one creation event for 128, none for 256, one change event for 4096 and two
        // move events for 512.
        IDECorePlugin.addListeners(TARGET, 128, onAdd);
        IDECorePlugin.addListeners(TARGET, 256, onRemove);
        IDECorePlugin.addListeners(TARGET, 4096, onChange);
        IDECorePlugin.addListeners(TARGET, 512, onMove);
        // Creates new.c; the bookmark marker, the rewrite of its contents through TestSupport.file
        // and the move follow in that order, each a separate workspace change.
        IFile created = file(project, "new.c", "int x;");
        created.createMarker(IMarker.BOOKMARK);
        file(project, "new.c", "int y;");
        created.move(new Path("moved.c"), true, null);
        // All listeners are removed before the checks, so no later workspace change can add to the
        // lists.
        IDECorePlugin.removeListeners(TARGET, onAdd);
        IDECorePlugin.removeListeners(TARGET, onRemove);
        IDECorePlugin.removeListeners(TARGET, onChange);
        IDECorePlugin.removeListeners(TARGET, onMove);
        assertEquals(1, added.size());
        assertEquals(created, added.get(0).getData());
        // Moving new.c away delivers no event to the mask-256 listener.
        assertTrue(removed.isEmpty());
        assertEquals(1, changed.size());
        assertEquals(created, changed.get(0).getData());
        // Two move events arrive, and each carries the old path at index 1 and the new path at
        // index 2 of its data array.
        assertEquals(2, moved.size());
        for (CoreEvent move : moved) {
            Object[] paths = (Object[]) move.getData();
            assertEquals(new Path("/events/new.c"), paths[1]);
            assertEquals(new Path("/events/moved.c"), paths[2]);
        }
        assertThrows(CoreException.class, () -> IDECorePlugin.addListeners("NoSuchTarget", 128, onAdd));
    }

    @Test
    public void settingsFileIsReadEditedAndWrittenBack() throws Exception {
        // The folder gets the project's name, so the settings file already sits in the project's
        // folder when project() creates it.
        File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "settings");
        folder.mkdirs();
        File settings = new File(folder, "hexagon_settings.xml");
        Files.writeString(settings.toPath(), SETTINGS);
        IProject project = project("settings", CProjectNature.C_NATURE_ID);

        assertEquals("make", AbstractProjectSettings.getBuildType(project));
        assertEquals("/opt/hexagon", AbstractProjectSettings.getGeneralVariable(project, "TOOLS"));
        // The lookup name "ALL" finds the target written as "all", so target names are matched
        // without regard to case.
        assertEquals("make", AbstractProjectSettings.getBuildTarget(project, "ALL").getCommand_name());
        EnvironmentVariable env = AbstractProjectSettings.getEnvironments(project, AbstractProjectSettings.TYPE_BUILD).get("PATH_EXTRA");
        assertArrayEquals(new String[] { "/a", "/b" }, env.getStringListValue());
        assertEquals("gen.sh", AbstractProjectSettings.getPreBuildCommands(project)[0].getCommand_name());
        assertEquals("out", AbstractProjectSettings.getPostBuildCommands(project)[0].getCommand_args());
        assertEquals("v66", AbstractProjectSettings.getSimulatorArguments(project).get("--mv"));
        // Each command of a breakpoint is followed by a comma, so the single command bt reads as
        // "bt,".
        assertEquals("bt,", AbstractProjectSettings.getDebuggerBreakPointsAndCommands(project).get("main"));

        // A target with no default flag set, which is written out with default="false" and
        // clean="0" in the exact attribute order checked below.
        Command clean = new Command();
        clean.setName("clean");
        clean.setCommand_name("make");
        clean.setCommand_args("clean");
        AbstractProjectSettings.addBuildTarget(project, clean);
        AbstractProjectSettings.setGeneralVariable(project, "SDK", "/opt/sdk");
        // Only the save writes the added target and variable into the file on disk.
        saveWorkspace();
        String written = Files.readString(settings.toPath());
        assertTrue(written.contains("<buildtarget clean=\"0\" default=\"false\" name=\"clean\">"), written);
        assertTrue(written.contains("name=\"SDK\""), written);
        // After the reopen the values come back from the file, not from memory: two targets, "all"
        // and "clean".
        project.close(null);
        project.open(null);
        assertEquals("clean", AbstractProjectSettings.getBuildTarget(project, "clean").getCommand_args());
        assertEquals(2, AbstractProjectSettings.getBuildTargets(project).length);

        IProject without = project("nosettings", CProjectNature.C_NATURE_ID);
        // A project whose folder has no settings file makes the settings calls throw
        // CoreException.
        assertThrows(CoreException.class, () -> AbstractProjectSettings.getBuildTargets(without));
    }

    @Test
    public void settingsEditsReplaceAndRemoveWithinTheirOwnSection() throws Exception {
        File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "edits");
        // The src folder must exist for the "all" target's working directory, which is later read
        // back as an absolute path.
        new File(folder, "src").mkdirs();
        Files.writeString(new File(folder, "hexagon_settings.xml").toPath(), EDITS);
        IProject project = project("edits", CProjectNature.C_NATURE_ID);

        // Only the project-level TOOLS is a general variable; the two variables inside the build
        // section are left out.
        assertEquals(Map.of("TOOLS", "/opt/hexagon"), AbstractProjectSettings.getVariables(project, AbstractProjectSettings.TYPE_GENERAL));
        assertEquals("/opt/hexagon", AbstractProjectSettings.getGeneralVariable(project, "TOOLS"));
        assertNull(AbstractProjectSettings.getGeneralVariable(project, "MISSING"));
        AbstractProjectSettings.setGeneralVariable(project, "TOOLS", "/new/tools");
        assertEquals("/new/tools", AbstractProjectSettings.getGeneralVariable(project, "TOOLS"));
        // Removing a variable that does not exist is allowed and changes nothing.
        AbstractProjectSettings.removeGeneralVariable(project, "MISSING");
        AbstractProjectSettings.removeGeneralVariable(project, "TOOLS");
        assertNull(AbstractProjectSettings.getGeneralVariable(project, "TOOLS"));
        // Removing the general TOOLS leaves the build section's TOOLS in place.
        assertEquals("/build/tools", AbstractProjectSettings.getBuildVariable(project, "TOOLS"));

        Map<String, String> breaks = AbstractProjectSettings.getDebuggerBreakPointsAndCommands(project);
        assertEquals("bt,", breaks.get("main"));
        assertEquals("info,", breaks.get("exit"));
        assertEquals("gen.sh", AbstractProjectSettings.getPreBuildCommands(project)[0].getCommand_name());
        // The relative working directory "src" is resolved against the project's location.
        assertEquals(project.getLocation().append("src").toOSString(),
                AbstractProjectSettings.getBuildTarget(project, "all").getWorking_directory());

        Command post = new Command();
        post.setStage(AbstractProjectSettings.TYPE_POST_BUILD);
        post.setCommand_name("sign.sh");
        // EDITS has no post-build command, so index 0 on an empty list is accepted.
        AbstractProjectSettings.addPostBuildCommand(project, 0, post);
        Command pre = new Command();
        pre.setStage(AbstractProjectSettings.TYPE_PRE_BUILD);
        pre.setCommand_name("last.sh");
        // Index 1 places the new command after the existing gen.sh.
        AbstractProjectSettings.addPreBuildCommand(project, 1, pre);
        assertEquals("sign.sh", AbstractProjectSettings.getPostBuildCommands(project)[0].getCommand_name());
        assertEquals("last.sh", AbstractProjectSettings.getPreBuildCommands(project)[1].getCommand_name());

        // The CC set here goes to the build section; the "all" target keeps its own CC of gcc.
        AbstractProjectSettings.addBuildEnvironment(project, new EnvironmentVariable("CC", "clang", 1));
        assertEquals("clang", AbstractProjectSettings.getEnvironments(project, AbstractProjectSettings.TYPE_BUILD).get("CC").getStringValue());
        assertEquals("gcc", AbstractProjectSettings.getBuildTarget(project, "all").getEnvs().get(0).getStringValue());
        Command all = new Command();
        all.setName("ALL");
        all.setCommand_name("make");
        // Adding "ALL" while "all" exists still leaves one target, as names that differ only in
        // case count as the same target.
        AbstractProjectSettings.addBuildTarget(project, all);
        assertEquals(1, AbstractProjectSettings.getBuildTargets(project).length);
    }
}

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

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/** Jobs 5, 8 and 9: global settings, project properties and events, the project settings file. */
public class SettingsTest {

    private static final String TARGET = "Hexagon";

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

    private static void saveWorkspace() throws Exception {
        ResourcesPlugin.getWorkspace().save(true, null);
    }

    @Test
    public void globalSettingsAreSavedIntoTheStateLocationOnAFullSave() throws Exception {
        IDECorePlugin.setProperty(new ProjectProperty("LIST", new String[] { "a", "b" }));
        IDECorePlugin.setProperty(new ProjectProperty("ONE", "1"));
        IDECorePlugin.setProperty(new ProjectProperty("GONE", "x"));
        IDECorePlugin.removeProperty("GONE");
        assertFalse(IDECorePlugin.isPropertyAvailable("GONE"));
        assertNull(IDECorePlugin.getProperty("GONE"));
        saveWorkspace();
        File saved = Arrays.stream(IDECorePlugin.getDefault().getStateLocation().toFile().listFiles())
                .filter(f -> f.getName().startsWith(IDECorePlugin.GLOBAL_PROPERTIES_FILE_NAME))
                .max(Comparator.comparing(File::getName)).get();
        GlobalSettings restored = new GlobalSettings();
        restored.load(saved.getPath());
        assertArrayEquals(new String[] { "a", "b" }, (String[]) restored.getProperty("LIST").getValue());
        assertEquals("1", restored.getProperty("ONE").getValue());
        assertFalse(restored.isPropertyAvailable("GONE"));
        assertThrows(CoreException.class, () -> restored.load(saved.getPath() + ".missing"));
    }

    @Test
    public void projectPropertiesArePerConfigurationAndSurviveClosingTheProject() throws Exception {
        IProject project = project("properties", CProjectNature.C_NATURE_ID);
        IDECorePlugin.setProperty(TARGET, project, "Debug", new ProjectProperty("OPT", "-O0"));
        IDECorePlugin.setProperty(TARGET, project, "LIBS", "m");
        assertEquals("-O0", IDECorePlugin.getProperty(TARGET, project, "Debug", "OPT").getValue());
        assertNull(IDECorePlugin.getProperty(TARGET, project, "Release", "OPT"));
        assertFalse(IDECorePlugin.isPropertyAvailable(TARGET, project, "OPT"));
        assertEquals(2, IDECorePlugin.getProperties(TARGET, project).length);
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
        CoreListener onAdd = added::add;
        CoreListener onRemove = removed::add;
        IDECorePlugin.addListeners(TARGET, 128, onAdd);
        IDECorePlugin.addListeners(TARGET, 256, onRemove);
        IFile created = file(project, "new.c", "int x;");
        IDECorePlugin.removeListeners(TARGET, onAdd);
        IDECorePlugin.removeListeners(TARGET, onRemove);
        assertEquals(1, added.size());
        assertEquals(created, added.get(0).getData());
        assertTrue(removed.isEmpty());
        assertThrows(CoreException.class, () -> IDECorePlugin.addListeners("NoSuchTarget", 128, onAdd));
    }

    @Test
    public void settingsFileIsReadEditedAndWrittenBack() throws Exception {
        File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "settings");
        folder.mkdirs();
        File settings = new File(folder, "hexagon_settings.xml");
        Files.writeString(settings.toPath(), SETTINGS);
        IProject project = project("settings", CProjectNature.C_NATURE_ID);

        assertEquals("make", AbstractProjectSettings.getBuildType(project));
        assertEquals("/opt/hexagon", AbstractProjectSettings.getGeneralVariable(project, "TOOLS"));
        assertEquals("make", AbstractProjectSettings.getBuildTarget(project, "ALL").getCommand_name());
        EnvironmentVariable env = AbstractProjectSettings.getEnvironments(project, AbstractProjectSettings.TYPE_BUILD).get("PATH_EXTRA");
        assertArrayEquals(new String[] { "/a", "/b" }, env.getStringListValue());
        assertEquals("gen.sh", AbstractProjectSettings.getPreBuildCommands(project)[0].getCommand_name());
        assertEquals("out", AbstractProjectSettings.getPostBuildCommands(project)[0].getCommand_args());
        assertEquals("v66", AbstractProjectSettings.getSimulatorArguments(project).get("--mv"));
        assertEquals("bt,", AbstractProjectSettings.getDebuggerBreakPointsAndCommands(project).get("main"));

        Command clean = new Command();
        clean.setName("clean");
        clean.setCommand_name("make");
        clean.setCommand_args("clean");
        AbstractProjectSettings.addBuildTarget(project, clean);
        AbstractProjectSettings.setGeneralVariable(project, "SDK", "/opt/sdk");
        saveWorkspace();
        String written = Files.readString(settings.toPath());
        assertTrue(written.contains("<buildtarget clean=\"0\" default=\"false\" name=\"clean\">"), written);
        assertTrue(written.contains("name=\"SDK\""), written);
        project.close(null);
        project.open(null);
        assertEquals("clean", AbstractProjectSettings.getBuildTarget(project, "clean").getCommand_args());
        assertEquals(2, AbstractProjectSettings.getBuildTargets(project).length);

        IProject without = project("nosettings", CProjectNature.C_NATURE_ID);
        assertThrows(CoreException.class, () -> AbstractProjectSettings.getBuildTargets(without));
    }
}

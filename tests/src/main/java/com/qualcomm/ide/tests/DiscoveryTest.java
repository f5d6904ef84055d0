/*
 * Covers toolset discovery of include paths and macros, and the NumberFormatListener input filter.
 * discover runs the full chain on a project: HexagonToolsetSIProvider is invoked with the compiler
 * command and the shared argument template, a HexagonToolsetSICollector gathers the result, and
 * updateScannerConfiguration stores it as Hexagon project properties per language, which are then
 * read back. Other tests drive ToolsetSIParser line by line against a recording collector,
 * serialise ToolsetPathInfo, apply the discovery options page in a temporary shell, and feed built
 * events to the listener on the UI thread.
 */
package com.qualcomm.ide.tests;

import static com.qualcomm.ide.tests.TestSupport.project;
import static com.qualcomm.ide.tests.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.ui.text.listeners.NumberFormatListener;
import com.qualcomm.ide.ui.toolset.internal.scannercollector.HexagonToolsetSICollector;
import com.qualcomm.ide.ui.toolset.internal.scannerparser.ToolsetSIParser;
import com.qualcomm.ide.ui.toolset.internal.scannerprovider.HexagonToolsetSIProvider;
import com.qualcomm.ide.ui.toolset.internal.scannerprovider.ToolsetPathInfo;
import com.qualcomm.ide.ui.toolset.internal.ui.discoverypage.ToolsetDiscoveryOptionsPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.ui.dialogs.AbstractDiscoveryPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Toolset compiler discovery, and NumberFormatListener. */
public class DiscoveryTest {

    /**
     * Passed as the provider's run arguments with ${plugin_state_location} and ${specs_file} left
     * unexpanded.
     */
    private static final String ARGUMENTS = "-E -P -v -dD ${plugin_state_location}/${specs_file}";

    /**
     * Returns the stored include paths followed by the stored symbols for the language, or null
     * when no include-path property was written. The symbols property is read only once paths
     * exist. Property names use the language with spaces replaced by '+', so 'GNU C++' gives
     * SystemIncludePaths_GNU+C++.
     */
    private static String[] discover(IProject project, String language, String command) throws Exception {
        IScannerConfigBuilderInfo2 buildInfo = IScannerConfigBuilderInfo2.Store.get(project,
                HexagonToolsetSIProvider.PROVIDER_ID, command, ARGUMENTS);
        InfoContext context = new InfoContext(project, () -> language);
        HexagonToolsetSICollector collector = new HexagonToolsetSICollector();
        // The collector gets the context before the provider feeds it, and its results are stored
        // only by updateScannerConfiguration.
        collector.setInfoContext(context);
        new HexagonToolsetSIProvider().invokeProvider(null, project, context, HexagonToolsetSIProvider.PROVIDER_ID,
                buildInfo, collector, null);
        collector.updateScannerConfiguration(null);
        String name = language.replace(" ", "+");
        IProjectProperty paths = IDECorePlugin.getProperty("Hexagon", project, "SystemIncludePaths_" + name);
        IProjectProperty symbols = IDECorePlugin.getProperty("Hexagon", project, "SystemSymbols_" + name);
        if (paths == null) {
            return null;
        }
        List<String> all = new ArrayList<String>(Arrays.asList((String[]) paths.getValue()));
        all.addAll(Arrays.asList((String[]) symbols.getValue()));
        return all.toArray(new String[0]);
    }

    @Test
    public void gccDiscoveryStoresTheIncludePathsAndSymbolsOfEachLanguage() throws Exception {
        // C discovery must yield /usr/include and a __GNUC__ definition but no __cplusplus; the
        // project with both the C and C++ natures, discovered as GNU C++, must define __cplusplus.
        List<String> c = Arrays.asList(discover(project("cdiscovery", CProjectNature.C_NATURE_ID), "GNU C", "gcc"));
        assertTrue(c.contains("/usr/include"), c.toString());
        assertTrue(c.stream().anyMatch(s -> s.startsWith("__GNUC__=")), c.toString());
        assertFalse(c.stream().anyMatch(s -> s.startsWith("__cplusplus=")));
        List<String> cpp = Arrays.asList(discover(project("cppdiscovery", CProjectNature.C_NATURE_ID,
                CCProjectNature.CC_NATURE_ID), "GNU C++", "gcc"));
        assertTrue(cpp.stream().anyMatch(s -> s.startsWith("__cplusplus=")), cpp.toString());
    }

    @Test
    public void aCompilerNotOnThePathIsReportedAndNothingIsStored() throws Exception {
        // With the compiler missing, nothing is stored, so discover returns null, and the hidden
        // UI console must report 'program not in path'. That message is awaited with the poller
        // from CommandUtilitiesTest.
        assertNull(discover(project("nocompiler", CProjectNature.C_NATURE_ID), "GNU C", "no-such-compiler"));
        String console = CommandUtilitiesTest.console("com.qualcomm.ide.ui.console.hidden", "no-such-compiler\n");
        assertTrue(console.contains("program not in path: no-such-compiler"), console);
    }

    @Test
    public void parserKeepsFunctionLikeMacrosSkipsDuplicatesAndLogsUnmatchedBrackets() {
        Map<ScannerInfoTypes, List<String>> contributed = new HashMap<ScannerInfoTypes, List<String>>();
        // Records the map of each contribution so the test can read the symbol and include-path
        // lists per type.
        IScannerInfoCollector collector = new IScannerInfoCollector() {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            public void contributeToScannerConfig(Object resource, Map scannerInfo) {
                contributed.putAll(scannerInfo);
            }

            @SuppressWarnings("rawtypes")
            public List getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
                return null;
            }
        };
        List<String> logged = new ArrayList<String>();
        // Platform log messages are captured so the test can check that the malformed define is
        // logged.
        ILogListener log = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(log);
        ToolsetSIParser parser = new ToolsetSIParser();
        parser.startup(null, new Path("."), collector, null);
        // The input covers a repeated function-like macro, an object-like macro, a define with an
        // unclosed bracket, and an include-search block with a padded and a repeated path. It also
        // has a path after 'End of search list.', which must not count as an include.
        for (String line : new String[] { "#define MAX(a,b) ((a) > (b) ? (a) : (b))", "#define MAX(a,b) ((a) > (b) ? (a) : (b))",
                "#define ONE 1", "#define BAD(x", "#include <...> search starts here:", " /usr/include ", "/usr/include",
                "End of search list.", "/not/an/include" }) {
            parser.processLine(line);
        }
        parser.shutdown();
        Platform.removeLogListener(log);
        // Function-like macros keep their parameter list in the name, and the repeated MAX appears
        // once. BAD(x still contributes with an empty value while its line is logged; the padded
        // /usr/include is trimmed and merged with its repeat.
        assertEquals(List.of("MAX(a,b)=((a) > (b) ? (a) : (b))", "ONE=1", "BAD(x="), contributed.get(ScannerInfoTypes.SYMBOL_DEFINITIONS));
        assertEquals(List.of("/usr/include"), contributed.get(ScannerInfoTypes.INCLUDE_PATHS));
        assertTrue(logged.stream().anyMatch(m -> m.contains("#define BAD(x")), logged.toString());
    }

    @Test
    public void pathInfoSurvivesSerialization() throws Exception {
        // Include paths and symbols must come back intact after Java serialization; the
        // insertion-ordered maps fix the order of the entries.
        ToolsetPathInfo info = new ToolsetPathInfo(project("serialized", CProjectNature.C_NATURE_ID));
        LinkedHashMap<String, Boolean> paths = new LinkedHashMap<String, Boolean>();
        paths.put("/opt/include", Boolean.FALSE);
        LinkedHashMap<String, String> symbols = new LinkedHashMap<String, String>();
        symbols.put("HEXAGON", "1");
        info.setDiscoveredPaths(paths);
        info.setDiscoveredSymbols(symbols);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        ToolsetPathInfo read = (ToolsetPathInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("/opt/include", read.getIncludePaths()[0].toString());
        assertEquals(Map.of("HEXAGON", "1"), read.getSymbols());
    }

    @Test
    public void optionsPageShowsAndAppliesTheCommandAndArguments() throws Exception {
        IScannerConfigBuilderInfo2 buildInfo = IScannerConfigBuilderInfo2.Store.get(project("page", CProjectNature.C_NATURE_ID),
                HexagonToolsetSIProvider.PROVIDER_ID, "gcc", ARGUMENTS);
        ToolsetDiscoveryOptionsPage page = new ToolsetDiscoveryOptionsPage();
        // The page reads and writes the run command through the container's build info;
        // updateContainer does nothing here.
        page.setContainer(new AbstractDiscoveryPage.DiscoveryPageContainer() {
            public IScannerConfigBuilderInfo2 getBuildInfo() {
                return buildInfo;
            }

            public void updateContainer() {
            }
        });
        // All widget work runs on the UI thread in a temporary 600 by 300 shell, so the first
        // group gets a real width. The first Text in that group is set to clang and applied, and
        // the build info must then report clang as the run command.
        int shownWidth = ui(() -> {
            Shell shell = new Shell();
            shell.setLayout(new FillLayout());
            page.createControl(shell);
            shell.setSize(600, 300);
            shell.layout(true, true);
            Composite group = (Composite) ((Composite) page.getControl()).getChildren()[0];
            int width = group.getBounds().width;
            Text command = (Text) Arrays.stream(group.getChildren()).filter(c -> c instanceof Text).findFirst().get();
            command.setText("clang");
            page.performApply();
            shell.dispose();
            return width;
        });
        assertTrue(shownWidth > 0);
        assertEquals("clang", buildInfo.getProviderRunCommand(HexagonToolsetSIProvider.PROVIDER_ID));
    }

    /**
     * Simulates typing typed at the end of existing. The listener gets an event whose start and
     * end equal the text length and whose doit is true, and its verdict is read back from doit.
     */
    private static boolean accepts(int format, String existing, String typed) {
        return ui(() -> {
            Shell shell = new Shell();
            Text text = new Text(shell, SWT.SINGLE);
            text.setText(existing);
            Event event = new Event();
            event.widget = text;
            event.text = typed;
            event.start = event.end = existing.length();
            event.doit = true;
            new NumberFormatListener(format).handleEvent(event);
            shell.dispose();
            return event.doit;
        });
    }

    @Test
    public void numberFormatListenerLetsThroughOnlyTheCharactersOfItsFormat() {
        assertTrue(accepts(NumberFormatListener.FORMAT_DECIMAL, "", "1290"));
        assertFalse(accepts(NumberFormatListener.FORMAT_DECIMAL, "", "12a"));
        // Hexadecimal accepts x after a leading 0 followed by mixed-case hex digits but rejects g.
        // Octal accepts an o prefix and rejects 8, and binary accepts 0b101 and rejects 102.
        assertTrue(accepts(NumberFormatListener.FORMAT_HEXADECIMAL, "0", "x1fA"));
        assertFalse(accepts(NumberFormatListener.FORMAT_HEXADECIMAL, "0x", "g"));
        assertTrue(accepts(NumberFormatListener.FORMAT_OCTAL, "", "o17"));
        assertFalse(accepts(NumberFormatListener.FORMAT_OCTAL, "", "8"));
        assertTrue(accepts(NumberFormatListener.FORMAT_BINARY, "", "0b101"));
        assertFalse(accepts(NumberFormatListener.FORMAT_BINARY, "", "102"));
    }
}

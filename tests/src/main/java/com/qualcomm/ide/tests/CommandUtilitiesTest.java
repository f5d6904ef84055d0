/*
 * Exercises the command, build-option and file helpers of IDECoreUtils. The command tests start
 * real programs such as echo, sh, sleep, true and false, then read what reached a named message
 * console through a console poller that DiscoveryTest also uses. The build-option test writes a
 * fixture .cdtbuild into a new project and checks reads and writes across all matching options,
 * including what ends up on disk. The last test covers array joining, read-only file-name parsing,
 * XML whitespace cleanup, copying, write permission and the OS name.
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

import com.qualcomm.ide.core.IDECoreUtils;
import com.qualcomm.ide.core.TimedProcess;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.processes.OutputSniffer;
import com.qualcomm.ide.core.processes.STDOUTErrorParser;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Commands into the IDE console, time-outs, CDT build options and the file helpers. */
public class CommandUtilitiesTest {

    /**
     * Polls the console with the given name up to 100 times, 50 ms apart (about five seconds),
     * until its text contains expected, because console output arrives asynchronously. It returns
     * the last text read, or an empty string if no console has that name, so callers can assert on
     * the result and print it when an assertion fails. If expected is empty, the loop ends at once
     * and returns an empty string without reading any console.
     */
    static String console(String name, String expected) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 100 && !text.contains(expected); i++) {
            Thread.sleep(50);
            // Takes the first console whose name matches and casts it to MessageConsole, so a
            // console of that name must be a MessageConsole.
            text = Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
                    .filter(c -> c.getName().equals(name)).map(c -> ((MessageConsole) c).getDocument().get())
                    .findFirst().orElse("");
        }
        return text;
    }

    @Test
    public void runCommandShowsTheCommandAndItsOutputInTheIdeConsole() throws Exception {
        IDECoreUtils.runCommand(new Path("echo"), new String[] { "hello", "console" });
        // The echoed output is awaited first; the command line itself is then expected in the same
        // console text.
        String text = console("com.qualcomm.ide.core.console", "hello console\n");
        assertTrue(text.contains("echo hello console\n"), text);
        assertTrue(text.contains("hello console\n"), text);
        // A program that cannot be found raises CoreException whose message ends with the program
        // name, and the console is then expected to show an 'Error launching command' line.
        CoreException missing = assertThrows(CoreException.class,
                () -> IDECoreUtils.runCommand(new Path("no-such-program"), new String[0]));
        assertTrue(missing.getMessage().endsWith("no-such-program"));
        assertTrue(console("com.qualcomm.ide.core.console", "Error launching command").contains("Error launching command"));
        // The asynchronous variant returns true and takes '.' as its working directory; its output
        // arrives later, so it is awaited with the poller again.
        assertTrue(IDECoreUtils.runCommandAsync(new Path("echo"), new String[] { "async", "output" }, new Path(".")));
        assertTrue(console("com.qualcomm.ide.core.console", "async output\n").contains("async output\n"));
    }

    @Test
    public void anErrorLineFailsTheCommandOnlyWithTheParserEnabled() throws Exception {
        // The same sh command, which prints an adb-style error line, is run twice through an
        // OutputSniffer with STDOUTErrorParser. Only the last argument differs: with false the
        // call returns normally, and with true the detected error line must raise CoreException.
        IConsole console = CCorePlugin.getDefault().getConsole("com.qualcomm.ide.core.console");
        String[] command = { "-c", "echo 'adb: error: device offline'" };
        IDECoreUtils.runCommand(null, new Path("sh"), command, IDECoreUtils.getSystemEnvs(), new Path("."),
                new NullProgressMonitor(), console, new OutputSniffer(new STDOUTErrorParser(), console.getOutputStream(),
                        console.getErrorStream()), false);
        assertThrows(CoreException.class, () -> IDECoreUtils.runCommand(null, new Path("sh"), command,
                IDECoreUtils.getSystemEnvs(), new Path("."), new NullProgressMonitor(), console,
                new OutputSniffer(new STDOUTErrorParser(), console.getOutputStream(), console.getErrorStream()), true));
    }

    @Test
    public void timedProcessKillsACommandPastItsTimeOut() throws Exception {
        // sleep 5 with a limit of 1 second makes waitForExit report ERROR; waitFor then blocks
        // until the process has ended, after which it must not be alive.
        TimedProcess slow = IDECoreUtils.runCommand_timeout(new String[] { "sleep", "5" }, 1);
        assertEquals(TimedProcess.ERROR, slow.waitForExit());
        slow.getProcess().waitFor();
        assertFalse(slow.getProcess().isAlive());
        // With a 5-second limit, true ends with SUCCESS and false, whose exit status is nonzero,
        // ends with FAILURE.
        assertEquals(TimedProcess.SUCCESS, IDECoreUtils.runCommand_timeout(new String[] { "true" }, 5).waitForExit());
        assertEquals(TimedProcess.FAILURE, IDECoreUtils.runCommand_timeout(new String[] { "false" }, 5).waitForExit());
    }

    @Test
    public void buildOptionsAreReadAndSetInEveryConfiguration() throws Exception {
        IProject project = project("options", CProjectNature.C_NATURE_ID);
        file(project, ".cdtbuild", Fixtures.buildFile());
        // The regex matches any option id ending in include.paths. Reads concatenate the values of
        // all matching options, which gives the four expected entries with /usr/include twice.
        String includes = ".*include\\.paths";
        assertArrayEquals(new String[] { "/opt/hexagon/include", "/usr/include", "/opt/release/include", "/usr/include" },
                IDECoreUtils.getOptionValue(project, includes));
        // With both flags false the value is added. The first call returns true, and after two
        // identical calls /new/include is expected exactly twice in the combined list.
        assertTrue(IDECoreUtils.setOptionValue(project, includes, new String[] { "/new/include" }, null, false, false));
        IDECoreUtils.setOptionValue(project, includes, new String[] { "/new/include" }, null, false, false);
        assertEquals(2, Arrays.stream(IDECoreUtils.getOptionValue(project, includes)).filter("/new/include"::equals).count());
        // With both flags true, passing /new is expected to remove /new/include.
        IDECoreUtils.setOptionValue(project, includes, new String[] { "/new" }, null, true, true);
        assertFalse(Arrays.asList(IDECoreUtils.getOptionValue(project, includes)).contains("/new/include"));
        // With the flags true and false, /usr/include is removed everywhere, leaving the other two
        // paths in their order.
        IDECoreUtils.setOptionValue(project, includes, new String[] { "/usr/include" }, null, true, false);
        assertArrayEquals(new String[] { "/opt/hexagon/include", "/opt/release/include" }, IDECoreUtils.getOptionValue(project, includes));

        // Boolean and string options are set the same way as lists, as a one-element array; the
        // optimization option then reads back two -O3 values.
        IDECoreUtils.setOptionValue(project, ".*debug", new String[] { "false" }, null, false, false);
        IDECoreUtils.setOptionValue(project, ".*optimization", new String[] { "-O3" }, null, false, false);
        assertArrayEquals(new String[] { "-O3", "-O3" }, IDECoreUtils.getOptionValue(project, ".*optimization"));
        // The change must reach the .cdtbuild file on disk, where the debug option appears with
        // type boolean and value false.
        String onDisk = Files.readString(project.getLocation().append(".cdtbuild").toFile().toPath());
        assertTrue(onDisk.contains("id=\"hexagon.compiler.debug\" type=\"boolean\" value=\"false\""), onDisk);
        // A pattern that matches the include.files option makes getOptionValue throw
        // BuildException.
        assertThrows(BuildException.class, () -> IDECoreUtils.getOptionValue(project, ".*include\\.files"));
    }

    @Test
    public void fileAndTextHelpers() throws Exception {
        // Two null arrays concatenate to null; otherwise the elements are joined in order.
        assertNull(IDECoreUtils.concat(null, null));
        assertArrayEquals(new String[] { "a", "b" }, IDECoreUtils.concat(new String[] { "a" }, new String[] { "b" }));
        // The name in parentheses is returned only for a message built from
        // PROJECT_FILE_READ_ONLY; any other message gives an empty string.
        assertEquals("p.xml", IDECoreUtils.parsereadOnlyProjectFileName(
                new CoreException(IDECoreUtils.PROJECT_FILE_READ_ONLY + " (p.xml)")));
        assertEquals("", IDECoreUtils.parsereadOnlyProjectFileName(new CoreException("other (p.xml)")));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<a>\n <b>  text  </b>\n <c/>\n</a>")));
        // cleanXMLNode is expected to drop the whitespace-only text nodes, which leaves the two
        // elements b and c, and to trim the text of b to 'text'.
        IDECoreUtils.cleanXMLNode(doc.getDocumentElement());
        assertEquals(2, doc.getDocumentElement().getChildNodes().getLength());
        assertEquals("text", doc.getDocumentElement().getFirstChild().getTextContent());

        File source = File.createTempFile("source", ".txt");
        Files.writeString(source.toPath(), "copied");
        File copy = new File(source.getPath() + ".copy");
        assertTrue(IDECoreUtils.copyFileTo(source.getPath(), copy.getPath()));
        assertEquals("copied", Files.readString(copy.toPath()));
        // The copy is made read-only first, so makeFileWritable has a real change to make; for a
        // path that does not exist it returns false.
        copy.setWritable(false);
        assertTrue(IDECoreUtils.makeFileWritable(copy.getPath()));
        assertTrue(copy.canWrite());
        assertFalse(IDECoreUtils.makeFileWritable(copy.getPath() + ".missing"));
        // The OS name must be word characters ending in one or more digits.
        assertTrue(IDECoreUtils.getOSName().matches("\\w+\\d+"), IDECoreUtils.getOSName());
    }
}

/*
 * Drives the running workbench to test the window, the welcome page, the workspace chooser, drops
 * on the editor area and the SDK documentation command. Widgets are touched only inside
 * TestSupport.ui, so the work runs on the display thread. Helpers find controls by walking the
 * widget tree, press buttons by label, build drop events and run the docs command. To learn which
 * URL was opened, the tests install a recording script as the external browser and poll its output
 * file. They share the parent folder of the working directory for scratch files and the global
 * HEXAGON_SDK_ROOT property, which the SDK tests first remove and then set.
 */
package com.qualcomm.ide.tests;

import static com.qualcomm.ide.tests.TestSupport.file;
import static com.qualcomm.ide.tests.TestSupport.project;
import static com.qualcomm.ide.tests.TestSupport.sdk;
import static com.qualcomm.ide.tests.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.ui.dialog.ChooseWorkspaceDialog;
import com.qualcomm.ide.ui.dragdrop.EditorAreaDropMyListener;
import com.qualcomm.ide.ui.intro.Messages;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.MarkerTransfer;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The start, the workbench window, the welcome page and the SDK docs command. */
public class WorkbenchTest {

    /**
     * Parent of the working directory; TestSupport.sdk makes its sdk folder under the same parent.
     */
    private static final File TARGET = new File(System.getProperty("user.dir")).getParentFile();

    private static IWorkbenchWindow window() {
        // The tests assume one workbench window and always use the first.
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    }

    /**
     * Walks the tree depth first, so a control comes before anything nested inside it, and
     * searches every nested Composite.
     */
    private static List<Control> controls(Composite parent, Class<?> type) {
        List<Control> found = new ArrayList<Control>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }

    private static void click(Shell shell, String label) {
        for (Control button : controls(shell, Button.class)) {
            // Mnemonic ampersands are stripped, so the label "OK" matches a button text of "&OK".
            // Only the first match gets the Selection event; no match raises AssertionError.
            if (((Button) button).getText().replace("&", "").equals(label)) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void everyBundleOfTheInstallResolves() {
        Bundle[] bundles = FrameworkUtil.getBundle(IDECorePlugin.class).getBundleContext().getBundles();
        for (Bundle bundle : bundles) {
            // A bundle still in the INSTALLED state has not been resolved; its symbolic name is
            // the failure message.
            assertNotEquals(Bundle.INSTALLED, bundle.getState(), bundle.getSymbolicName());
        }
    }

    @Test
    public void windowShowsTheHexagonPerspectiveTitleAndMenus() {
        String[] menus = ui(() -> {
            IWorkbenchPage page = window().getActivePage();
            // Editors are closed without saving, so the title checked below carries no editor
            // path.
            page.closeAllEditors(false);
            assertEquals("com.qualcomm.hexagon.ui.hexagonperspective", page.getPerspective().getId());
            assertNotNull(page.findViewReference("com.qualcomm.ide.ui.view.devicedb"));
            assertEquals("Hexagon - Hexagon IDE", window().getShell().getText());
            // Menu texts have their mnemonic ampersands removed before the comparison with the
            // expected names.
            return Arrays.stream(window().getShell().getMenuBar().getItems()).map(MenuItem::getText)
                    .map(text -> text.replace("&", "")).toArray(String[]::new);
        });
        assertEquals(Arrays.asList("File", "Edit", "Navigate", "Search", "Project", "Window", "Help"), Arrays.asList(menus));
        // Passes if the intro is showing or one is at least defined.
        assertTrue(ui(() -> PlatformUI.getWorkbench().getIntroManager().getIntro() != null
                || PlatformUI.getWorkbench().getIntroManager().hasIntro()));
    }

    /** Drops the data on the editor area as the given transfer and hands back the active editor's title. */
    private static String drop(Transfer transfer, Object data) {
        return ui(() -> {
            try {
                // SWT's DNDEvent and the DropTargetEvent constructor that takes it are not public,
                // so both are reached through reflection.
                Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
                Constructor<?> constructor = dndEvent.getDeclaredConstructor();
                constructor.setAccessible(true);
                Event event = (Event) constructor.newInstance();
                event.widget = window().getShell();
                DropTargetEvent drop = DropTargetEvent.class.getDeclaredConstructor(dndEvent).newInstance(event);
                // The transfer's first supported type tells the listener how to read data.
                drop.currentDataType = transfer.getSupportedTypes()[0];
                drop.data = data;
                new EditorAreaDropMyListener(window()).drop(drop);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return window().getActivePage().getActiveEditor().getTitle();
        });
    }

    @Test
    public void aFileOrAMarkerDroppedOnTheEditorAreaOpensInAnEditor() throws Exception {
        // The file lies outside the workspace and is dropped by its absolute path; after the drop
        // the window title carries that path.
        File dropped = new File(TARGET, "dropped.txt");
        Files.writeString(dropped.toPath(), "dropped");
        assertEquals("dropped.txt", drop(FileTransfer.getInstance(), new String[] { dropped.getAbsolutePath() }));
        assertEquals("Hexagon - " + dropped.getAbsolutePath() + " - Hexagon IDE", ui(() -> window().getShell().getText()));

        IMarker marker = file(project("drops"), "marked.txt", "one\ntwo\n").createMarker(IMarker.BOOKMARK);
        marker.setAttribute(IMarker.LINE_NUMBER, 2);
        assertEquals("marked.txt", drop(MarkerTransfer.getInstance(), new IMarker[] { marker }));
    }

    @Test
    public void workspaceChooserRefusesAFileCreatesAFolderAndRemembersIt() throws Exception {
        File aFile = new File(TARGET, "not-a-folder");
        Files.writeString(aFile.toPath(), "x");
        File newFolder = new File(TARGET, "chosen/workspace");
        // The dialog is built on the display thread, like every other widget.
        ChooseWorkspaceDialog dialog = ui(() -> new ChooseWorkspaceDialog());
        ui(() -> {
            // Opening without blocking lets the same UI task fill the combo and press OK.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Combo combo = (Combo) controls(dialog.getShell(), Combo.class).get(0);
            combo.setText(aFile.getPath());
            // A path naming a plain file must leave the dialog open.
            click(dialog.getShell(), "OK");
            assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed(), "a file is refused");
            combo.setText(newFolder.getPath());
            // A folder that does not exist is accepted; the checks below show that it is created
            // and becomes the chosen workspace.
            click(dialog.getShell(), "OK");
            return null;
        });
        assertEquals(newFolder.getPath(), dialog.getWorkspace());
        assertTrue(newFolder.isDirectory());
        String recent = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide").get("RECENT_WORKSPACES", "");
        // The recent workspaces are separated by newlines, and the folder just chosen is expected
        // first.
        assertEquals(newFolder.getPath(), recent.split("\n")[0]);
        assertTrue(ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide").getBoolean("SHOW_WORKSPACE_SELECTION_DIALOG", false));
        // A fresh dialog must offer the remembered folder as its first item.
        String[] offered = ui(() -> {
            ChooseWorkspaceDialog next = new ChooseWorkspaceDialog();
            next.setBlockOnOpen(false);
            next.open();
            String[] items = ((Combo) controls(next.getShell(), Combo.class).get(0)).getItems();
            next.close();
            return items;
        });
        assertEquals(newFolder.getPath(), offered[0]);
    }

    /**
     * A null map runs the command with no parameters. An undefined command id fails the test,
     * while any other failure is handed back as the result, so the test goes on to look for the
     * dialog.
     */
    private static Object runDocsCommand(Map<String, String> parameters) {
        return ui(() -> {
            try {
                ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
                ParameterizedCommand command = ParameterizedCommand.generateCommand(
                        commands.getCommand("com.qualcomm.ide.commands.launchbrowser"), parameters);
                return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
            } catch (NotDefinedException e) {
                throw new IllegalStateException(e);
            } catch (Exception e) {
                return e;
            }
        });
    }

    @Test
    public void sdkDocsCommandNeedsTheSdkRootThenOpensItsDocsInTheExternalBrowser() throws Exception {
        // Without the SDK root, the command shows the "SDK Preference not set" dialog, which the
        // next helper waits for and closes.
        IDECorePlugin.removeProperty("HEXAGON_SDK_ROOT");
        runDocsCommand(null);
        closeSdkPreferenceNotSetDialog();

        // The recording browser is set up before the SDK root exists, so every later opening goes
        // to it.
        File opened = recordingBrowser();
        File sdk = sdk();
        runDocsCommand(null);
        assertEquals("file:///" + sdk.getPath() + "/docs/index.html", waitFor(opened));
        // Deleting the output makes the next waitFor wait for a new write rather than read the old
        // URL.
        opened.delete();
        runDocsCommand(Map.of("relativepath", "api/reference.html"));
        // The relativepath parameter is resolved under the SDK's docs folder.
        assertEquals("file:///" + sdk.getPath() + "/docs/api/reference.html", waitFor(opened));
    }

    /** Waits for the dialog that reports the missing SDK root, asserts that it shows, and closes it. */
    private static void closeSdkPreferenceNotSetDialog() throws Exception {
        Shell error = null;
        // Polls up to 100 times, 50 ms apart, about five seconds in all; shells are read on the
        // display thread each time.
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            error = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
                    .filter(s -> s.isVisible() && "SDK Preference not set".equals(s.getText())).findFirst().orElse(null));
        }
        assertNotNull(error, "the missing SDK root is reported");
        // An effectively final copy, since the lambda below cannot capture error, which changes in
        // the loop.
        Shell shown = error;
        ui(() -> {
            shown.close();
            return null;
        });
    }

    /** Makes a script that writes the URL it is given into the file handed back the external browser. */
    private static File recordingBrowser() throws Exception {
        File opened = new File(TARGET, "opened-url");
        // Removes output left by an earlier run, so waitFor sees only this run's URL.
        opened.delete();
        File recorder = new File(TARGET, "browser.sh");
        // The script writes its first argument, the URL, into the output file.
        Files.writeString(recorder.toPath(), "#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n");
        recorder.setExecutable(true);
        // Stores one external browser, the script with %URL% as its parameter, and makes it
        // current with index 0.
        InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browsers",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\"><external name=\"recorder\" location=\""
                        + recorder.getPath() + "\" parameters=\"%URL%\"/></web-browsers>");
        return opened;
    }

    /** Shows the welcome page and selects its Hexagon SDK documentation link, as a click does. */
    private static void selectSdkDocsLinkOfTheWelcomePage() {
        // Shows the welcome page in full, not in its reduced form.
        ui(() -> PlatformUI.getWorkbench().getIntroManager().showIntro(window(), false));
        // The link is found by its text ending with the SDK documentation href from the intro
        // messages.
        Link link = ui(() -> (Link) controls(window().getShell(), Link.class).stream()
                .filter(l -> ((Link) l).getText().endsWith(Messages.HexagonIntro_ABOUT_HEXAGON_SDK_HREF)).findFirst().get());
        // the link's dialog blocks until it is closed: select it in the display's own time
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> link.notifyListeners(SWT.Selection, new Event()));
    }

    @Test
    public void welcomePageSdkLinkNeedsTheSdkRootThenOpensItsDocsAndCloses() throws Exception {
        IDECorePlugin.removeProperty("HEXAGON_SDK_ROOT");
        selectSdkDocsLinkOfTheWelcomePage();
        closeSdkPreferenceNotSetDialog();

        File opened = recordingBrowser();
        File sdk = sdk();
        selectSdkDocsLinkOfTheWelcomePage();
        assertEquals("file:" + sdk.getPath() + "/docs/index.html", waitFor(opened));
        // Following the link closes the welcome page, so no intro is left.
        assertNull(ui(() -> PlatformUI.getWorkbench().getIntroManager().getIntro()));
    }

    private static String waitFor(File file) throws Exception {
        // Waits up to about five seconds for the file to exist and be non-empty. After a timeout
        // the read still runs and fails, and trim drops the newline echo adds.
        for (int i = 0; i < 100 && (!file.exists() || file.length() == 0); i++) {
            Thread.sleep(50);
        }
        return Files.readString(file.toPath()).trim();
    }
}

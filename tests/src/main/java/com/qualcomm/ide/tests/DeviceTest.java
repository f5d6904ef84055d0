/*
 * Tests the Android HLOS calls, the adb output parser, device persistence, and the device database
 * with its view, all against device folders kept under the directory named by ADB_STUB_DEVICES.
 * Each folder built by device holds the files that the tests expect adb to report: state, product,
 * serial, a process listing, and an fs tree that stands for the device file system. Tests create a
 * folder, drive the code, and delete the folder, and the database must then see the device as
 * disconnected. UI state is reached through TestSupport.ui, where views and dialogs are found from
 * the workbench and answered by sending selection events.
 */
package com.qualcomm.ide.tests;

import static com.qualcomm.ide.tests.TestSupport.sdk;
import static com.qualcomm.ide.tests.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.debug.processes.HexagonProcessList;
import com.qualcomm.ide.core.device.Device;
import com.qualcomm.ide.core.device.DeviceDatabase;
import com.qualcomm.ide.core.device.IDeviceListener;
import com.qualcomm.ide.hlos.HLOSFactory;
import com.qualcomm.ide.hlos.IHLOS;
import com.qualcomm.ide.hlos.android.ADBOutputParser;
import com.qualcomm.ide.ui.views.DeviceDatabaseView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Android over the adb stand-in, the device database and its view. */
public class DeviceTest {

    /**
     * Read once when the class loads; if ADB_STUB_DEVICES is unset, new File(null) throws
     * NullPointerException and the class cannot initialise.
     */
    private static final File DEVICES = new File(System.getenv("ADB_STUB_DEVICES"));

    /**
     * Creates the folder named after serial with fs/vendor/bin ready. The state file says
     * 'device', which the tests read as CONNECTED, and the serial file holds 'SN-' plus serial. It
     * also writes one process line, whose fields the tests read as processor adsp, command
     * /vendor/bin/app and debug port 5039.
     */
    private static File device(String serial, String product) throws Exception {
        File folder = new File(DEVICES, serial);
        new File(folder, "fs/vendor/bin").mkdirs();
        Files.writeString(new File(folder, "state").toPath(), "device");
        Files.writeString(new File(folder, "product").toPath(), product);
        Files.writeString(new File(folder, "serial").toPath(), "SN-" + serial);
        Files.writeString(new File(folder, "processes").toPath(), "42 v66 adsp /vendor/bin/app 5039\n");
        return folder;
    }

    /**
     * Deletes recursively, children first, because File.delete does not remove a directory that
     * still has content.
     */
    private static void delete(File file) {
        if (file.isDirectory()) {
            Arrays.stream(file.listFiles()).forEach(DeviceTest::delete);
        }
        file.delete();
    }

    /**
     * Looks up a device by name among all devices in the default database, and returns null when
     * no device has that name.
     */
    private static Device find(String name) throws Exception {
        return Arrays.stream(DeviceDatabase.getDefault().getAllDevices()).filter(d -> name.equals(d.getName()))
                .findFirst().orElse(null);
    }

    @Test
    public void androidRunsTheHlosCallsOnADevice() throws Exception {
        File folder = device("hlos1", "prod_h");
        // The local file name contains a space, so every transfer call must keep such a path as a
        // single argument.
        File local = new File(DEVICES.getParentFile(), "pay load.so");
        Files.writeString(local.toPath(), "payload");
        IHLOS android = HLOSFactory.getDefault().getHLOS("Android");
        assertNotNull(android, "the HLOS plug-in registers Android at its start");

        // The connected-device map is keyed by serial, with the product as the value.
        assertEquals("prod_h", android.getConnectedDevices().get("hlos1"));
        assertEquals(Device.CONNECTED, android.getDeviceState("hlos1"));
        assertEquals("SN-hlos1", android.getDeviceId(sdk().getPath(), "hlos1"));
        // Device paths map onto the folder's fs subtree, so /data/a/b appears at fs/data/a/b.
        android.mkdir("hlos1", "/data/a/b");
        assertTrue(new File(folder, "fs/data/a/b").isDirectory());
        assertTrue(android.copyFiles(new String[] { local.getPath() }, "/data/a", "hlos1"));
        // Besides copying, pushExecutable must leave the pushed file executable inside the device
        // tree.
        assertTrue(android.pushExecutable(new String[] { local.getPath() }, "/vendor/bin", "hlos1"));
        assertTrue(new File(folder, "fs/vendor/bin/pay load.so").canExecute());
        assertTrue(android.fileexist("hlos1", "/data/a/pay load.so"));
        assertFalse(android.fileexist("hlos1", "/data/none"));
        File pulled = new File(DEVICES.getParentFile(), "pulled file.so");
        assertTrue(android.pullFile("/data/a/pay load.so", pulled.getPath(), "hlos1"));
        assertEquals("payload", Files.readString(pulled.toPath()));
        // A local file that does not exist makes pushExecutable return false rather than throw.
        assertFalse(android.pushExecutable(new String[] { "/no/such/file" }, "/data", "hlos1"));
        // The restart is checked through the reboots file, which must record a reboot in the
        // device folder.
        assertTrue(android.restartTarget("hlos1"));
        assertTrue(Files.readString(new File(folder, "reboots").toPath()).contains("reboot"));
        // The single process line written by device gives the first entry, with its processor,
        // command and debug port split out.
        List<HexagonProcessList> processes = android.getDeviceProcesslist("hlos1");
        assertEquals("adsp", processes.get(0).getProcessor());
        assertEquals("/vendor/bin/app", processes.get(0).getCommand());
        assertEquals("5039", processes.get(0).getDebugPort());
        // runCommand returns the command's output as text; here that is the shell's not-found
        // message for a binary that does not exist.
        assertTrue(android.runCommand(List.of("adb", "-s", "hlos1", "shell", "/vendor/bin/missing")).contains("not found"));
        delete(folder);
    }

    @Test
    public void aSavedDeviceReadsBackTheInfoOfItsBundle() throws Exception {
        // Round trip through XML: write stores the extra info registered under the test bundle id,
        // and read on a new Device with the same name must rebuild a SavedDeviceInfo whose value
        // is 'kept'.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Device saved = new Device("saved");
        saved.setDeviceType(Device.HARDWARE);
        saved.setOtherInfo("com.qualcomm.ide.tests", new SavedDeviceInfo());
        Element elem = doc.createElement("device");
        saved.write(doc, elem);
        Device read = new Device("saved");
        read.read(elem);
        assertEquals("kept", ((SavedDeviceInfo) read.getOtherInfo()).value);
    }

    @Test
    public void adbOutputParserReadsDevicesStatesAndFiles() throws Exception {
        // Of the three device lines, the emulator line, which has no usb field, is expected to be
        // left out; serials and product ids follow line order.
        ADBOutputParser list = parse("List of devices attached\n"
                + "0123456789ABCDEF       device usb:3-2 product:prod_a model:MODEL_A device:dev-a\n"
                + "emulator-5554 device product:sdk\n"
                + "abc1234       device usb:4-1 product:prod_b model:MODEL_B device:dev_b\n", ADBOutputParser.PARSE_TYPE_DEVICE_LIST);
        assertEquals(List.of("0123456789ABCDEF", "abc1234"), list.getDeviceList());
        assertEquals(List.of("prod_a", "prod_b"), list.getDeviceProductIDList());
        // A state of 'device' maps to CONNECTED and 'offline' maps to DISCONNECTED.
        assertEquals(Device.CONNECTED, parse("device\n", ADBOutputParser.PARSE_TYPE_DEVICE_STATE).getDeviceState());
        assertEquals(Device.DISCONNECTED, parse("offline\n", ADBOutputParser.PARSE_TYPE_DEVICE_STATE).getDeviceState());
        // The id is the text after 'Serial Num : ', and the banner line before it is skipped.
        assertEquals("1234", parse("banner\nSerial Num : 1234\n", ADBOutputParser.PARSE_TYPE_DEVICE_ID).getDeviceId());
        // An ls 'No such file or directory' line means the file does not exist.
        assertEquals(ADBOutputParser.RESULT_BOOL_FALSE,
                parse("ls: /x: No such file or directory\n", ADBOutputParser.PARSE_TYPE_FILE_EXISTS).getBooleanResult());
        // The error result keeps the lines up to and including the 'Error:' line and drops the
        // line that follows.
        assertEquals("one\nError: two\n", parse("one\nError: two\nthree\n", ADBOutputParser.PARSE_TYPE_AMDB_ERROR).getErrorStringResult());
    }

    /**
     * Feeds fixed bytes to a parser and calls start, parseOutput and shutdown in that order before
     * the caller reads the results.
     */
    private static ADBOutputParser parse(String output, int type) throws Exception {
        ADBOutputParser parser = new ADBOutputParser(new ByteArrayInputStream(output.getBytes()), type);
        parser.start();
        parser.parseOutput();
        parser.shutdown();
        return parser;
    }

    @Test
    public void databaseFollowsDevicesAndTheViewCountsThem() throws Exception {
        // A copy-on-write list lets the test thread poll events that the listener adds from any
        // thread; only events for db1 are kept.
        List<Integer> events = new CopyOnWriteArrayList<Integer>();
        IDeviceListener listener = new IDeviceListener() {
            public void handleEvent(Device device, int eventType) {
                if ("db1".equals(device.getName())) {
                    events.add(eventType);
                }
            }

            public int getType() {
                // DEVICE_EVENT_ALL subscribes the listener to every event type.
                return IDeviceListener.DEVICE_EVENT_ALL;
            }
        };
        // The listener is registered before the device folder exists, so the CONNECTED event for
        // db1 can be recorded and later checked against DISCONNECTED.
        DeviceDatabase.getDefault().addListener(listener);
        sdk();
        File folder = device("db1", "prod_db");
        Device db1 = find("db1");
        // The folder contents become the device's fields: the product becomes the real id and the
        // SN- serial becomes the id.
        assertEquals(Device.CONNECTED, db1.getConnectionState());
        assertEquals("prod_db", db1.getRealId());
        assertEquals(Device.HARDWARE, db1.getDeviceType());
        assertEquals("SN-db1", db1.getId());
        String status = "";
        // Tries up to 100 times, at once and then every 50 ms, until the label reports one
        // connected device. Each try opens the view by its id on the UI thread and reads its
        // private lblGenericLabel through reflection.
        for (int i = 0; i < 100 && !status.equals("Number of connected devices : 1"); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            status = ui(() -> {
                try {
                    DeviceDatabaseView view = (DeviceDatabaseView) PlatformUI.getWorkbench().getWorkbenchWindows()[0]
                            .getActivePage().showView("com.qualcomm.ide.ui.view.devicedb");
                    java.lang.reflect.Field label = DeviceDatabaseView.class.getDeclaredField("lblGenericLabel");
                    label.setAccessible(true);
                    return ((Label) label.get(view)).getText();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        assertEquals("Number of connected devices : 1", status);

        // Removing the folder must make db1 read as DISCONNECTED at once, while the listener's
        // DISCONNECTED event is awaited for about five seconds.
        delete(folder);
        assertEquals(Device.DISCONNECTED, find("db1").getConnectionState());
        for (int i = 0; i < 100 && !events.contains(Device.DISCONNECTED); i++) {
            Thread.sleep(50);
        }
        assertTrue(events.contains(Device.CONNECTED), events.toString());
        // The first CONNECTED event must come before the last DISCONNECTED event.
        assertTrue(events.indexOf(Device.CONNECTED) < events.lastIndexOf(Device.DISCONNECTED), events.toString());
        DeviceDatabase.getDefault().removeListener(listener);

        // Shutting the database down is followed by reading com.qualcomm.ide.core.devicedb.xml
        // from the core plug-in's state location, which must still name db1 after its disconnect.
        DeviceDatabase.getDefault().shutdownDeviceDatabase();
        String saved = Files.readString(IDECorePlugin.getDefault().getStateLocation()
                .append("com.qualcomm.ide.core.devicedb.xml").toFile().toPath());
        assertTrue(saved.contains("name=\"db1\""), saved);
    }

    @Test
    public void aFailingAdbShowsTheConnectionErrorAndIgnoreStopsAsking() throws Exception {
        // An empty file named fail in the devices folder makes adb calls fail for as long as it
        // exists.
        File fail = new File(DEVICES, "fail");
        DEVICES.mkdirs();
        fail.createNewFile();
        // the database's own polling meets the failure
        DeviceDatabase.getDefault().setDeviceDatabaseState(DeviceDatabase.ENABLE);
        // every dialog raised while adb fails is answered with Ignore
        int answered = 0;
        // Polls up to 200 times, 50 ms apart. quiet counts empty polls only after at least one
        // dialog was answered, so once dialogs stop, 20 quiet polls (about a second) end the loop;
        // otherwise it ends after about ten seconds.
        for (int i = 0, quiet = 0; i < 200 && quiet < 20; i++) {
            Thread.sleep(50);
            // Takes the last visible shell titled 'Target connection error' in the display's shell
            // list, or null if none is open.
            Shell dialog = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
                    .filter(s -> s.isVisible() && "Target connection error".equals(s.getText())).reduce((a, b) -> b)
                    .orElse(null));
            if (dialog == null) {
                quiet += answered > 0 ? 1 : 0;
                continue;
            }
            answered++;
            ui(() -> {
                // The Ignore button is looked for among the children of the dialog's last child
                // composite and pressed by sending it a Selection event.
                for (Control control : ((org.eclipse.swt.widgets.Composite) dialog.getChildren()[dialog.getChildren().length - 1])
                        .getChildren()) {
                    if (control instanceof Button && "Ignore".equals(((Button) control).getText())) {
                        control.notifyListeners(SWT.Selection, new Event());
                        break;
                    }
                }
                return null;
            });
        }
        assertTrue(answered > 0, "the connection error dialog shows");
        // Removing fail lets adb work again. The database must have stayed in IGNORE_ERROR after
        // Ignore, and it is set back to ENABLE afterwards.
        fail.delete();
        assertEquals(DeviceDatabase.IGNORE_ERROR, DeviceDatabase.getDefault().getDeviceDatabaseState());
        DeviceDatabase.getDefault().setDeviceDatabaseState(DeviceDatabase.ENABLE);
    }
}

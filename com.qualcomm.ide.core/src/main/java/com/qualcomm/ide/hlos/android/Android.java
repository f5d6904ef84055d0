/*
 * Drives Android devices through the adb command-line tool: it lists attached devices, reads their
 * state, serial and files, copies files and executables onto them, and fetches a process list from
 * them. Many operations first call runAsRoot, which runs root and remount steps on a background
 * thread and waits for it. The adb argument arrays these methods build put -s and the device name
 * first, so each command targets one device. The probing methods start a timed adb process, hand
 * its output to an ADBOutputParser in a chosen mode, check how the process ended, and only then
 * read the parsed result. The process list comes from a server started on the device and reached
 * through a forwarded TCP port; its XML reply is parsed with DOM.
 */
package com.qualcomm.ide.hlos.android;

import com.qualcomm.ide.core.IDECoreMessages;
import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.IDECoreUtils;
import com.qualcomm.ide.core.TimedProcess;
import com.qualcomm.ide.core.device.Device;
import com.qualcomm.ide.core.device.IDeviceFinder;
import com.qualcomm.ide.core.device.IDeviceInfo;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.exceptions.ProcessException;
import com.qualcomm.ide.core.debug.processes.HexagonProcessList;
import com.qualcomm.ide.core.properties.IProjectProperty;
import com.qualcomm.ide.hlos.HLOSCorePlugin;
import com.qualcomm.ide.hlos.IHLOS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements both the OS interface and the device-finder interface; getHLOS returns this same
 * object, so one instance fills both roles.
 */
public class Android implements IHLOS, IDeviceFinder {
    /**
     * The same name is what toString returns.
     */
    public String getName() {
        return "Android"; //$NON-NLS-1$
    }

    public String getVersion() {
        return "1.0.0"; //$NON-NLS-1$
    }

    /**
     * Background worker for runAsRoot; the name given to the constructor goes after -s in every
     * command.
     */
    class RunAsRoot
    extends Thread {
        private String deviceName;

        public RunAsRoot(String name) {
            this.deviceName = name;
        }

        /**
         * Each command is split on spaces, started with runCommand_timeout and a limit of 15, then
         * waited for. A CoreException or an interrupt is only logged and the loop moves on, so a
         * failed root step does not stop the remount from being tried. The wait-for-device after
         * root and after remount lets the device's adb daemon come back, since adb root can
         * restart it, before the next command runs.
         */
        @Override
        public void run() {
            // run adb root and remount, waiting for the device after each
            String[] cmds = new String[] {
                    "adb -s " + this.deviceName + " root", //$NON-NLS-1$ //$NON-NLS-2$
                    "adb -s " + this.deviceName + " wait-for-device", //$NON-NLS-1$ //$NON-NLS-2$
                    "adb -s " + this.deviceName + " remount", //$NON-NLS-1$ //$NON-NLS-2$
                    "adb -s " + this.deviceName + " wait-for-device", //$NON-NLS-1$ //$NON-NLS-2$
            };
            for (String cmd : cmds) {
                try {
                    final TimedProcess proc = IDECoreUtils.runCommand_timeout(cmd.split(" "), //$NON-NLS-1$
                            15);
                    proc.waitForExit();
                } catch (CoreException e) {
                    HLOSCorePlugin.log(e);
                } catch (InterruptedException e) {
                    HLOSCorePlugin.log(e);
                }
            }
        }
    }

    /**
     * Runs the agent binary on the device through adb shell and keeps this thread busy for as long
     * as that shell session lasts.
     */
    class RemoteDebugAgent
    extends Thread {
        private String devName;

        public RemoteDebugAgent(String name) {
            this.devName = name;
        }

        @Override
        public void run() {
            String cmdName = "adb"; //$NON-NLS-1$
            List<String> command = new ArrayList<String>();
            command.add(cmdName);
            command.add("-s"); //$NON-NLS-1$
            command.add(this.devName);
            command.add("shell"); //$NON-NLS-1$
            command.add("/vendor/bin/remote_debug_agent"); //$NON-NLS-1$
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                // The process starts in the current working directory. Stderr is merged into
                // stdout so that the single reader below drains both and the child cannot block on
                // a full error pipe.
                builder.directory(new File("./"));//$NON-NLS-1$
                builder.redirectErrorStream(true);
                Process process = builder.start();
                InputStream is = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                // drain the agent's output until it exits
                while (br.readLine() != null) {
                }
            } catch (IOException e) {
                // A failure to start or read is only logged, because nothing waits on this thread
                // or reads a result from it.
                HLOSCorePlugin.log(e);
            }
        }
    }

    /**
     * Gets root, then remounts the device's writable partitions and the firmware mount read-write.
     * The first command that throws stops the rest; its Eclipse CoreException is rethrown as this
     * IDE's CoreException carrying only the message.
     */
    private void mountFirmwareFilesystem(String workingDir, String name) throws CoreException {
        String cmdName = "adb";
        runAsRoot(name);
        String[] cmds = new String[] {
                "-s " + name + " remount",//$NON-NLS-1$//$NON-NLS-2$
                "-s " + name + " shell mount -o remount,rw /firmware",//$NON-NLS-1$ //$NON-NLS-2$
        };
        for (final String cmd : cmds) {
            try {

                IDECoreUtils.runCommand(new Path(cmdName), cmd.split(" "),//$NON-NLS-1$
                        new Path(workingDir));
            } catch (org.eclipse.core.runtime.CoreException e) {
                throw new CoreException(e.getMessage());
            }
        }
    }

    /**
     * Blocks until the root thread ends or 100000 ms (100 s) pass, whichever comes first. After a
     * timeout the method returns while the thread may still be running. An interrupt during the
     * wait becomes a CoreException.
     */
    public void runAsRoot(String name) throws CoreException {
        RunAsRoot rootThread = new RunAsRoot(name);
        rootThread.start();
        try {
            rootThread.join(100000);
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * mkdir -p also creates missing parents and does not fail when the directory already exists.
     * Output goes to the plug-in's console, whose id is the plug-in id plus ".console", and the
     * child gets this JVM's environment from getEnv.
     */
    public void mkdir(String devicename, String dir) throws CoreException {
        String cmdName = "adb";//$NON-NLS-1$
        String flashCmd = "-s " + devicename + " shell mkdir " + "-p " + dir;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IConsole console = CCorePlugin.getDefault().getConsole(
                HLOSCorePlugin.PLUGIN_ID + ".console");//$NON-NLS-1$
        IDECoreUtils.runCommand(null, new Path(cmdName), flashCmd.split(" "), getEnv(), new Path(//$NON-NLS-1$
                "./"), new NullProgressMonitor(), console, null, true);//$NON-NLS-1$
    }

    /**
     * Copies each local file into one device directory, replacing any file of the same name, then
     * syncs once. It returns false at once when a source file is missing locally; files pushed
     * before that one stay on the device and no sync runs. Otherwise it returns true only if no
     * adb command threw, and each failure is logged rather than rethrown.
     */
    public boolean copyFiles(String[] source, String destination, String deviceName) throws CoreException {
        String cmdName = "adb"; //$NON-NLS-1$
        String mountLoc;
        // A null, empty or all-blank destination falls back to /etc/firmware; any other value is
        // used as given, without trimming.
        if ((destination == null) || destination.trim().equals("") || (destination.trim().length() <= 0)) { //$NON-NLS-1$
            mountLoc = "/etc/firmware"; //$NON-NLS-1$
        } else {
            mountLoc = destination;
        }
        boolean errorInRunningADB = false;
        // Root is obtained once for the whole batch, before any directory is created or file
        // pushed.
        runAsRoot(deviceName);
        IConsole console = null;
        String workingDir = "./"; //$NON-NLS-1$
        for (final String srcFilename : source) {
            // Only the last path segment is kept, so a source of work/out/lib.so is pushed to
            // mountLoc/lib.so.
            String filename = new java.io.File(new Path(srcFilename).toPortableString()).getName();
            // This runs for every file even though the directory is the same each time; -p makes
            // the repeats harmless.
            mkdir(deviceName, mountLoc);
            // Order matters: the old copy is removed before the push. An exception from either
            // command is logged and the next command still runs.
            String flashCmds[][] = new String[][] {
                    { "-s", deviceName, "shell", "rm", mountLoc + "/" + filename },//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
                    { "-s", deviceName, "push", srcFilename, mountLoc + "/" + filename },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            };
            // The existence check comes before any command for this file. The source's parent
            // directory becomes adb's working directory, so /work/out/lib.so gives /work/out.
            File srcDir = new File(new Path(srcFilename).toPortableString());
            if (srcDir.exists()) {
                String absSrcDir = srcDir.getAbsolutePath();
                workingDir = absSrcDir.substring(0, absSrcDir.lastIndexOf(File.separator));
            } else {
                return false;
            }
            console = CCorePlugin.getDefault().getConsole(
                    HLOSCorePlugin.PLUGIN_ID + ".console");//$NON-NLS-1$
            for (final String[] command : flashCmds) {
                try {
                    IDECoreUtils.runCommand(null, new Path(cmdName),
                            command, getEnv(), new Path(workingDir),
                            new NullProgressMonitor(), console, null, true);
                } catch (CoreException e) {
                    errorInRunningADB = true;
                    HLOSCorePlugin.log(e);
                }
            }
        }
        // A single sync after all pushes asks the device to flush its pending writes.
        final String cmd = " -s " + deviceName + " shell sync"; //$NON-NLS-1$ //$NON-NLS-2$
        console = CCorePlugin.getDefault().getConsole(HLOSCorePlugin.PLUGIN_ID + ".console");//$NON-NLS-1$
        // Reset needed because the loop left workingDir at the last file's parent directory.
        workingDir = "./"; //$NON-NLS-1$
        try {
            IDECoreUtils.runCommand(null, new Path(cmdName),
                    cmd.split(" "), getEnv(), new Path(workingDir),//$NON-NLS-1$
                    new NullProgressMonitor(), console, null, true);
        } catch (CoreException e) {
            errorInRunningADB = true;
            HLOSCorePlugin.log(e);
        }
        return !errorInRunningADB;
    }

    /**
     * Prepares and starts the device-side server. It picks the module directory by checking
     * whether rdbg.ko exists under /system/lib/modules and otherwise uses the vendor module
     * directory. It then runs remount, insmod, a port forward and a chmod in that order, and
     * finally starts the agent thread. Any command that throws stops the sequence with a
     * CoreException, so the agent starts only after all four have run.
     */
    private boolean runWebServer(String name) throws CoreException {
        String cmdName = "adb";//$NON-NLS-1$
        String[] runCmds;
        if (this.fileexist(name, "/system/lib/modules/rdbg.ko")) { //$NON-NLS-1$
            runCmds = new String[] {
                    "-s " + name + " remount",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " shell " + "cd " + "system/lib/modules "//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                            + "; " + "insmod " + "rdbg.ko",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " forward " + "tcp:5555 " + "tcp:56283",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " shell " + " chmod 755 "//$NON-NLS-1$//$NON-NLS-2$
                            + "/vendor/bin/remote_debug_agent",//$NON-NLS-1$
            };
        } else {
            runCmds = new String[] {
                    "-s " + name + " remount",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " shell " + "cd " + "vendor/lib/modules "//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                            + "; " + "insmod " + "rdbg.ko",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " forward " + "tcp:5555 " + "tcp:56283",//$NON-NLS-1$//$NON-NLS-2$
                    "-s " + name + " shell " + " chmod 755 "//$NON-NLS-1$//$NON-NLS-2$
                            + "/vendor/bin/remote_debug_agent",//$NON-NLS-1$
            };
        }
        for (final String cmd : runCmds) {
            try {
                IDECoreUtils.runCommand(new Path(cmdName), cmd.split(" "));//$NON-NLS-1$
            } catch (org.eclipse.core.runtime.CoreException e) {
                throw new CoreException(e.getMessage());
            }
        }
        // The agent thread is started but not joined, and the method returns as soon as the thread
        // is running.
        RemoteDebugAgent runRemoteDebugAgent = new RemoteDebugAgent(name);
        runRemoteDebugAgent.start();
        return true;
    }

    /**
     * Reboots the device and then blocks until adb sees it again. Each Eclipse CoreException is
     * rewrapped carrying only its message, and true is returned whenever neither command throws.
     */
    public boolean restartTarget(String name) throws CoreException {
        String[] cmd;
        cmd = new String[] {
                "-s", name, "reboot",//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        };
        try {
            IDECoreUtils.runCommand(new Path("adb"), cmd);//$NON-NLS-1$
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new CoreException(e.getMessage());
        }
        String[] cmd1;
        cmd1 = new String[] {
                "-s", name, "wait-for-device",//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        };
        try {
            IDECoreUtils.runCommand(new Path("adb"), cmd1);//$NON-NLS-1$
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new CoreException(e.getMessage());
        }
        return true;
    }

    /**
     * A new array is built on each call, so callers may change it without affecting later results.
     */
    public String[] getSupportedTargets() {
        return new String[] {
                "8974", "8960"//$NON-NLS-1$//$NON-NLS-2$
        };
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Gets root, starts the device server, then reads its XML process list over the forwarded port
     * 5555. Each item element becomes one entry built from the text of its column elements, taken
     * in document order as the entry's five fields. Malformed-URL, I/O and parse errors all
     * surface as CoreException carrying the message.
     */
    public List<HexagonProcessList> getDeviceProcesslist(String name) throws CoreException {
        runAsRoot(name);
        runWebServer(name);
        List<HexagonProcessList> processList = new ArrayList<HexagonProcessList>();
        try {
            URL url = new URL("http://localhost:5555/pslist.xml");//$NON-NLS-1$
            final URLConnection urlConn = url.openConnection();
            // The 10000 ms read timeout stops a silent server from hanging the caller forever.
            urlConn.setReadTimeout(10000);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // Lines are joined with no separator, so newlines are dropped while tags and text stay
            // intact.
            String xmlString = "";//$NON-NLS-1$
            // Skip the first two lines of the response
            String str = reader.readLine();
            str = reader.readLine();
            while ((str = reader.readLine()) != null) {
                xmlString += str;
            }
            reader.close();
            // parse OSdata xml to list
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            // Parse OSdata.xml
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Do not resolve external entities or DTDs
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//$NON-NLS-1$
            } catch (ParserConfigurationException e) {
                HLOSCorePlugin.log(e);
            }
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = null;
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                HLOSCorePlugin.log(e);
            }
            Document doc = null;
            try {
                doc = builder.parse(is);
            } catch (SAXException e) {
                throw new CoreException(e.getMessage());
            }
            Element root = doc.getDocumentElement();

            // getElementsByTagName searches every depth, so item elements anywhere under the root
            // are counted, nested ones included.
            NodeList items = root.getElementsByTagName("item");//$NON-NLS-1$
            for (int itemIndex = 0; itemIndex < items.getLength(); itemIndex++) {
                Element item = (Element) items.item(itemIndex);
                NodeList columnNodes = item.getElementsByTagName("column");//$NON-NLS-1$
                // Five slots, filled by each column's index among the item's column descendants,
                // so the first column becomes the first constructor argument, and so on.
                Element[] columns = new Element[5];
                for (int i = 0; i < columnNodes.getLength(); i++) {
                    Node columnNode = columnNodes.item(i);
                    if (columnNode.getNodeType() == Node.ELEMENT_NODE) {
                        columns[i] = (Element) columnNode;
                    }
                }
                processList.add(new HexagonProcessList(getCharacterDataFromElement(columns[0]),
                        getCharacterDataFromElement(columns[1]), getCharacterDataFromElement(columns[2]),
                        getCharacterDataFromElement(columns[3]), getCharacterDataFromElement(columns[4])));
            }
            return processList;
        } catch (MalformedURLException mue) {
            throw new CoreException(mue.getMessage());
        } catch (IOException ioe) {
            throw new CoreException(ioe.getMessage());
        }
    }

    /**
     * Returns the first child's data when that child is text or CDATA, and an empty string when
     * the element has no children or starts with a child element. Text split across several child
     * nodes yields only its first piece.
     */
    private static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Copies this process's environment into NAME=value strings, such as PATH=/usr/bin, so each
     * adb child sees the same variables as the IDE.
     */
    private static String[] getEnv() {
        List<String> envs = new ArrayList<String>();
        Map<String, String> mEnvs = System.getenv();
        for (String name : mEnvs.keySet()) {
            envs.add(name + "=" + mEnvs.get(name)); //$NON-NLS-1$
        }
        return envs.toArray(new String[envs.size()]);
    }

    /**
     * Runs adb devices -l and maps each device name the parser reports to the product ID at the
     * same index, treating the two lists as parallel. A name that appears twice keeps the ID from
     * its last occurrence.
     */
    public HashMap<String, String> getConnectedDevices() throws CoreException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("adb"); //$NON-NLS-1$
        cmd.add("devices"); //$NON-NLS-1$
        cmd.add("-l"); //$NON-NLS-1$

        TimedProcess timedProcess = IDECoreUtils.runCommand_timeout(cmd, "./", 15); //$NON-NLS-1$
        Process process = timedProcess.getProcess();
        // Output is parsed before the exit wait, so the child is read while it runs and cannot
        // stall on a full output pipe.
        ADBOutputParser parser = new ADBOutputParser(process.getInputStream(), ADBOutputParser.PARSE_TYPE_DEVICE_LIST);

        try {
            // start threads for reading from process streams
            parser.start();
            // parse process output
            parser.parseOutput();
            // shutdown the stream consumer thread
            parser.shutdown();
            // ERROR is reported with the timeout message and FAILURE with the command and its
            // return value. Any other outcome goes on to read the parser's lists.
            if (timedProcess.waitForExit() == TimedProcess.ERROR) {
                throw new ProcessException(IDECoreMessages.IDECoreUtils_Device_Database_Timeout_Description);
            } else if (timedProcess.waitForExit() == TimedProcess.FAILURE) {
                throw new ProcessException("Command: " + cmd + " failed to execute properly. Return value: "//$NON-NLS-1$//$NON-NLS-2$
                        + timedProcess.getProcessReturnValue());
            }
        } catch (IOException e) {
            throw new CoreException(e.getMessage());
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }

        HashMap<String, String> deviceNameId = new HashMap<String, String>();
        List<String> deviceNameList = parser.getDeviceList();
        List<String> deviceIDList = parser.getDeviceProductIDList();

        for (int i = 0; i < deviceNameList.size(); i++) {
            deviceNameId.put(deviceNameList.get(i), deviceIDList.get(i));
        }
        return deviceNameId;
    }

    /**
     * Pushes the getserial tool found under the given SDK path to the device, makes it executable,
     * then runs it and returns the ID the parser reads from its output. Root comes first because
     * the push writes into /vendor/bin. Each command that fails, whatever its kind, is rethrown as
     * this IDE's CoreException carrying its message.
     */
    public String getDeviceId(String srcPath,
            String name) throws CoreException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("adb"); //$NON-NLS-1$
        cmd.add("-s"); //$NON-NLS-1$
        cmd.add(name);
        // wait-for-device comes before shell in the same command, so the timed process also covers
        // waiting for the device.
        cmd.add("wait-for-device");//$NON-NLS-1$
        cmd.add("shell");//$NON-NLS-1$
        cmd.add("/vendor/bin/getserial"); //$NON-NLS-1$

        try {
            runAsRoot(name);
            IDECoreUtils.runCommand(new Path("adb"),//$NON-NLS-1$
                    new String[] {
                            "-s", name, "push", srcPath + "/tools/elfsigner/getserial/android_Release/getserial", "/vendor/bin"//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
                    });
            IDECoreUtils.runCommand(new Path("adb"),//$NON-NLS-1$
                    new String[] {
                            "-s", name, "shell", "chmod", "777", "/vendor/bin/getserial"//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
                    });

            // Unlike the push and chmod above, this step runs with a timeout, and its exit status
            // is checked before the ID is read.
            TimedProcess timedProcess = IDECoreUtils.runCommand_timeout(cmd, "./", 15);//$NON-NLS-1$
            Process process = timedProcess.getProcess();
            ADBOutputParser parser = new ADBOutputParser(process.getInputStream(), ADBOutputParser.PARSE_TYPE_DEVICE_ID);
            // start threads for reading from process streams
            parser.start();
            // parse process output
            parser.parseOutput();
            // shutdown the stream consumer thread
            parser.shutdown();

            if (timedProcess.waitForExit() == TimedProcess.ERROR) {
                throw new ProcessException(IDECoreMessages.IDECoreUtils_Device_Database_Timeout_Description);
            } else if (timedProcess.waitForExit() == TimedProcess.FAILURE) {
                throw new ProcessException("Command: " + cmd + " failed to execute properly. Return value: "//$NON-NLS-1$//$NON-NLS-2$
                        + timedProcess.getProcessReturnValue());
            }
            return parser.getDeviceId();
        } catch (org.eclipse.core.runtime.CoreException e) {
            throw new CoreException(e.getMessage());
        } catch (IOException e) {
            throw new CoreException(e.getMessage());
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * wait-for-device precedes get-state in one timed command. The returned int is whatever state
     * code the parser derived from the output.
     */
    public int getDeviceState(String name) throws CoreException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("adb"); //$NON-NLS-1$
        cmd.add("-s"); //$NON-NLS-1$
        cmd.add(name);
        cmd.add("wait-for-device");//$NON-NLS-1$
        cmd.add("get-state"); //$NON-NLS-1$

        TimedProcess timedProcess = IDECoreUtils.runCommand_timeout(cmd, "./", 15);//$NON-NLS-1$
        Process process = timedProcess.getProcess();
        ADBOutputParser parser = new ADBOutputParser(process.getInputStream(), ADBOutputParser.PARSE_TYPE_DEVICE_STATE);

        try {
            // start threads for reading from process streams
            parser.start();
            // parse process output
            parser.parseOutput();
            // shutdown the stream consumer thread
            parser.shutdown();

            if (timedProcess.waitForExit() == TimedProcess.ERROR) {
                throw new ProcessException(IDECoreMessages.IDECoreUtils_Device_Database_Timeout_Description);
            } else if (timedProcess.waitForExit() == TimedProcess.FAILURE) {
                throw new ProcessException("Command: " + cmd + " failed to execute properly. Return value: "//$NON-NLS-1$//$NON-NLS-2$
                        + timedProcess.getProcessReturnValue());
            }
        } catch (IOException e) {
            throw new CoreException(e.getMessage());
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }
        return parser.getDeviceState();
    }

    public IDeviceInfo getDeviceInfo(String name) throws CoreException {
        return null;
    }

    /**
     * Runs ls on the path on the device. A FAILURE exit means the file is absent, a timeout
     * throws, and otherwise the parser's three-way result decides; a result that is neither true
     * nor false raises a CoreException with Android_File_Status_Unknown.
     */
    public boolean fileexist(String name,
            String filename) throws CoreException {
        List<String> cmd = new ArrayList<String>();
        cmd.add("adb"); //$NON-NLS-1$
        cmd.add("-s"); //$NON-NLS-1$
        cmd.add(name);
        cmd.add("shell");//$NON-NLS-1$
        cmd.add("ls");//$NON-NLS-1$
        cmd.add(filename);
        TimedProcess timedProcess = IDECoreUtils.runCommand_timeout(cmd, "./", 15);//$NON-NLS-1$
        Process process = timedProcess.getProcess();
        ADBOutputParser parser = new ADBOutputParser(process.getInputStream(), ADBOutputParser.PARSE_TYPE_FILE_EXISTS);

        try {
            // start threads for reading from process streams
            parser.start();
            // parse process output
            parser.parseOutput();
            // shutdown the stream consumer thread
            parser.shutdown();

            if (timedProcess.waitForExit() == TimedProcess.ERROR) {
                throw new ProcessException(IDECoreMessages.IDECoreUtils_Device_Database_Timeout_Description);
            } else if (timedProcess.waitForExit() == TimedProcess.FAILURE) {
                return false;
            }
        } catch (IOException e) {
            throw new CoreException(e.getMessage());
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }
        final int result = parser.getBooleanResult();
        if (result == ADBOutputParser.RESULT_BOOL_FALSE) {
            return false;
        } else if (result == ADBOutputParser.RESULT_BOOL_TRUE) {
            return true;
        } else {
            throw new CoreException(AndroidMessages.Android_File_Status_Unknown);
        }
    }

    /**
     * Same flow as copyFiles, but it does not get root or supply a default destination, and it
     * runs chmod 755 after each push so the file can be executed. A missing source file returns
     * false at once, and any logged command failure makes the result false.
     */
    public boolean pushExecutable(String[] source, String destination, String deviceName) throws CoreException {
        boolean errorInRunningADB = false;
        String cmdName = "adb"; //$NON-NLS-1$
        String workingDir = "./"; //$NON-NLS-1$
        IConsole console = CCorePlugin.getDefault().getConsole(
                HLOSCorePlugin.PLUGIN_ID + ".console");//$NON-NLS-1$
        for (final String srcFilename : source) {
            String filename = new java.io.File(new Path(srcFilename).toPortableString()).getName();
            mkdir(deviceName, destination);
            String flashCmds[][] = new String[][] {
                    { "-s", deviceName, "shell", "rm", destination + "/" + filename },//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$
                    { "-s", deviceName, "push", srcFilename, destination + "/" + filename },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    { "-s", deviceName, "shell", "chmod", "755", destination + "/" + filename },//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$ //$NON-NLS-5$
            };
            File srcDir = new File(new Path(srcFilename).toPortableString());
            if (srcDir.exists()) {
                String absSrcDir = srcDir.getAbsolutePath();
                workingDir = absSrcDir.substring(0, absSrcDir.lastIndexOf(File.separator));
            } else {
                return false;
            }
            for (final String[] command : flashCmds) {
                try {
                    IDECoreUtils.runCommand(null, new Path(cmdName),
                            command, getEnv(), new Path(workingDir),
                            new NullProgressMonitor(), console, null, true);
                } catch (CoreException e) {
                    errorInRunningADB = true;
                    HLOSCorePlugin.log(e);
                }
            }
        }
        // The sync runs in the last file's directory, since workingDir is not reset here as it is
        // in copyFiles.
        String cmd = " -s" + " " + deviceName + " shell sync"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            IDECoreUtils.runCommand(null, new Path(cmdName),
                    cmd.split(" "), getEnv(), new Path(workingDir),//$NON-NLS-1$
                    new NullProgressMonitor(), console, null, true);
        } catch (CoreException e) {
            errorInRunningADB = true;
            HLOSCorePlugin.log(e);
        }
        return !errorInRunningADB;
    }

    /**
     * Gets root first so that protected device files can be read, then pulls one device path to a
     * local path, run from the current directory. True means the pull threw no CoreException.
     */
    public boolean pullFile(String source, String destination, String deviceName) throws CoreException {
        String cmdName = "adb"; //$NON-NLS-1$
        boolean errorInRunningADB = false;

        this.runAsRoot(deviceName);

        IConsole console = null;
        String workingDir = "./"; //$NON-NLS-1$
        String[] pullCmd = { "-s", deviceName, "pull", source, destination }; //$NON-NLS-1$ //$NON-NLS-2$
        console = CCorePlugin.getDefault().getConsole(HLOSCorePlugin.PLUGIN_ID + ".console");//$NON-NLS-1$
        try {
            IDECoreUtils.runCommand(null, new Path(cmdName),
                    pullCmd, getEnv(), new Path(workingDir),
                    new NullProgressMonitor(), console, null, true);
        } catch (CoreException e) {
            errorInRunningADB = true;
            HLOSCorePlugin.log(e);
        }
        return !errorInRunningADB;
    }

    /**
     * Runs a complete caller-built command line, adb itself included, with the same 15 timeout.
     * Output is parsed in the PARSE_TYPE_AMDB_ERROR mode, and the parser's error string is
     * returned once the exit checks pass.
     */
    public String runCommand(List<String> cmd) throws CoreException {
        TimedProcess timedProcess = IDECoreUtils.runCommand_timeout(cmd, "./", 15);//$NON-NLS-1$
        Process process = timedProcess.getProcess();
        ADBOutputParser parser = new ADBOutputParser(process.getInputStream(), ADBOutputParser.PARSE_TYPE_AMDB_ERROR);

        try {
            // start threads for reading from process streams
            parser.start();
            // parse process output
            parser.parseOutput();
            // shutdown the stream consumer thread
            parser.shutdown();

            if (timedProcess.waitForExit() == TimedProcess.ERROR) {
                throw new ProcessException(IDECoreMessages.IDECoreUtils_Device_Database_Timeout_Description);
            } else if (timedProcess.waitForExit() == TimedProcess.FAILURE) {
                throw new ProcessException("Command: " + cmd + " failed to execute properly. Return value: "//$NON-NLS-1$//$NON-NLS-2$
                        + timedProcess.getProcessReturnValue());
            }
        } catch (IOException e) {
            throw new CoreException(e.getMessage());
        } catch (InterruptedException e) {
            throw new CoreException(e.getMessage());
        }
        return parser.getErrorStringResult();
    }

    public void Init() throws CoreException {
    }

    /**
     * adb devices are hardware: the parser already leaves the emulators out.
     */
    public int getDeviceType(String deviceName) throws CoreException {
        return Device.HARDWARE;
    }

    /**
     * Reads the device's serial with the getserial tool of the SDK named by HEXAGON_SDK_ROOT.
     */
    public String getDeviceId(String deviceName) throws CoreException {
        IProjectProperty sdkRoot = IDECorePlugin.getProperty("HEXAGON_SDK_ROOT"); //$NON-NLS-1$
        return getDeviceId(sdkRoot == null ? null : sdkRoot.getValue().toString(), deviceName);
    }

    /**
     * The device id is ignored; the lookup goes by name alone.
     */
    public IDeviceInfo getDeviceInfo(String deviceName, String deviceId) throws CoreException {
        return getDeviceInfo(deviceName);
    }

    public String getDeviceInfoBundleName() {
        return HLOSCorePlugin.PLUGIN_ID;
    }

    public boolean canFindDevices() {
        return true;
    }

    public Object getHLOS() {
        return this;
    }
}

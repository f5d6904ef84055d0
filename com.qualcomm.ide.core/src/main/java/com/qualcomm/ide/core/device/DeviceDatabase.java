/*
 * Keeps a map of devices keyed by name, loads it from an XML file in the plugin state location,
 * and keeps it current by polling every registered IDeviceFinder. initDeviceDatabase must run
 * first: it reads the file, loads the finder extensions, runs each finder's Init synchronously and
 * then starts a daemon poll thread. shutdownDeviceDatabase writes the map back to the file. Each
 * poll marks devices missed since the previous sweep as disconnected, refreshes the devices that
 * were found, and sends connect, disconnect and status events to device listeners through Jobs. A
 * state field gates the background polling, and the public getters switch SLEEP to ENABLE before
 * polling on the caller's thread. Under ENABLE, an error drops the state back to SLEEP and passes
 * the message to database listeners.
 */
package com.qualcomm.ide.core.device;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.core.exceptions.ProcessException;
import com.qualcomm.ide.hlos.IHLOS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeviceDatabase {

 /**
  * Set true once any poll stores a device and never reset. Shutdown writes the file when it is set
  * or when the file does not exist.
  */
 private boolean isDirty = false;
 /**
  * Keyed by device name. Several methods guard it with synchronized(devicedb), while
  * updateDeviceDatabase locks the instance instead.
  */
 private Map<String, Device> devicedb = new HashMap<String, Device>();
 private List<IDeviceFinder> deviceFinders = new ArrayList<IDeviceFinder>();
 /**
  * Copy-on-write lets the notification Jobs iterate while listeners are added or removed from
  * other threads.
  */
 private List<IDeviceListener> deviceListeners = new CopyOnWriteArrayList<IDeviceListener>();

 /**
  * Evaluated at construction, so IDECorePlugin.getDefault() must already return the plugin before
  * the first instance is created.
  */
 private String filename = IDECorePlugin.getDefault().getStateLocation().append("com.qualcomm.ide.core.devicedb.xml")
   .toPortableString();

 private String ROOT_ELEMENT = "devices";

 private static DeviceDatabase deviceDatabase;

 // update thread

 class DeviceDatabaseUpdateThread extends Thread {

  public DeviceDatabaseUpdateThread() {
  }

  /**
   * Waits in 100 ms steps while the state is DISABLE or SLEEP or the period is not positive, then
   * polls once and sleeps for the period. With the default period of 1, an enabled database polls
   * about once a second. An interrupt is logged and the loop goes on.
   */
  public void run() {
   while (true) {
    try {
     while ((deviceDatabaseState == DeviceDatabase.DISABLE) || (deviceDatabaseState == DeviceDatabase.SLEEP)
       || (deviceDatabaseRefreshTimePeriod <= 0)) {
      Thread.sleep(100);
     }
     updateDeviceDatabase();
     Thread.sleep(deviceDatabaseRefreshTimePeriod * 1000);
    } catch (InterruptedException e) {
     IDECorePlugin.log(e);
    }

   }
  }

 }

 /**
  * Starts in SLEEP, so the thread idles until a getter switches the state to ENABLE.
  */
 public DeviceDatabase() {
  deviceDatabaseState = SLEEP;
  deviceDatabaseRefreshTimePeriod = 1;

 }

 /**
  * Synchronized on the instance so that the background poll and polls started by the getters never
  * overlap. Returns isDirty, which stays true once any device has been stored.
  */
 private synchronized boolean updateDeviceDatabase() {
  String[] deviceNames = null;

  String currentError = "";
  // Runs first so that devices not reported since the previous sweep become disconnected. It also
  // clears every active flag, and this sweep sets the flag again for each device it finds.
  removeInactiveDevices();

  for (IDeviceFinder deviceFinder : deviceFinders) {

   try {

    HashMap<String, String> deviceNameID = deviceFinder.getConnectedDevices();
    if ((deviceNames = deviceNameID.keySet().toArray(new String[deviceNameID.keySet().size()])) == null
      || deviceNames.length <= 0) {
     // no device found
     continue;
    }

    for (String deviceName : deviceNames) {
     if (null == deviceName || deviceName.trim().length() <= 0) {
      continue;
     }
     // An unknown name yields a fresh Device that is not yet in the map; updateDevice stores it.
     Device device = getDevice(deviceName);
     try {
      // Cleared before the setters below, so the status event at the end fires only if this sweep
      // changed the product id, id or error text. Type and state changes do not set the flag.
      device.setDeviceDirty(false);

      device.setProductID(deviceNameID.get(deviceName));
      device.setDeviceType(deviceFinder.getDeviceType(device.getName()));
      int currstate = deviceFinder.getDeviceState(device.getName());
      // Read before setConnectionState replaces it, so the transition can be compared below.
      int prevstate = device.getConnectionState();
      // The first time a device is seen, HLOS comes from the finder and runAsRoot is called. After
      // that, runAsRoot runs again only on a change into CONNECTED. If the finder returns null,
      // HLOS stays null and this branch runs again on the next sweep.
      if (null == device.getHLOS()) {
       device.setHLOS(deviceFinder.getHLOS());
       IHLOS hlos = (IHLOS) device.getHLOS();
       if (null != hlos) {
        hlos.runAsRoot(deviceName);
       }

      } else {
       if (currstate != prevstate && currstate == Device.CONNECTED) {
        IHLOS hlos = (IHLOS) device.getHLOS();
        hlos.runAsRoot(deviceName);
       }

      }

      device.setConnectionState(currstate);
      device.setActive(true);
      updateDevice(deviceName, device);
      isDirty = true;

      // Events go out only on a transition, and only for the CONNECTED and DISCONNECTED states.
      if (currstate != prevstate) {

       if (Device.CONNECTED == currstate) {
        notifyEvents(device, Device.CONNECTED);
       } else if (Device.DISCONNECTED == currstate) {
        notifyEvents(device, Device.DISCONNECTED);
       }

      }

      // The id is fetched only when it is missing or blank. The info is fetched only when it is
      // not yet valid and an id exists.
      if (device.getId() == null || !(device.getId().trim().length() > 0)) {

       device.setId(deviceFinder.getDeviceId(device.getName()));

      }
      if (!device.isDeviceInfoValid() && device.getId() != null) {
       device.setOtherInfo(deviceFinder.getDeviceInfoBundleName(), deviceFinder.getDeviceInfo(device.getName(),
         device.getId()));
      }
      updateDevice(deviceName, device);

     } catch (ProcessException e) {
      // The error is stored on the device, and a status event goes out only if that made it dirty.
      // Under ENABLE, the database drops to SLEEP, tells database listeners and ends the sweep, so
      // the remaining devices and finders are skipped this time.
      device.setErrorMessage(e.getMessage());

      if (device.isDeviceDirty()) {
       notifyEvents(device, IDeviceListener.DEVICE_STATUS);

       if (deviceDatabaseState == DeviceDatabase.ENABLE) {
        setDeviceDatabaseState(DeviceDatabase.SLEEP);

        notifyDeviceDatabaseEvents(e.getMessage());
        return isDirty;
       }
      }

      continue;

     } catch (CoreException e) {
      // Handled the same way as the ProcessException branch above.
      device.setErrorMessage(e.getMessage());

      if (device.isDeviceDirty()) {
       notifyEvents(device, IDeviceListener.DEVICE_STATUS);

       if (deviceDatabaseState == DeviceDatabase.ENABLE) {
        setDeviceDatabaseState(DeviceDatabase.SLEEP);

        notifyDeviceDatabaseEvents(e.getMessage());
        return isDirty;
       }
      }

      continue;
     }

     // A successful device clears its error to an empty string. When it was null before, this
     // alone marks the device dirty.
     device.setErrorMessage("");
     if (device.isDeviceDirty()) {
      notifyEvents(device, IDeviceListener.DEVICE_STATUS);

     }
    }

   } catch (CoreException e) {

    // A failure at finder level, outside any single device, is recorded before the state is
    // checked.
    previousError = e.getMessage();

    if (deviceDatabaseState == DeviceDatabase.ENABLE) {
     setDeviceDatabaseState(DeviceDatabase.SLEEP);

     notifyDeviceDatabaseEvents(e.getMessage());
     return isDirty;
    } else {
     currentError = e.getMessage();
    }

   }
  }

  // Sends one empty message when errors stop. For example, in IGNORE_ERROR a failing poll sets
  // both previousError and currentError to "X", so nothing is sent. The next clean poll leaves
  // currentError as "", which differs from "X", so previousError is reset and listeners receive
  // "".
  if (currentError != null && (currentError.trim().length() >= 0) && !currentError.equals(previousError)) {
   previousError = "";
   notifyDeviceDatabaseEvents("");

  }

  return isDirty;

 }

 /**
  * If anything throws here, the later steps are skipped, including starting the poll thread.
  */
 public void initDeviceDatabase() throws CoreException {
  read();
  IExtensionRegistry reg = Platform.getExtensionRegistry();
  IExtensionPoint deviceFinderExtensionPoints = reg.getExtensionPoint(IDECorePlugin.PLUGIN_ID, "deviceIdentify");

  try {
   for (IConfigurationElement deviceFinder : deviceFinderExtensionPoints.getConfigurationElements()) {
    if (deviceFinder.getName().equals("deviceFinder")) {
     Object devFinder = deviceFinder.createExecutableExtension("class");
     if (devFinder instanceof IDeviceFinder) {
      // contains compares with equals, so a duplicate is caught only when two finder instances are
      // equal. Throwing stops loading the rest.
      if (deviceFinders.contains(devFinder)) {
       CoreException ce = new CoreException(DeviceMessages.DeviceDatabase_Duplicate_Device_Finder_Defined);
       IDECorePlugin.log(ce);
       throw ce;
      } else {
       deviceFinders.add((IDeviceFinder) devFinder);
      }
     }
    }
   }
  } catch (org.eclipse.core.runtime.CoreException ex) {
   throw new CoreException(ex.getMessage());
  }
  // Job.run is called directly rather than scheduled, so each Init runs synchronously on the
  // caller's thread. A failing finder is logged, the others still initialize, and the returned
  // status is discarded.
  new Job(DeviceMessages.DeviceDatabase_Device_Finded_Initialization) {
   @Override
   protected IStatus run(IProgressMonitor monitor) {
    IStatus status = new Status(Status.OK, IDECorePlugin.PLUGIN_ID,
      DeviceMessages.DeviceDatabase_Device_Finded_Initialization_Successful);

    for (IDeviceFinder devicefinder : deviceFinders) {
     try {
      devicefinder.Init();
     } catch (CoreException e) {
      status = new Status(Status.ERROR, IDECorePlugin.PLUGIN_ID, e.getMessage());
      IDECorePlugin.log(e);
     }
    }
    return status;
   }
  }.run(new NullProgressMonitor());
  DeviceDatabase.DeviceDatabaseUpdateThread deviceDatabaseUpdate = new DeviceDatabaseUpdateThread();
  // A daemon thread does not keep the JVM alive at exit.
  deviceDatabaseUpdate.setDaemon(true);
  deviceDatabaseUpdate.start();

 }

 /**
  * Calls delete on every device and then empties the map. It does not take the instance lock that
  * polling uses.
  */
 public void clearDeviceDatabase() {
  synchronized (devicedb) {
   for (Device device : devicedb.values()) {
    device.delete();
   }
   devicedb.clear();
  }

 }

 private Device getDevice(String deviceName) {
  Device dev = devicedb.get(deviceName);
  if (dev == null) {
   // new device
   return new Device(deviceName);
  } else {
   return dev;
  }
 }

 /**
  * A device is marked disconnected only when no sweep has set its active flag since the previous
  * call. For example, if X is found in sweep 1 and not in sweep 2, sweep 3 marks it disconnected
  * and sends the event. A device that is already disconnected gets prev equal to curr, so no
  * repeat event is sent. Devices stay in the map.
  */
 private void removeInactiveDevices() {
  synchronized (devicedb) {
   for (Device device : devicedb.values()) {
    if (!device.isActive()) {
     device.setConnectionState(Device.DISCONNECTED);

     if (device.getConnectionState() != device.getPreviousState()
       && device.getConnectionState() == Device.DISCONNECTED) {

      notifyEvents(device, Device.DISCONNECTED);
      devicedb.put(device.getName(), device);
     }
    }

    device.setActive(false);
   }
  }
 }

 /**
  * Storing a device also marks it active, which protects it in the next removeInactiveDevices
  * call.
  */
 private void updateDevice(String name, Device device) {
  synchronized (devicedb) {
   device.setActive(true);
   devicedb.put(name, device);
  }
 }

 /**
  * Returns false for a listener that is already registered.
  */
 public boolean addListener(IDeviceListener devicelistener) throws CoreException {
  if (deviceListeners.contains(devicelistener)) {
   return false;
  }

  if (deviceListeners.add(devicelistener)) {
   return true;
  }
  return false;
 }

 public boolean removeListener(IDeviceListener devicelistener) throws CoreException {
  if (!deviceListeners.contains(devicelistener)) {
   return false;
  }

  if (deviceListeners.remove(devicelistener)) {
   return true;
  }
  return false;
 }

 /**
  * Events are delivered asynchronously in a Job, and only to listeners whose type mask shares a
  * bit with the event code. For example, a listener of type 5 gets both DISCONNECTED (1) and
  * CONNECTED (4) events, while one of type 4 gets only connects.
  */
 private void notifyEvents(final Device device, final int event) {

  // If there are no listeners, return immediately.
  if (deviceListeners.size() <= 0) {
   return;
  }

  // Notify event to all listeners in Job
  Job notifyEvents = new Job(DeviceMessages.DeviceDatabase_Notify_Device_Database_Events_Listeners) {

   @Override
   protected IStatus run(IProgressMonitor monitor) {
    for (IDeviceListener listener : deviceListeners) {
     if ((listener.getType() & event) > 0) {
      listener.handleEvent(device, event);
     }
    }
    return new Status(Status.OK, IDECorePlugin.PLUGIN_ID, DeviceMessages.DeviceDatabase_Sent_Event_To_Listeners);
   }

  };
  notifyEvents.schedule();
 }

 /**
  * Database messages go to every database listener without filtering, also in a scheduled Job.
  */
 private void notifyDeviceDatabaseEvents(final String message) {

  // If there are no listeners, return immediately.
  if (devicedbListeners.size() <= 0) {
   return;
  }

  // Notify event to all listeners in Job
  Job notifyEvents = new Job(DeviceMessages.DeviceDatabase_Notify_Device_Database_Events_Listeners) {

   @Override
   protected IStatus run(IProgressMonitor monitor) {

    for (DeviceDatabaseListener listener : devicedbListeners) {
     listener.handleEvent(message);
    }
    return new Status(Status.OK, IDECorePlugin.PLUGIN_ID, DeviceMessages.DeviceDatabase_Sent_Event_To_Listeners);
   }

  };
  notifyEvents.schedule();
 }

 /**
  * With one connected device, that device is returned. With two, a hardware device always wins,
  * and otherwise the first simulator iterated is chosen. For example, a simulator plus hardware
  * returns the hardware in either order, and two hardware devices return the last one iterated.
  * Three or more connected devices throw, and none returns null.
  */
 public Device getCurrentDevice() throws CoreException {

  List<Device> connectedDevices = new ArrayList<Device>();

  // SLEEP becomes ENABLE, which also wakes the background thread. DISABLE and IGNORE_ERROR are
  // kept, and the poll below runs on the caller's thread in every state.
  if (deviceDatabaseState == DeviceDatabase.SLEEP) {
   setDeviceDatabaseState(DeviceDatabase.ENABLE);
  }
  updateDeviceDatabase();
  synchronized (devicedb) {
   for (Device cDev : devicedb.values()) {
    if (cDev.getConnectionState() == Device.CONNECTED) {
     connectedDevices.add(cDev);
    }
   }
  }
  switch (connectedDevices.size()) {
  case 0:
   return null;
  case 1:
   for (Device dev : connectedDevices) {
    if (dev.getConnectionState() == Device.CONNECTED) {
     return dev;
    }
   }
   return null;
  case 2:
   Device activeDevice = null;
   for (Device dev : connectedDevices) {
    if (dev.getConnectionState() == Device.CONNECTED) {
     if (activeDevice == null && (dev.getDeviceType() == Device.SIMULATOR)
       && dev.getConnectionState() == Device.CONNECTED) {
      activeDevice = dev;
     } else if ((dev.getDeviceType() == Device.HARDWARE) && dev.getConnectionState() == Device.CONNECTED) {
      activeDevice = dev;
     }
    }
   }
   return activeDevice;
  default:
   throw new CoreException(DeviceMessages.DeviceDatabase_More_Than_Two_Devices_Connected);
  }

 }

 /**
  * Returns every stored device, including disconnected ones, and throws only when the map is
  * empty.
  */
 public Device[] getAllDevices() throws CoreException {
  if (deviceDatabaseState == DeviceDatabase.SLEEP) {
   setDeviceDatabaseState(DeviceDatabase.ENABLE);
  }
  updateDeviceDatabase();

  synchronized (devicedb) {
   if (null == devicedb || !(devicedb.size() > 0)) {
    throw new CoreException(DeviceMessages.DeviceDatabase_No_Device_Connected);
   }
   return devicedb.values().toArray(new Device[devicedb.size()]);
  }
 }

 /**
  * Throws when the map is empty. It returns an empty array when devices are stored but none is
  * connected.
  */
 public Device[] getValidDevices() throws CoreException {
  List<Device> devices = new ArrayList<Device>();
  if (deviceDatabaseState == DeviceDatabase.SLEEP) {
   setDeviceDatabaseState(DeviceDatabase.ENABLE);
  }
  updateDeviceDatabase();
  if (null == devicedb || !(devicedb.size() > 0)) {
   throw new CoreException(DeviceMessages.DeviceDatabase_No_Device_Connected);
  }

  synchronized (devicedb) {
   for (Device dev : devicedb.values()) {
    if (dev.getConnectionState() == Device.CONNECTED) {
     devices.add(dev);
    }
   }
  }
  return devices.toArray(new Device[devices.size()]);
 }

 /**
  * A missing or empty file leaves the map as it is. Parser and IO failures are logged rather than
  * thrown, but a failing Device.read propagates. Entries are keyed by their name attribute, so a
  * later duplicate replaces an earlier one.
  */
 private void read() throws CoreException {
  try {

   File fXmlFile = new File(filename);

   if (fXmlFile.exists() && fXmlFile.length() != 0) {

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // the device database never carries a DTD
    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(fXmlFile);

    doc.getDocumentElement().normalize();
    if (null == devicedb) {
     devicedb = new HashMap<String, Device>();
    }
    NodeList deviceList = doc.getElementsByTagName("device");
    for (int deviceIndex = 0; deviceIndex < deviceList.getLength(); deviceIndex++) {
     Element deviceElement = (Element) deviceList.item(deviceIndex);
     String deviceName = deviceElement.getAttribute("name");
     Device device = new Device(deviceName);
     device.read(deviceElement);
     devicedb.put(deviceName, device);
    }

   }
  } catch (ParserConfigurationException e) {
   IDECorePlugin.log(new CoreException(e.getMessage()));

  } catch (SAXException e) {
   IDECorePlugin.log(new CoreException(e.getMessage()));

  } catch (IOException e) {
   IDECorePlugin.log(new CoreException(e.getMessage()));

  }
 }

 /**
  * Rebuilds the whole document from the map and overwrites the file. Each device becomes a device
  * element under the devices root, indented by three spaces.
  */
 private void write() throws CoreException {
  try {

   DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
   DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
   Document doc = dBuilder.newDocument();
   Element rootElement = doc.createElement(ROOT_ELEMENT);
   doc.appendChild(rootElement);
   if (null != devicedb) {
    Iterator<String> iterator = devicedb.keySet().iterator();
    while (iterator.hasNext()) {
     String deviceId = iterator.next();
     Device device = devicedb.get(deviceId);
     if (null == device) {
      continue;
     }
     Element deviceNode = doc.createElement("device");
     device.write(doc, deviceNode);
     // append device node to root
     rootElement.appendChild(deviceNode);

    }
   }
   TransformerFactory transformerFactory = TransformerFactory.newInstance();
   Transformer transformer = transformerFactory.newTransformer();
   DOMSource source = new DOMSource(doc);
   StreamResult result = new StreamResult(new File(filename));
   transformer.setOutputProperty(OutputKeys.INDENT, "yes");
   transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
   transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
   transformer.transform(source, result);

  } catch (TransformerConfigurationException e) {
   throw new CoreException(e.getMessage());
  } catch (TransformerException e) {
   throw new CoreException(e.getMessage());
  } catch (ParserConfigurationException e) {
   throw new CoreException(e.getMessage());
  }
 }

 /**
  * Writes only when a poll has stored something or when no file exists yet.
  */
 public void shutdownDeviceDatabase() throws CoreException {

  if (this.isDirty || !new File(filename).exists()) {
   write();
  }
 }

 /**
  * Created lazily on the first call.
  */
 public static DeviceDatabase getDefault() {
  if (null == deviceDatabase) {
   deviceDatabase = new DeviceDatabase();
  }
  return deviceDatabase;
 }

 /**
  * SLEEP and DISABLE pause the thread. IGNORE_ERROR keeps polling, and errors never change it,
  * because only ENABLE falls back to SLEEP.
  */
 public static int SLEEP = -1;
 public static int ENABLE = 0;
 public static int IGNORE_ERROR = 1;
 public static int DISABLE = 2;

 /**
  * Written by the poll thread and by callers of the getters.
  */
 public int deviceDatabaseState;

 private List<DeviceDatabaseListener> devicedbListeners = new CopyOnWriteArrayList<DeviceDatabaseListener>();

 /**
  * Seconds between background polls; zero or less pauses polling.
  */
 private int deviceDatabaseRefreshTimePeriod;

 /**
  * The last finder-level error message, used to send a single empty message once errors stop.
  */
 private String previousError = "";

 public void setDeviceDatabaseState(int state) {
  deviceDatabaseState = state;
 }

 public int getDeviceDatabaseState() {
  return deviceDatabaseState;
 }

 public boolean addListener(DeviceDatabaseListener devicelistener) throws CoreException {
  if (devicedbListeners.contains(devicelistener)) {
   return false;
  }

  if (devicedbListeners.add(devicelistener)) {
   return true;
  }
  return false;
 }

 public boolean removeListener(DeviceDatabaseListener devicelistener) throws CoreException {
  if (!devicedbListeners.contains(devicelistener)) {
   return false;
  }

  if (devicedbListeners.remove(devicelistener)) {
   return true;
  }
  return false;
 }

 /**
  * The value is in seconds; a value of zero or less pauses the background thread.
  */
 public void setDeviceDatabaseThreadSleep(int time_in_s) {
  deviceDatabaseRefreshTimePeriod = time_in_s;
 }

}

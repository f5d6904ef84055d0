/*
 * Models one device record: its name, id, product id, hardware type, current and previous
 * connection state, an optional IDeviceInfo loaded from a named bundle, an opaque HLOS object and
 * an error message. The setters for id, product id, name and error message raise a dirty flag when
 * the value changes. A caller can clear the flag, apply updates, and then see whether anything it
 * reports has changed. read and write map the record to and from a DOM element with name, id,
 * type, bundle and infoClass attributes plus a nested deviceInfo child. setConnectionState moves
 * the current state into the previous one, so a transition can be spotted after each update.
 */
package com.qualcomm.ide.core.device;

import com.qualcomm.ide.core.exceptions.CoreException;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Device {

 //device status

 public static final int DISCONNECTED = 1;
 /**
  * DISCONNECTED and CONNECTED are distinct bits, so the database also uses them as event codes
  * that listeners match with a bit mask.
  */
 public static final int CONNECTED = 4;

 //device hardware

 public static final int SIMULATOR = 2;
 public static final int HARDWARE = 1;
 public static final int DEVICE_UNKNOWN = 0;

 public static final int AUTO_ADD = 1;
 public static final int MANUAL_ADD = 0;

 private int deviceType;
 private String id;
 private String productId;
 private String name;
 private String infoBundleName;
 private IDeviceInfo otherInfo;

 private Object hlos;

 private int currState;
 private int prevState;
 private boolean active;

 private String errorMessage;
 private boolean dirty;

 public Device(String _name) {
  name = _name;
  id = null;
  deviceType = DEVICE_UNKNOWN;
  currState = DISCONNECTED;
  prevState = DISCONNECTED;

  infoBundleName = null;
  otherInfo = null;

  hlos = null;

  // A new device starts dirty, so it counts as changed until someone clears the flag.
  dirty = true;
 }

 public boolean isDeviceDirty() {
  return this.dirty;
 }

 public void setDeviceDirty(boolean dirty) {
  this.dirty = dirty;
 }

 public String getId() {
  return id;
 }

 public String getRealId() {
  return productId;
 }

 public void setId(String _id) {
  String currentId = this.id;
  // A null id never raises the dirty flag, even when it clears a non-null id. An equal id leaves
  // the flag as it was: "A" to "A" keeps it, "A" to "B" sets it.
  if (_id != null && (currentId == null || !currentId.equals(_id))) {
   setDeviceDirty(true);
  }
  this.id = _id;
 }

 public void setProductID(String productId) {
  String currentProductId = this.productId;
  // When the current product id is null, the device is marked dirty even if the new value is also
  // null.
  if (currentProductId == null || !currentProductId.equals(productId)) {
   setDeviceDirty(true);
  }
  this.productId = productId;
 }

 public String getName() {
  return name;
 }

 public void setName(String _name) {
  String currentName = this.name;
  if (currentName == null || !currentName.equals(_name)) {
   setDeviceDirty(true);
  }
  this.name = _name;

 }

 public IDeviceInfo getOtherInfo() {
  return otherInfo;
 }

 /**
  * Attaching info does not touch the dirty flag.
  */
 public void setOtherInfo(String _bundle, IDeviceInfo _info) {
  infoBundleName = _bundle;
  otherInfo = _info;
 }

 /**
  * DOM getAttribute returns an empty string for a missing attribute, so an empty id is stored as
  * null and the device then reads back as new.
  */
 public void read(Element elem) throws CoreException {
  setName(elem.getAttribute("name"));
  String id = elem.getAttribute("id");
  if (id != null && id.length() > 0) {
   setId(id);
  } else {
   setId(null);
  }

  // A missing or non-numeric type attribute makes Integer.valueOf throw NumberFormatException,
  // which is not caught here.
  setDeviceType(Integer.valueOf(elem.getAttribute("type")).intValue());
  try {
   String bundleName = elem.getAttribute("bundle");
   // The info class is loaded only when both bundle and infoClass are non-empty. Otherwise
   // otherInfo keeps whatever it held before.
   if (bundleName != null && bundleName.length() > 0 && elem.getAttribute("infoClass").length() > 0) {
    Bundle bundle = Platform.getBundle(bundleName);

    Class<?> infoClass = bundle.loadClass(elem.getAttribute("infoClass"));

    // Instantiation needs an accessible no-argument constructor; the failures are rethrown as
    // CoreException below.
    Object object = infoClass.newInstance();

    if (!(object instanceof IDeviceInfo)) {
     throw new CoreException(DeviceMessages.Device_Class_Not_Castable + IDeviceInfo.class);
    } else {
     IDeviceInfo info = (IDeviceInfo) object;
     NodeList deviceInfoList = elem.getElementsByTagName("deviceInfo");
     // Only the first deviceInfo child is read. Without one, the new info object is dropped and
     // otherInfo is left unchanged.
     if (deviceInfoList.getLength() > 0) {
      info.read((Element) deviceInfoList.item(0));
      setOtherInfo(bundleName, info);
     }
    }
   }
  } catch (ClassNotFoundException e) {
   throw new CoreException(DeviceMessages.Device_Class_Not_Found + IDeviceInfo.class);
  } catch (InstantiationException e) {
   throw new CoreException(e.getMessage());
  } catch (IllegalAccessException e) {
   throw new CoreException(e.getMessage());
  }
 }

 /**
  * Mirrors read. A null id is written as an empty string, so read maps it back to null.
  */
 public void write(Document doc, Element elem) {
  elem.setAttribute("name", this.getName());

  if (this.getId() == null) {
   elem.setAttribute("id", "");
  } else {
   elem.setAttribute("id", this.getId());
  }

  elem.setAttribute("type", String.valueOf(this.getDeviceType()));
  elem.setAttribute("bundle", this.getInfoBundleName());

  IDeviceInfo info = this.getOtherInfo();
  // With no info attached, infoClass is written empty and a placeholder with a no-op save still
  // emits an empty deviceInfo element. read then skips loading because infoClass is empty.
  if (info == null) {
   elem.setAttribute("infoClass", "");

   info = new IDeviceInfo() {

    @Override
    public void save(Document doc, Element elem) {
    }

    @Override
    public void read(Element elem) {
    }

    @Override
    public boolean isValid() {
     return false;
    }

    @Override
    public void delete() {
    }
   };
  } else {
   // read later loads the class by this name through the bundle named in the bundle attribute.
   elem.setAttribute("infoClass", info.getClass().getCanonicalName());
  }

  Element infoElem = doc.createElement("deviceInfo");
  info.save(doc, infoElem);
  elem.appendChild(infoElem);

 }

 public int getDeviceType() {
  return deviceType;
 }

 public void setDeviceType(int type) {
  this.deviceType = type;
 }

 public int getConnectionState() {
  return currState;
 }

 public void setConnectionState(int state) {
  // The previous state is copied before it is overwritten. Setting the same state twice makes both
  // equal, so a transition is only visible until the next call.
  prevState = currState;
  currState = state;
 }

 public int getPreviousState() {
  return prevState;
 }

 /**
  * Returns false when no info is attached.
  */
 public boolean isDeviceInfoValid() {
  if (otherInfo == null) {
   return false;
  }
  return otherInfo.isValid();

 }

 public String getInfoBundleName() {
  return infoBundleName;
 }

 public void setHLOS(Object hlos) {
  this.hlos = hlos;
 }

 public Object getHLOS() {
  return hlos;
 }

 public void setErrorMessage(String errMsg) {
  String currentError = this.errorMessage;
  if (currentError == null || !currentError.equals(errMsg)) {
   setDeviceDirty(true);
  }
  errorMessage = errMsg;
 }

 public String getErrorMessage() {
  return errorMessage;
 }

 /**
  * Clears the identity and marks the device disconnected. It leaves the product id, error message,
  * dirty flag and active flag as they were, and keeps the otherInfo reference after calling its
  * delete.
  */
 public void delete() {
  deviceType = DEVICE_UNKNOWN;
  id = null;
  name = null;

  infoBundleName = null;
  if (otherInfo != null) {
   otherInfo.delete();
  }

  hlos = null;
  currState = DISCONNECTED;
  prevState = DISCONNECTED;
 }

 /**
  * True while no id has been assigned, including after delete or after reading an empty id.
  */
 public boolean isNew() {
  return this.id == null;
 }

 /**
  * The database clears this flag at the start of each sweep and sets it again for each device a
  * finder reports.
  */
 public boolean isActive() {
  return active;
 }

 public void setActive(boolean active) {
  this.active = active;
 }
}

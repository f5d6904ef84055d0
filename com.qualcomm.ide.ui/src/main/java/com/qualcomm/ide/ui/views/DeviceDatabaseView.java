/*
 * Shows every device known to DeviceDatabase in a three-column table (name with type icon,
 * connection-state icon, error text), with a red status line below, a Properties toolbar action
 * and a right-click restart item. The constructor registers two listeners that push device and
 * status changes onto the UI thread, createPartControl builds the widgets and initial input, and
 * dispose unregisters the listeners. The table viewer's Device[] input is the shared state:
 * restart lookup, menu enablement and the connected-device count all read it. Each confirmed
 * restart runs on its own thread, and failures come back through displayMessageToUI.
 */
package com.qualcomm.ide.ui.views;

import com.qualcomm.ide.core.device.Device;
import com.qualcomm.ide.core.device.DeviceDatabase;
import com.qualcomm.ide.core.device.DeviceDatabaseListener;
import com.qualcomm.ide.core.device.IDeviceListener;
import com.qualcomm.ide.core.exceptions.CoreException;
import com.qualcomm.ide.hlos.IHLOS;
import com.qualcomm.ide.ui.IDEUIImages;
import com.qualcomm.ide.ui.IDEUIPlugin;
import com.qualcomm.ide.ui.wizard.DeviceDatabasePropertiesWizard;
import com.qualcomm.ide.ui.wizard.DeviceDatabasePropertiesWizardDialog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * Provides a view for the Device Database to display the devices list
 */
public class DeviceDatabaseView extends ViewPart {

    /**
     * The ID of the view
     */
    public static final String ID = "com.qualcomm.ide.ui.view.devicedb";

    /**
     * Its input is a Device[]; the menu handlers and getNumberOfConnectDevices cast getInput()
     * back to that type.
     */
    private TableViewer tableViewer;
    
    // checkbox reflecting the device database refresh state
    private Button chkDeviceDBRefresh = null;
    
    // device database listener
    private IDeviceListener deviceListener = null;
    /**
     * Receives free-form status messages from the device database, shown in the status label.
     */
    private DeviceDatabaseListener devicedbListener;
    
    // The menu for device restart
    private Menu restartMenu = null;
    
    // The menu item for device restart
    private MenuItem restartMenuItem = null;
    
    // Device database generic label for overall status
    private Label lblGenericLabel;
    
    // Color red
    private Color redColor = new Color(Display.getCurrent(), new RGB(255, 0, 0));
    
    /**
     * Built in makeActions and added to the view toolbar by contributeToActionBars.
     */
    private Action showDeviceDBProperties = null;

    /**
     * Constructor
     */
    public DeviceDatabaseView() {
        try {
            deviceListener = new IDeviceListener() {

                @Override
				public void handleEvent(Device device, int event) {

                    Device[] devices;
                    try {
                        // Each event reloads the full list with getAllDevices, whereas
                        // createPartControl starts from getValidDevices only.
                        devices = DeviceDatabase.getDefault().getAllDevices();
                        if ((devices != null) && (devices.length >= 0)) {
                            // syncExec holds the event thread until the table and count are
                            // updated on the UI thread.
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
								public void run() {
                                    try {
                                        tableViewer.setInput(devices);
                                        setGeneralStatus();
                                    } catch (Exception exc) {
                                    }
                                }
                            });
                        }
                    } catch (CoreException e) {
                        // events come from background jobs: the dialog opens on the UI thread
                        Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
                                DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices,
                                DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices + "\n" + e.getMessage()));
                    }
                }

                @Override
				public int getType() {
                    // Subscribes to every device event type.
                    return IDeviceListener.DEVICE_EVENT_ALL;
                }
            };
            // Registered at construction, before createPartControl has created tableViewer or the
            // label.
            DeviceDatabase.getDefault().addListener(deviceListener);
        } catch (CoreException e) {
            // Registration failure is reported, but the view is still constructed without that
            // listener.
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices,
                    DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices + "\n" + e.getMessage());
        }

        try {
            devicedbListener = new DeviceDatabaseListener() {
                @Override
                public void handleEvent(final String message) {

                    // A null or blank message restores the connected-device count; any other text
                    // replaces the label.
                    if ((message == null) || (message.trim().length() <= 0)) {
                        /*
                         * Show the overall status if there is no other
                         * info to display
                         */
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                setGeneralStatus();
                            }
                        });

                    } else {
                        // Messages arriving before createPartControl has created the label are
                        // dropped.
                        if (lblGenericLabel != null) {

                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    lblGenericLabel.setText(message);
                                }
                            });
                        }
                    }
                }
            };
            DeviceDatabase.getDefault().addListener(devicedbListener);

        } catch (CoreException e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices,
                    DeviceDatabaseMessages.DeviceDatabaseView_ErrorRefreshingDevices + "\n" + e.getMessage());
        }
    }

    public void setDeviceDatabaseState(boolean state) {
        chkDeviceDBRefresh.setSelection(state);
    }

    /**
     * Create contents of the view container
     * 
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        
        composite.setLayout(new GridLayout(1, false));

        // create the Actions shown on the ActionBar
        makeActions();
        // makeActions must run first, otherwise contributeToActionBars would add a null action.
        contributeToActionBars();
        
        // Three equal weights split the table width evenly across the three columns.
        TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(1));
        tableLayout.addColumnData(new ColumnWeightData(1));
        tableLayout.addColumnData(new ColumnWeightData(1));
        
        // MULTI allows several rows to be selected, and the restart item acts on all of them.
        Table table = new Table(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayout(tableLayout);
        
        // create Table viewer
        tableViewer = new TableViewer(table);
        tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // create Table viewer columns
        TableViewerColumn viewerColumn_Name = new TableViewerColumn(tableViewer, SWT.NONE);
        viewerColumn_Name.getColumn().setText(DeviceDatabaseMessages.DeviceDatabaseView_Name);

        TableViewerColumn viewerColumn_Value = new TableViewerColumn(tableViewer, SWT.NONE);
        viewerColumn_Value.getColumn().setText(DeviceDatabaseMessages.DeviceDatabaseView_Value);

        TableViewerColumn viewerColumn_Errors = new TableViewerColumn(tableViewer, SWT.NONE);
        viewerColumn_Errors.getColumn().setText("Error Messages");

        // assign label and content providers
        tableViewer.setLabelProvider(new DeviceDatabaseLabelProvider());
        // Each element of the Device[] input becomes one row.
        tableViewer.setContentProvider(new ArrayContentProvider());
        
        Device[] devices = null;
        try {
            // On CoreException the input stays unset, and getNumberOfConnectDevices then reports
            // zero.
            devices = DeviceDatabase.getDefault().getValidDevices();
        } catch (CoreException e1) {
            devices = null;
        }

        if ((devices != null) && (devices.length >= 0)) {
            tableViewer.setInput(devices);
        }

        // Pop-up menu on the table holding the single restart item.
        restartMenu = new Menu(tableViewer.getTable().getShell(), SWT.POP_UP);
        restartMenuItem = new MenuItem(restartMenu, SWT.PUSH);
        restartMenuItem.setText(DeviceDatabaseMessages.DeviceDatabaseView_Restart_MenuItem);
        tableViewer.getTable().setMenu(restartMenu);

        restartMenuItem.addSelectionListener(new SelectionListener() {

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
			public void widgetSelected(SelectionEvent e) {
                // restart the selected devices
                TableItem[] selectedItems = tableViewer.getTable().getSelection();
                // Confirm restart device with user
                if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                        DeviceDatabaseMessages.DeviceDatabaseView_ConfirmRestartDeviceTitle,
                        DeviceDatabaseMessages.DeviceDatabaseView_ConfirmRestartDeviceMessage)) {
                    // Declining the confirmation restarts nothing.
                    return;
                }
                for (TableItem selectedTableItem : selectedItems) {
                    String selected = selectedTableItem.getText(0);
                    // Column 0 text is the upper-cased name, optionally followed by two spaces and
                    // the real id, so the first space-separated word is the name; for example
                    // "DEV1  (ABC)" becomes "dev1", compared case-insensitively.
                    String deviceId = selected.split(" ")[0].toLowerCase();

                    Device device = null;
                    Device[] listOfDevices = (Device[]) tableViewer.getInput();
                    for (Device dev : listOfDevices) {
                        // only connected hardware devices can be restarted
                        if (dev.getName().equalsIgnoreCase(deviceId) && (dev.getDeviceType() == Device.HARDWARE)
                                && (dev.getConnectionState() == Device.CONNECTED)) {
                            // No break, so if several entries match, the last one in the input is
                            // used.
                            device = dev;
                        }
                    }
                    // Rows whose device is not connected hardware at this moment are skipped.
                    if (device == null) {
                        // no longer a connected hardware device
                        continue;
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final Device finalDevice = device;
                    // One thread per device, so restarts run concurrently and off the UI thread;
                    // both exception types end in the same error dialog.
                    Thread t = new Thread(new Runnable() {
                        @Override
						public void run() {
                            try {
                                restartWaitForDevice(finalDevice);
                            } catch (CoreException e) {
                                displayMessageToUI(DeviceDatabaseMessages.DeviceDatabaseView_DevicesRestartErrorTitle,
                                        DeviceDatabaseMessages.DeviceDatabaseView_DevicesRestartErrorMessage + "\n"
                                                + e.getMessage(), IStatus.ERROR);
                            } catch (InterruptedException e) {
                                displayMessageToUI(DeviceDatabaseMessages.DeviceDatabaseView_DevicesRestartErrorTitle,
                                        DeviceDatabaseMessages.DeviceDatabaseView_DevicesRestartErrorMessage + "\n"
                                                + e.getMessage(), IStatus.ERROR);
                            }
                        }
                    });
                    t.start();
                }
            }
        });

        tableViewer.getTable().addSelectionListener(new SelectionListener() {

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
			public void widgetSelected(SelectionEvent e) {
                // The item is enabled only when every selected row maps to connected hardware; an
                // empty selection leaves it disabled.
                boolean enableRestartButton = false;

                for (TableItem selectedTableItem : tableViewer.getTable().getSelection()) {
                    // Reset for each row; the break below stops at the first row without a match,
                    // leaving false.
                    enableRestartButton = false;
                    String selectedDevice = selectedTableItem.getText(0).split(" ")[0]
                            .toLowerCase();
                    Device[] listOfDevices = (Device[]) tableViewer.getInput();
                    for (Device dev : listOfDevices) {
                        // cannot restart if device is disconnected or
                        // not a hardware (it's a simulator)
                        if (dev.getName().equalsIgnoreCase(selectedDevice) && (dev.getDeviceType() == Device.HARDWARE)
                                && (dev.getConnectionState() == Device.CONNECTED)) {
                            enableRestartButton = true;
                            break;
                        }
                    }
                    if (!enableRestartButton) {
                        break;
                    }
                }
                restartMenuItem.setEnabled(enableRestartButton);
            }
        });

        // Created last, so before this point both listener updates and setGeneralStatus leave the
        // status line untouched.
        lblGenericLabel = new Label(composite, SWT.NONE);
        lblGenericLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblGenericLabel.setForeground(redColor);

        // Shows the initial count for the input set above.
        setGeneralStatus();
    }
    
    /**
     * Create the Actions shown on the Action Group
     */
    private void makeActions() {
        showDeviceDBProperties = new Action() {
            @Override
			public void run() {
                // Opens the device database properties wizard in its own dialog.
                DeviceDatabasePropertiesWizard wizard = new DeviceDatabasePropertiesWizard("Device database properties");
                DeviceDatabasePropertiesWizardDialog dialog = new DeviceDatabasePropertiesWizardDialog(Display
                                .getDefault().getActiveShell(), wizard);
                dialog.open();
            }
        };
        showDeviceDBProperties.setText("Properties");
        showDeviceDBProperties.setToolTipText("Show properties...");
        ImageDescriptor imageDesc = null;
        try {
            // The icon URL is properties.png resolved against this plugin bundle's "/icons/"
            // entry.
            imageDesc = ImageDescriptor.createFromURL(new URL(Platform.getBundle(IDEUIPlugin.getDefault().getBundle()
                    .getSymbolicName()).getEntry("/icons/"), "properties.png"));
        } catch (MalformedURLException e) {
            // The error is logged, and the action gets no image.
            IDEUIPlugin.log(e);
            imageDesc = null;
        }
        showDeviceDBProperties.setImageDescriptor(imageDesc);
    }

    /**
     * Contribute actions to the view buttonBar
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        IToolBarManager manager = bars.getToolBarManager();
        manager.add(showDeviceDBProperties);
    }

    /**
     * Counts connected hardware devices in the table input; for example, a connected hardware, a
     * connected simulator and a disconnected hardware give 1, and a null input gives 0.
     */
    private int getNumberOfConnectDevices() {
        int count = 0;

        Device[] listOfDevices = (Device[]) tableViewer.getInput();
        if (listOfDevices == null) {
            return count;
        }
        for (Device dev : listOfDevices) {
            // connected hardware devices only
            if ((dev.getDeviceType() == Device.HARDWARE)
                    && (dev.getConnectionState() == Device.CONNECTED)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Update the Device Database status label
     */
    private void setGeneralStatus() {
        // set label
        if (lblGenericLabel != null) {
            // Overwrites any message text that devicedbListener placed in the label.
            lblGenericLabel.setText("Number of connected devices : " + getNumberOfConnectDevices());
        }
    }

    @Override
    public void dispose() {
        // Each listener removal has its own try, so a failure is logged and the second removal,
        // menu and colour disposal still run.
        if (deviceListener != null) {
            // Remove the device listener for closing the view
            try {
                DeviceDatabase.getDefault().removeListener(deviceListener);
            } catch (Exception exc) {
                IDEUIPlugin.log(exc);
            }
        }

        if (devicedbListener != null) {
            // Remove the device listener for closing the view
            try {
                DeviceDatabase.getDefault().removeListener(devicedbListener);
            } catch (Exception exc) {
                IDEUIPlugin.log(exc);
            }
        }

        if (restartMenu != null) {
            restartMenu.dispose();
        }
        // The colour is created in a field initializer and must be released explicitly.
        redColor.dispose();
        super.dispose();
    }

    /**
     * Set the focus to the view
     */
    @Override
    public void setFocus() {

    }

    /**
     * Label provider for the device table
     */
    public class DeviceDatabaseLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * Return the image for each column
         * 
         * @param element
         * @param columnIndex
         *            the column index to retrieve the image
         */
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // Elements are the Device entries from the table input.
            Device dev = (Device) element;
            switch (columnIndex) {
            // Column 0 shows the type icon; a type that is neither hardware nor simulator falls
            // through to a null image.
            case 0:
                int type = dev.getDeviceType();
                if (type == Device.HARDWARE) {

                    return IDEUIImages.DESC_HARDWARE;
                } else if (type == Device.SIMULATOR) {

                    return IDEUIImages.DESC_SIMULATOR;
                }
                break;
            case 1:
                // Column 1 shows the connection icon; any state other than connected or
                // disconnected gets the unknown icon.
                int state = dev.getConnectionState();
                if (state == Device.CONNECTED) {

                    return IDEUIImages.DESC_CONNECTED;
                } else if (state == Device.DISCONNECTED) {

                    return IDEUIImages.DESC_DISCONNECTED;
                } else {

                    return IDEUIImages.DESC_UNKNOWN;
                }
            default:
                break;
            }
            return null;
        }

        /**
         * Return the name for each column
         * 
         * @param element
         * @param columnIndex
         *            the column index to retrieve the name
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Column 1 has no text case, so it shows only its icon.
            Device dev = (Device) element;
            switch (columnIndex) {
            case 0:
                String realId = dev.getRealId();
                String displayString = dev.getName().toUpperCase();
                // Example: name "dev1" with real id "abc" gives "DEV1  (ABC)"; without a real id
                // only "DEV1".
                if ((realId != null) && (realId != "") && (realId.equals("") == false)) {
                    displayString += ("  (" + realId.toUpperCase() + ")");
                }
                return displayString;
            case 2:
                String error = dev.getErrorMessage();
                // A null or empty error returns null, leaving the cell blank.
                if ((error != null) && (error != "") && (error.equals("") == false)) {
                    return error;
                }
                break;
            default:
                break;
            }
            return null;
        }
    }
    
    /**
     * Called on the worker threads started by the restart item; it blocks until restartTarget
     * returns.
     */
    public void restartWaitForDevice(Device device) throws CoreException, InterruptedException {
        IHLOS hlos = (IHLOS) device.getHLOS();
        // A device without an HLOS cannot be restarted, and this is reported as an invalid device.
        if (hlos == null) {
            throw new CoreException(DeviceDatabaseMessages.DeviceDatabaseView_InvalidDevice);
        }

        // A false result from restartTarget is turned into a restart-failure exception.
        boolean rebootSuccess = hlos.restartTarget(device.getName());
        if (rebootSuccess == false) {
            throw new CoreException(DeviceDatabaseMessages.DeviceDatabaseView_DeviceRestartFailure);
        }
    }
    
    public void displayMessageToUI(String title, String message, int severity) {
        // Display the message in a dialog matching the severity
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Only OK, INFO, WARNING and ERROR are handled; any other severity, such as
                // CANCEL, shows nothing.
                if (severity == IStatus.OK || severity == IStatus.INFO) {
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
                } else if (severity == IStatus.WARNING) {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message);
                } else if (severity == IStatus.ERROR) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), title, message);
                }
            }
        });
    }

    @Override
    public Image getTitleImage() {
        // Icon shown on the view's tab.
        return IDEUIImages.DESC_DEVICE_LIST;
    }
}

/*
 * Runs the bundle's JUnit Jupiter tests inside a live workbench. start blocks in the workbench
 * loop, and the advisor's postStartup starts a background thread that finds and runs the tests and
 * then asks the UI thread to close the workbench. The loop then returns and start goes on. The
 * summary passes from the test thread to start through a field that start reads only after the
 * loop has ended.
 */
package com.qualcomm.ide.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import com.qualcomm.ide.application.QualcommIDEWorkbenchAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the product's workbench with its own advisor and, once the window is up, runs every
 * *Test class of this bundle on a separate thread (UI work goes through the display). Prints
 * "N passed, N failed" and answers 1 when a test failed.
 */
public class TestApplication implements IApplication {

    /**
     * Written by the test thread and read by start only after createAndRunWorkbench has returned.
     */
    private TestExecutionSummary summary;

    public Object start(IApplicationContext context) throws Exception {
        final Display display = PlatformUI.createDisplay();
        PlatformUI.createAndRunWorkbench(display, new QualcommIDEWorkbenchAdvisor() {
            @Override
            public void postStartup() {
                new Thread("tests") {
                    @Override
                    public void run() {
                        try {
                            summary = runTests();
                        } finally {
                            // This is in finally so the workbench closes even when running the
                            // tests throws; asyncExec is used because close must run on the UI
                            // thread, not this one.
                            display.asyncExec(() -> PlatformUI.getWorkbench().close());
                        }
                    }
                }.start();
            }
        });
        display.dispose();
        // Prints at most 20 stack-trace lines per failure.
        summary.printFailuresTo(new java.io.PrintWriter(System.out, true), 20);
        System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTestsFailedCount() + " failed");
        // A run with no success also gives 1: when no *Test class is found the summary is 0
        // passed, 0 failed, so the exit code is 1.
        return summary.getTestsFailedCount() == 0 && summary.getTestsSucceededCount() > 0 ? EXIT_OK : Integer.valueOf(1);
    }

    private static TestExecutionSummary runTests() {
        Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
        List<ClassSelector> selectors = new ArrayList<ClassSelector>();
        // Searches the package folder and its subfolders; findEntries gives null when nothing
        // matches, which the loop condition allows for.
        Enumeration<URL> entries = bundle.findEntries("com/qualcomm/ide/tests", "*Test.class", true);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            // The leading slash and the suffix are cut and slashes become dots, so
            // /com/qualcomm/ide/tests/FooTest.class becomes com.qualcomm.ide.tests.FooTest.
            String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
            try {
                // Loads through the bundle so the class comes from the bundle's own class loader.
                selectors.add(selectClass(bundle.loadClass(name)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Auto-registration is off, so only the Jupiter engine added here runs the selected
        // classes.
        Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine()).build());
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
        return listener.getSummary();
    }

    public void stop() {
    }
}

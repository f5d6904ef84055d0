package com.qualcomm.ide.tests;

import com.qualcomm.ide.core.IDECorePlugin;
import com.qualcomm.ide.core.properties.ProjectProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/** What several tests need: running on the UI thread, projects and files in the workspace. */
final class TestSupport {

    /** Runs the work on the UI thread and hands back its result, or throws what it threw. */
    static <T> T ui(Supplier<T> work) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<RuntimeException> failure = new AtomicReference<RuntimeException>();
        AtomicReference<Error> error = new AtomicReference<Error>();
        Display.getDefault().syncExec(() -> {
            try {
                result.set(work.get());
            } catch (RuntimeException e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static IProject project(String name, String... natures) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
            description.setNatureIds(natures);
            project.create(description, null);
        }
        project.open(null);
        return project;
    }

    static IFile file(IProject project, String path, String contents) throws CoreException {
        IFile file = project.getFile(path);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(contents.getBytes()), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(contents.getBytes()), true, null);
        }
        return file;
    }

    /**
     * Makes the Hexagon SDK folder of the tests, holding the getserial tool that Android pushes to
     * a device, and names it in HEXAGON_SDK_ROOT.
     */
    static File sdk() throws Exception {
        File sdk = new File(new File(System.getProperty("user.dir")).getParentFile(), "sdk");
        File getserial = new File(sdk, "tools/elfsigner/getserial/android_Release/getserial");
        getserial.getParentFile().mkdirs();
        Files.writeString(getserial.toPath(), "getserial");
        IDECorePlugin.setProperty(new ProjectProperty("HEXAGON_SDK_ROOT", sdk.getPath()));
        return sdk;
    }

    private TestSupport() {
    }
}

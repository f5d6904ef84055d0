/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/** Logs for the make plug-in and keeps the discovered path info of each project and language. */
public class MakeCorePlugin {
    private static final MakeCorePlugin plugin = new MakeCorePlugin();

    private final IDiscoveredPathManager discoveryManager = new IDiscoveredPathManager() {
        private final Map<InfoContext, IDiscoveredPathInfo> infos = new HashMap<InfoContext, IDiscoveredPathInfo>();

        public synchronized void updateDiscoveredInfo(InfoContext context, IDiscoveredPathInfo info,
                boolean updateContainer, List<IResource> changedResources) {
            infos.put(context, info);
        }
    };

    public static MakeCorePlugin getDefault() {
        return plugin;
    }

    public IDiscoveredPathManager getDiscoveryManager() {
        return discoveryManager;
    }

    public static void log(Throwable e) {
        ILog log = Platform.getLog(FrameworkUtil.getBundle(MakeCorePlugin.class));
        log.log(new Status(IStatus.ERROR, "org.eclipse.cdt.make.core", e.getMessage(), e));
    }
}

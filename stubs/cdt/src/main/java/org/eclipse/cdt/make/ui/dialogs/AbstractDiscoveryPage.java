/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.ui.dialogs;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.jface.dialogs.DialogPage;

/** A page of scanner discovery options, shown inside a container that holds the build info. */
public abstract class AbstractDiscoveryPage extends DialogPage {
    protected static final String SI_DIALOG = "Select the compiler";

    /** What hosts the page: it gives the build info and is told when the page changes. */
    public interface DiscoveryPageContainer {
        IScannerConfigBuilderInfo2 getBuildInfo();

        void updateContainer();
    }

    private DiscoveryPageContainer container;

    protected AbstractDiscoveryPage(String title) {
        super(title);
    }

    public void setContainer(DiscoveryPageContainer container) {
        this.container = container;
    }

    protected DiscoveryPageContainer getContainer() {
        return container;
    }

    public abstract boolean isValid();

    /** Applies the page to the container's build info (when the user confirms). */
    public void performApply() {
        populateBuildInfo(container.getBuildInfo());
    }

    protected abstract void populateBuildInfo(IScannerConfigBuilderInfo2 buildInfo);

    protected abstract void restoreFromBuildinfo(IScannerConfigBuilderInfo2 buildInfo);
}

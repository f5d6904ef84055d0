/* Stand-in for Eclipse CDT, written for the Hexagon IDE from its callers: not CDT code. */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/** The scanner discovery settings of a project, per provider. */
public interface IScannerConfigBuilderInfo2 {
    List<String> getProviderIdList();

    String getProviderRunCommand(String providerId);

    void setProviderRunCommand(String providerId, String command);

    String getProviderRunArguments(String providerId);

    void setProviderRunArguments(String providerId, String arguments);

    boolean isProviderOutputParserEnabled(String providerId);

    void setProviderOutputParserEnabled(String providerId, boolean enabled);

    boolean isUseDefaultProviderCommand(String providerId);

    /** Keeps one settings object per project, created with the given provider's defaults. */
    class Store {
        /**
         * Settings live only in this map for the run; CDT's settings object writes them to the
         * project on save, which this interface does not offer.
         */
        private static final Map<IProject, IScannerConfigBuilderInfo2> infos = new HashMap<IProject, IScannerConfigBuilderInfo2>();

        public static synchronized IScannerConfigBuilderInfo2 get(IProject project, final String providerId,
                final String command, final String arguments) {
            IScannerConfigBuilderInfo2 info = infos.get(project);
            if (info == null) {
                info = new IScannerConfigBuilderInfo2() {
                    private final Map<String, String[]> settings = new LinkedHashMap<String, String[]>(
                            Map.of(providerId, new String[] { command, arguments, "true", "true" }));

                    public List<String> getProviderIdList() {
                        return new ArrayList<String>(settings.keySet());
                    }

                    public String getProviderRunCommand(String id) {
                        return settings.get(id)[0];
                    }

                    public void setProviderRunCommand(String id, String value) {
                        settings.get(id)[0] = value;
                        // Setting a command here also turns off the use-default flag, while CDT
                        // changes that flag only through its own setter.
                        settings.get(id)[3] = "false";
                    }

                    public String getProviderRunArguments(String id) {
                        return settings.get(id)[1];
                    }

                    public void setProviderRunArguments(String id, String value) {
                        settings.get(id)[1] = value;
                    }

                    public boolean isProviderOutputParserEnabled(String id) {
                        return Boolean.parseBoolean(settings.get(id)[2]);
                    }

                    public void setProviderOutputParserEnabled(String id, boolean enabled) {
                        settings.get(id)[2] = Boolean.toString(enabled);
                    }

                    public boolean isUseDefaultProviderCommand(String id) {
                        return Boolean.parseBoolean(settings.get(id)[3]);
                    }
                };
                infos.put(project, info);
            }
            return info;
        }
    }
}

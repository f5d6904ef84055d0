/*
 * Builds the text of a managed-build file for tests with two configurations, Debug and Release,
 * that differ only in the first entry of their include path. Each has an empty tool chain and one
 * compiler tool holding an include-path list, a true boolean debug option, an enumerated
 * optimization option set to the id of -O0 and an empty include-files list.
 */
package com.qualcomm.ide.tests;

/** The managed-build file of a project with a Debug and a Release configuration. */
final class Fixtures {

    static String buildFile() {
        return "<managedbuild>" + configuration("Debug", "/opt/hexagon/include") + configuration("Release", "/opt/release/include")
                + "</managedbuild>";
    }

    /**
     * name and include are pasted into attributes as they are, so they must hold no quotes,
     * ampersands or angle brackets.
     */
    private static String configuration(String name, String include) {
        return "<configuration name=\"" + name + "\"><toolChain/><tool id=\"compiler\">"
                + "<option id=\"hexagon.compiler.include.paths\" type=\"includePath\"><listValue value=\"" + include + "\"/>"
                + "<listValue value=\"/usr/include\"/></option>"
                + "<option id=\"hexagon.compiler.debug\" type=\"boolean\" value=\"true\"/>"
                + "<option id=\"hexagon.compiler.optimization\" type=\"enumerated\" value=\"opt.O0\">"
                + "<enum id=\"opt.O0\" name=\"-O0\"/><enum id=\"opt.O3\" name=\"-O3\"/></option>"
                + "<option id=\"hexagon.compiler.include.files\" type=\"includeFiles\"/>"
                + "</tool></configuration>";
    }

    private Fixtures() {
    }
}

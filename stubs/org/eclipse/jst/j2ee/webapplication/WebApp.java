/*
 * Stand-in for WTP's org.eclipse.jst.j2ee.webapplication.WebApp (not served by any registry): what
 * is read of a web module's WEB-INF/web.xml.
 */
package org.eclipse.jst.j2ee.webapplication;

/**
 * A plain value class here, whereas WTP's WebApp is an EMF model interface covering the full
 * descriptor.
 */
public class WebApp {

    private final String _version;

    private final String _displayName;

    public WebApp(String version, String displayName) {
        _version = version;
        _displayName = displayName;
    }

    /** The servlet specification version ("2.3", "2.4", "2.5", ...), or null if unknown. */
    public String getVersion() {
        return _version;
    }

    public String getDisplayName() {
        return _displayName;
    }
}

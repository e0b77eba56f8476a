/* Stand-in for the vendor compiler framework's application (not served by any registry). */
package javelin;

import com.bea.compiler.IApplication;
import com.bea.compiler.ICPL;
import com.bea.compiler.IJavelin;
import com.bea.compiler.client.ClientUtils;

/** An application: a named set of CPLs of one Javelin, with its client services. */
public class Application implements IApplication, ClientUtils.Provider {

    private final Javelin _javelin;
    private final String _name;
    private final Client _client = new Client();

    Application(Javelin javelin, String name) {
        _javelin = javelin;
        _name = name;
    }

    public ICPL createCPL(String name) {
        return new CPL(this, name);
    }

    /** Names are plain dotted class names here. */
    public String toName(String name) {
        return name == null ? null : name.intern();
    }

    public IJavelin getJavelin() {
        return _javelin;
    }

    Javelin javelin() {
        return _javelin;
    }

    public String getName() {
        return _name;
    }

    public ClientUtils.I getClientUtils() {
        return _client;
    }
}

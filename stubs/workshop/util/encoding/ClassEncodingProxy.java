/* Stand-in for the vendor utility library's lazy encoding proxy (not served by any registry):
   names an IEncoding class and instantiates it on first use. */
package workshop.util.encoding;

import com.bea.wlw.filesystem.spi.IEncoding;

public class ClassEncodingProxy implements IEncoding {

    /** The class name (a String) of the IEncoding to load. */
    protected Object _proxy;

    private IEncoding _resolved;
    private boolean _tried;

    public ClassEncodingProxy(String className) {
        _proxy = className;
    }

    /** @return a new instance of the named class, or null if it cannot be loaded */
    protected IEncoding resolve() {
        try {
            return (IEncoding) Class.forName(_proxy.toString(), true,
                    ClassEncodingProxy.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /** @return the resolved encoding, resolving it once; null when it cannot be loaded */
    public synchronized IEncoding getEncoding() {
        if (!_tried) {
            _tried = true;
            _resolved = resolve();
        }
        return _resolved;
    }

    public String getEncoding(byte[] content) {
        IEncoding e = getEncoding();
        return e == null ? null : e.getEncoding(content);
    }

    public String getEncoding(CharSequence text) {
        IEncoding e = getEncoding();
        return e == null ? null : e.getEncoding(text);
    }
}

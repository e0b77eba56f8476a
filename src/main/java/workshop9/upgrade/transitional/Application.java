/*
 * A singleton that exposes the class loader of the upgrade layer's own classes, which
 * ExtensionManager.getClassLoader hands out. get() always returns the one instance.
 */
package workshop9.upgrade.transitional;

/**
 * The running application as the upgrade layer sees it: the class loader of this plug-in, which
 * loads the built-in document handlers and upgraders named in extension.xml.
 */
public class Application
{
    private static final Application INSTANCE = new Application();

    protected Application()
    {
    }

    public static Application get()
    {
        return INSTANCE;
    }

    public ClassLoader getClassLoader()
    {
        return Application.class.getClassLoader();
    }
}

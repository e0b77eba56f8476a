/* Stand-in for the vendor compiler framework's compiler (not served by any registry): creates
   applications and keeps the extension to language registry. */
package javelin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.bea.compiler.IApplication;
import com.bea.compiler.IJavelin;
import com.bea.compiler.ILanguage;
import com.bea.compiler.options.IOptions;

import javelin.java.JavaLanguage;

/**
 * Language plug-in: a language is an {@link ILanguage}. The built-in Java language is always
 * registered; the classes named in {@link #LANGUAGE_CLASSES} are loaded reflectively when
 * present (each needs a public no-arg constructor), so languages that live in other packages
 * plug in without this class depending on them. {@link #registerLanguage(ILanguage)} adds one
 * explicitly. Each Javelin copies the registry when created; setDefaultLanguageForExtension
 * changes only that Javelin's copy.
 */
public class Javelin implements IJavelin {

    /** Languages loaded by name, if present on the class path. */
    public static final String[] LANGUAGE_CLASSES = {
        "javelin.jsp.JspLanguage",
        "language.properties.PropertiesLanguage",
        "com.bea.languages.xml.XmlLanguage",
    };

    private static final Map<String, ILanguage> s_languages = new LinkedHashMap<String, ILanguage>();
    private static boolean s_loaded;

    private final Map<String, ILanguage> _languages;
    private final OptionsMap _formattingOptions = new OptionsMap();

    /**
     * The flags are kept for the callers' signature; they select compiler modes (such as
     * incremental or threaded compilation) that this compiler does not distinguish.
     */
    public Javelin(boolean flag1, boolean flag2, boolean flag3) {
        synchronized (s_languages) {
            loadLanguages();
            _languages = new LinkedHashMap<String, ILanguage>(s_languages);
        }
    }

    /** Registers a language for all its extensions, replacing earlier claims. */
    public static void registerLanguage(ILanguage language) {
        synchronized (s_languages) {
            for (String ext : language.getExtensions()) {
                s_languages.put(ext.toLowerCase(), language);
            }
        }
    }

    private static void loadLanguages() {
        if (s_loaded) {
            return;
        }
        s_loaded = true;
        Map<String, ILanguage> explicit = new LinkedHashMap<String, ILanguage>(s_languages);
        registerLanguage(new JavaLanguage());
        for (String name : LANGUAGE_CLASSES) {
            try {
                Class<?> c = Class.forName(name, true, Javelin.class.getClassLoader());
                registerLanguage((ILanguage) c.getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                // not part of this build
            } catch (Exception e) {
                System.err.println("Javelin: cannot load language " + name + ": " + e);
            } catch (LinkageError e) {
                System.err.println("Javelin: cannot load language " + name + ": " + e);
            }
        }
        // Explicit registrations made before the first Javelin win over the defaults.
        s_languages.putAll(explicit);
    }

    public IApplication createApplication(String name) {
        return new Application(this, name);
    }

    public ILanguage getDefaultLanguageForExtension(String ext) {
        if (ext == null) {
            return null;
        }
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        synchronized (_languages) {
            return _languages.get(ext.toLowerCase());
        }
    }

    public void setDefaultLanguageForExtension(String ext, ILanguage language) {
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        synchronized (_languages) {
            if (language == null) {
                _languages.remove(ext.toLowerCase());
            } else {
                _languages.put(ext.toLowerCase(), language);
            }
        }
    }

    public IOptions getFormattingOptions() {
        return _formattingOptions;
    }

    /** A plain map of options. */
    public static class OptionsMap implements IOptions {
        private final Map<String, Object> _map = new LinkedHashMap<String, Object>();

        public synchronized Object getOption(String name) {
            return _map.get(name);
        }

        public synchronized void setOption(String name, Object value) {
            _map.put(name, value);
        }
    }
}

/* Stand-in for the vendor compiler framework's CPL (not served by any registry). */
package javelin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bea.compiler.IApplication;
import com.bea.compiler.ICPL;
import com.bea.compiler.ISourceFile;
import com.bea.wlw.filesystem.IFile;

/** A project's source files (keyed by IFile), binary paths and features. */
public class CPL implements ICPL {

    /**
     * Builds a feature on demand when none was set (e.g. a CPL's ITagLibraryFeature from its
     * IWebAppProjectFeature). Register with {@link CPL#addFeatureFactory}.
     */
    public interface FeatureFactory {
        Object create(ICPL cpl);
    }

    private static final Map<Class<?>, FeatureFactory> s_factories = new HashMap<Class<?>, FeatureFactory>();

    private final Application _app;
    private final String _name;
    private final Map<IFile, ISourceFile> _files = new LinkedHashMap<IFile, ISourceFile>();
    private final Map<Class<?>, Object> _features = new HashMap<Class<?>, Object>();
    private List<IFile> _binaryPaths = Collections.emptyList();
    private TypeIndex _typeIndex;

    CPL(Application app, String name) {
        _app = app;
        _name = name;
    }

    public static void addFeatureFactory(Class<?> featureClass, FeatureFactory factory) {
        synchronized (s_factories) {
            s_factories.put(featureClass, factory);
        }
    }

    public synchronized void initializeBinaryPaths(List<IFile> paths) {
        _binaryPaths = paths == null ? Collections.<IFile>emptyList() : new ArrayList<IFile>(paths);
        _typeIndex = null;
    }

    public synchronized List<IFile> getBinaryPaths() {
        return Collections.unmodifiableList(_binaryPaths);
    }

    public <T> T getFeature(Class<T> featureClass) {
        FeatureFactory f;
        synchronized (this) {
            Object o = _features.get(featureClass);
            if (o != null) {
                return featureClass.cast(o);
            }
        }
        synchronized (s_factories) {
            f = s_factories.get(featureClass);
        }
        if (f == null) {
            return null;
        }
        Object made = f.create(this);
        if (made == null) {
            return null;
        }
        synchronized (this) {
            Object o = _features.get(featureClass);
            if (o == null) {
                _features.put(featureClass, made);
                o = made;
            }
            return featureClass.cast(o);
        }
    }

    public synchronized <T> void setFeature(Class<T> featureClass, T feature) {
        if (feature == null) {
            _features.remove(featureClass);
        } else {
            _features.put(featureClass, feature);
        }
    }

    public synchronized ISourceFile getSourceFile(IFile file) {
        return _files.get(file);
    }

    public synchronized ISourceFile addSourceFile(IFile file) {
        ISourceFile sf = _files.get(file);
        if (sf == null) {
            sf = new SourceFile(this, file);
            _files.put(file, sf);
        }
        return sf;
    }

    public synchronized List<ISourceFile> getSourceFiles() {
        return new ArrayList<ISourceFile>(_files.values());
    }

    public IApplication getApplication() {
        return _app;
    }

    Application application() {
        return _app;
    }

    public String getName() {
        return _name;
    }

    /** @return the index of the types on the binary paths and in the source files */
    public synchronized TypeIndex getTypeIndex() {
        if (_typeIndex == null) {
            _typeIndex = new TypeIndex(this);
        }
        return _typeIndex;
    }

    public String toString() {
        return "CPL(" + _name + ")";
    }
}

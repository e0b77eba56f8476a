/* Stand-in for the vendor compiler framework's type lookup (not served by any registry): the
   types a CPL knows, from its binary paths, its Java sources and the running platform. */
package javelin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;

import com.bea.compiler.IAst;
import com.bea.compiler.ISourceFile;
import com.bea.wlw.filesystem.IFile;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

/**
 * Looks types up by dotted name (nested types joined with '.'). The class files of the binary
 * paths (jars and folders) are indexed once; the CPL's Java sources are read from their current
 * trees at each lookup; platform types are found through the platform class loader. The
 * declarations returned know their names, package and declaring type; their other methods
 * throw UnsupportedOperationException.
 */
public class TypeIndex {

    private final CPL _cpl;
    /** Dotted name to package name (null: not indexed yet). */
    private Map<String, String> _binary;

    TypeIndex(CPL cpl) {
        _cpl = cpl;
    }

    /** @return the type with this dotted name, or null */
    public TypeDeclaration getType(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String pkg = binary().get(name);
        if (pkg == null) {
            pkg = sources().get(name);
        }
        if (pkg == null) {
            pkg = platform(name);
        }
        return pkg == null ? null : declaration(name, pkg);
    }

    private synchronized Map<String, String> binary() {
        if (_binary == null) {
            _binary = new HashMap<String, String>();
            for (IFile f : _cpl.getBinaryPaths()) {
                File file = f.getFile();
                if (file.isDirectory()) {
                    indexFolder(file, "");
                } else if (file.isFile()) {
                    indexJar(file);
                }
            }
        }
        return _binary;
    }

    private void indexJar(File jar) {
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                String n = en.nextElement().getName();
                if (n.endsWith(".class")) {
                    addClassFile(n.substring(0, n.length() - 6));
                }
            }
        } catch (IOException e) {
            // not an archive: nothing to index
        }
    }

    private void indexFolder(File dir, String prefix) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        for (File k : kids) {
            if (k.isDirectory()) {
                indexFolder(k, prefix + k.getName() + "/");
            } else if (k.getName().endsWith(".class")) {
                addClassFile(prefix + k.getName().substring(0, k.getName().length() - 6));
            }
        }
    }

    /** @param path a class file path without ".class", such as "a/b/Outer$Inner" */
    private void addClassFile(String path) {
        if (path.startsWith("META-INF/") || path.endsWith("package-info")
                || path.endsWith("module-info")) {
            return;
        }
        int slash = path.lastIndexOf('/');
        String pkg = slash < 0 ? "" : path.substring(0, slash).replace('/', '.');
        String simple = path.substring(slash + 1);
        for (String part : simple.split("\\$")) {
            if (part.length() == 0 || Character.isDigit(part.charAt(0))) {
                return; // anonymous or local class
            }
        }
        String name = (pkg.length() == 0 ? "" : pkg + ".") + simple.replace('$', '.');
        _binary.put(name, pkg);
    }

    /** @return the types declared by the CPL's loaded Java sources, dotted name to package */
    private Map<String, String> sources() {
        Map<String, String> names = new HashMap<String, String>();
        for (ISourceFile sf : _cpl.getSourceFiles()) {
            if (!sf.isLoaded() || sf.getLanguage() == null
                    || !"java".equals(sf.getLanguage().getName())) {
                continue;
            }
            IAst ast = ((SourceFile) sf).getAst();
            if (ast == null || !(ast.getRoot() instanceof CompilationUnit)) {
                continue;
            }
            CompilationUnit cu = (CompilationUnit) ast.getRoot();
            String pkg = cu.getPackage() == null ? "" : cu.getPackage().getName().getFullyQualifiedName();
            for (Object t : cu.types()) {
                addSourceType((AbstractTypeDeclaration) t, pkg.length() == 0 ? "" : pkg + ".", pkg, names);
            }
        }
        return names;
    }

    private static void addSourceType(AbstractTypeDeclaration td, String prefix, String pkg,
                                      Map<String, String> names) {
        String name = prefix + td.getName().getIdentifier();
        names.put(name, pkg);
        for (Object o : td.bodyDeclarations()) {
            if (o instanceof AbstractTypeDeclaration) {
                addSourceType((AbstractTypeDeclaration) o, name + ".", pkg, names);
            }
        }
    }

    /** @return the package of a platform type with this dotted name, or null */
    private static String platform(String name) {
        ClassLoader loader = ClassLoader.getPlatformClassLoader();
        String[] parts = name.split("\\.");
        // Try a.b.C, then a.b.C$D with C in package a.b, and so on.
        for (int split = parts.length - 1; split >= 1; split--) {
            StringBuilder path = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    path.append(i <= split ? '/' : '$');
                }
                path.append(parts[i]);
            }
            if (loader.getResource(path + ".class") != null) {
                StringBuilder pkg = new StringBuilder();
                for (int i = 0; i < split; i++) {
                    if (i > 0) {
                        pkg.append('.');
                    }
                    pkg.append(parts[i]);
                }
                return pkg.toString();
            }
        }
        return null;
    }


    /** @return a declaration knowing its names, package and declaring type */
    static TypeDeclaration declaration(final String name, final String pkg) {
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String n = m.getName();
                if (n.equals("getQualifiedName") || n.equals("toString")) {
                    return name;
                }
                if (n.equals("getSimpleName")) {
                    return name.substring(name.lastIndexOf('.') + 1);
                }
                if (n.equals("getPackage")) {
                    return packageDeclaration(pkg);
                }
                if (n.equals("getDeclaringType")) {
                    int dot = name.lastIndexOf('.');
                    return dot > pkg.length() && dot > 0 ? declaration(name.substring(0, dot), pkg) : null;
                }
                if (n.equals("equals")) {
                    return Boolean.valueOf(args[0] instanceof TypeDeclaration
                        && name.equals(((TypeDeclaration) args[0]).getQualifiedName()));
                }
                if (n.equals("hashCode")) {
                    return Integer.valueOf(name.hashCode());
                }
                throw new UnsupportedOperationException("TypeDeclaration." + n + " of " + name);
            }
        };
        return (TypeDeclaration) Proxy.newProxyInstance(TypeIndex.class.getClassLoader(),
                new Class<?>[] { TypeDeclaration.class }, h);
    }

    static PackageDeclaration packageDeclaration(final String pkg) {
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String n = m.getName();
                if (n.equals("getQualifiedName") || n.equals("toString")) {
                    return pkg;
                }
                if (n.equals("getSimpleName")) {
                    return pkg.substring(pkg.lastIndexOf('.') + 1);
                }
                if (n.equals("equals")) {
                    return Boolean.valueOf(args[0] instanceof PackageDeclaration
                        && pkg.equals(((PackageDeclaration) args[0]).getQualifiedName()));
                }
                if (n.equals("hashCode")) {
                    return Integer.valueOf(pkg.hashCode());
                }
                throw new UnsupportedOperationException("PackageDeclaration." + n + " of " + pkg);
            }
        };
        return (PackageDeclaration) Proxy.newProxyInstance(TypeIndex.class.getClassLoader(),
                new Class<?>[] { PackageDeclaration.class }, h);
    }
}

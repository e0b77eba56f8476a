/* Stand-in for the vendor compiler framework's type lookup (not served by any registry). */
package javelin;

import com.sun.mirror.declaration.TypeDeclaration;

/** The types a CPL knows, by dotted name. */
public class TypeIndex {

    private final CPL _cpl;

    TypeIndex(CPL cpl) {
        _cpl = cpl;
    }

    /** @return the type with this dotted name (nested types joined with '.'), or null */
    public TypeDeclaration getType(String name) {
        return null;
    }
}

package workshop9.lang.java.element;

import com.bea.compiler.client.MirrorUtils;
import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.type.TypeMirror;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;

/**
 * JavaClass represents and manages a class declaration.  This
 * may be an inner/nested class, or a top level, compilation unit class.
 */
public class JavaClass extends JavaMember implements INamedElement {
    public static final String PROP_SUPERTYPE = "superType";
    public static final String PROP_INTERTYPES = "superInterfaces";
    public static final String PROP_ISINTERFACE = "isInterface";
    public static final String VALUE_ISANONYMOUS = "<anonymous>";

    /**
     * Creates a new instance of JavaClass
     */
    public JavaClass(Object compilerCookie) {
        super(compilerCookie);
    }
    
    /**
     * Creates a new instance of JavaClass
     */
    public JavaClass() {
        // No compiler cookie.
        super(null);
    }
    
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    
    public StructureCode getTypeCode() {
        return JavaConstants.CLASS;
    }
    
    private CompilerPropertyDescriptor[] m_pd = null;
    
    /**
     * Built once per instance and cached; on an introspection failure it stays null and is retried
     * on the next call.
     */
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if (m_pd == null) {
            try {
                // Adds the supertype, the super-interfaces and the interface flag to the inherited
                // member descriptors. isInterface defaults to FALSE so that getIsInterface can
                // unbox it.
                m_pd = mergePropertyDescriptors(
                        super.getDefaultPropertyDescriptors(),
                        new CompilerPropertyDescriptor[]
                    {   
                        new CompilerPropertyDescriptor("superInterfaces", getClass(), null, JavaConstants.INTERTYPES, false),
                        new CompilerPropertyDescriptor("superType", getClass(), null, JavaConstants.SUPERTYPE, false),
                        new CompilerPropertyDescriptor("isInterface", getClass(), Boolean.FALSE, JavaConstants.ISINTERFACE, false)
                    }
                    );
            } catch (IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result."); //NOI18N
                m_pd = null;
            }
        }
        return m_pd;
    }
    
    /**
     * For example, a class named Map with type parameters K and V prints as "Map<K, V>". With no
     * type parameters, only the name is returned.
     */
    public String toString() {
        String[] typeParams = getTypeParameters();
        if (typeParams != null && typeParams.length > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append( getName() ).append( '<' ); 
            for ( int i = 0; i < typeParams.length; i++ ) {
                buf.append(typeParams[i]); 
                if ( i < typeParams.length - 1) {
                     buf.append(", "); //NOI18N
                }
            }
            buf.append('>'); //NOI18N
           return buf.toString();
        }
        return getName();
    }
    
    public String getSuperType() {
        return (String)getProperty(PROP_SUPERTYPE);
    }
    
    public void setSuperType(String newString) {
        setProperty(PROP_SUPERTYPE, newString);
    }
    
    public void setIsInterface(boolean newboolean) {
        setProperty(PROP_ISINTERFACE, new Boolean(newboolean));
    }
    
    public boolean getIsInterface() {
        return ((Boolean)getProperty(PROP_ISINTERFACE)).booleanValue();
    }
    
    public String[] getSuperInterfaces() {
        return (String[]) getProperty(PROP_INTERTYPES);
    }
    
    public void setSuperInterfaces(String[] superInterfaces) {
        setProperty(PROP_INTERTYPES,  superInterfaces);
    }
    
    /**
     * Scans only the direct member children and returns the first variable whose name matches
     * exactly, or null. Each variable's name must be non-null, because equals is called on it.
     */
    public JavaVariable getVariable(String name) {
        List members = getChildrenByClass(JavaMember.class);
        for (int i = 0; i < members.size(); i++) {
            JavaMember mem = (JavaMember) members.get(i);
            if (JavaVariable.class.isAssignableFrom(mem.getClass())) {
                JavaVariable var = (JavaVariable) mem;
                if (var.getName().equals(name)) {
                    return var;
                }
            }
        }
        return null;
    }
    
    /**
     * Overloads Object.getClass() by its parameter. Returns the first directly nested class with
     * exactly this name, or null.
     */
    public JavaClass getClass(String name) {
        List members = getChildrenByClass(JavaMember.class);
        for (int i = 0; i < members.size(); i++) {
            JavaMember mem = (JavaMember) members.get(i);
            if (JavaClass.class.isAssignableFrom(mem.getClass())) {
                JavaClass clazz = (JavaClass) mem;
                if (clazz.getName().equals(name)) {
                    return clazz;
                }
            }
        }
        return null;
    }
    
    /**
     * Given a compiler type parsed method, get all the fully qualified types of its arguments.
     */
    private List /*<TypeMirror>*/ getFullyQualifiedArgTypes(JavaMethod method) {
        assert method.getStatus() == STATUS_IN_TREE: "Only in-tree methods can return fully-qualified argument types";
        // The assertion above is checked only when assertions are enabled; otherwise any method is
        // passed through.
        Object entity = CompilerSvc.get()
                .getTypeSignatures((ISourceDocument) method.getDocument(), method);
        if (entity instanceof ExecutableDeclaration) {
            Collection /*<ParameterDeclaration>*/ arguments = ((ExecutableDeclaration) entity).getParameters();
            Iterator it = arguments.iterator();
            List /*<TypeMirror>*/ types= new ArrayList/*<TypeMirror>*/(arguments.size());
            
            while(it.hasNext())
            {
                ParameterDeclaration param = (ParameterDeclaration) it.next();
                types.add(param.getType());
            }
            return types;
        }
        return null;
    }
    
    /**
     * Given a method's name and a list of JavaArguments, find the
     * first matching method whose name matches and whose argument
     * list contains arguments of the same type.
     * @param name
     * @param args
     * @return The matching JavaMethod, or null if no method is found.
     */
    public JavaMethod getMethod(String name, JavaArgument[] args) {
        List members = getChildrenByClass(JavaMember.class);
        JavaMethod currMeth = null;
        for (int i = 0; i < members.size() && currMeth == null; i++) {
            JavaMember mem = (JavaMember) members.get(i);
            if (JavaMethod.class.isAssignableFrom(mem.getClass())) {
                JavaMethod meth = (JavaMethod) mem;
                if (meth.getName().equals(name)) {
                    List methArgs = meth.getChildrenByClass(JavaArgument.class);
                    // A method with a different argument count is skipped before any types are
                    // compared.
                    if (args.length == methArgs.size()) {
                        currMeth = meth;
                    }
                    else
                        continue;
                    // A mismatch at any position clears currMeth, which ends this loop and lets
                    // the outer loop move on to the next candidate.
                    for (int j = 0; j < args.length && currMeth != null; j++) {
                        if (!args[j].getType().equals(((JavaArgument) methArgs.get(j)).getType()))
                            currMeth = null;
                    }
                    if (currMeth != null)
                        return currMeth;
                }
            }
        }
        return null;
    }

    /**
     * Given a method's name and a list of argument types, find the
     * first matching method whose name matches and whose argument
     * list types match the given types. Matching is done against the
     * fully qualified argument types as reported by the compiler client.
     *
     * @param name
     * @param args
     * @return The matching JavaMethod, or null if no method is found.
     */
    public JavaMethod getMethod(String name, String[] args) {
        List members = getChildrenByClass(JavaMember.class);
        JavaMethod currMeth = null;
        for (int i = 0; i < members.size() && currMeth == null; i++) {
            JavaMember mem = (JavaMember) members.get(i);
            if (JavaMethod.class.isAssignableFrom(mem.getClass())) {
                JavaMethod meth = (JavaMethod) mem;
                if (meth.getName().equals(name)) {
                    // The compiler is queried for every method with the same name, so each
                    // candidate must be in the compiler tree.
                    List methArgTypes = getFullyQualifiedArgTypes(meth);
                    // A candidate is skipped if the compiler gave no declaration or if the
                    // argument count differs.
                    if (methArgTypes!= null && methArgTypes.size() == args.length) {
                        currMeth = meth;
                    }
                    else
                        continue;
                    for (int j = 0; j < args.length && currMeth != null; j++) {
                        TypeMirror methArgClass = (TypeMirror) methArgTypes.get(j);
                        // A missing parameter type rejects the candidate instead of matching
                        // anything.
                        if (methArgClass != null) {
                            String argTypeName = MirrorUtils.Type.getFullyQualifiedDisplayName(methArgClass);
                            if (!args[j].equals(argTypeName))
                                currMeth = null;
                        }
                        else currMeth = null;
                    }
                }
            }
        }
        // A full match leaves currMeth non-null, which also stops the outer loop; otherwise the
        // result is null.
        return currMeth;
    }
    
    /**
     * Every property except name is always written out; name is written only once it holds a
     * value.
     */
    protected boolean isAuthorProperty(CompilerPropertyDescriptor pd) {
        // If it's a name, we won't want to write it out if it's never been set.
        if ("name".equals(pd.getName())) {
            Object nameVal = super.getProperty("name");
            if (nameVal == null)
                return false;
        }
        return true;
    }
    
    public Object getProperty(String sProp) {
        return super.getProperty(sProp);
    }
    
    
    
}

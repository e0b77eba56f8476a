/*
 * Shared base for named members: it adds name, access and typeParameters descriptors on top of
 * those from JavaModifierSupport, and gives method and constructor subclasses access to their
 * body. Reading the body goes through the BODY source range. Replacing it locks both the element
 * and the document's source model, and can record the compilation request id the edit is expected
 * to produce. It then removes the old body text and inserts the new one.
 */
package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;

import java.beans.IntrospectionException;

import javax.swing.text.BadLocationException;

import workshop9.document.IDocument;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * Base class for attribute, method and constructor objects
 */
public abstract class JavaMember extends JavaModifierSupport implements INamedElement {
	/**
	 * Subclass descriptors and accessors use the literal "thrownExceptions", so this constant and
	 * those literals must stay equal.
	 */
	public static final String PROP_THROWS = "thrownExceptions";
	public static final String PROP_TYPE_PARAMETERS = "typeParameters";

    public JavaMember(Object compilerCookie) {
        super(compilerCookie);
    }
    public JavaMember() {
        super(null);
    }

    private CompilerPropertyDescriptor[] m_pd = null;
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if(m_pd == null) {
            try {
                // Merges the parent's descriptors with the three declared here; subclasses call
                // this and merge their own on top, so each level caches its own result in its
                // private m_pd.
                m_pd = mergePropertyDescriptors(
                    super.getDefaultPropertyDescriptors(), 
                    new CompilerPropertyDescriptor[] {
                        new CompilerPropertyDescriptor("name", this.getClass(), new String(), JavaConstants.NAME, true)
                        ,new CompilerPropertyDescriptor("access", this.getClass(), new String(), JavaConstants.ACCESS, false)
                        ,new CompilerPropertyDescriptor("typeParameters", this.getClass(), null, JavaConstants.TYPE_PARAMETER, false)
                });
            } catch(IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        return m_pd;
    }
    /**
     * return the name of the member.  
     */
    public String toString() {
        return getName();
    }
    public String getName() {
        return (String)getProperty("name");
    }
    public void setName(String newString) {
        setProperty("name", newString);
    }
    public String getAccess() {
        return (String)getProperty("access");
    }
    public void setAccess(String newJavaAccess) {
        setProperty("access", newJavaAccess);
    }
    public String[] getTypeParameters() {
        return (String[]) getProperty(PROP_TYPE_PARAMETERS);
    }
    public void setTypeParameters(String[] typeParameters) {
        setProperty(PROP_TYPE_PARAMETERS, typeParameters);
    }
    
    /**
     * return the start and end position of the method body.
     */
    public Range getMethodBodyRange() {
        assert (this instanceof JavaMethod || this instanceof JavaConstructor) : "getMethodBodyRange is only valid for method and constructor objects.";
        // Repeats the assertion as a runtime check, so with assertions disabled any other subclass
        // gets null instead of an error.
        if ((this instanceof JavaMethod || this instanceof JavaConstructor)) {
            StickyRange r = getPropertySourceRange(JavaConstants.BODY);
            return r != null ? r.getRange() : null;
        }
        return null;
    }

    /**
     * return the method body.
     */
    public String getMethodBody() {
        assert (this instanceof JavaMethod || this instanceof JavaConstructor) : "getMethodBody is only valid for method and constructor objects.";
        if ((this instanceof JavaMethod || this instanceof JavaConstructor)) {
            return getPropertySourceText(JavaConstants.BODY);
        }
        return null;
    }

    private boolean setMethodBodyEx(String strBody, boolean blockForResult) {
        ISourceDocument doc = (ISourceDocument)getDocument();
        ISourceModel sm = null;

        if(doc != null)
            sm = doc.getSourceModel();

        // No document or no source model means there is nothing to edit, so this fails before any
        // lock is taken; it also keeps sm non-null in the finally block.
        if(sm == null)
            return false;

        try {
            // The element lock is taken before the model lock and released after it in the finally
            // block, which also runs on the early false return when the body range is missing.
            setWriteLock(true);
            sm.setWriteLock(true);
            
            StickyRange r = getPropertySourceRange(JavaConstants.BODY);
            if(r == null)
                return false;

            if(blockForResult) {
                Object requestID = doc.getProperty(ISourceDocument.PROP_LAST_COMPILATION_REQUEST);
                // Expected request id is the last id plus 1 when the body range is empty (end <=
                // start) and plus 2 otherwise; for example, last id 10 with a non-empty body gives
                // 12. With no Long on record it is -1.
                if(requestID != null && requestID instanceof Long)
                    requestID = new Long(((Long)requestID).longValue()+ (r.getEnd() <= r.getStart() ? 1 : 2));
                else
                    requestID = new Long(-1);
                doc.addCookie(ISourceDocument.PROP_MID_TWOWAY_EDIT, requestID);
            }

            try {
                // Removes the old body text and inserts the new text at the same start offset; an
                // invalid offset yields false instead of an exception.
                sm.remove(r.getStart(), r.getEnd() - r.getStart());
                sm.insertString(r.getStart(), strBody, null);
                return true;
            } catch(BadLocationException e) {
                return false;
            }
        } finally {
            sm.setWriteLock(false);
            setWriteLock(false);
        }
    }
    
    public boolean setMethodBody(String strBody) {
        return setMethodBody(strBody, true);
    }
    
    public boolean setMethodBody(String strBody, boolean blockForResult) {
        assert(this instanceof JavaMethod || this instanceof JavaConstructor) : "setMethodBody is only valid for method and constructor objects.";
        if(!(this instanceof JavaMethod || this instanceof JavaConstructor))
            return false;
        IDocument doc = getDocument();
        // Only DefaultSourceDocument instances pass on to setMethodBodyEx, which then casts the
        // document to ISourceDocument.
        if(doc == null || !(doc instanceof DefaultSourceDocument))
            return false;
        
        return setMethodBodyEx(strBody, blockForResult);
    }
    
}

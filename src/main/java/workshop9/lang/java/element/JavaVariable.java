package workshop9.lang.java.element;

import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import javax.swing.text.BadLocationException;

import workshop9.document.IDocument;
import workshop9.sourceeditor.DefaultSourceDocument;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.element.DefaultSourceElement;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.util.StickyRange;

/**
 * An element that represents a Java field.
 * 
 */
public class JavaVariable extends JavaMember implements ITypedElement, INamedElement
{
    private DefaultSourceElement.CompilerPropertyDescriptor[] m_pd = null;
    
    /**
     * @param compilerCookie The compiler cookie.
     */
    public JavaVariable(Object compilerCookie)
    {
        super(compilerCookie);
    }

    public JavaVariable()
    {
        super(null);
    }

    @Override
    public Object visit(JavaVisitor visitor, Object arg)
    {
        return visitor.visit(this, arg);
    }

    @Override
    public StructureCode getTypeCode()
    {
        return JavaConstants.FIELD;
    }

    @Override
    public DefaultSourceElement.CompilerPropertyDescriptor[] getDefaultPropertyDescriptors()
    {

        if (m_pd == null)
        {
            try 
            {
                // Inherited descriptors come first, then "type" (default "Object"), so the
                // inherited ones keep their indices.
                m_pd = mergePropertyDescriptors(super.getDefaultPropertyDescriptors(),
                            new DefaultSourceElement.CompilerPropertyDescriptor[]
                            {
                                 // Type
                                // String
                                new DefaultSourceElement.CompilerPropertyDescriptor("type", this.getClass(), "Object",
                             JavaConstants.TYPE, false)
                            });
            }
            catch (IntrospectionException e)
            {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result.");
                m_pd = null;
            }
        }
        
        return m_pd;
    }


    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * @return The type of the Java variable
     */
    public String getType()
    {
        return (String)getProperty("type");
    }

    /**
     * @param newString The type to set
     */
    public void setType(String newString)
    {
        setProperty("type", newString);
    }

	/**
	 * Set the initializer for this variable
	 * 
	 * @param blockForResult Whether to register the edit as a mid two-way edit.
	 */
    private boolean setInitializerEx(String initializerSource, boolean blockForResult)
    {
        // First, lock the entire Java Source document for reading and writing.
        ISourceDocument doc = (ISourceDocument)getDocument();
        ISourceModel sm = null;
        if (doc != null) sm = doc.getSourceModel();
        // Without a source model there is nothing to edit. This returns before any lock is taken,
        // so the finally block never runs with a null model.
        if (sm == null) return false;

        try 
        {
            // Take the element lock first, then the model lock. The finally block releases them in
            // reverse order.
            setWriteLock(true);
            sm.setWriteLock(true);
            
            // Figure out where to insert it.  This will be from the end of the name property to the semicolon 
            // ending the variable definitions.
            // Find the location of the semicolon.
            StickyRange nameRange = getPropertySourceRange(JavaConstants.NAME);
            // Without a name range there is no anchor for the initializer.
            if (nameRange == null) return false;
            
            int semiColonPos = -1;
            
            // Determined the semi colon position.
            int startLine = sm.getLineIndexByOffset(nameRange.getEnd());
            ISourceModel.Line line = sm.getLineByIndex(startLine);
            // Scan forward one line at a time from the line holding the end of the name, until a
            // semicolon is found or the lines run out. On each line, semicolons lying before the
            // start of this element's range are skipped. semiColonPos stays relative to the line
            // start until after this loop.
            for (int i=startLine; semiColonPos == -1 && line != null; i++)
            {
                // Search line, start of range.
                for (semiColonPos = line.getText().indexOf(";"); semiColonPos != -1 && semiColonPos+line.getStartOffset() < getRange().getStart(); semiColonPos = line.getText().indexOf(";", semiColonPos + 1))
                    ;
                
                // No usable semicolon on this line, so move to the next. A null line ends the
                // scan.
                if (semiColonPos == -1)
                {
                    line = sm.getLineByIndex(i+1);
                }
            }
            
            // No semicolon was found on any remaining line.
            if (semiColonPos < 0) return false;
            
            // Take the offset past the start of the line.
            semiColonPos += line.getStartOffset();

            // But, make sure that the semi colon was found inside the range of the variable.
            if (semiColonPos >= getRange().getEnd() || semiColonPos < getRange().getStart()) return false;
            
            // Make sure that the semicolon isn't behind the variable name.
            if (semiColonPos < nameRange.getEnd()) return false;

            if (blockForResult)
            {
                // Want to be sure to get the result of this edit.  So, set up the 
                // mid-two way edit cookie.
                Object requestID = doc.getProperty(ISourceDocument.PROP_LAST_COMPILATION_REQUEST);
                if (requestID != null && requestID instanceof Long)
                {
                    // Adds 2 to the last compilation request ID when there is text between the
                    // name and the semicolon to remove, otherwise adds 1. For example, a last ID
                    // of 7 gives 9 or 8. A missing or non-Long ID yields -1.
                    requestID = new Long(((Long)requestID).longValue() + ((semiColonPos > nameRange.getEnd()) ? 2 : 1));
                }
                else
                {
                    // Set an invalid ID.
                    requestID = new Long(-1);
                }
                 doc.addCookie(ISourceDocument.PROP_MID_TWOWAY_EDIT, requestID);
            }

            // Do a blind delete and insertion of the recipient text.
            try 
            {
                // Replaces everything between the name and the semicolon, keeping the semicolon
                // itself. The source is inserted verbatim, so it must carry its own "=": for "int
                // x = 3;", an argument of " = 5" gives "int x = 5;".
                sm.remove(nameRange.getEnd(), semiColonPos - nameRange.getEnd());
                
                sm.insertString(nameRange.getEnd(), initializerSource, null);
                return true;
            }
            catch (BadLocationException e)
            {
            }
            
            // Reached only when the remove or insert hit a BadLocationException. The locks are
            // still released below.
            return false;
        }
        finally
        {
            sm.setWriteLock(false);
            setWriteLock(false);
        }
    }

    public boolean setInitializer(String initializerSource)
    {
        return setInitializer(initializerSource, true);
    }
    
    public boolean setInitializer(String initializerSource, boolean blockForResult)
    {
        IDocument doc = getDocument();
        // Only a DefaultSourceDocument is edited. Any other document, or none, returns false.
        if (doc != null && doc instanceof DefaultSourceDocument)
        {
            return setInitializerEx(initializerSource, blockForResult);
        }
        
        return false;
    }

}

package workshop9.lang.java.element;

import com.bea.wlw.lang.AnnotationConstants;
import com.bea.wlw.lang.StructureCode;

import java.beans.IntrospectionException;

import javax.swing.text.BadLocationException;

import workshop9.sourceeditor.IOffsetAdjuster;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.ISourceElementExtended;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.util.Range;
import workshop9.util.StickyRange;

/**
 * JavaComment represents a comment in Java source.
 */
public class JavaComment extends JavaElement implements ISourceElementExtended {
       
    /** Creates a new instance of JavaComment */
    public JavaComment(Object compilerCookie) {
        super(compilerCookie);
    }
    
    /**
     * Creates a new instance of JavaComment
     */
    public JavaComment() {
        // No compiler cookie.
        super(null);
    }
    
    public Object visit(JavaVisitor v, Object arg) {
        return v.visit(this, arg);
    }
    
    public StructureCode getTypeCode() {
        
        return AnnotationConstants.COMMENT;
    }
    
    private CompilerPropertyDescriptor[] m_pd = null;
    
    /**
     * Built once and cached; if introspection fails it stays null and is retried on the next call.
     */
    public CompilerPropertyDescriptor[] getDefaultPropertyDescriptors() {
        if (m_pd == null) {
            try {
                // The comment text is the only property, and nothing is merged in from the
                // superclass.
                m_pd = new CompilerPropertyDescriptor[]
                    {     // This is the reported property name, not
                        // the getter method name.
                        new CompilerPropertyDescriptor("value", getClass(), null, AnnotationConstants.VALUE, false) };
            } catch (IntrospectionException e) {
                System.err.println("Introspection exception in class " + getClass().getName() + ".  Continuing, but errors may result."); //NOI18N
                m_pd = null;
            }
        }
        return m_pd;
    }
    
    public void setValue(String text) {
        setProperty("value", text);
    }
    
    public String getValue() {
        return (String) getProperty("value");
    }
    
    /**
     * override initializeRange from DefaultSourceElement, such that we try to grow
     * this range such that it includes comment markers.
     */
    public void initializeRange(ISourceDocument doc, IOffsetAdjuster adjuster) {
        // Runs only once; after _range is set, later calls return without recomputing either
        // range.
        if (_range == null) {
            super.initializeRange(doc, adjuster);
            if (_range != null) {
                ISourceModel model = doc.getSourceModel();
                int start = findStartComment(model, _range.getStart()); 
                int end = findEndComment(model, _range.getEnd());
                m_extendedRange = new StickyRange(model, start, end);
                if (!m_extendedRange.isValid()) {
                    // the extended range could not be tracked
                    m_extendedRange = null;
                }
            }
        }
    }
    
    /**
     * Range that also covers the comment markers surrounding the comment,
     * if they are not yet included in the _range field.
     */
    private StickyRange m_extendedRange;
    
    /**
     * Falls back to the plain range when no tracked extended range exists.
     */
    public Range getExtendedRange() {
        if (m_extendedRange != null)
            return m_extendedRange.getRange();
        else
            return getRange();
    }
    
    /**
     * The extended range is copied from the other comment, or cleared for any other element kind,
     * so a stale one is not kept after a merge.
     */
    public void mergeFrom(ISourceElement element) {
        super.mergeFrom(element);
        if (element instanceof JavaComment) {
            m_extendedRange = ((JavaComment)element).m_extendedRange;
        }
        else {
            m_extendedRange = null;
        }
    }
    
    /**
     * Tries to find the opening comment marker (slash followed by at least
     * two stars) before pos, separated from it only by whitespace.
     * Returns pos if none is found.
     */
    private int findStartComment(ISourceModel model, int pos) {
        // Scans backward in chunks of 64 characters, carrying the star count across chunk
        // boundaries. Any character other than whitespace, a star or a qualifying slash ends the
        // search at pos. A BadLocationException also yields pos.
        try {
            int stars = 0;
            int chunkSize = 64;
            int endChunk = pos;
            while (endChunk > 0) {
                int startChunk = endChunk - chunkSize;
                if (startChunk < 0)
                    startChunk = 0;
                String str = model.getText(startChunk, endChunk-startChunk);
                for (int i = str.length()-1; i >= 0; --i) {
                    char ch = str.charAt(i);
                    // Two stars are required, so an ordinary block comment opener leaves the range
                    // unchanged.
                    if (stars >= 2 && ch == '/') {
                        return startChunk+i;
                    }
                    else if (ch == '*')
                        ++stars;
                    else if (!Character.isWhitespace(ch)) 
                        return pos;
                    else 
                        stars = 0;
                }
                endChunk = startChunk;
            }
        } catch(BadLocationException ble) {
        }
        
        // no comment marker found
        return pos;
    }
    
    /**
     * Tries to find the closing comment marker (star followed by slash)
     * after pos, separated from it only by whitespace.
     * Returns pos if none is found.
     */
    private int findEndComment(ISourceModel model, int pos) {
        try {
            int startChunk = pos;
            int chunkSize = 64;
            boolean prevStar = false;
            while (startChunk < model.getLength()) {
                int endChunk = startChunk + chunkSize;
                if (endChunk > model.getLength())
                    endChunk = model.getLength();
                String str = model.getText(startChunk, endChunk-startChunk);
                for (int i = 0; i < str.length(); ++i) {
                    char ch = str.charAt(i);
                    if (prevStar && ch == '/')
                        return startChunk+i+1;
                    else if (ch == '*') {
                        prevStar = true;
                    }
                    else if (!Character.isWhitespace(ch))
                        return pos;
                    else
                        prevStar = false;
                }
                startChunk = endChunk;
            }
        } catch(BadLocationException ble) {
        }    
        // no comment marker found
        return pos;
    }
}

/*
 * Supplies the XML language builder to the compile pipeline by keeping the Java compiler driver's
 * behavior for a source document and overriding only builder creation.
 */
package workshop9.lang.xml.driver;

import workshop9.lang.xml.XmlBuilder;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.ILanguageBuilder;
import workshop9.sourceeditor.compiler.JavaCompilerDriver;

public class XmlCompilerDriver extends JavaCompilerDriver 
{
    public XmlCompilerDriver( ISourceDocument doc )
    {
        super( doc );
    }

    public ILanguageBuilder createBuilder()
    {
        return new XmlBuilder();
    }

}

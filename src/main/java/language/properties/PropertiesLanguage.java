/*
 * Registers a language under the name and extension "properties". parse builds a PropertiesNode
 * over the whole text at once and wraps it in an IAst that always hands back that same root, file
 * and text. getStructureHelper then builds its helper from that IAst.
 */
package language.properties;

import com.bea.compiler.IAst;
import com.bea.compiler.ILanguage;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;

/**
 * The properties language for the compiler: .properties files parse to a PropertiesNode, whose
 * structure PropertiesStructureHelper builds. Formatting leaves the text as it is.
 */
public class PropertiesLanguage implements ILanguage
{
    public String getName()
    {
        return "properties";
    }

    public String[] getExtensions()
    {
        return new String[] { "properties" };
    }

    public IAst parse( final ISourceFile file, final String text )
    {
        // A null text is parsed as empty, yet getText on the result still returns the null it was
        // given.
        final PropertiesNode root = new PropertiesNode( text == null ? "" : text );
        return new IAst()
        {
            public Object getRoot()
            {
                return root;
            }

            public ISourceFile getSourceFile()
            {
                return file;
            }

            public String getText()
            {
                return text;
            }
        };
    }

    public StructureHelper getStructureHelper( IAst ast, ISourceFile file )
    {
        return new PropertiesStructureHelper( ast );
    }

    public ISourceFormatter reformat( ISourceFile file, int offset, int length, IOptions options,
                                      IColumnCounter counter )
    {
        return null;
    }
}

/* Stand-in for the vendor compiler framework's language (not served by any registry). */
package com.bea.compiler;

import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.formatting.IColumnCounter;
import com.bea.compiler.formatting.ISourceFormatter;
import com.bea.compiler.options.IOptions;

/**
 * A language the compiler knows, found by file extension. This is also the plug-in point for
 * languages implemented outside this package: implement it (public no-arg constructor) and
 * either name the class in {@link javelin.Javelin#LANGUAGE_CLASSES} (it is then loaded
 * reflectively, if present, when a Javelin is created) or call
 * {@link javelin.Javelin#registerLanguage(ILanguage)} before the compiler is used.
 * <ul>
 * <li>Java: javelin.JavaLanguage (built in).</li>
 * <li>JSP/HTML: javelin.jsp.JspLanguage (the JSP part).</li>
 * <li>Properties: language.properties.PropertiesLanguage (the project's own classes), whose
 * parse returns an IAst with a PropertiesNode root and whose getStructureHelper returns
 * new PropertiesStructureHelper(ast).</li>
 * </ul>
 */
public interface ILanguage {

    /** @return a short unique name, such as "java" */
    String getName();

    /** @return the file extensions (without the dot, lower case) this language claims */
    String[] getExtensions();

    /**
     * Parses the whole text of a source file. Must not throw on bad syntax: return a tree
     * that covers what could be parsed.
     */
    IAst parse(ISourceFile file, String text);

    /** @return a helper mapping the tree to structure nodes, ranges and edits */
    StructureHelper getStructureHelper(IAst ast, ISourceFile file);

    /**
     * @return the formatting changes for the range, or null for none
     */
    ISourceFormatter reformat(ISourceFile file, int offset, int length, IOptions options,
                              IColumnCounter counter);
}

/*
 * Hands out a fresh JavaBuilder on every call; the document is stored but createBuilder never
 * reads it.
 */
package workshop9.sourceeditor.compiler;

import workshop9.sourceeditor.ISourceDocument;

public class JavaCompilerDriver implements ICompilerDriver
{
  public JavaCompilerDriver (ISourceDocument doc)
  {
    _doc = doc;
  }

  public ILanguageBuilder createBuilder()
  {
    return new JavaBuilder();
  }

  protected ISourceDocument _doc;
}

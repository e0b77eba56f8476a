/*
 * Supplies the language builder that turns compiler structure output into elements.
 */
package workshop9.sourceeditor.compiler;

public interface ICompilerDriver
{
  public ILanguageBuilder createBuilder();
}

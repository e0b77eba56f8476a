/*
 * Marks an IStructureBuilder as a language builder; it adds no members.
 */
package workshop9.sourceeditor.compiler;

import workshop9.sourceeditor.compiler.structure.IStructureBuilder;

public interface ILanguageBuilder extends IStructureBuilder
{

}

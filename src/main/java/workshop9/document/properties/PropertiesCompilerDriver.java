package workshop9.document.properties;

import workshop9.sourceeditor.compiler.ICompilerDriver;
import workshop9.sourceeditor.compiler.ILanguageBuilder;

/** A basic ICompilerDriver implementation */
public class PropertiesCompilerDriver implements ICompilerDriver
{
	/**
	 * Creates a LanguageBuilder object and returns it to the caller.  This is a very lightweight
	 * factory method implementation.
	 * 
	 * @return A new LanguageBuilder object for the implementing document object
	 */
	public ILanguageBuilder createBuilder()
	{
		// Each call returns a new builder. PropertiesBuilder holds no fields, so nothing is shared
		// between builds.
		return new PropertiesBuilder();
	}
}

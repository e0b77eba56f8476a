/* Stand-in for the vendor compiler framework's locator (not served by any registry): the result
   of checking a source file, giving access to the checked tree. */
package com.bea.compiler;

public interface ILocator {

    IAst getAst();
}

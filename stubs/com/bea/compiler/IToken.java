/* Stand-in for the vendor compiler framework's token (not served by any registry). */
package com.bea.compiler;

public interface IToken {

    int getStartingOffset();

    int getEndingOffset();
}

/* Stand-in for the vendor compiler framework's progress callback (not served by any registry). */
package com.bea.compiler.client;

public interface IProgressWatcher {

    void percentFinished(int percent);
}

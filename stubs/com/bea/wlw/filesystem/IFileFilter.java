/* Stand-in for the vendor file system layer's file filter (not served by any registry). */
package com.bea.wlw.filesystem;

public interface IFileFilter {

    boolean accept(IFile file);
}

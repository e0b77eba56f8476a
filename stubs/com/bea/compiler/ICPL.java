/* Stand-in for the vendor compiler framework's CPL (not served by any registry): one project's
   source files, binary paths and features. */
package com.bea.compiler;

import java.util.List;

import com.bea.wlw.filesystem.IFile;

public interface ICPL {

    void initializeBinaryPaths(List<IFile> paths);

    List<IFile> getBinaryPaths();

    <T> T getFeature(Class<T> featureClass);

    <T> void setFeature(Class<T> featureClass, T feature);

    /** @return the source file already added for this file, or null */
    ISourceFile getSourceFile(IFile file);

    /** @return the (new or existing) source file for this file */
    ISourceFile addSourceFile(IFile file);

    List<ISourceFile> getSourceFiles();

    IApplication getApplication();

    String getName();
}

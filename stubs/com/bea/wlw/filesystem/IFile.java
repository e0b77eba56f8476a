/* Stand-in for the vendor file system layer's file (not served by any registry): a local file
   or directory, created through workshop.util.filesystem.FS. */
package com.bea.wlw.filesystem;

import java.io.File;
import java.net.URI;

public interface IFile {

    /** @return the same URI as File.toURI(): "file:/...", with a trailing "/" on directories */
    URI getURI();

    String getName();

    /** @return the extension, with a leading dot when withDot, or "" when there is none */
    String getNameExtension(boolean withDot);

    boolean exists();

    boolean isFile();

    boolean isDirectory();

    boolean canRead();

    boolean canWrite();

    long length();

    File getFile();

    /** @return the absolute local path */
    String getRawPath();

    IFile getParentIFile();

    boolean isInArchive();

    /**
     * Lists the files under this directory that the filter accepts, descending into the
     * accepted directories.
     * @param filter null accepts everything
     * @param reserved unused, may be null
     */
    IFile[] listAllIFiles(IFileFilter filter, Object reserved);

    /** @return true when both name the same path, compared case-sensitively */
    boolean equalsExact(IFile other);
}

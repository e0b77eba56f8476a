package workshop9.filesystem;

import com.bea.wlw.filesystem.IFile;

/**
 * Abstract class that defines a file operation.
 * 
 * Implementations will specify operation types that are supported,
 * based on the arguments of the implementation.
 */
public abstract class FileOp
{
    /**
     * File we will perform the operation upon.
     * 
     * For Move/Copy, this is the source file.
     */
    private IFile file = null;

    /**
     * Constructor.
     */
    public FileOp (IFile file) {
        // The constructor goes through the setter so a null file is rejected here too. That keeps
        // equals and hashCode free of null checks.
        setIFile(file);
    }

    /**
     * Get the IFile for this operation.
     */
    public IFile getIFile() { return file; }

    /**
     * Set the IFile for this operation.
     */
    public void setIFile(IFile file) {
        if (file == null) {
            throw new IllegalArgumentException("IFile must be non-null");
        }
        this.file = file;
    }

    /**
     * Assume that file operations are uniquely controlled by the file.
     */
    public boolean equals(Object o) {
        if (o instanceof FileOp) {
            FileOp fo = (FileOp) o;
            return fo.getIFile().equals(this.getIFile());
        }
        return false;
    }

    /**
     * Matches equals. Two ops on the same file are equal whatever their subclass, so a hash set
     * keeps at most one op per file.
     */
    public int hashCode() {
        return this.getIFile().hashCode();
    }
}

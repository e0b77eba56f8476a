package workshop9.filesystem;

import com.bea.wlw.filesystem.IFile;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Provides access to the file service implementation.
 * The instance is created lazily on first access.
 * 
 * @see I
 */
public class FileSvc {

    /**
     * File refresh dialog returns codes, returned by
     * {@link I#refreshFileDialog}
     * @see I#refreshFileDialog(URI, Component)
     * @see I#refreshFileDialog(URI, Component, String)
     */
    public static final int REFRESH_STATUS_CANCEL = 0;
    /**
     * Callers compare the refreshFileDialog return against these three values: 0 cancel, 1 save, 2
     * reload.
     */
    public static final int REFRESH_STATUS_SAVE = 1;
    public static final int REFRESH_STATUS_RELOAD = 2;

    /**
     * Get the current file service instance.
     * This is a singleton-initialized instance.
     */
    public static I get () {
        // The first call creates a FileManager. Later calls return that same object for as long as
        // the field stays non-null.
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * This field is protected and non-final, so code in the package or a subclass can set another
     * implementation. get() only creates the default while this is null.
     */
    protected static I instance = null;

    /**
     * Handle adding/removing file watching.
     * The call to {@link #canSave} will
     * temporarily disable any registered FileWatchers.
     * Eventually, when and if the create/connect/overwrite path
     * is set, the call is made to {@link #finish},
     * which removes the relevant URIs and then resubmits any
     * outstanding URIs to the FileWatchers.
     * 
     * Additionally there is a safety {@link #cleanup} which
     * should remove the file at any non-write completion event.
     */
    public interface IFileSaver {
        public abstract boolean allowsOverwrite();
        public abstract URI getRealName();
        public abstract Writer getWriter(Reader reader, boolean replaceDocument);
        public abstract OutputStream getOutputStream();

        /**
         * Per the interface comment, canSave disables registered FileWatchers. A later finish or
         * cleanup call is what removes the URIs and resubmits watching.
         */
        public abstract String canSave();
        public abstract String finish();
        /**
         * Per the interface comment, cleanup is the fallback for any completion that does not
         * write. It should remove the file.
         */
        public abstract void cleanup();

        public abstract void setFileChangeEventState(Object state);

    }

    /**
     * File manager service.
     */
    public interface I {

        /**
         * Does this platform consider paths to be case-sensitive?
         *
         * @return true if paths are case-sensitive
         */
        public abstract boolean isPlatformCaseSensitive ();

        /**
         * Get a URI file.
         * 
         * @param fileName  File to get.
         * @return IFile    File handle in broker's storage format.
         * 
         * @see IFile
         */
        public IFile getIFile (URI fileName);

        /**
         * Get an Eclipse file as an IFile.
         * @param ifile 
         * @return IFile
         */
        public IFile getIFile (org.eclipse.core.resources.IFile ifile);

        /**
         * Get the eclipse IFile.
         * @param ifile The workshop IFile
         * @return The eclipse IFile.
         */
        public org.eclipse.core.resources.IFile getIFile(IFile ifile);

        /**
         * Get a ProjectRoot IFile.
         * Note there is no mapping between URI files and projects.
         * @param prj
         * @return IFile
         */
        public IFile getDirectory (IProject prj);

        /**
         * Get a File as an IFile.  Project files should be 
         * converted to project-relative paths.  File must exist.
         *
         * @return IFile that represents the given File
         */
        public IFile getIFile (File file);
        
        /**
		 * Gets a resource representing the IFile.
		 * @param file is the IFile
		 * @return the associated eclipse IResource
		 */
		public IResource getResource( IFile file );

		/**
		 * Get a file object that is related to the input, if possible.
		 * 
		 * If the input file is in an archive and the parameterized names represents
		 * an absolute location represented on the local file system, the result will
		 * be a local file.  Otherwise the result will be a file-system relative to
		 * the input file.
		 * 
		 * Note that this may fail if the file is forced to be local and
		 * cannot be converted... in which case
		 * IJavaReferenceManager/IPathSymbolProvider have failed.
		 * 
		 * The file service may be able to do the conversion since it
		 * can tell the difference between a "local" file system
		 * file and a dynamic file system file.  However, it doesn't
		 * know where the project root is to do path-relative symbols.
		 * 
		 * Note that this may fail if you give a
		 * typical getFile("../../path/to/file") call and 
		 * the sub-file system doesn't support up-level
		 * path traversal... Broker should return null.
		 * 
		 * @param file File to start from
		 * @param names Sequence of names
		 * @return IFile
		 * 
		 */
		public IFile getIFile( IFile file, String names );

		/**
		 * Get a file's input stream, returning null on error.
		 * @param file - file to get input stream for.
		 * @return the input stream for the file or null
		 */
		public InputStream getInputStream( IFile file );

		/**
		 * Get a file's Reader. Don't prompt the user if the file encoding
		 * cannot be detected.
		 * @param file - file to get reader for.
		 * @return the Reader for the file or null under failure conditions.
		 */
		public Reader getReader( IFile file);

		/**
		 * Get a file's Reader - if the file's encoding cannot be detected,
		 * prompt the user for the encoding to use.
		 * @param file - file to get reader for.
		 * @return the Reader for the file or null under failure conditions.
		 */
		public Reader getReaderDialog( IFile file );

		/**
		 * Get a Reader on an InputStream with specified encoding.
		 * @param is - InputStream to get reader for.
		 * @param encoding - Name of encoding to use
		 * @return the Reader for the InputStream.
		 */
		public Reader getReaderFromStream( InputStream is, String encoding );

		/**
		 * Get a Reader on an InputStream with specified encoding. If the
		 * encoding cannot be detected, raise a dialog and prompt the user for
		 * the encoding to use.
		 * @param is - InputStream to get reader for.
		 * @param prompt - String Prompt message for the dialog box.
		 * @return the Reader for the InputStream or null if no valid encoding
		 * 			could be determined.
		 */
		public Reader getReaderFromStreamDialog( InputStream is, String prompt );

		/**
		 * Get a Reader on an InputStream with default encoding for this platform.
		 * @param is - InputStream to get reader for.
		 * @return the Reader for the InputStream with default encoding.
		 */
		public Reader getReaderFromStream( InputStream is );

		/**
		 * Create a file.
		 * 
		 * Will create "missing" directories.  Will fail if there is
		 * already a file with the same path.
		 * 
		 * @param fileName  Name of file to create.
		 * @return true if successful.
		 */
        public boolean createFile (IFile fileName);

        /**
         * Create directories.
         * 
         * Will fail if the directory path exists.
         * 
         * @param dirPath   Path to create directories in.
         * @return true if successful.
         */
        public boolean createDirs (IFile dirPath);

        /**
         * Can we write to this file?
         * 
         * @param uri   File to check
         * @return true if we have write permissions.
         */
        public boolean canWrite (URI uri);

        /**
         * Change the writability of a file.
         * 
         * Note that file readability is more involved, and should
         * be handled as ACL's.
         * 
         * @param uri       File to change
         * @param writeable New writeable state of this file
         * @return true on success, false otherwise.
         */
        public boolean setWriteable(URI uri, boolean writeable);
        
        /**
         * Change the writability of a file.
         * 
         * Note that file readability is more involved, and should
         * be handled as ACL's.
         * 
         * @param uri       File to change
         * @param writeable New writeable state of this file
         * @return true on success, false otherwise.
         */
        public boolean setWriteableDialog (URI uri, boolean writeable);

        /**
         * Does the given file exist on the provided file system?
         * 
         * @param  uri  Name of file.
         * @return true if the file exists.
         */
        public boolean exists (URI uri);

        /**
         * Move or rename a file.
         * 
         * If the file exists, move fails.
         * Directories will be created as necessary.
         * 
         * For explicit directory move/copy operations, see
         * movePath and copyPath.  The following will work
         * for moving/copying a directory tree across legal
         * file systems, if the target doesn't exist:
         * 
         *   FileSvc.get().movePath("c:\foo", "c:\bar");
         * 
         * Although the target is a directory, the following
         * statement will now NOT create the directory tree:
         * 
         *   FileSvc.get().moveFile("c:\foo", "c:\bar");
         * 
         * To create a directory tree, pass a target
         * file (not directory) that lies deep in the tree.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean moveFile(URI source, URI target, boolean overwrite);

        /**
         * Move or rename a file.
         * 
         * If the file exists, move fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean moveFile(IFile source, IFile target, boolean overwrite);

        /**
         * Move or rename a file.
         * 
         * If the file exists, move fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean moveFile (URI source, URI target);
        
        /**
         * Move or rename a file.
         * 
         * If the file exists, move fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean moveFile (IFile source, IFile target);

        /**
         * Copy a file.  Suppresses compilation events.
         * 
         * If the file exists, copy fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyFile(URI source, URI target, boolean overwrite);

        /**
         * Copy a file.
         * 
         * If the file exists, copy fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyFile(IFile source, IFile target, boolean overwrite);

        /**
         * Copy a file.
         * 
         * If the file exists, copy fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyFile (URI source, URI target);

        /**
         * Copy a file.
         * 
         * If the file exists, copy fails.
         * Directories will be created as necessary.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyFile (IFile source, IFile target);

        /**
         * Delete a file.
         * 
         * Note that this is the same as deleting an empty directory.
         * 
         * @param name  File to delete.
         * @return true on success, false otherwise.
         */
        public boolean deleteFile(URI name);

        /**
         * Delete a file.
         * 
         * Note that this is the same as deleting an empty directory.
         * 
         * @param name  File to delete.
         * @return true on success, false otherwise.
         */
        public boolean deleteFile(IFile name);

        /**
         * Create or make parent directories that contain this path.
         * This is similar to <em>mkdir -p</em>
         *
         * @param uri the path that should have parent directories created
         * @return true if successful, false indicates a failure condition
         */
        public boolean newPath(URI uri);

        /**
         * Create or make parent directories that contain this path.
         * This is similar to <em>mkdir -p</em>
         *
         * @param file the path that should have parent directories created
         * @return true if successful, false indicates a failure condition
         */
        public boolean newPath(IFile file);

        /**
         * Move or rename a tree of directories.
         * 
         * If the target exists, move fails.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean movePath (URI source, URI target);

        /**
         * Move or rename a tree of directories.
         * 
         * If the target exists, move fails.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean movePath (IFile source, IFile target);

        /**
         * Move or rename a tree of directories.
         * 
         * If the target exists, move fails.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @param fForce    Force the operation even if it overwrites....
         * @return true on success, false otherwise.
         */
        public boolean movePath (URI source, URI target, boolean fForce);

        /**
         * Move or rename a tree of directories.
         * 
         * If the target exists, move fails unless fForce is true.
         * 
         * @param source    File to move.
         * @param target    Destination name.
         * @param fForce    Force the operation even if it overwrites....
         * @return true on success, false otherwise.
         */
        public boolean movePath (IFile source, IFile target, boolean fForce);

        /**
         * Copy a tree of directories.
         * 
         * If the target exists, copy fails.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @param overwrite Should we overwrite the directory if it exists?
         * @return true on success, false otherwise.
         */
        public boolean copyPath (URI source, URI target, boolean overwrite);

        /**
         * Copy a tree of directories.
         * 
         * If the target exists, copy fails.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @param overwrite Should we overwrite the directory if it exists?
         * @return true on success, false otherwise.
         */
        public boolean copyPath (IFile source, IFile target, boolean overwrite);

        /**
         * Copy a tree of directories.
         * 
         * If the target exists, copy fails.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyPath (URI source, URI target);

        /**
         * Copy a tree of directories.
         * 
         * If the target exists, copy fails.
         * 
         * @param source    File to copy.
         * @param target    Destination name.
         * @return true on success, false otherwise.
         */
        public boolean copyPath (IFile source, IFile target);

        /**
         * Copy a tree of directories, with a dialog.
         */
        public boolean copyPathDialog( URI source, URI target,
        		boolean overwrite, String title, boolean canUndo );

        /**
         * Copy a tree of directories, with a dialog.
         */
        public boolean copyPathDialog( IFile source, IFile target,
        		boolean overwrite, String title, boolean canUndo );

        /**
         * Delete a path.
         * 
         * Note that this is the same as deleting a non-empty
         * directory and all of its contents.
         * 
         * @param name  File to delete.
         * @return true on success, false otherwise.
         */
        public boolean deletePath(URI name);

        /**
         * Delete a path.
         * 
         * Note that this is the same as deleting a non-empty
         * directory and all of its contents.
         * 
         * @param name  File to delete.
         * @return true on success, false otherwise.
         */
        public boolean deletePath(IFile name);

        /**
         * Delete a path.
         * 
         * Note that this is the same as deleting a non-empty
         * directory and all of its contents.
         * 
         * @param name  File to delete.
         * @param cancel Is this Undoable?
         * @return true on success, false otherwise.
         */
        public boolean deletePathDialog (URI name, String title, boolean cancel);

        /**
         * Delete a path.
         * 
         * Note that this is the same as deleting a non-empty
         * directory and all of its contents.
         * 
         * @param name  File to delete.
         * @param cancel Is this Undoable?
         * @return true on success, false otherwise.
         */
        public boolean deletePathDialog(IFile name, String title, boolean cancel);

        /**
         * Create a temporary file.
         * 
         * @param prefix    Prefix to give filename.
         * @return the new file.
         */
        public IFile createTempFile (String prefix);

        /**
         * Create a temporary file.
         * 
         * @param prefix    Prefix to give filename.
         * @param dir       Directory to create file in.
         * @return the new file.
         */
        public IFile createTempFile (String prefix, IFile dir);

        /**
         * Create a temporary directory.
         * 
         * @param suffix    Suffix to give the directory name.
         * @return the new directory.
         */
        public IFile createTempDir (String suffix);

        /**
         * Performs createFile with the condition that the 
         * filename is distinct from other files.
         * 
         * We use a bizarre extension to the existing filename
         * in place of pure naive Hungarian notation, e.g. "(n)"
         * is how NT appends an integer to files copied in the
         * same place.
         * 
         * Why would we want to do this?  Changing "NUL" to "NUL_",
         * for instance.
         * 
         * @param at Actual file path whose filename may change
         * @return IFile with the new filename and all other path
         *               segments stays the same.
         */
        public IFile createUniqueFile (IFile at);

        /**
         * Performs createDirs with the condition that the 
         * directory name is distinct from other files.
         * 
         * We use a bizarre extension to the existing filename
         * in place of pure naive Hungarian notation, e.g. "(n)"
         * is how NT appends an integer to files copied in the
         * same place.
         * 
         * Why would we want to do this?  Changing "NUL" to "NUL_",
         * for instance.
         * 
         * @param at Input directory - returns a new directory 
         *                                          that is unique.
         * @return Unique directory name
         */
        public IFile createUniqueDir (IFile at);

        /**
         * Get a URI that is unique.  The URI path component will 
         * be modified, never the filename.
         * 
         * Note that filename will be destroyed as necessary to 
         * make it fit into the new path.  Also, this operation 
         * will be performed non-destructively, e.g. it does not
         * create any file or refer to any file created outside
         * this call.
         * 
         * @param at URI to change for uniqueness
         * @return new uri
         */
        public URI getUniqueURI (URI at);

        /**
         * Get a unique IFile.
         * 
         * 
         * This will always return a file that doesn't exist,
         * with IBM concatenation rules that have no grouping and
         * no delimiter for letters and whole number suffixes, and
         * at least one whitespace character for letter suffixes.
         * Ex: "Foo.java" => "Foo 1.java".
         *     "Foo"      => "Foo1"
         *     "Foo 1"    => "Foo 2"
         *     "Foo b"    => "Foo c" 
         * 
         * Will embed directories in filename if they do not exist.
         * 
         * Be careful:  useful for java.io.RandomAccessFile access.
         * If not possible, abort operation.  Delete file that
         * causes collision.
         *
         * This is not a lock()!  Filename could be stolen by another
         * process at any time before use.
         *
         * @param start Go here first
         * @return IFile which doesn't exist, or null if error
         */
        public IFile getUniqueFile (IFile start);

        /**
         * Returns an object that implements an IFileSaver interface.
         * 
         * Initiates processes such as enabling/disabling file watching
         * and source control locking if necessary. 
         * 
         * SideEffect/Behavior: If the URI already exists and the 
         * overwrite argument is false, then this method will throw 
         * a fixed prompt displayed to the user about whether they want to 
         * overwrite the file. Note that the canWrite() method will also 
         * perform the same prompt, and the prompt needs to be handled by 
         * the dialog2 subsystem.
         * 
         * Note also that calling this method with the overwrite argument
         * set to true will disable any registered FileWatchers and virtual
         * file system listeners. This is true throughout the saving 
         * process, resuming with the successful completion event. This 
         * signal must be sent and lets the client know that the save has 
         * occurred before the FileWatchers are notified.
         * 
         * @param uri  the destination URI
         * @param forceOverwrite overwrite this file
         * @param riskOverwrite if the above is false, this boolean will
         * cause a dialog to popup notifying the user of the impending
         * overwrite and give the option overwrite the file. If true,
         * then no dialog will pop up.
         * @return result IFileSaver, may be null due to user input
         */
         public IFileSaver getFileSaver(URI uri, boolean forceOverwrite, boolean riskOverwrite );

         /**
          * @param uri
          * @param overwrite
          * @return a file saver
          * @see I#getFileSaver(URI, boolean, boolean)
          */
         public IFileSaver getFileSaver(URI uri, boolean overwrite );

         /**
          * Shorthand and backward compatibility.
          * @param uri
          * @return a file saver.
          */
         public IFileSaver getFileSaver(URI uri);

        /**
         * Checks if a URI is a valid URI.
         * Does not check if the file exists.
         * Used on paths in properties files
         *
         * @param uri The URI to check.
         * @param showError Whether to show an error.
         */
        public boolean isValidURI(URI uri, boolean showError);

        /**
         * Checks if a URI is a valid URI.
         * Does not check if the file exists.
         * Used on paths in properties files
         *
         * @param uri The URI to check.
         * @param showError Whether to show an error.
         */
        public boolean isValidURIDialog(URI uri, boolean showError);

        /**
         * Checks if a URI is a valid URI.
         * Does not check if the file exists.
         * Used on paths in properties files
         *
         * @param uri The URI to check.
         * @param showError Whether to show an error.
         * @param parent Parent component of the dialog.
         */
        public boolean isValidURIDialog(URI uri,
                                        boolean showError,
                                        Component parent);


        /**
         * Provide a rules-quick check if the name part of the path is valid.
         * Note that this class may use some Heuristics to quickly determine
         * if relatively expensive operations are going to succeed.
         * 
         * @param uri     Path to check
         * @return non-null message if invalid file
         */
        public String invalidPathCheck (URI uri, String name, boolean showError);

        /**
         * Checks if a filename part of the path is valid.
         * This method is added for OS-specific checks.
         *
         * @param str The path that needs to be checked.
         * @return An error message that explains the name problem.
         */
        public String invalidFileNameCheck(String str);

        /**
         * Prompt the user for what to do.  They may cancel,
         * save over or update for off-disk changes.
         * 
         * The logic might look like this:
         * <pre>
         *  ...
         *  String message = "The in-memory copy of the file named \"" + fileName + "\" has been modified.\n" +
         *                                            "Do you wish to cancel and discard your current changes or save over changes performed outside the editor?";
         *  int status = FileSvc.get().refreshFileDialog( fileName, null, message ); 
         *  if (status == FileSvc.REFRESH_STATUS_CANCEL) {
         *  }
         *  else if (status == FileSvc.REFRESH_STATUS_SAVE) {
         *    saveContent();
         *  }
         *  else if (status == FileSvc.REFRESH_STATUS_RELOAD) {
         *    reloadContent();
         *  }
         *  else {
         *    Trace.error( "Unknown index for save while off-disksource editor" );
         *  }
         * </pre>
         * @param fileName
         * @return index value
         */
        public int refreshFileDialog( URI fileName );

        /**
         * {@link #refreshFileDialog( URI )} with a parent component.
         */
        public int refreshFileDialog( URI fileName, Component parent );

        /**
         * {@link #refreshFileDialog( URI )} with a parent component and message.
         */
        public int refreshFileDialog( URI fileName, Component parent, String message );

        /**
         * This is the dialog form of save for a Reader. The saver usually comes from getFileSaver,
         * which may return null due to user input, so check for null before calling.
         */
        public boolean saveDialog(IFileSaver saver, Reader reader);

        /**
         * @see I#saveWithReporting(IFileSaver, Reader)
         * @see I#save(IFileSaver, Reader)
         */
        public String saveWithReporting(IFileSaver saver, Reader reader);

        /**
         * @see I#saveWithReporting(IFileSaver, Reader)
         * @see I#save(IFileSaver, Reader)
         */
        public boolean save(IFileSaver saver, Reader reader);


        /**
         * The non-dialog stream saves are documented as not closing the stream. The caller keeps
         * ownership and closes it.
         */
        public boolean saveDialog(IFileSaver saver, InputStream stream);

        /**
         * Save the file with the given stream.  This won't close the stream.
         * 
         * @return an empty or null string if failure. Otherwise succeess.
         * @see I#save(IFileSaver, InputStream)
         */
        public String saveWithReporting(IFileSaver saver, InputStream stream);

        /**
         * Save the file with the given stream.  This won't close the stream.
         * 
         * @return true if save was successful
         * @see I#saveWithReporting(IFileSaver, InputStream)
         */
        public boolean save(IFileSaver saver, InputStream stream);
        
        /**
		 * Determines whether or not the candidate child IFile is a descendant of
		 * the candidate parent IFile based on a comparison of the directories in
		 * their hierarchies.
		 *
		 * This method does not check for the existence of files - only for the
		 * existence of the right names in the right places.
		 *
		 * @param parent
		 * @param child
		 * @return true if the descendant lies beneath the parent
		 */
		public boolean isParentFile ( IFile parent, IFile child );
		
		/**
		 * Returns the relative path from one IFile to its descendant.
		 *
		 * This method returns null if the target IFile is not a descendant of
		 * the baseline IFile.
		 *
		 * This relative path will always consist of well-formed relative parts
		 * '..' (parent directories) and '.' (same directory).  Redundant parts
		 * will not be produced, for example, in the path '..\..\foo\..\bar\' the
		 * '..\foo\..' parts will not occur.
		 *
		 * The relative path also will not be compressed, so in the example above,
		 * the '..\..\bar' part will not be produced either.
		 *
		 * Trailing file delimiters (/ or \) will not be present in the return
		 * path either indicating a directory-style path, or not.
		 *
		 * The delimiter chosen to be used for this relative path is '/'.
		 *
		 * @param base
		 * @param target
		 * @return relative path from IFile base to IFile target
		 */
		public String getRelativePath ( IFile base, IFile target );
		
		/**
		 * <p>
		 * Perform a batch of operations on IFiles in the backing filesystem.
		 * 
		 * Execution order may be:
		 * 
		 *      - Deletes
		 *      - Moves
		 *      - Copies
		 * 
		 * Delete, move and copy operations are grouped into disjoint sets.
		 * Depending on the conflict resolution mode, conflicting operation
		 * are either halted or skipped.
		 * 
		 * Operations are attempted on all independent operation regardless of
		 * conflict resolution mode, but halting will occur at the first logical
		 * point once an erroneous condition has occurred.  For instance, a file
		 * may have been actually moved on disk but the remaining operations
		 * are aborted due to a failed recursive directory delete.
		 * 
		 * FileOpResults will be set in the same order as the FileOp set
		 * regardless of execution order.
		 * </p>
		 * 
		 * <p>
		 * If conflict resolution mode is dialog-based, a modal dialog will 
		 * pop up if there are any conflicts in this batch of FileOps.  These
		 * conflicts can occur between logically related FileOps.
		 * </p>
		 * 
		 * <p>
		 * FileOps may be performed individually if
		 * the conflict resolution mode is to skip on error.  Otherwise, the
		 * file operations would need to be compiled into a set and resolved
		 * for compatible time-line orders.
		 * </p>
		 * 
		 * <p>
		 * Implementations must take care to ensure correct execution order
		 * when using Windows 98 File Allocation Table file systems,
		 * because they do not preserve casing in the presence of 
		 * MOVE and DELETE operations.
		 * </p>
		 */
        public FileOpResult[] perform (FileOp[] fops, FileOpPrefs prefs);

        /**
         * Performs a single FileOp.
         */
        public FileOpResult perform (FileOp fop, FileOpPrefs prefs);

    }

    /**
     * This type declares no members.
     */
    public interface FileSvcState {
    }

}

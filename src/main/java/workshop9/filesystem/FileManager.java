/*
 * Provides the file-system service behind FileSvc.I: saving content through a temp file that is
 * renamed over the target, creating directories and temp files, mapping between IFile,
 * java.io.File and Eclipse workspace resources, opening readers in the right encoding, and
 * checking names against Windows reserved names. A save runs in a fixed order: the FileSaver's
 * canSave, then copying data into the saver's temp-file stream or writer, then finish, which swaps
 * the temp file into place with a .bak rollback, and finally cleanup. Saves always end with
 * cleanup, which closes the streams and deletes any leftover temp file. The static char and byte
 * buffers are shared by every instance, and each copy locks the buffer it uses. The only instance
 * state is the temp directory chosen in the constructor, which createTempFile depends on.
 */
package workshop9.filesystem;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Random;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import workshop.util.filesystem.FS;

import workshop9.upgrade.transitional.MessageSvc;
import workshop9.util.FileHelper;
import workshop9.util.FilenameUtil;
import workshop9.util.URIUtil;

/**
 * A utility class to provide a lower level service for common
 * file system operations.  It allows one to perform basic file operations
 * on a file system.
 */
public class FileManager implements FileSvc.I {


  /**
   * Looks up localized message strings by key and fills in their arguments; every error string
   * this class returns comes from it.
   */
  private static ResourceLoader _resourceLoader = new ResourceLoader(FileManager.class);
  
  /**
   * Shared 32*1024 = 32768-element scratch buffers. saveInternal locks _charBuffer and copyStream
   * locks _byteBuffer, so concurrent copies never write into the same buffer at once.
   */
  private static char[] _charBuffer = new char[32*1024];
  private static byte[] _byteBuffer = new byte[32*1024];

  /**
   * Prefix for generated names: FileSaver's sibling temp files start with "~wlw_" and
   * createTempFile's files start with "wlw_".
   */
  private static final String k_sTempName = "wlw_";
  
  /**
   * Compared with equals, so only the exact lowercase extension matches. Files with this extension
   * get their reader and writer from FS rather than from the system encoding.
   */
  public static final String JSP_EXTENSION = "jsp";

  //this is the root name for the temp directory
  private static final String k_sTempDirRoot = "temp";

  //Prefix for the temp directory
  private static final String k_sTempDirParent = "." + Integer.toString(9) + "-temp";

  //generate a random number, ensure a 16 bit number
  private static int iRandom = (new Random()).nextInt() & 0x0000FFFF;


  //temporary directory
  private File _fTempDir;

	
	  /**
	   * Stages a save. Data is written to a temp file in the target's own directory, and the
	   * target is only replaced when finish runs. The constructor opens the temp file's output
	   * stream, so a saver holds an open file until cleanup or finalization.
	   */
	  public static class FileSaver implements FileSvc.IFileSaver {
		
	        /**
	         * Target file; null only when the saver was built with a null file.
	         */
	        File    _fToSave;
	        /**
	         * Temp file that receives the data; null means setup failed, and canSave then reports
	         * _sTempError.
	         */
	        File    _fTemp;
	        /**
	         * Message that canSave returns while _fTemp is null: a missing-name message or the
	         * IOException text from setup.
	         */
	        String  _sTempError;
	        /**
	         * Stream on _fTemp opened by the constructor; getWriter wraps it and the stream save
	         * path writes to it directly.
	         */
	        OutputStream _os;
	        /**
	         * Writer last returned by getWriter; cleanup closes it.
	         */
	        Writer _writer;
	        
	        //filesystem state
	        Object _fsState;
	        
	        //if supports overwrite
	        boolean _allowOverwrite;
	        
	        //whether to ignore readonly attribute on file
	        boolean _ignoreReadOnly;
	        
	        /**
	         * FileSaver on a given output File.
	         *
	         * @param fToSave
	         * @param allowOverwrite
	         */
	        FileSaver(File fToSave, boolean allowOverwrite) {
			   // Passes ignoreReadOnly false, so canSave refuses an existing read-only target.
			   this(fToSave, allowOverwrite, false );
	        }
	        
	        FileSaver(File fToSave, boolean allowOverwrite, boolean ignoreReadOnly) {
	           	_allowOverwrite = allowOverwrite;
	        	_ignoreReadOnly = ignoreReadOnly;
	            // With no target both file fields stay null, so canSave returns the message set in
	            // this branch and finish never proceeds.
	            if(fToSave == null) {
	                _fToSave = null;
	                _fTemp = null;
	                
	                
	                assert fToSave != null;
	                if(fToSave !=null){
		                _sTempError = _resourceLoader.resource("fileopInvalidType", new Object[] { 
		                         (fToSave.exists()) ?  _resourceLoader.resource("saveText",new Object[]{}) 
		                        : _resourceLoader.resource("createText",new Object[]{})});
	                }
	                else
	            		_sTempError = _resourceLoader.resource("invalidURINameRequired",new Object[]{});
	                
		            _allowOverwrite = allowOverwrite;
		            return;
	            }
	            _fToSave = fToSave;            
	            try{
		        	//Create a temporary file using the extension
		            //of the file to be saved.
	            	String ext = FilenameUtil.getExtension(_fToSave.getName());
	            	// The temp file keeps the target's extension: "page.jsp" gives ".jsp", and a
	            	// name with an empty extension gets ".txt".
	            	if(ext.length() > 0)
	            		ext = "." + ext;
	            	else	
	            		ext = ".txt";
	            	// Creating the temp file in the target's parent keeps the later renameTo
	            	// within one directory; if the parent is null, File.createTempFile falls back
	            	// to the default temp directory. An IOException here, for example from a
	            	// read-only directory, is caught below.
	            	File fTemp = File.createTempFile("~" + k_sTempName, ext,_fToSave.getParentFile());
	            	
	            	_fTemp = new File(fTemp.getPath());
	            	// Registers the temp file for deletion at JVM exit in case neither finish nor
	            	// cleanup removes it.
	            	_fTemp.deleteOnExit();
	            	// Opening the stream here means the temp file stays open from construction
	            	// until cleanup closes it.
	            	createOutputStream();
	            }
	            catch (IOException e) {
	                // After a failed setup the saver can only report: canSave returns this
	                // message, so no data is copied and finish does nothing.
	                _fTemp = null;
	                _sTempError = e.getLocalizedMessage();
	            }
	        }

	        /**
	         * Only stores the object; nothing in this class reads _fsState.
	         */
	        public void setFileChangeEventState(Object o) {
	            _fsState = o;
	        }
	        
	        /**
	         * returns true if the IFileSaver allows overwrites
	         * @return
	         */
	        public boolean allowsOverwrite(){
	        	return _allowOverwrite;
	        }

	        /**
	         * Returns null when the save may go ahead, otherwise the first failing check: a failed
	         * setup, then an existing target when overwrite is off, then an existing target that
	         * can't be written unless read-only is ignored. Example: with overwrite on,
	         * ignoreReadOnly off and an existing read-only target, the result is the
	         * "fileopCannotWrite" message.
	         */
	        public String canSave() {
	            if(_fTemp == null)
	                return _sTempError;
	            if(!_allowOverwrite && FileHelper.existsExact(_fToSave))
	                return _resourceLoader.resource("fileopExists", new String [] { _fToSave.getPath() });
	            if(!_ignoreReadOnly && FileHelper.existsExact(_fToSave) && !_fToSave.canWrite())
	                return _resourceLoader.resource("fileopCannotWrite",new String [] { _fToSave.getPath() } );
	            return null;
	        }
	        
	        /**
	         * Replaces the target with the temp file and returns null on success or a message on
	         * failure. An existing target is first renamed to name.bak. If that rename fails, the
	         * temp content is copied straight over the target instead. On any error the .bak is
	         * renamed back and the message says whether restoring worked.
	         */
	        public String finish() {
	            String sError = null;
	            sError = canSave();
	            if(sError == null) {
	                File bak = null;
	                URI uriFile = _fToSave.toURI();
	                boolean fCopied = false;
	                try {
	                    // First rename the old file as .bak if it already exists
	                    if(_fToSave.exists()) {
	                        // Get the backup file
	                        bak = new File(_fToSave.getParentFile(),_fToSave.getName() + ".bak");
	                        // Rename the old file to .bak
	                        if(!_fToSave.renameTo(bak)) {
	                            // We couldn't rename -- try copying the temp file over it then...
	                            InputStream ti = FileHelper.getInputStream(_fTemp);
	                            // If either stream can't be opened, whichever one did open is
	                            // closed and the save fails with the backup-rename message.
	                            OutputStream to = FileHelper.getOutputStream(_fToSave);
	                            if (ti != null && to != null) {
	                            	// FileSaver is a static nested class, so it reaches the
	                            	// instance method copyStream through the singleton; copyStream
	                            	// closes both streams whatever happens.
	                            	sError = get().copyStream(ti, to);
	                            }
	                            else {
	                                closeQuiet(ti);
	                                ti = null;
	                                closeQuiet(to);
	                                to = null;
	                                sError = _resourceLoader.resource("saveErrorBackupRename", new Object[] { });
	                            }
	                                
	                            if(sError == null) {
	                                // The target already holds the new content, so the
	                                // temp-to-target rename below is skipped.
	                                fCopied = true;
	                            }
	                        }
	                    }
	                    if(sError == null && !fCopied) {
	                        // On the usual path the old target has already been moved to .bak, so
	                        // the temp file can take the target's name.
	                        if(!_fTemp.renameTo(_fToSave)) {
	                            sError = _resourceLoader.resource("saveErrorTempRename", new Object[0]);
	                        }
	                        // Success!
	                        if(sError == null && bak!=null && bak.exists()) {
	                            // The backup is removed only once the new file is in place.
	                            boolean deleted = bak.delete();
	                        }
	                    }
	                    // Runs on every outcome; after a successful rename the temp file no longer
	                    // exists under its own name, so this only removes a temp file that was
	                    // left behind.
	                    if(_fTemp != null && _fTemp.exists()) {
	                        boolean deleted = _fTemp.delete();
	                    }
	                    // Rollback removes whatever now sits at the target before renaming the
	                    // backup back, then adds a restored or not-restored note to the message.
	                    if(sError!=null) {//Failure - Rollback
	                        if(bak != null && bak.exists()) {
	                            boolean deleted = _fToSave.delete();
	                            if(!bak.renameTo(_fToSave)) {
	                                sError += _resourceLoader.resource("saveErrorOriginalRename", new String [] { bak.getPath() } );
	                            }
	                            else{
	                                sError += _resourceLoader.resource("saveErrorOriginalRestored",
	                                        new Object[] { } );
	                            }
	                        }
	                    }
	                }
	                finally {
	                }
	            }
	            // null means the target now holds the new content.
	            return sError;
	        }
	        
	        /**
	         * Returns the file being saved
	         * @return
	         */
	        public URI getRealName() {
	            // Returns the target, not the temp file that actually receives the data.
	            return _fToSave.toURI();
	        }
	        
	        public OutputStream getOutputStream(){
	            // Raw stream on the temp file; null once cleanup has run or when setup failed.
	            return _os;
	        }
	        
	        /**
	         * Each call closes the writer from an earlier call before building a new one on _os.
	         */
	        public Writer getWriter(Reader content, boolean dialogsOK){
	           	if(_writer != null){
	        		FileManager.closeQuiet(_writer);
	        		_writer = null;
	        	}
	        	try{
	        		
	        		IFile f = FS.getIFile(_fToSave);
	        		FS.ReaderOptions opts = new FS.ReaderOptions();
	        		// With a system encoding, files other than JSP are encoded with it directly.
	        		// JSP files, and every file when no encoding is found, get their writer from
	        		// FS, which also receives the content Reader. The JSP branch returns at once,
	        		// so that writer is not wrapped in the BufferedWriter below.
	        		String encoding = getSystemEncoding();
	        		if (encoding != null) {
	        			String filetype = f.getNameExtension(false);
	        			if (filetype != null && filetype.equals(JSP_EXTENSION)) {
	        				return _writer = FS.getWriterForStream(_os, content, FS.getIFile(_fToSave), opts);
	        			}
	        			_writer = new OutputStreamWriter(_os, encoding);
	                }
	        		else {
	        			_writer = FS.getWriterForStream(_os, content, FS.getIFile(_fToSave), opts);
	        		}
	        	}
	        	catch(UnsupportedCharsetException uce){
	        	}
	        	catch(IOException ioe){
	        		// An unknown encoding name makes OutputStreamWriter throw
	        		// UnsupportedEncodingException, an IOException, so it is logged here. In that
	        		// case _writer stays null, and saveInternal reports a null writer as an
	        		// encoding error.
	        		MessageSvc.get().logException(ioe);
	        	}
	        	// Buffering means the data is flushed to the temp file only when this writer is
	        	// flushed or closed.
	        	if(_writer != null)
	        		_writer = new BufferedWriter(_writer);	
	        	return _writer;
	        }
	        
	        /**
	         * Called by the constructor once _fTemp exists; an IOException here makes the
	         * constructor clear _fTemp and record the error message.
	         */
	        protected void createOutputStream() throws IOException {
	            _os =  new FileOutputStream(_fTemp);
	        }
	        

	        /**
	         * Clean up.
	         *
	         */
	        public void cleanup() {
	            // Closes the raw stream and then the writer; null fields are skipped by
	            // closeQuiet.
	            closeQuiet(_os);
	            _os = null;
	            
	            closeQuiet(_writer);
	            _writer = null;	            

	            // After a successful finish the temp file has been renamed to the target, so
	            // exists() is false here and the target is not touched.
	            if(_fTemp != null) {
	                if(_fTemp.exists()) {
	                    boolean deleted = _fTemp.delete();
	                }
	            }
	        }
	        
	        /**
	         * Override in case dangling streams are left.
	         *
	         * @throws Throwable
	         */
	        @Override
	        @SuppressWarnings("deprecation")
			protected void finalize () throws Throwable
	        {
	        	// Times the finalizer and writes a debug log line when it takes more than 100 ms.
	        	long start = System.currentTimeMillis();
	        	try{
	        		// A saver dropped without cleanup still has its stream closed and temp file
	        		// deleted when it is finalized.
	        		cleanup();
	        		super.finalize();
	        	}
	        	finally{
		        	long end = System.currentTimeMillis();
		        	if((end - start) > 100)
		        		MessageSvc.get().debugLog("FINALIZER ALERT!!!!!!--" + this + " took " + (end-start) + "ms to finish it' finalizer");
	        	}
	        }

	    }

	
	/**
	 * Helper for getting the FileManager singleton.
	 *
	 * @return The singleton object
	 */
	static FileManager get() {
	  // Casts the registered service, so this throws ClassCastException if another FileSvc.I
	  // implementation is registered.
	  return (FileManager) FileSvc.get();
	}
	
	/**
	 * Creates the FileManager and picks its temp directory.
	 */
	public FileManager(){
	  // Creates and deletes a throwaway file only to learn the system temp directory. The working
	  // directory is ".9-temp/temp0" below it. That directory is not created here; createTempFile
	  // creates it on first use.
	  try {
	      File ftemp = File.createTempFile( k_sTempName, "");
	      ftemp.delete();
	      findAvailableTempDir(new File(ftemp.getParentFile(),k_sTempDirParent));
	  }
	  catch (IOException e) {
	      // On failure _fTempDir stays null, and createTempFile then returns null every time.
	      MessageSvc.get().logException(e);
	  }        
	}
	
	//Given the parent root, pick the temp directory
	private void findAvailableTempDir(File fTempRoot){
	  	
    	// Only i = 0 is used, so the name is always "temp0"; getCanonicalFile resolves it to an
    	// absolute canonical path.
    	int i = 0;
    	File fTempDir = null;
    	try{
        	String sRootName = k_sTempDirRoot + Integer.toString(i++);
	        fTempDir = new File(fTempRoot, sRootName).getCanonicalFile();
    	}
    	catch(IOException e){
    		MessageSvc.get().logException(e);
    	}
    	_fTempDir = fTempDir;
	}
	
	public boolean canWrite(URI uri){
		throw new UnsupportedOperationException();
	}

	public boolean copyFile(IFile fFrom,IFile fTo,boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean copyFile(IFile fFrom,IFile fTo){
		throw new UnsupportedOperationException();
	}
	public boolean copyFile(URI uriFrom,URI uriTo, boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean copyFile(URI uriFrom,URI uriTo){
		throw new UnsupportedOperationException();
	}
	public boolean copyPath(IFile fFrom,IFile fTo,boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean copyPath(IFile fFrom,IFile fTo){
		throw new UnsupportedOperationException();
	}
	public boolean copyPath(URI uriFrom,URI uriTo, boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean copyPath(URI uriFrom,URI uriTo){
		throw new UnsupportedOperationException();
	}
	public boolean copyPathDialog(IFile fFrom,IFile fTo, boolean overwrite, String title, boolean showDetailMsg){
		throw new UnsupportedOperationException();
	}
	public boolean copyPathDialog(URI uriFrom,URI uriTo, boolean overwrite, String title, boolean showDetailMsg){
		throw new UnsupportedOperationException();
	}
  
  /**
   * Create all the directories up to this location
   *
   * @param f   indicates the file denoting the location for
   *            which directories will be created
   * @return    success status
   */
	public boolean createDirs(IFile f) {
    
    // Only an IFile backed by a java.io.File can have directories created; any other IFile gives
    // false.
    if(f.getFile() != null){
      return newPath(f.getFile() );
    }
    return false;
  }

	/**
	 * Creates fNew and every missing ancestor, returning true only if each mkdir succeeds.
	 * Example: with /a existing, /a/b/c pushes c then b, stops at /a, then makes b and then c. The
	 * do-while always pushes fNew itself, so an fNew that is already a directory reaches mkdir,
	 * which returns false.
	 */
	private boolean newPath(File fNew) {
		if (fNew != null && !fNew.isFile()) {
			File fDir = fNew;
			Stack<File> stkDirs = new Stack<File>();
			// collect the location and its missing parents, deepest first
			do {
				stkDirs.push(fDir);
				fDir = fDir.getParentFile();
			} while (fDir != null && !fDir.exists());
			// A null parent means no ancestor exists at all, and an ancestor that is a regular
			// file can't hold directories; both cases return false without creating anything.
			if (fDir != null && !fDir.isFile()) {
				// create them from the top down, stopping at the first failure
				boolean success = true;
				while (!stkDirs.empty() && success) {
					fDir = stkDirs.pop();
					fDir.toURI();
					success = fDir.mkdir();
				}
				return success;
			}
			return false;
		}
		return false;
	}
  
	public boolean createFile(IFile f){
		throw new UnsupportedOperationException();
	}
	
    public IFile createTempDir(String sPrefix) {
    	throw new UnsupportedOperationException();
    }
    /**
     * Creates a temp file with a random name in the given parent,
     * or in the temp directory if there is no parent.
     *
     * @param sExtension
     * @param fParent
     * @return
     */
    public IFile createTempFile(String sExtension, IFile fParent){

        // Every call needs the directory picked by the constructor, and mkdirs creates it on first
        // use. A failure in either step returns null.
        if (_fTempDir == null)
            return null;
        if (!_fTempDir.exists()){
            if(!_fTempDir.mkdirs())
                return null;
        }
        File fTempDir = _fTempDir;
        IFile fNew = null;
        if (fParent != null && fParent.getFile() != null)
            fTempDir = fParent.getFile();
        try {
            File f = null;
            int i = 0;
            do {
                fNew = null;
                // sExtension is appended as given, so callers include the dot. Example: with the
                // counter at 40000 and ".xml", the first try is "wlw_40000.xml" and the next is
                // "wlw_40001.xml".
                f = new File(fTempDir, k_sTempName + newRandom() + sExtension);
                fNew = getIFile(f);
            } while (!f.createNewFile() && i++ < 4095);//admittedly this is a bit of an Alice in Wonderland method, the best we can hope for is getting a temp file.
            f.deleteOnExit();
        }
        catch (IOException e) {
            // An IOException from createNewFile, such as a parent that doesn't exist, is logged,
            // and the IFile for the name being tried is still returned.
            MessageSvc.get().logException(e);
        }
        return fNew;
    }
    
    
    private static String newRandom(){
    	// Post-increment returns the current value and then advances the shared counter, which
    	// starts at a random value from 0 to 65535 (masked to 16 bits).
    	return Integer.toString(iRandom++);
    }

	public IFile createTempFile(String sExtension) {
	    return createTempFile(sExtension, null);		
	}
	
	public IFile createUniqueDir(IFile fFrom){
		throw new UnsupportedOperationException();
	}
	
	public IFile createUniqueFile(IFile fFrom){
		throw new UnsupportedOperationException();
	}
	
	public boolean deleteFile(IFile f){
		throw new UnsupportedOperationException();
	}
  
	public  boolean deleteFile(URI uri){
		throw new UnsupportedOperationException();
	}
  
	public boolean deletePath(IFile f){
		throw new UnsupportedOperationException();
	} 

    public boolean deletePath(URI uri){
    	throw new UnsupportedOperationException();
    }
    	
    public boolean deletePathDialog(IFile f,String title,boolean showDetailMsg){
    	throw new UnsupportedOperationException();
    }

    public boolean deletePathDialog(URI uri, String title, boolean showDetailMsg){
    	throw new UnsupportedOperationException();
    }
    
    public boolean exists(URI uri){
    	throw new UnsupportedOperationException();
    }
  
	public FileSvc.IFileSaver getFileSaver(URI uriToSave){
		return getFileSaver(uriToSave, false);
	}
	
	public FileSvc.IFileSaver getFileSaver(URI uriToSave, boolean allowOverwrite){
		return getFileSaver( uriToSave,allowOverwrite, false);
	}
	
	public FileSvc.IFileSaver getFileSaver(URI uriToSave, boolean allowOverwrite, boolean allowReadOnly){
		// Only file URIs are handled; any other URI, or one FS can't map, gives null.
		if(uriToSave != null && URIUtil.isFileURI(uriToSave)){
            IFile fToSave = FS.getIFile(uriToSave); 
            // allowReadOnly becomes the saver's ignoreReadOnly flag, so true lets canSave accept a
            // read-only target.
            if(fToSave != null)
            	return new FileSaver(fToSave.getFile(), allowOverwrite, allowReadOnly);    
      }
      return null;
	}

	/**
   * This method get an IFile from an old-style File
   * object.
   *
   * @param f 	the file
   * @return   	the IFile
   */
    public IFile getIFile(java.io.File f) {
        return FS.getIFile(f);
    }
    
    public IFile getIFile(org.eclipse.core.resources.IFile file){
    	// Eclipse reports a null raw location for a resource with no local file-system location,
    	// and this returns null in that case.
    	if(file.getRawLocation() != null){
    		return FS.getIFile(file.getRawLocation().toFile());
    	}
    	else{
    		return null;
    	}
    }
    
    public org.eclipse.core.resources.IFile getIFile(IFile file){
    	// Maps the IFile's raw path to a workspace file by location; Eclipse returns null when
    	// that location is outside the workspace.
    	return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file.getRawPath()));
    }
    
    
    public IFile getDirectory(IProject project) {
    	// Wraps the project's local file-system location as an IFile.
    	return FS.getIFile(project.getLocation().toFile());
    }

    /**
   * This method get an IFile from an IFile parent and
   * a name.
   *
   * @param fParent the parent (can be cacheable or not)
   * @param name    the name
   * @return        the resultant IFile
   */
    public IFile getIFile(IFile fParent, String name) {
        return FS.getIFile(fParent, name);
    }
 
    public IFile getIFile(URI uri) {
        return FS.getIFile(uri);
    }
    
    /**
     * returns the resource as either a IFile or IFolder
     * @param file
     */
    public IResource getResource(IFile file){
		// Files map to a workspace IFile and directories to a workspace container. An IFile that
		// is neither throws IllegalArgumentException.
		if(file.isFile()){
    		return getIFile(file);
    	}
    	else if(file.isDirectory()){
    		return ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(new Path(file.getRawPath()));
    	}
    	else
    		throw new IllegalArgumentException("Illegal resource type");
    }
	
	public InputStream getInputStream(IFile file){
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Tries the workspace encoding first and then the "file.encoding" system property, skipping
	 * null or blank values. A value of "  " trims to empty and is skipped. Returns null only when
	 * both are unusable.
	 */
	public static String getSystemEncoding(){
		String encoding = ResourcesPlugin.getEncoding();
		if (encoding != null && encoding.trim().length() > 0) {
			return encoding;
		}
		    	
		encoding = System.getProperty("file.encoding");				
		if (encoding != null && encoding.trim().length() > 0) {
			return encoding;
		
		}
		
		return null;
	}
	
    /**
     * get a reader on a file
     * This method takes in an IFile and reads it with the system
     * encoding; JSP files, or all files when no system encoding
     * is set, are read through FS.
     *
     * @param file   the file
     * @return       the reader
     */
	public java.io.Reader getReader(IFile file) {
    	// Files other than JSP are decoded directly with the system encoding through a buffered
    	// FileInputStream. JSP files, and every file when no encoding is set, are read through FS.
    	// Any IOException, such as a missing file, gives null.
    	try{
			String encoding = getSystemEncoding();
			if (encoding != null){
				String filetype = file.getNameExtension(false);
				if (filetype != null && filetype.equals(JSP_EXTENSION))
					return FS.getReader(file);	
				FileInputStream fis = new FileInputStream(file.getFile()); 
				BufferedInputStream bis = new BufferedInputStream(fis);
				return new InputStreamReader(bis, encoding);
			}
			else{
				return FS.getReader(file);
        	}
		}    
		catch (IOException ioe){
    		return null;
    	}
	}
	
	
	public java.io.Reader getReaderDialog(IFile file){
		throw new UnsupportedOperationException();
	}
	
    /**
     * Returns a reader for the text in an input stream.
     *
     * Wrapper around utility method.
     */
	public java.io.Reader getReaderFromStream(InputStream is) {
		// With no file name, FS gets no extension hint.
		return getReaderFromStream(is, null);
    }
    public java.io.Reader getReaderFromStream(InputStream in, String filename) {
        return _getReaderFromStream(in, filename, false);
    }
    public java.io.Reader getReaderFromStreamDialog(InputStream in, String filename) {
        return _getReaderFromStream(in, filename, true);
    }
	
    /**
     * Helper method.  Takes an input stream and, if a file name is
     * given, its extension, and produces a reader.
     *
     * @param in 							the stream
     * @param filename 				Defined file name, if any -- used to determine extension.
     * @param showDialog unused
     * @return                the reader, or null on failure
     */
	public java.io.Reader _getReaderFromStream(InputStream in,
    																						String filename,
    																						boolean showDialog)
    {
    	
    	// The extension from the file name is the only hint FS gets; showDialog does not change
    	// anything. Both caught exceptions give a null reader.
    	FS.ReaderOptions opts = new FS.ReaderOptions();
		opts.sExtension = filename != null ? FilenameUtil.getExtension(filename) : null;
    	try{
    		return FS.getReaderFromStream(in, opts);
    	}
    	catch(UnsupportedCharsetException uce){
    		
    	}
        catch(IOException ioe){
        }
        return null;
    }
	
  
	public String getRelativePath(IFile file1,IFile file2){
		throw new UnsupportedOperationException();
	}
	
	public IFile getUniqueFile(IFile fFrom){
		throw new UnsupportedOperationException();
	}
	
	public URI getUniqueURI(URI uriFrom){
		throw new UnsupportedOperationException();
	}
	

	public String invalidPathCheck(URI uriParent,String sName,boolean isDirectory){
		throw new UnsupportedOperationException();
	}
	
	// Some invalid filenames
	// On Windows, these are prohibited as filename prefixes, followed by a dot
	// e.g: they are prohibited as follows: AUX  -- AUX.c is prohibited as well
	// No name may end with a dot
	
    private static final String[] WINDOWS_RESERVED_NAME_PREFIXES = {
    	"CLOCK$." ,
    	"AUX." ,
    	"CON." ,
    	"NUL." ,
    	"PRN." ,
    	"COM1." ,
    	"COM2." ,
    	"COM3." ,
    	"COM4." ,
    	"COM5." ,
    	"COM6." ,
    	"COM7." ,
    	"COM8." ,
    	"COM9." ,
    	"LPT1." ,
    	"LPT2." ,
    	"LPT3." ,
    	"LPT4." ,
    	"LPT5." ,
    	"LPT6." ,
    	"LPT7." ,
    	"LPT8." ,
    	"LPT9." 
    };
    
    /**
     * Exact-match list. A bare "con" has no dot, so the prefix list misses it and this list
     * catches it.
     */
    private static final String[] WINDOWS_RESERVED_NAMES = {
    	"CLOCK$" ,
    	"AUX" ,
    	"CON" ,
    	"NUL" ,
    	"PRN" ,
    	"COM1" ,
    	"COM2" ,
    	"COM3" ,
    	"COM4" ,
    	"COM5" ,
    	"COM6" ,
    	"COM7" ,
    	"COM8" ,
    	"COM9" ,
    	"LPT1" ,
    	"LPT2" ,
    	"LPT3" ,
    	"LPT4" ,
    	"LPT5" ,
    	"LPT6" ,
    	"LPT7" ,
    	"LPT8" ,
    	"LPT9" 
    };

    /**
     * A quick check for invalid filenames.  Returns null
     * on a valid name, but returns an appropriate
     * error message if invalid.
	 * <em>This method should never be used for guarding critical file system modifications!</em>
	 * <p>
	 * The check is only done on Windows, which prohibits the following reserved words:
	 <p>
	   CLOCK$, AUX, CON, NUL, PRN, COM1, COM2, COM3, COM4, 
	   COM5, COM6, COM7, COM8, COM9, LPT1, LPT2, LPT3, LPT4,
	   LPT5, LPT6, LPT7, LPT8, and LPT9
	   <p>
	   When followed by an extension, these are invalid reserved words.
	   No filename may end with a dot.
     */
    public String invalidFileNameCheck(String name) {
    	// A backslash separator is taken to mean Windows; on other systems every name passes.
    	// Example: "aux.txt" becomes "AUX.TXT" and matches the prefix "AUX.", "auxiliary" matches
    	// neither list, and "report." fails the trailing-dot check.
    	if (File.separatorChar == '\\') {
    		String upperCaseName = name.toUpperCase();
    	    for (int i = 0; i < WINDOWS_RESERVED_NAME_PREFIXES.length; i++) {
    	        if (upperCaseName.startsWith(WINDOWS_RESERVED_NAME_PREFIXES[i]))
    	            return _resourceLoader .resource("invalidURIText",new Object[] { _resourceLoader.resource("invalidURINotSupported",new Object[] { } ) } );
    	    }
    	    for (int i = 0; i < WINDOWS_RESERVED_NAMES.length; i++) {
    	        if (upperCaseName.equals(WINDOWS_RESERVED_NAMES[i]))
    		            return _resourceLoader .resource("invalidURIText",new Object[] { _resourceLoader.resource("invalidURINotSupported",new Object[] { } ) } );
    	    }
			// Windows also forbids names ending with a dot.
			if(name.endsWith(".")){
				return _resourceLoader .resource("invalidURIText",new Object[] { _resourceLoader.resource("invalidURINoDot", new Object[] { } ) } );
			}
    	}
    	return null;

    }
	
	
	
	public boolean isParentFile(IFile fileParent,IFile fileChild){
		throw new UnsupportedOperationException();
	}

	public boolean isPlatformCaseSensitive(){
		throw new UnsupportedOperationException();
	}
	  
	public boolean isValidURI(URI uri,boolean isDirectory){
		throw new UnsupportedOperationException();
	}
	
	public boolean isValidURIDialog(URI uri,boolean isDirectory,Component component){
		throw new UnsupportedOperationException();
	}
	
	public boolean isValidURIDialog(URI uri,boolean isDirectory){
		throw new UnsupportedOperationException();
	}
	
	public boolean moveFile(IFile fFrom,IFile fTo,boolean overwrite){
		throw new UnsupportedOperationException();
	}
	
	public boolean moveFile(IFile fFrom, IFile fTo){
		throw new UnsupportedOperationException();
	}
		
	public boolean moveFile(URI uriFrom,URI uriTo, boolean overwrite){
		throw new UnsupportedOperationException();
	}
	
	public boolean moveFile(URI uriFrom,URI uriTo){
		throw new UnsupportedOperationException();
	}
	
	public boolean movePath(IFile fFrom,IFile fTo,boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean movePath(IFile fFrom,IFile fTo){
		throw new UnsupportedOperationException();
	}
	public boolean movePath(URI uriFrom,URI uriTo, boolean overwrite){
		throw new UnsupportedOperationException();
	}
	public boolean movePath(URI uriFrom,URI uriTo){
		throw new UnsupportedOperationException();
	}
	
	public boolean newPath(IFile fNew){
		throw new UnsupportedOperationException();
	}
	public boolean newPath(URI uriNew){
		throw new UnsupportedOperationException();
	}
	
	public FileOpResult perform(FileOp op,FileOpPrefs prefs){
		throw new UnsupportedOperationException();
	}
	
	public FileOpResult[] perform(FileOp[] ops,FileOpPrefs prefs){
		throw new UnsupportedOperationException();
	}
	
	public int refreshFileDialog(URI uri,Component component,String message){
		throw new UnsupportedOperationException();
	}
	
	public int refreshFileDialog(URI uri,Component component){
		throw new UnsupportedOperationException();
	}
	
	public int refreshFileDialog(URI uri){
		throw new UnsupportedOperationException();
	}
	
	public boolean save(FileSvc.IFileSaver fs, InputStream in){
		// Returns true only when the copy and finish both succeeded; the saver is cleaned up in
		// every case.
		String sError =  saveInternal(fs, in );
  	 	return sError == null;
	}
	
	public boolean save(FileSvc.IFileSaver fs, java.io.Reader in){
		throw new UnsupportedOperationException();
	}
	
	public boolean saveDialog(FileSvc.IFileSaver fs, Reader in){
		// Same save path as for streams, but any error message is shown to the user before
		// returning.
		String sError  = saveInternal(fs, in, true);
	  	if(sError != null)
	  		MessageSvc.displayError(sError);
	  	return sError == null;
	}
	
	public boolean saveDialog(FileSvc.IFileSaver fs, InputStream in){
	    String sError =  saveInternal(fs, in );
  		if(sError != null)
  			MessageSvc.displayError(sError);
	  	return sError == null;
	}
	
	/**
	 * The steps run in a fixed order: canSave, getWriter, copy, close both ends, finish, cleanup.
	 * The writer must be closed before finish so that buffered text is flushed into the temp file
	 * before it is renamed over the target. The IllegalArgumentExceptions are thrown before the
	 * try, so cleanup is not run for them.
	 */
	private String saveInternal(FileSvc.IFileSaver fs, java.io.Reader in, boolean dialogsOK) {
		Writer out = null;
        assert (fs != null): "IFileSaver cannot be null";
        if (fs == null)
            throw new IllegalArgumentException( "IFileSaver cannot be null");

        assert (in != null): "Reader cannot be null";
        if (in == null)
            throw new IllegalArgumentException( "Reader cannot be null");

		try {
			String sError = fs.canSave();
			if (sError != null)
				return sError;
			// Locking the shared char buffer means only one Reader save copies at a time across
			// all instances.
			synchronized (_charBuffer) {
				boolean finishedCopy = false;
				String encoding = null;
				try {
		            try {
						out = fs.getWriter(in, dialogsOK);
		                
		                // If we didn't get it, error out -- we shouldn't see this.
		                if (out == null)
		                    return _resourceLoader.resource("noValidEncodingError", new Object[0]);
		                
		                // Copies chunks of up to 32768 chars until read returns -1.
		                for (int amount = 0; (amount = in.read(_charBuffer)) > -1; out.write(_charBuffer, 0, amount));
		                finishedCopy = true;
		            }
		            catch (UnsupportedEncodingException e) {
		                sError = _resourceLoader.resource("fileopEncodingError", new Object[] { encoding });
			          }
		            catch (IOException e) {
		            	sError = _resourceLoader.resource("fileopIOError", new Object[] {e.getLocalizedMessage() });
				}
				}
				finally {
		            closeQuiet(in);
		            in = null;
		            closeQuiet(out);
		            out = null;				
				}
				// finish runs only after a complete copy; after a failed copy the target stays
				// untouched and cleanup deletes the temp file.
				if(finishedCopy)
					sError = fs.finish();	
				return sError;
			}
		}
        finally {
			// Runs on every return path inside the try, including the early canSave and
			// null-writer returns.
			fs.cleanup();
	}
	}
	
    /**
     * Byte-stream save: canSave, then copyStream, then finish, then cleanup.
     */
    private String saveInternal(FileSvc.IFileSaver fs, InputStream in) {
        assert (fs != null): "IFileSaver cannot be null";
        if (fs == null)
            throw new IllegalArgumentException( "IFileSaver cannot be null");

        assert (in != null): "InputStream cannot be null";
        if (in == null)
            throw new IllegalArgumentException( "InputStream cannot be null");
        
        try {
        String sError = fs.canSave();
        if(sError!=null) {
            return sError;
        }
        
        // This is the saver's stream on its temp file. copyStream closes it, so the temp file is
        // complete before finish renames it.
        OutputStream out = fs.getOutputStream();
        sError = copyStream(in, out);
        if (sError == null)
            sError = fs.finish();
        return sError;
        }
        finally {
            fs.cleanup();
    }
    }
    
	public String saveWithReporting(FileSvc.IFileSaver fs, InputStream in){
		throw new UnsupportedOperationException();
	}
	
	public String saveWithReporting(FileSvc.IFileSaver fs, Reader in){
		throw new UnsupportedOperationException();
	}
	
	public boolean setWriteable(URI uri, boolean fWriteable){		
		throw new UnsupportedOperationException();
	}
	
	public boolean setWriteableDialog(URI uri, boolean fWriteable){	
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Each closeQuiet overload skips null and ignores an IOException from close, so it can be used
	 * in finally blocks without hiding an earlier error.
	 */
	private static final void closeQuiet(Reader reader){
		try{
			if (reader != null)
				reader.close();
		}
		catch (IOException ignore) {
		}
		finally{
			reader = null;
		}
	} 
	private static final void closeQuiet(Writer writer){
		try{
			if (writer != null)
				writer.close();
		}
		catch (IOException ignore) {
		}
		finally{
			writer = null;
		}
	}
	
    private static final void closeQuiet(InputStream in){
    	try{
	        if (in != null){
	            in.close();
	        }
	    }
		catch (IOException ignore) {
		}
    	finally{
    		in = null;
    	}
	}
    
    private static final void closeQuiet(OutputStream out){
    	try{
	        if (out != null){
	            out.close();
	        }
    	}
		catch (IOException ignore) {
		}
		finally{
			out = null;
		}
	}
    
    private static final void closeQuiet(FileChannel out){
    	try{
	        if (out != null){
	            out.close();
	        }
    	}
		catch (IOException ignore) {
		}
    	finally{
    		out = null;
    	}
	}
    
    /**
     * Returns null on success or an IOException message. When both ends are file streams, a single
     * channel transferTo copies from position 0, up to Integer.MAX_VALUE bytes. Otherwise it loops
     * through the shared byte buffer. Both streams are closed in every case, so callers must not
     * reuse them.
     */
    private String copyStream(InputStream input, OutputStream output) {
    	
    	String sError = null;
    	//quicker copy
        try {
        	if(output instanceof FileOutputStream && input instanceof FileInputStream){
        		FileChannel target = ((FileOutputStream)output).getChannel();
        		FileChannel source = ((FileInputStream)input).getChannel();
        		try{
        			source.transferTo(0, Integer.MAX_VALUE, target);
        		}
        		finally{
        			// Closing a channel taken from a file stream also closes that stream, so the
        			// later closeQuiet calls on the streams have no further effect.
        			closeQuiet(source);
        			closeQuiet(target);
        		}
        		return sError;
        	}
            synchronized(_byteBuffer) {
                int len = 0;
                while((len = input.read(_byteBuffer)) != -1) {
                    output.write(_byteBuffer, 0, len);
                }
            }
        }
            
        catch(IOException io) {
            // The IOException's localized text becomes the argument of the "fileopIOError" message
            // returned to the caller.
            sError = _resourceLoader.resource("fileopIOError", new Object[] { io.getLocalizedMessage() });
        }
        finally {
            closeQuiet(input);
            input = null;
            closeQuiet(output);
            output = null;
        }
        return sError;
        
        
    }

}

/*
 * Keeps one compiler context per workspace project, held in a static map keyed by project name
 * that every instance shares and that is locked on each access. A lookup maps a file or URI to its
 * workspace project and either returns the existing entry or, when creation is allowed, builds a
 * ProjectCPL. Its constructor creates a CPL from the compiler application, collects binary paths
 * (JRE libraries, name-filtered plugin jars, initializer contributions), hands them to the CPL,
 * and attaches a web-app feature. That feature resolves resources against the project's top-level
 * folders plus a temp taglib folder. Opened documents are registered by loading their text into
 * the CPL's in-memory source file and unregistered by unloading it.
 */
package workshop9.sourceeditor.compiler.javelinx;

import com.bea.compiler.IApplication;
import com.bea.compiler.ICPL;
import com.bea.compiler.IJavelin;
import com.bea.compiler.ISourceFile;
import com.bea.compiler.client.ClientUtils;
import com.bea.compiler.client.IProgressWatcher;
import com.bea.compiler.jsp.IWebAppProjectFeature;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.filesystem.IFileFilter;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.common.util.jdt.JavaProjectUtil;
import com.bea.workshop.upgrade81.ICompilerInitializer;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

import workshop.util.filesystem.FS;

import workshop9.document.DocumentSvc;
import workshop9.filesystem.FileSvc;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.model.ISourceModel;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * Consolidates the information needed for access of the per-project CPLs.
 *
 */
public class CPLManager extends DefaultManager {
  
  /**
   * Static, so every CPLManager instance sees the same entry for a project name; every read and
   * write below locks on this map. After clearProjectCPLs empties it, the next lookup that allows
   * creation builds a fresh ProjectCPL.
   */
  private static Map<String, CompilerSvc.IProjectCPL> _projectCPLs = new HashMap<String, CompilerSvc.IProjectCPL>();
  private static ResourceLoader _resourceLoader = new ResourceLoader(CPLManager.class);
  
  /**
   * Names a plugin bundle whose manifest classpath jars are gathered, and whether the bundles it
   * requires are walked as well.
   */
  private static class PluginRuntimeDependency {
    private String _id;
    private boolean _chaseDependency;
    
    public PluginRuntimeDependency(String id, boolean chaseDependency) {
      this._id = id;
      this._chaseDependency = chaseDependency;
    }
  }

  /**
   * Each entry is passed to getRequiredJarsFromPlugin while a ProjectCPL collects its binary
   * paths; the single entry here does not follow its dependencies.
   */
  private static final PluginRuntimeDependency[] DEFAULT_PLUGIN_RUNTIMES = { 
    new PluginRuntimeDependency("com.bea.workshop.upgrade81.thirdparty", false),
  };
  
  /**
   * Retrieves the project CPL which can be used for this
   * uri.
   * @param uri The uri to find the project CPL for.
   * @param allowCreation If true, allows this method to create
   *                      a project CPL if one cannot be located
   *                      for the specified uri.
   */
  public CompilerSvc.IProjectCPL getProjectCPL(URI uri, boolean allowCreation) {
    // Resolves the URI to a compiler file and delegates, so the lookup and creation rules are
    // those of the IFile overload.
    return getProjectCPL(FileSvc.get().getIFile(uri), allowCreation);
  }
  
  /**
   * Retrieves the project CPL which can be used for this
   * file.
   * @param file IFile to find the project CPL for.
   * @param allowCreation If true, allows this method to create
   *                      a project CPL if one cannot be located
   *                      for the specified file.
   */
  public CompilerSvc.IProjectCPL getProjectCPL(IFile file, boolean allowCreation) {
    // An existing entry is returned as is; only a miss with allowCreation set goes on to build
    // one.
    CompilerSvc.IProjectCPL projectCPL = findProjectCPL(file);
    if (projectCPL == null && allowCreation) {
      synchronized (_projectCPLs) {
        // The compiler file is mapped to its workspace file to learn the owning project; if that
        // project is null, no entry is created and null is returned.
        org.eclipse.core.resources.IFile efile = FileSvc.get().getIFile(file);
        assert efile != null;
        IProject project = efile.getProject();
        if (project != null) {
          // The ProjectCPL constructor creates the CPL and collects all binary paths, so this work
          // runs while the map lock is held.
          projectCPL = new ProjectCPL(project);
          _projectCPLs.put(project.getName(), projectCPL);
        }
      }
    }
    return projectCPL;
  }
  
  /**
   * Unlike the file overloads, this checks and creates under a single lock, and a null project
   * returns null before the map is touched.
   */
  public CompilerSvc.IProjectCPL getProjectCPL(IProject project, boolean allowCreation) {
    synchronized (_projectCPLs) {
      if (project == null) {
        return null;
      }
      if (_projectCPLs.containsKey(project.getName())) {
        return _projectCPLs.get(project.getName());
      } else if (allowCreation) {
        CompilerSvc.IProjectCPL projectCPL = new ProjectCPL(project);
        _projectCPLs.put(project.getName(), projectCPL);
        return projectCPL;
      } else {
        return null;
      }
    }
  }
  
  public void clearProjectCPLs() {
    synchronized (_projectCPLs) {
      _projectCPLs.clear();
    }
  }
  
  /**
   * Retrieves the extension from the specified file name. If
   * the file name contains no extension, an empty string is
   * returned.
   * @param file The file to retrieve the extension from.
   * @return The extension of the file, excluding the dot.
   */
  public static String getExtension(String file) {
    // For example "a/b.jsp" gives "jsp", "README" gives "", and "archive.tar.gz" gives "gz"
    // because only the last dot counts; a dot in a directory name also counts, so "dir.x/file"
    // gives "x/file".
    String ext = ""; //$NON-NLS-1$
    int idx = file.lastIndexOf('.');
    if (idx != -1) {
      ext = file.substring(idx + 1);
    }
    return ext;
  }

	@Override
	public void registerDocument(ISourceDocument doc) {
		// Creation is allowed here, so opening a document in a project without a CPL builds one
		// first; the cast holds for the entries this class creates.
		ProjectCPL projCPL = (ProjectCPL)getProjectCPL(doc.getIFile(), true);
		if (null != projCPL)
			projCPL.registerDocument(doc);
	}

	@Override
	public void unregisterDocument(URI uri, ISourceDocument doc) {
		// No creation on unregister: if the project has no CPL there is nothing to unload.
		ProjectCPL projCPL = (ProjectCPL)getProjectCPL(uri, false);
		if (null != projCPL) {
			projCPL.unregisterDocument(uri, doc);
		}
	}
  
  /**
   * Lookup is by project name alone, so files from the same project share one entry.
   */
  private CompilerSvc.IProjectCPL findProjectCPL(IFile file) {
    synchronized (_projectCPLs) {
      String projectName = getProjectName(file);
      assert projectName != null: "project is null";
      return _projectCPLs.get(projectName);
    }
  }
  
  private String getProjectName(IFile file) {
    org.eclipse.core.resources.IFile efile = FileSvc.get().getIFile(file);
    assert efile != null: "File: " + file.getName() + " is not valid eclipse IFile object.";
    IProject project = efile.getProject();
    if (project != null) 
      return project.getName();
    else
      return null;
  }
  

  /**
   * Wraps one CPL for one project and owns its binary path list, its web-app feature and the
   * record of registered documents.
   */
  private static class ProjectCPL implements CompilerSvc.IProjectCPL {
    private ICPL _cpl;
    private IProject _project;
    /**
     * Maps each registered document to the URI it was registered under; weak keys let a document
     * no longer referenced elsewhere drop out without an unregister call.
     */
    private Map _setRegistered = new WeakHashMap();
    /**
     * URIs whose removal waits for their document to be unregistered; unregisterDocument consumes
     * an entry when the matching document leaves.
     */
    private Set _setPendingRemoves = new HashSet();

    /**
     * Order matters: the CPL must exist before paths are handed to it, and all paths are collected
     * before _cpl.initializeBinaryPaths runs. _binaryPaths is set by its field initializer, which
     * runs before this body.
     */
    public ProjectCPL(IProject project) {
    	super();
    	_project = project;
      IApplication app = CompilerSvc.get().getApplication();
      _cpl = app.createCPL("UpgradeCPL");

      initializeBinaryPaths();
      _cpl.initializeBinaryPaths(getBinaryPaths());    
                      
      // The web-app feature is installed only if the new CPL does not already carry one.
      if (_cpl.getFeature(IWebAppProjectFeature.class) == null) {
        _cpl.setFeature(IWebAppProjectFeature.class, new WebAppProjectFeature(_project, _cpl));
      }
    }
    
    public IProject getProject() {
      return _project;
    }
    
    private void initializeBinaryPaths()
    {
      // The three collection steps run under the list's lock, so they do not interleave with other
      // code locking the same list.
      synchronized (_binaryPaths)
      {
    	// add the JRE system libraries
    	getJRELibraries();
        
        // Second step: jars from the bundles in DEFAULT_PLUGIN_RUNTIMES, kept only if
        // isRequiredOnCPL accepts their names.
        for (PluginRuntimeDependency plugin : DEFAULT_PLUGIN_RUNTIMES)
        	getRequiredJarsFromPlugin(plugin._id, plugin._chaseDependency);

        // allow our upgrade initializers to update the binary paths
        for (ICompilerInitializer initializer : UpgradeSvc.get().getCompilerInitializers()) {
	        // Third step: each initializer may contribute jars for this project, and a null list
	        // means none; these jars are not filtered by name.
	        java.util.List<File> jars = initializer.getClasspathContributions(_project);
	        if (jars != null) {
		        for (File file : jars) {
			        IFile f = FileSvc.get().getIFile(file);
			        // A missing file or one already in the list is not added, and both cases reach
			        // the debug log line.
			        if (f.exists() && !_binaryPaths.contains(f)) {
			        	_binaryPaths.add(f);
			        } else {
			          MessageSvc.get().debugLog("ERROR : Unable to add file: " + f.getName() + " to the CPL binary path");
			        }
		        }
	        }
        }
      }
      
      
    }
    
    private void getJRELibraries() {
    	// Only Java projects get JRE libraries; for other projects the list starts with the plugin
    	// jars.
    	if (JavaProjectUtil.isJavaProject(_project))
    	{
	    	try
	    	{
				IJavaProject javaProject = JavaCore.create(_project);
				IVMInstall vmi = JavaRuntime.getVMInstall(javaProject);
				if (vmi == null) {
					// if there is no JRE configured for the project, use the default one configured by the workspace
					vmi = JavaRuntime.getDefaultVMInstall();
				}
				// Each system library of the chosen VM becomes one binary path, in the order the
				// VM reports them.
				LibraryLocation[] libraries = JavaRuntime.getLibraryLocations(vmi);
				for (LibraryLocation lib : libraries) {
					File file = lib.getSystemLibraryPath().toFile();
		        	if (!_binaryPaths.contains(file)) {
			        	_binaryPaths.add(FileSvc.get().getIFile(file));
		        	}
				}
	    	}
	    	catch (Exception e)
	    	{
	    		// A failure here is logged and keeps any libraries already added; collection then
	    		// goes on with the plugin jars.
	    		MessageSvc.get().logException(e);
	    	}
    	}
    }
    
    private void getRequiredJarsFromPlugin(String pluginId, boolean chaseDependency)
    {
      try
      {
        // A bundle that is not installed is logged and skipped, so the rest of the path collection
        // still runs.
        Bundle bundle = Platform.getBundle(pluginId);   
        if (bundle == null) {
          MessageSvc.get().debugLog("ERROR: Plug in, " + pluginId + ", not found in attempt to add its required JARs to the Javelin classpath.");
          return;
        }
        // get JARs listed on the bundle classpath in the manifest
        String requires = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
        if (requires != null)
        {
          // Each Bundle-ClassPath element is looked up inside the bundle, then converted to a
          // local file URL so it can become a File.
          ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, requires);
          for (ManifestElement element : elements) {
            URL entry = bundle.getEntry(element.getValue());
            if (entry != null)
            {                
              entry = Platform.asLocalURL(entry);
              IFile file = FileSvc.get().getIFile(new File(entry.toURI()));
              if (file.exists()) {
	              // Only jars whose file name appears in _validNames, ignoring case, are kept;
	              // other classpath jars of the bundle are passed over without a log entry.
	              if (isRequiredOnCPL(file) && !_binaryPaths.contains(file)) {
	            	_binaryPaths.add(file);
	              }
              } else {
                MessageSvc.get().debugLog("ERROR : Unable to add file: " + file.getName() + " to the CPL binary path");
              }
            }
          }
          
          // Require-Bundle is followed only when asked, and each required bundle is then walked
          // with chasing on. This walk sits inside the Bundle-ClassPath null check, so a bundle
          // lacking that header has its required bundles skipped.
          if (chaseDependency) {
	          String depends = bundle.getHeaders().get(Constants.REQUIRE_BUNDLE);
	          if (depends != null)
	          {
	            elements = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, depends);
	            for (ManifestElement element : elements) {
	              getRequiredJarsFromPlugin(element.getValue(), true);
	            }
	          }
          }
        }
      } catch (Exception e)
      {
        // Errors from header parsing or URL and URI conversion end the walk for this bundle and
        // are printed to standard error, not to the message log.
        e.printStackTrace();
      }
    }
    
    /**
     * Adds jars from the Bundle-ClassPath of every bundle contributing to the upgrader extension
     * point. Unlike getRequiredJarsFromPlugin, no name filter applies and the list is not locked;
     * the constructor does not call this.
     */
    public void processExtensions() {
      IExtensionRegistry registry = Platform.getExtensionRegistry();
      IExtensionPoint point = registry.getExtensionPoint("com.bea.workshop.upgrade81", "upgrader"); //$NON-NLS-1$
      IExtension[] extensions = point.getExtensions();
      for (IExtension extension : extensions) {
        Bundle bundle = Platform.getBundle(extension.getNamespace());
        if (bundle != null) {
          try {
            String requires = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
            if (requires != null) {
              ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, requires);       
              for (ManifestElement element : elements) {
                URL entry = bundle.getEntry(element.getValue());
                if (entry != null) {
                  entry = Platform.asLocalURL(entry);
                  IFile file = FileSvc.get().getIFile(new File(entry.toURI()));
                  if (file.exists() && !_binaryPaths.contains(file)) {
                	_binaryPaths.add(file);
                  } else {
                    MessageSvc.get().debugLog("ERROR : Unable to add file: " + file.getName() + " to the CPL binary path");
                  }
                }
              }
            }
          } catch (Exception be) {
            // A failure in one bundle is logged and the loop moves on to the next extension.
            UpgradePlugin.logException(be);
          }
        }
      }
    }
    
	private static String[] _validNames = new String[] {
		          "wlw-util.jar",
		          "beehive-controls.jar",
		          "beehive-netui-compiler.jar",
		          "bcel-5.1.jar",
		          "com.bea.core.repackaged.apache.bcel_5.2.0.0.jar",
		          "com.bea.core.xml.staxb.runtime_1.0.0.0.jar",
		          "javax.jws_2.0.jar",
		          "javelinx.jar",
		          "weblogic-controls.jar",
		          "weblogic-webservice-control.jar",
		          "xpp.jar",
		          "wlw-langx.jar", 
		          "javax.jsp_2.1.jar",
		          "webserviceclient.jar", 
		          "com.bea.core.descriptor_1.0.0.0.jar", 
		          "com.bea.core.utils.classloaders_1.0.0.0.jar",
		          "com.bea.core.apache.velocity.dep_1.4.jar", 
		          "wseeclient.jar", 
		          "ejbgen.jar",
		          "wlclient.jar",
		          "wljmsclient.jar", 
		          "com.bea.core.xml.beaxmlbeans_2.2.0.0.jar",
		          "wls-api.jar",
		          "beehive-ejb-control.jar", 
		          "beehive-jdbc-control.jar", 
		          "beehive-jms-control.jar",
		          "beehive-netui-core.jar", 
		          "beehive-netui-tags.jar",
		          "com.bea.core.weblogic.saaj_1.0.0.0.jar", 
		          "com.bea.core.weblogic.security.wls_2.0.0.0.jar",
		          "com.bea.core.weblogic.security_2.0.0.0.jar",
		          "com.bea.core.xml.staxb.buildtime_1.0.0.0.jar", 
		          "com.bea.core.annogen_1.0.0.0.jar",
		          "com.bea.core.weblogic.stax_1.0.0.0.jar",
		          "com.bea.core.apache.dom_1.0.0.0.jar",
		          "javax.persistence_1.0.jar",
		          "javax.xml.rpc_1.1.jar",
		          "com.bea.core.logging_1.0.0.0.jar",
		          "com.bea.core.timers_1.0.0.0.jar",
		          "org.apache.openjpa_0.9.6.jar",
		          "com.bea.core.i18n_1.0.0.0.jar",
		          "commons-logging.jar",
		          "com.bea.core.xml.beasmlbeans_2.2.0.0.jar",
		          "javax.xml.stream.1.0.0.0.jar",
		          "aptcore.jar",
		          "tools.jar",
		          "glassfish.el_2.1.0.jar", // Expression Language
		          "weblogic-netui.jar",
		          "netui-tags-databinding.jar",
		          "workshop-netui-compat.jar",
		          "netui-tags-template.jar",
		          "netui-tags-html.jar",
	};  
	/**
	 * A null file is rejected; otherwise only the bare file name is compared, ignoring case, so
	 * "JAVELINX.JAR" from any folder matches while "javelinx-2.jar" does not.
	 */
	private boolean isRequiredOnCPL(IFile file) {
		
		if (file == null)
			return false;
		
		for (String name : _validNames) {
			if (name.equalsIgnoreCase(file.getName()))
				return true;
		}
		
		return false;
	}
 
   /**
    * Holds compiler IFiles, filled by the constructor in the order documented on getBinaryPaths
    * and extended by processExtensions.
    */
   private List _binaryPaths = new ArrayList();

    /**
     * Order:
     * 1.) JRE system libraries
     * 2.) Required JARs from the default plugin runtimes
     * 3.) Classpath contributions of the compiler initializers
     */
    public List getBinaryPaths() {
      // Returns the list itself, so a caller that modifies it changes the paths this object holds.
      return _binaryPaths;
    }

    public ICPL getCPL() {
      return _cpl;
    }
    
    public IJavelin getJavelin() {
      return CompilerSvc.get().getJavelin();
    }
    
    public ISourceFile getInMemoryFile(IFile file) {
      // The in-memory file comes from the application's client utilities scoped to this CPL;
      // registerDocument treats null as a file this CPL does not track.
      return ClientUtils.get(CompilerSvc.get().getApplication()).getSourceFile(file, _cpl);
    }

    public void addSourceFile(IFile file) {
      // Files whose extension the compiler service cannot compile are ignored; for accepted files
      // the document is also requested from the document service.
      if (CompilerSvc.get().canCompileExt(file.getNameExtension(false))) {
        _cpl.addSourceFile(file);
        DocumentSvc.get().getDocument(file.getURI());
      }
    }
    
    public void addSourcePath(String sourcePath) {
      // Scans the directory tree at the given path and adds every compilable file found in it.
      addSourceFiles(getSourceFiles(sourcePath));
    }
    
    public void addSourceFiles(Set files) {
      for (Iterator it = files.iterator(); it.hasNext(); ) {
        IFile file = (IFile) it.next();
        addSourceFile(file);
      }
    }
    
    public void compileSourceFiles() {
      try {
        // Compiles every source file the CPL currently holds; progress only goes to the debug log,
        // and an interrupt is logged, not rethrown.
        ClientUtils.get(_cpl.getApplication()).compile(_cpl, _cpl.getSourceFiles(), new IProgressWatcher() {

          public void percentFinished(int percent) {
            MessageSvc.get().debugLog("percent finished: " + percent);
          }
        });
      } catch (InterruptedException e) {
        MessageSvc.get().logException(e);
      }
    }
    
    private Set getSourceFiles(String sourcePath) {
      Set files = new HashSet();
      IFile sourceDir = FS.getIFile(new File(sourcePath));
      if (sourceDir.isDirectory()) {
        // The filter accepts directories so the listing descends into them, then the loop drops
        // them so only files remain; a path that is not a directory yields an empty set.
        IFile[] sourceFiles = sourceDir.listAllIFiles(new IFileFilter() {
          public boolean accept(IFile file) {
            return (file.isDirectory() ? true : CompilerSvc.get().canCompileFile(file));
          }
        }, null);
        for (int i = 0; i < sourceFiles.length; i++) {
          if (!sourceFiles[i].isDirectory()) {
            files.add(sourceFiles[i]);
          }
        }
      }
      
      return files;
    }

		public void registerDocument(ISourceDocument doc) {
			// Loads the document's current text, read from offset 0 through the model's full
			// length, into the in-memory file.
			ISourceFile file = getInMemoryFile(doc.getIFile());
			if (null == file)
				return;
			
			ISourceModel model = doc.getSourceModel();
			assert null != model : "getSourceModel should not return null.";
			Reader reader;
			try {
				reader = model.getReader(0, model.getLength());
				file.load(reader);
			} catch (IOException e) {
				// A reader failure only trips the assertion; with assertions off, the document is
				// still recorded as registered below.
				assert false : "Failure getting reader from source model: " + e.getLocalizedMessage();
			}
			
			// The same document must not be registered twice; the stored URI is what
			// unregisterDocument checks against.
			synchronized ( _setRegistered ) {
				assert null == _setRegistered.get(doc);
				_setRegistered.put(doc, doc.getURI());
			}
		}

		public void unregisterDocument(URI uri, ISourceDocument doc) {
			// Unloading happens before the URI check, so it occurs even when the document was
			// recorded under a different URI.
			ISourceFile file = getInMemoryFile(doc.getIFile());
			if (null != file) {
				file.unload();
				if (file.getIFile().equals(doc.getIFile()) && !file.getIFile().equalsExact(doc.getIFile())) {
				}
			}
			
			synchronized ( _setRegistered ) {
				// remove returns the URI stored at registration, or null if the document was never
				// registered; a mismatch or null ends the call before the pending removals are
				// checked.
				if (!uri.equals( _setRegistered.remove(doc))) {
					// the document was not registered under this uri, so just ignore for now
					return;
				}
			}
			
			// Only a URI queued in _setPendingRemoves leads to removeFile.
			if (_setPendingRemoves.remove(uri))
				removeFile(uri);
		}
		
		private synchronized void removeFile(URI uri) {
			// no op		
		}
		
  }

  /**
   * Gives the CPL its web-app layout: roots for resource and taglib lookup, no context path, no
   * virtual roots, and itself as the only web-app project.
   */
  private static class WebAppProjectFeature implements IWebAppProjectFeature {
    private static final String TEMP_TLD = ".metadata/.plugins/com.bea.workshop.upgrade81/temp/WEB-INF";
    /**
     * Top-level project folders in member order, then the temp taglib root; stays null if listing
     * the project members fails.
     */
    private URI _roots[];
    private ICPL _cpl;
    private IProject _project;

    public WebAppProjectFeature(IProject project, ICPL cpl) {
      _project = project;
      _cpl = cpl;
      // Creates the roots array from the project's folders.
      // This will cover all of the roots in the Eclipse project,
      // and is used for tag definition lookup.
      try {
        List<URI> roots = new ArrayList<URI>();
        // Only direct children of the project that are folders become roots; files at the project
        // top level are not roots.
        for (IResource resource : project.members()) {
          if (resource.getType() == IResource.FOLDER) {
            IPath path = resource.getLocation();
            roots.add(FS.getIFile(path.toFile()).getURI());
          }
        }
        // The temp taglib folder is added last, so project folders win when both hold the same
        // relative path.
        roots.add(getTempTldRoot());
        _roots = roots.toArray(new URI[roots.size()]);
      } catch (CoreException ce) {
        UpgradePlugin.logException(ce);
      }
    }

    /**
     * Roots are tried in order and the first existing match wins; for example
     * "netui-tags-html.tld" resolves under a project folder if present there, otherwise under the
     * temp copy.
     */
    public URI findResource(String path) {
      for ( int i = 0; i < _roots.length; i++ ) {
        IFile res = FS.getIFile(FS.getIFile(_roots[i]), path);
        if ( res != null && res.exists() )
          return res.getURI();
      }
      return null;
    }

    /**
     * Absolute form first: relativize returns its input unchanged unless the root is a prefix, so
     * root file:/p/web/ and resource file:/p/web/a.jsp give "a.jsp" and that root is returned.
     * Otherwise each root is tried as a base for a relative path.
     */
    public URI findRoot(String resource) {
      // try absolute first
      try {
        URI res = new URI(resource);

        for ( int i = 0; i < _roots.length; i++ ) {
          URI relative = _roots[i].relativize(res);
          if ( !relative.equals(res) )
            return _roots[i];
        }
      } catch ( URISyntaxException use ) {

      }

      // try relative
      for ( int i = 0; i < _roots.length; i++ ) {
        IFile res = FS.getIFile(FS.getIFile(_roots[i]), resource);
        if ( res != null && res.exists() )
          return _roots[i];
      }
      return null;
    }

    public String getContextPath() {
      return null;
    }

    public ICPL getCPL() {
      return _cpl;
    }

    public URI[] getRoots() {
      return _roots;
    }

    public URI[] getVirtualRoots() {
      return new URI[0];
    }

    public IWebAppProjectFeature[] getWebAppProjects() {
      return new IWebAppProjectFeature[] { this };
    }
    
    public String getVersion() {
      // The edit model is opened for read and disposed in the finally block; any error reading the
      // version yields null.
      WebArtifactEdit webArtifact = WebArtifactEdit.getWebArtifactEditForRead(_project);
      if ( webArtifact == null ) return null;

      try {
        return webArtifact.getWebApp().getVersion();
      } catch ( Throwable t ) {
      } finally {
        webArtifact.dispose();
      }

      return null;
    }

    /**
     * Taglib files copied from the upgrade plugin's taglib folder into the temp root.
     */
    private static final String[] _requiredTaglibs = {
    	"netui-tags-databinding.tld",
    	"netui-tags-html.tld",
    	"netui-tags-template.tld",	
    };
    
    /**
     * Retrieves a file URI in a subdirectory resembling the "WEB-INF" dir
     * where source JSPs can place their imported taglibs.  Normally this would
     * be within a Web Project structure but since we don't have the entire "WEB-INF" directory
     * we'll fake it by copying the required tld files from the plugin over to the temp dir.
     * @return the URI of the temp dir, or null if the tld files could not be copied
     */
    private URI getTempTldRoot() {
      URL root = UpgradePlugin.getDefault().getBundle().getEntry("/taglib/");
      // The folder lies under the workspace metadata at a fixed path, so the feature of every
      // project uses the same copy.
      IPath tempPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(TEMP_TLD);
      File dir = new File(tempPath.toString());
      // The result of mkdirs is not checked; a copy failure below reaches the catch, which logs it
      // and returns null.
      dir.mkdirs();
      try {
        for (String taglib : _requiredTaglibs) {
          File dest = new File(tempPath.append(taglib).toString());
          // don't copy over the file if it already exists
          if (!dest.exists()) {
            URL source = new URL(root, taglib);
            URL localSource = Platform.asLocalURL(source);
            File src = new File(localSource.getFile());
            FileUtil.copy(src, dest);
          }
        }
        return FileSvc.get().getIFile(dir).getURI();
      } catch (Exception e) {
        UpgradePlugin.logException(e);
        return null;
      }
    }
  }

}

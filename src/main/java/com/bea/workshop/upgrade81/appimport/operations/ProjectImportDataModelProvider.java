/*
 * Supplies the properties, defaults and validation for a WTP data model that imports projects
 * listed in an older application file into the Eclipse workspace. Setting
 * WORKSHOP_APPLICATION_FILE builds a WorkspaceHelper, which loads the file as a preferences tree
 * and, unless validation gives ERROR, publishes its Project list as PROJECT_IMPORT_LIST. The
 * user's choice comes back as PROJECT_IMPORT_SELECTION, which may hold tree nodes or Project
 * objects. Validation checks the file, the name prefix, clashes between the selection and existing
 * workspace projects, and the target runtime. Static helpers turn the selection back into prefixed
 * Project and IProject lists, and Project subclasses can ask through a yes/no dialog before a
 * selection stands.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.fileio.FileUtil;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.internal.plugin.WTPCommonPlugin;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;

import workshop9.filesystem.FileSvc;
import workshop9.util.PreferencesNode;

public class ProjectImportDataModelProvider extends AbstractDataModelProvider implements IProjectImportDataModelProperties
{
    public static final String DATA_MODEL_ID = 
        "ProjectImportDataModelProvider";
    /**
     * Project type string that createProject compares against each project's "type" preference,
     * and the key used when asking UpgradeSvc for upgraders and importers.
     */
    public static final String LIQUID_DATA_PROJECT_TYPE = 
        "urn:com-bea-ide:project.type:LiquidData";
    
	/**
	 * Shared by this class and its nested classes for status and dialog texts, looked up by keys
	 * such as "invalidPrefix" relative to this class.
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader( ProjectImportDataModelProvider.class );
    
    public ProjectImportDataModelProvider()
    {
        super();
    }
    
    public IDataModelOperation getDefaultOperation()
    {
        // Each call builds a new operation and hands it this provider's model.
        return new ProjectImportOperation( model );
    }
    
    public void init()
    {
        // The base initialisation runs first; after it, a ProjectImportContext built on this model
        // is stored under PROJECT_IMPORT_CONTEXT.
        super.init();
        getDataModel().setProperty
            ( PROJECT_IMPORT_CONTEXT, 
              new ProjectImportContext(model) );
    }

    public Object getDefaultProperty(String propertyName)
    {
        // Any default the base provider supplies wins; only when it yields null does the check
        // below apply.
        Object ret = super.getDefaultProperty( propertyName );
        
        if( ret != null )
            return ret;
        
        if( PROJECT_IMPORT_NEEDED.equals(propertyName) )
            return Boolean.TRUE;

        // Apart from PROJECT_IMPORT_NEEDED, which defaults to TRUE, every property declared here
        // without a base default starts as null.
        return null;
    }

    public Set getPropertyNames()
    {
        // A new set is built on each call; the model accepts only the names listed here.
        Set set = new HashSet();
        set.add( WORKSHOP_APPLICATION_FILE );
        set.add( PROJECT_IMPORT_LIST );
        set.add( PROJECT_IMPORT_SELECTION );
        set.add( PROJECT_SOURCE_NAME );
        set.add( PROJECT_IMPORT_NAME );
        set.add( PROJECT_COMPONENT_NAME );
        set.add( PROJECT_COMPONENT_TYPE );
        set.add( APPLICATION_IMPORT_NAME );
        set.add( PROJECT_IMPORT_NEEDED );
        set.add( PROJECT_IMPORT_CONTEXT );
        set.add( PROJECT_RESOURCE_OVERWRITE );
        set.add( PROJECT_IMPORT_PREFIX );
        set.add( PROJECT_SOURCE_PATHS );
        set.add( TARGET_RUNTIME );
        set.add( IMPORT_EAR_PROJECT_NAME );
        
        return set;
    }
    
    public boolean propertySet( String propertyName, Object propertyValue )
    {
        // Setting the application file is what loads it: a new WorkspaceHelper parses the file and
        // the project list is published only when validation is not ERROR, so an INFO result for
        // an ambiguous version still fills the list.
        if( WORKSHOP_APPLICATION_FILE.equals(propertyName) )
        {
            WorkspaceHelper helper = new WorkspaceHelper( (String)propertyValue );
    
            // Projects are read before validation; when the file could not be loaded,
            // getProjectNames yields an empty array, so this list is empty rather than failing.
            final List<Project> projects = helper.getProjects();
            
            if( helper.isValid81Application().getSeverity() != IStatus.ERROR )
                setProperty( PROJECT_IMPORT_LIST, projects );
        }
        else if( PROJECT_IMPORT_SELECTION.equals(propertyName) )
            setProperty( PROJECT_IMPORT_NEEDED, true );
        
        // The base call runs for every property so its own handling of the change still happens
        // and its result is returned.
        return super.propertySet( propertyName, propertyValue );
    }
    
    public IStatus validate( String name )
    {
        // A fresh helper is built on each validation, so the file is read and checked again rather
        // than reused from propertySet.
        if( WORKSHOP_APPLICATION_FILE.equals(name) )
        {
            String workFile = getStringProperty( WORKSHOP_APPLICATION_FILE );
            
            if( workFile != null )
            {
                final WorkspaceHelper helper = new WorkspaceHelper( workFile );
                
                if( helper != null )
                    return helper.isValid81Application();
            }
        }
        else if( PROJECT_IMPORT_PREFIX.equals(name) )
        {
            String prefix = getStringProperty( PROJECT_IMPORT_PREFIX );
            
            // An empty prefix is allowed and leaves project names unchanged, as Project.getName
            // shows.
            if( prefix.length() > 0 )
            {
                if( ! isValidPrefix(prefix) )
                    return new Status( IStatus.ERROR, 
                                       "com.bea.workshop.upgrade81", 
                                       -1, 
                                       _resourceLoader.resource("invalidPrefix"),
                                       null );
            }
        }
        else if( PROJECT_IMPORT_SELECTION.equals(name) )
        {
            // Selection entries may be DefaultMutableTreeNode or Project objects; getProjects
            // sorts them out.
            Object[] selections = (Object[]) getProperty( PROJECT_IMPORT_SELECTION );
            
            if( selections == null || selections.length == 0 )
                return new Status( IStatus.ERROR, 
                                   "com.bea.workshop.upgrade81", 
                                   -1, 
                                   _resourceLoader.resource("noProjectSelected"),
                                   null );
            
            // A name clash blocks only while PROJECT_RESOURCE_OVERWRITE is false; turning
            // overwrite on lets the selection pass even though workspace projects of those names
            // exist.
            if( hasProjectNameConflicts(selections) && 
                ! getBooleanProperty( PROJECT_RESOURCE_OVERWRITE ) )
                return new Status( IStatus.ERROR, 
				                   "com.bea.workshop.upgrade81", 
				                   -1, 
				                   _resourceLoader.resource("projectNameConflict"),
				                   null );
        }
        else if( TARGET_RUNTIME.equals(name) )
        {
            // The descriptor comes from getPropertyDescriptor below, which carries a null value
            // when no runtime is set, so that case is reported as invalidRuntime.
            DataModelPropertyDescriptor runtime = 
                getPropertyDescriptor(TARGET_RUNTIME);
            
            if(( runtime == null )||
               ( runtime.getPropertyValue() == null ))
            {
                return new Status( IStatus.ERROR, 
						           "com.bea.workshop.upgrade81", 
						           -1, 
						           _resourceLoader.resource("invalidRuntime"),
						           null );
            }
        }
        
        // Other properties, and checks above that found nothing wrong, fall through to the base
        // validation.
        return super.validate( name );
    }
    
    public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName)
    {
        // The runtime property is labelled with the runtime's name, or, when none is set, given a
        // null-valued descriptor labelled from the common plugin's resource strings.
        if( TARGET_RUNTIME.equals(propertyName) )
        {
            IRuntime runtime = (IRuntime) getProperty(propertyName);
            
            if( null != runtime )
                return new DataModelPropertyDescriptor( runtime, runtime.getName());
            
            return new DataModelPropertyDescriptor
                ( null, 
                  WTPCommonPlugin.getResourceString("44", null) );
        }
        
        return super.getPropertyDescriptor( propertyName );
    }

    public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName)
    {
        if( TARGET_RUNTIME.equals(propertyName) )
        {
            // Only runtimes for which WlsRuntimeUtil finds a runtime component are offered.
            Set<IRuntime> runtimes = RuntimeManager.getRuntimes();
            ArrayList<IRuntime> list = new ArrayList<IRuntime>();
            
            for(IRuntime runtime: runtimes)
            {
                if( WlsRuntimeUtil.getWlsRuntimeComponent( runtime ) != null )
                    list.add( runtime );
            }
            
            // One extra slot holds the null-valued entry at the end; with two matching runtimes
            // the array has three entries, the two runtimes followed by the null entry.
            DataModelPropertyDescriptor[] descriptors
                = new DataModelPropertyDescriptor[list.size() + 1];
            
            Iterator iterator = list.iterator();
            
            // The loop stops one short of the array length, so it takes exactly list.size()
            // runtimes from the iterator, in the set's iteration order.
            for (int i = 0; i < descriptors.length - 1; i++)
            {
                IRuntime runtime = (IRuntime) iterator.next();
                descriptors[i] = new DataModelPropertyDescriptor(runtime, runtime.getName());
            }
            
            // The last slot uses the same null value and label as getPropertyDescriptor gives when
            // no runtime is set, so that choice matches the unset state.
            descriptors[descriptors.length - 1]
                = new DataModelPropertyDescriptor
                    (null, WTPCommonPlugin.getResourceString
                        ("44", null));
            
            return descriptors;
        }
        
        return super.getValidPropertyDescriptors(propertyName);
    }
    
    public boolean isPropertyEnabled(String propertyName) 
    {
        // The overwrite option is enabled only when a non-empty selection actually clashes with
        // existing workspace projects; every other property is always enabled.
        if( PROJECT_RESOURCE_OVERWRITE.equals(propertyName) )
        {
            Object[] selections = (Object[]) getProperty( PROJECT_IMPORT_SELECTION );
            
            if( selections == null || selections.length == 0 )
                return false;
            
            return hasProjectNameConflicts(selections);
        }
        
        return true;
    }

    /**
     * Returns true as soon as one selected project's prefixed name matches a workspace project
     * that exists. No check is made unless PROJECT_IMPORT_NEEDED is true and the prefix is valid,
     * so an invalid prefix reports no clash and leaves the prefix error to validate.
     */
    private boolean hasProjectNameConflicts(Object[] selections)
    {
        boolean importNeeded = 
            getBooleanProperty( PROJECT_IMPORT_NEEDED );
        
        if( importNeeded )
        {
            String prefix = getStringProperty( PROJECT_IMPORT_PREFIX );
            
            if( isValidPrefix(prefix) )
            {
                // getProjects also writes the current prefix into each Project, so the getName
                // calls below include it.
                final List<Project> projects = getProjects( selections, prefix );
                final IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
                
                for( Project project : projects )
                {
                    // Names are compared with the prefix applied: prefix "new" and source name
                    // "web" look up workspace project "newweb".
                    final IProject p = ws.getProject( project.getName() );
                    
                    if( p != null && p.exists() )
                        return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * An empty string passes. Otherwise the first character must be able to start a Java
     * identifier, and each later one must be a Java identifier part and not a slash or backslash;
     * "my_" passes, while "1x" and "a-b" fail.
     */
    private static boolean isValidPrefix(String str)
    {
        if( str.length() > 0 )
        {
            if( ! Character.isJavaIdentifierStart(str.charAt(0)) )
                return false;
            
            if( isSeparatorChar(str.charAt(0)) )
                ;
            
            // Scanning starts at index 1 because the first character was already checked against
            // the stricter start rule.
            for( int i = 1; i < str.length(); ++i )
            {
                char c = str.charAt(i);
                
                if( ! Character.isJavaIdentifierPart(c) )
                    return false;
                
                if( isSeparatorChar(c) )
                    return false;
            }
        }

        return true;
    }
    
    private static boolean isSeparatorChar( char c )
    {
        return c == '\\' || c == '/';
    }

    /**
     * Reads the selection and prefix from any model, so code outside this provider gets the same
     * prefixed projects that validation checks.
     */
    public static List<Project> getSelectedProjects( IDataModel model )
    {
        Object[] importList = (Object[]) model.getProperty( PROJECT_IMPORT_SELECTION );
        // A null or empty prefix is fine here, as Project.getName then returns the plain name.
        String prefix = model.getStringProperty( PROJECT_IMPORT_PREFIX );
        
        return getProjects( importList, prefix );
    }
    
    /**
     * Collects the projects from the selection, which may hold tree nodes
     * wrapping projects or projects themselves, and applies the prefix.
     */
    private static List<Project> getProjects( Object[] projectArr, String prefix )
    {
        List<Project> projects = new ArrayList<Project>();
        
        // A null selection gives an empty list rather than an error.
        if( projectArr == null )
            return projects;
        
        // Other kinds of entries, and tree nodes whose user object is not a Project, are skipped.
        for( Object node : projectArr )
        {
            // The prefix is written into the Project object held by the selection itself, so
            // anyone else holding that object sees the new name too.
            if( node instanceof DefaultMutableTreeNode )
            {
                Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
                
                if( userObject instanceof Project )
                {
                    ((Project)userObject)._prefix = prefix;
                    projects.add( (Project)userObject );
                }
            }
            else if( node instanceof Project )
            {
                ((Project)node)._prefix = prefix;
                projects.add( (Project)node );
            }
        }
        
        return projects;
    }
    
    /**
     * Maps the selected projects to workspace projects that already exist, skipping any not yet
     * created, and with includeEAR appends the project named by APPLICATION_IMPORT_NAME when it
     * exists.
     */
    public static List<IProject> getImportedProjects( IDataModel model, boolean includeEAR )
    {
        List<IProject> projects = new ArrayList<IProject>();
        IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
        
        // Names here include the current prefix, so these are the projects the import created or
        // will overwrite.
        for( Project project : getSelectedProjects(model) )
        {
            IProject p = ws.getProject( project.getName() );
            
            if( p != null && p.exists() )
                projects.add( p );
        }
        
        if( includeEAR )
        {
            String earName = model.getStringProperty( APPLICATION_IMPORT_NAME );
            
            // An empty application name means no extra project is looked up.
            if( earName.length() > 0 )
            {
                IProject earProject = ws.getProject( earName );
                
                if( earProject != null && earProject.exists() )
                    projects.add( earProject );
            }
        }
        
        return projects;
    }

    /**
     * One project listed in the application file: its source name, type string, validity flag and
     * data gathered for the import. getName applies the prefix that getProjects sets, while
     * equality and hashing use the unprefixed name only.
     */
    public static class Project
    {
        private String _name;
        private String _type;
        private String _prefix;
        private boolean _valid;
        /**
         * Both start empty so they can be read before any setter runs.
         */
        private List<IProject> _existingReferences = new ArrayList<IProject>();
        private IClasspathEntry[] _existingClasspath = new IClasspathEntry[0];
        private String _sourcePaths;
        
        public Project( String name, String type, boolean valid )
        {
            _name = name;
            _type = type;
            _valid = valid;
        }
        
        public String getSourceName()
        {
            return _name;
        }
        
        /**
         * Prefix "v9_" and name "util" give "v9_util"; a null or empty prefix returns the name
         * unchanged.
         */
        public String getName()
        {
            if(( _prefix != null )&&( _prefix.length() > 0 ))
                return _prefix + _name;
            
            return _name;
        }
        
        public String getType()
        {
            return _type;
        }
        
        public boolean isValid()
        {
            return _valid;
        }
        
        public String getSourcePaths()
        {
            return _sourcePaths;
        }
        
        public void setSourcePaths( String paths )
        {
            _sourcePaths = paths;
        }
        
        /**
         * Appends rather than replaces, so calling it twice keeps the references from both calls,
         * duplicates included.
         */
        public void setExistingReferences( IProject[] projects )
        {
            for( IProject p : projects )
                _existingReferences.add( p );
        }
        
        public List<IProject> getExistingReferences()
        {
            // The list itself is returned, so changes made by a caller show up in this project.
            return _existingReferences;
        }
        
        public void setExistingClasspath( IClasspathEntry[] classpath )
        {
            _existingClasspath = classpath;
        }
        
        public IClasspathEntry[] getExistingClasspath()
        {
            return _existingClasspath;
        }
        
        /**
         * The base type accepts any selection change without asking; subclasses override it and
         * return false when the user answers No.
         */
        public boolean handleSelect( boolean selected, Shell shell )
        {
            return true;
        }
        
        /**
         * A Project also equals a String holding the same source name; in both cases the prefix is
         * ignored.
         */
        public boolean equals( Object obj )
        {
            if( obj == null )
                return false;
            
            if( obj instanceof Project )
                return _name.equals( ((Project)obj)._name );
            else if( obj instanceof String )
                return _name.equals( obj );
            
            return super.equals( obj );
        }

		/**
		 * Hashes the source name only, in line with equals for Project arguments.
		 */
		public int hashCode()
		{
			return _name.hashCode();
		}
    }

    /**
     * Built by createProject for Control-type projects whose builder preferences name a
     * deliverable docs or output directory; it is always marked invalid.
     */
    public static class ControlProject extends Project
    {
        public ControlProject( String name, String type )
        {
            super( name, type, false );
        }
        
        public boolean handleSelect( boolean selected, Shell shell )
        {
            // Only selecting asks; deselecting always passes.
            if( selected )
            {
                final MessageDialog dialog 
                    = new MessageDialog
                        ( shell,
                          _resourceLoader.resource("invalidProjectType"),
                          null,
                          _resourceLoader.resource("invalidControlDeliverableProject"),
                          MessageDialog.QUESTION,
                          new String[] {IDialogConstants.YES_LABEL,
                                        IDialogConstants.NO_LABEL},
                          0 );
                
                int ret = dialog.open();
                
                // Button 0 is Yes, so the selection stands only when the user picks Yes; any other
                // result, including closing the dialog, counts as No.
                return ( ret == 0 );
            }

            return true;
        }
    }

    /**
     * Validity comes from createProject: true when UpgradeSvc offers at least one upgrader or
     * importer for LIQUID_DATA_PROJECT_TYPE.
     */
    public static class LDProject extends Project
    {
        public LDProject( String name, String type, boolean valid )
        {
            super( name, type, valid );
        }
        
        public boolean handleSelect( boolean selected, Shell shell )
        {
            // Unlike the other subclasses, a valid instance is selected without asking; only an
            // invalid one raises the dialog.
            if( selected && ! isValid() )
            {
                final MessageDialog dialog 
                    = new MessageDialog
                          ( shell,
                            _resourceLoader.resource("invalidProjectType"),
                            null,
                            _resourceLoader.resource("invalidLiquidDataProject"),
                            MessageDialog.QUESTION,
                            new String[] {IDialogConstants.YES_LABEL,
                                          IDialogConstants.NO_LABEL},
                          0 );
                
                int ret = dialog.open();
                
                return ( ret == 0 );
            }

            return true;
        }
    }

    
    /**
     * Built for projects of other types whose folder holds a file ending in .jpd or .dtf, in
     * either case, while no upgrader from the plugin WLI_PLUGIN_ID is registered.
     */
    public static class WLIProject extends Project
    {
        public WLIProject( String name, String type )
        {
            super( name, type, false );
        }
        
        public boolean handleSelect( boolean selected, Shell shell )
        {
            if( selected )
            {
                final MessageDialog dialog 
                    = new MessageDialog
                        ( shell,
                          _resourceLoader.resource("invalidProjectType"),
                          null,
                          _resourceLoader.resource("invalidWLIProject"),
                          MessageDialog.QUESTION,
                          new String[] {IDialogConstants.YES_LABEL,
                                        IDialogConstants.NO_LABEL},
                          0 );
                
                int ret = dialog.open();
                
                return ( ret == 0 );
            }

            return true;
        }
    }

    /**
     * Built for Schema-type projects whose folder, found relative to the application file, holds
     * no regular file that isEmpty counts.
     */
    public static class EmptySchemaProject extends Project
    {
        public EmptySchemaProject( String name, String type )
        {
            super( name, type, false );
        }
        
        public boolean handleSelect( boolean selected, Shell shell )
        {
            if( selected )
            {
                final MessageDialog dialog 
                    = new MessageDialog
                        ( shell,
                          _resourceLoader.resource("invalidProjectType"),
                          null,
                          _resourceLoader.resource("emptySchemaProject"),
                          MessageDialog.QUESTION,
                          new String[] {IDialogConstants.YES_LABEL,
                                        IDialogConstants.NO_LABEL},
                          0 );
                
                int ret = dialog.open();
                
                return ( ret == 0 );
            }

            return true;
        }
    }

    /**
     * Reads an application file as a PreferencesNode tree with a "projects" child per project,
     * each holding "type", "project.path" and a "components" subtree. When the file is missing,
     * has a name FileSvc rejects, or fails to load, _root stays null and queries fall back to
     * _error, null or empty results.
     */
    public static class WorkspaceHelper
    {
        private static final String WLI_PLUGIN_ID = "com.bea.wli.ide.upgrade";
        /**
         * Static cache shared by all helpers: null until isWLIProject first scans the extension
         * registry, then TRUE or FALSE for the life of the class.
         */
        private static Boolean _wliPluginLoaded;
        
        private PreferencesNode _root;
        private String _workspaceFile;
        /**
         * Status returned while the file is unusable; it starts as the generic invalid-file
         * message and is replaced by FileSvc's message for a rejected name.
         */
        private IStatus _error;
        
        public WorkspaceHelper( String workspaceFile )
        {
            _error = new Status( IStatus.ERROR, 
			 					"com.bea.workshop.upgrade81", 
								   -1, 
								   _resourceLoader.resource("invalidWorkFile"),
								   null );
            _workspaceFile = workspaceFile;
            
            File file = new File(_workspaceFile);
            
            if( file != null && file.exists() )
            {
                // A non-null message means the file name is not acceptable; _root stays null so
                // validation reports that message.
                String errorMsg = FileSvc.get().invalidFileNameCheck(file.getName());
                if (errorMsg != null) {
                    _error = new Status( IStatus.ERROR,
                                            "com.bea.workshop.upgrade81",
                                            -1,
                                            errorMsg, null);
                } else {
                    
                    _root = new PreferencesNode( null, "application" );
                    _root.setBackingStore( file, false );
                    
                    try
                    {
                        // Any load failure drops the partly built tree, so isValid81Application
                        // then returns the generic invalid-file status.
                        _root.load( file );
                    }
                    catch( Exception ex )
                    {
                        _root = null;
                    }
                }
            }
        }

        /**
         * Needs a loaded file, since _root is read directly. Prefixes "Ear_" until the name
         * differs from every project name: application "shop" with a project "shop" gives
         * "Ear_shop", or "Ear_Ear_shop" if that is taken too. A file without a name uses
         * DefaultApplication.
         */
        public String getEarName()
        {
            String destAppName= _root.get("name","DefaultApplication");   

            //verify the destAppName is unique among the projects
            while (!isUnique(destAppName)) {
                destAppName = "Ear_" + destAppName;
            }

            return destAppName;
        }

        private boolean isUnique(String name) {
            // getProjects builds new Project objects without a prefix on each call, so source
            // names are compared.
            for(Project p : getProjects()) {
                if (p.getName().equals(name))
                    return false;
            }

            return true;
        }

        /**
         * Rejects an application file that sits directly in the Eclipse workspace root folder and
         * names that folder in the message; a file in any other folder passes.
         */
        private IStatus isValidWorkspaceRoot()
        {
            File file = new File( _workspaceFile );
            
            // Made absolute so getParentFile works even for a bare file name given relative to the
            // working directory.
            file = file.getAbsoluteFile();
            
            if( file != null && file.exists() )
            {
                File parent = file.getParentFile();
                // The workspace root location as a local folder, for comparison with the file's
                // parent.
                File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
                
                if( parent != null && parent.equals(root) )
                    return new Status( IStatus.ERROR,
                             "com.bea.workshop.upgrade81", 
                                        -1, 
                                        _resourceLoader.resource( "badWorkspaceRoot", new String[]{parent.getPath()}),
                                        null );
                
                return Status.OK_STATUS;
            }
            
            return new Status( IStatus.ERROR,
	                  "com.bea.workshop.upgrade81", 
	                             -1, 
	                             _resourceLoader.resource("invalidWorkFile"),
	                             null );
        }
        
        /**
         * The location is checked first and the version only if that passes, so a location error
         * hides the version result. The version check may return INFO, which propertySet still
         * accepts.
         */
        public IStatus isValid81Application()
        {
            if( _root != null )
            {
                IStatus status = isValidWorkspaceRoot();
                
                if( status.isOK() )
                    status = isValid81Version();
                
                return status;
            }
            
            return _error;
        }

        /**
         * Returns the raw "project.path" value, which may start with "./" and be relative to the
         * application file's folder, or null when it is absent or no file is loaded.
         */
        public String getProjectPath(String projectName)
        {
            String prjpath = null;
            if( _root != null )
            {
                Preferences projectNode = _root.node("projects").node( projectName );
                if( projectNode != null )
                {
                    prjpath = projectNode.get("project.path",null);
                }
            }
            return prjpath;
        }

        /**
         * Decides whether a project folder lies inside the folder holding the application file. A
         * path starting with "./" is resolved against that folder and only needs to be an existing
         * directory; any other path must be an existing directory whose absolute path starts with
         * the folder's absolute path.
         */
        public boolean isUnder81Workspace(String projectPath)
        {
        	if (projectPath == null)
        		return false;
        	
        	File wfile = new File(_workspaceFile);
        	File parent = wfile.getParentFile();

        	File pfile = new File(projectPath);
        	if (projectPath.startsWith("./")){
        		pfile = new File(parent,projectPath);
        		if (pfile.exists() && pfile.isDirectory())
        			return true;
        		
        		return false;
        	}
       	
        	if (!pfile.exists())
        		return false;
        	
        	if (!pfile.isDirectory()){
        		return false;
        	}
		   
		    if (parent == null || !parent.isDirectory())
		    	return false;
		    
			String ppath = parent.getAbsolutePath();
			String prjpath = pfile.getAbsolutePath();
		    
			if (prjpath.startsWith(ppath))
				return true;
			
			return false;
        }
        
        /**
         * Per-helper read buffer for isValid81Version; its 125 characters cap how much of a
         * version file is read in one call.
         */
        private char[] _charBuffer = new char[125];
        
        private static final String VSN_SP4 = "8.1.4.0";
        private static final String VSN_SP5 = "8.1.5.0";
        private static final String VSN_SP6 = "8.1.6.0";
        /**
         * Looks for each project's .projectBuildVersionInfo under the .workshop folder beside the
         * application file. The INFO "ambiguous version" status stands when no such file is found;
         * the first file read decides OK for one of the three version constants or ERROR
         * otherwise, and later projects are not checked. An empty file ends the search with INFO.
         */
        private IStatus isValid81Version()
        {
            if( _root != null )
            {
                IStatus ret =
                    new Status( IStatus.INFO,
			 					"com.bea.workshop.upgrade81", 
								   -1, 
								   _resourceLoader.resource("ambiguousVersion"),
								   null );
                
            	File file = new File(_workspaceFile);
            	File parent = file.getParentFile();
				// Without a parent folder there is nowhere to look, so the INFO status stands.
				if (parent == null || !parent.isDirectory())
					return ret;
            	File workshopFolder = new File(parent,".workshop");
            	if (workshopFolder.exists()) {
                    
                    // the first readable build version file decides the result
                    for( String project : getProjectNames() )
                	{
                    	// For project "web" this is .workshop/web/classes/.projectBuildVersionInfo
                    	// beside the application file.
                    	File vsnFile = new File(workshopFolder,project + File.separator + "classes" + File.separator + ".projectBuildVersionInfo");
                    	if (vsnFile.exists()) {
                    		try {
            					Reader reader = new FileReader(vsnFile);
            					StringBuffer buffer = new StringBuffer();
            					try {
            					     int len = reader.read(_charBuffer);
				 					if( len < 0 )
				 						break;
				 					buffer.append(_charBuffer, 0, len);
            					    String version = buffer.toString().trim();
								    if (VSN_SP4.equals(version) || VSN_SP5.equals(version) || VSN_SP6.equals(version)){
								    	ret = new Status( IStatus.OK,
										          "com.bea.workshop.upgrade81", 
										          -1, 
										          _resourceLoader.resource("validVersion"),
										          null );
									}
								    else
								    {
										ret = new Status( IStatus.ERROR,
								                  "com.bea.workshop.upgrade81", 
								                  -1, 
								                  _resourceLoader.resource("invalidVersion"),
								                  null );
								    }
            					} finally {
            						// The reader is closed in every case, including the empty-file
            						// break, and close errors are ignored.
            						try {
            							reader.close();
            						} catch (Exception ex) {}
            					}
            					return ret;
                    		}
                    		catch (Exception ex) {
                            	// A failure to open or read is logged and the search moves on to
                            	// the next project.
                            	UpgradePlugin.logException( ex );
                            }
                    	}
                	}
            	}
                return ret;
            }
            
            return _error;
        }
        
        /**
         * A missing type reads as "none"; null comes back only when no file is loaded.
         */
        public String getProjectType( String project )
        {
            if( _root != null )
            {
                Preferences projectNode = _root
                    .node( "projects" )
                    .node( project );
                
                return projectNode
                    .get( "type", "none" );
            }
            
            return null;
        }
        
        /**
         * The child names of the "projects" node decide which projects exist; a backing-store
         * failure or no loaded file gives an empty array.
         */
        public String[] getProjectNames()
        {
            if( _root != null )
            {
                try
                {
                    return _root.node( "projects" ).childrenNames();
                }
                catch( BackingStoreException bse ) 
                {}
            }
            
            return new String[0];
        }
        
        public String getAppName()
        {
            if( _root != null )
                return _root.get("name","DefaultApplication");
            
            return null;
        }
        
        /**
         * Builds new Project objects on each call, one per project name, in the order
         * getProjectNames returns them.
         */
        public List<Project> getProjects()
        {
            List<Project> projects = new ArrayList<Project>();
            
            for( String name : getProjectNames() )
                projects.add( createProject(name) );
            
            return projects;
        }
        
        /**
         * True only when the project has a recorded path and that path is not inside the
         * application file's folder, that is, when its files live elsewhere.
         */
        public boolean needToCopyImports(String projectName)
        {
        	String prjpath = getProjectPath(projectName);
        	if (prjpath != null) {
        		if (!isUnder81Workspace(prjpath))
        			return true;
        	}
        	
        	return false;
        }
        
        /**
         * Copies everything at the project's recorded path to destPath; an IOException during the
         * copy is swallowed, so a failed copy is not reported.
         */
        public void copy81ImportsToNewProject(String oldProjectName, String destPath)
        {
            String prjpath = getProjectPath(oldProjectName);
        	File newprj = new File( destPath );

        	try {
				FileUtil.copy(new File(prjpath), newprj);
			} catch (IOException e) {
 				//ignore any exceptions
			}			
        
        }
        
        /**
         * Picks the Project subclass from the type string and the project folder's contents, and
         * falls back to a plain valid Project when no special case applies. Source paths from the
         * JavaCompiler component are attached on every path except the LDProject one, which
         * returns early.
         */
        protected Project createProject( String name )
        {
            String type = getProjectType( name );
            boolean isValid = true;
            Project project = null;
            String sourcePaths = null;
            
            if( _root != null )
            {
                Preferences projectNode = _root
                    .node( "projects" )
                    .node( name );
                
                try
                {
                	// Read before the type checks so every returned project except an LDProject
                	// can carry it.
                	sourcePaths = getProjectSourcePaths(projectNode.node( "components" ));
               
                    // A Control project becomes a ControlProject only if its ControlBuilderPrefs
                    // set a deliverable docs or output directory; otherwise it stays a plain
                    // Project.
                    if( type.equals("urn:com-bea-ide:project.type:Control") )
                    {
                        Preferences componentsNode 
                            = projectNode.node( "components" );
                        
                        if( componentsNode != null &&
                            componentsNode.nodeExists( "workshop.workspace.project.build.ControlBuilderPrefs" ) )
                        {
                            Preferences builder 
                                = componentsNode.node( "workshop.workspace.project.build.ControlBuilderPrefs" );
                            
                            if( builder.get( "deliverable.docs.directory", null ) != null ||
                                builder.get( "deliverable.output.directory", null ) != null )
                                project = new ControlProject( name, type );
                        }
                    }
                    else if( type.equals(LIQUID_DATA_PROJECT_TYPE) )
                    {
                    	// Valid if UpgradeSvc has at least one upgrader or one importer for this
                    	// type.
                    	boolean valid = ! UpgradeSvc.get().getProjectUpgraders( LIQUID_DATA_PROJECT_TYPE ).isEmpty() || 
                    	                ! UpgradeSvc.get().getProjectImporters( LIQUID_DATA_PROJECT_TYPE ).isEmpty();
                    	
                        // Returning here skips the source-path step at the end.
                        return new LDProject( name, type, valid );
                    }
                    else if( type.equals("urn:com-bea-ide:project.type:Schema") )
                    {
                    	String projectPath = projectNode.get("project.path",null);
                    	File file = new File(_workspaceFile);
                   
                    	// Only paths starting with "./" are examined, resolved against the
                    	// application file's folder; other paths leave a plain Project.
                    	if (projectPath != null && projectPath.startsWith("./")){
                    		File projectRoot = new File(file.getParentFile(),projectPath);
                    		if (projectRoot != null && projectRoot.exists()) {
                    			if (isEmpty(projectRoot)) {
                    				project = new EmptySchemaProject(name, type);
                    			}
                    		}
                    	}
                    }
                    else
                    {
                    	if( projectNode != null )
                    	{
                    		String projectPath = projectNode.get("project.path",null);
                    		File file = new File(_workspaceFile);
                    	
                    		// As for Schema projects, only "./" paths are checked, here for the
                    		// file types isWLIProject looks for.
                    		if (projectPath != null && projectPath.startsWith("./")){
                    			File projectRoot = new File(file.getParentFile(),projectPath);
                    			if (projectRoot != null && projectRoot.exists()) {
                    				if (isWLIProject(projectRoot)) {
                    					project = new WLIProject(name,type);
                    				}
                    			}
                    		}
                    	}
                    }
                }
                catch( BackingStoreException bse ) 
                {}
            }

            // Reached when no special case matched, or when a backing-store error cut the checks
            // short.
            if (project == null)
            	project = new Project( name, type, isValid );

            if (sourcePaths != null) 
            	project.setSourcePaths(sourcePaths);
            
            return project;
        }        
        
        /**
         * Returns the JavaCompiler component's "source.path" value when it is present and
         * non-empty, otherwise null, including on a backing-store error.
         */
        private String getProjectSourcePaths(Preferences componentsNode)
        {
            try
            {
                if( componentsNode != null && componentsNode.nodeExists( "com.bea.ide.JavaCompiler" ))
                {
                    Preferences compiler = componentsNode.node( "com.bea.ide.JavaCompiler" );
                    String path = compiler.get("source.path", null);
                    if (path != null && path.length() > 0) 
                    	return path;
                }
            }
            catch( BackingStoreException bse ) 
            {}
            
            return null;
        }
        
        /**
         * Reports true only when no extension of the "upgrader" point comes from WLI_PLUGIN_ID and
         * the folder holds a file ending in .jpd, .dtf, .JPD or .DTF. The registry scan runs once
         * and its answer is cached in _wliPluginLoaded.
         */
        private boolean isWLIProject( File projectRoot )
        {
        	if( _wliPluginLoaded == null )
        	{
        	   final IExtensionRegistry registry = Platform.getExtensionRegistry();
        	   final IExtensionPoint point = registry.getExtensionPoint
        	   (	"com.bea.workshop.upgrade81", "upgrader" );
        	   final IExtension[] extensions = point.getExtensions();

        	   // Set to FALSE before scanning so a registry with no matching extension still
        	   // caches a definite answer.
        	   _wliPluginLoaded = Boolean.FALSE;
        	   for( IExtension extension : extensions )
        	   {
        		   if( extension.getNamespace().equals( WLI_PLUGIN_ID ))
        		   {
        			   _wliPluginLoaded = Boolean.TRUE;
        			   break;
        		   }
        	   }
        	}
        		
        	// The folder is only scanned when no matching extension was found; otherwise the
        	// answer is false without touching the disk.
        	return ( !_wliPluginLoaded ) ? 
        	   containsFileTypes( projectRoot, new String[] { ".jpd", ".dtf", ".JPD", ".DTF" } ) : false;
        }

        /**
         * Checks if the directory contains any files with the
         * specified file extensions.
         * @param root
         * @param types
         * @return true if any files end with the extensions.
         */
		private boolean containsFileTypes( File root, String[] types )
        {
            // Breadth-first walk with folders as a queue: names without a dot are treated as
            // possible subfolders, and names with a dot only as files to test against the endings.
            File folder;

            if( root.isDirectory() )
            {
                List<File> folders = new ArrayList<File>();

                folders.add( root );
                while( folders.size() > 0 )
                {
                    folder = folders.remove( 0 );
                    
                    for( String file : folder.list() )
                    {
                        if( file.indexOf( '.' ) == -1 )
                        {
                            File dir = new File( folder, file );
            
                            if( dir != null && dir.isDirectory() )
                                folders.add( dir );
                        }
                        else
                        {
                            for( String type : types )
                            {
                            	// The first match ends the whole walk with true.
                            	if( file.endsWith( type ))
                            		return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
		/**
		 * Walks the tree the same way as containsFileTypes but returns false at the first dotted
		 * name that is a regular file, and queues dotted names that are directories. A root that
		 * is not a directory counts as empty.
		 */
		private boolean isEmpty( File root )
        {
			File folder;

            if( root.isDirectory() )
            {
                List<File> folders = new ArrayList<File>();

                folders.add( root );
                while( folders.size() > 0 )
                {
                    folder = folders.remove( 0 );
                    
                    for( String file : folder.list() )
                    {
                        if( file.indexOf( '.' ) == -1 )
                        {
                            File dir = new File( folder, file );
            
                            if( dir != null && dir.isDirectory() )
                            	folders.add( dir );
                        }
                        else
                        {
                        	File f = new File(folder,file);
                        	if (f.isFile())
                        		return false;
                        	else if (f.isDirectory())
                        		folders.add(f);
                        }
                    }
                }
            }

            return true;

        }
    }
    
}

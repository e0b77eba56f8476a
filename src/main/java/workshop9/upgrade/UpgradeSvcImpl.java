/*
 * Collects upgrader declarations from two sources, DOM nodes of an extension.xml tree and Eclipse
 * extension configuration elements, into static registries: per-kind lists keyed by handler id,
 * plus lists of wizard page contributors, compiler initializers and project importers. Each
 * declaration becomes an info object that is merged or added into a priority-sorted list. Public
 * getters call ensureInitialized first, so the ExtensionManager runs once before any lookup. A
 * resource is mapped to a handler id, from its document for files or from a session property for
 * projects, and that id selects the list. Instances are created lazily, once per class-and-handler
 * pair, and cached in static per-kind maps that every instance of this service shares.
 */
package workshop9.upgrade;

import com.bea.wlw.filesystem.IFile;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.ICompilerInitializer;
import com.bea.workshop.upgrade81.IUpgradeWizardContext;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.IWizardPageContributor;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.bea.workshop.upgrade81.appimport.operations.IProjectImportProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.upgrade.transitional.Application;
import workshop9.upgrade.transitional.ExtensionManager;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * The Upgrade service implementation. Handles the initialization and management of all upgrader extensions.
 * 
 */
public class UpgradeSvcImpl implements UpgradeSvc.I
{
	
	/**
	 * File upgraders keyed by document handler id; putUpgraderInfo keeps each list sorted by
	 * ascending priority, so lower numbers come first.
	 */
	private static HashMap<String, List<UpgraderInfo>> _fileUpgraders = new HashMap<String, List<UpgraderInfo>>();
	/**
	 * Project and application upgraders keyed by project handler id; ProjectUpgraderComparator
	 * sorts application upgraders ahead of ordinary ones in the same list.
	 */
	private static HashMap<String, List<UpgraderInfo>> _projectUpgraders = new HashMap<String, List<UpgraderInfo>>();
	/**
	 * Control upgraders keyed by control interface name, one per key; a later declaration for the
	 * same interface replaces the earlier one through a plain put, with no priority merge.
	 */
	private static HashMap<String, UpgraderInfo> _controlUpgraders = new HashMap<String, UpgraderInfo>();
	/**
	 * Java upgraders, all filed under the single key "java-upgrader" that processJavaUpgrader
	 * assigns.
	 */
	private static HashMap<String, List<UpgraderInfo>> _javaUpgraders = new HashMap<String, List<UpgraderInfo>>();
	/**
	 * class-upgrader elements grouped by their upgrader-class value; processSuperClasses reads
	 * them when a SimpleJavaUpgrader is built, applying the tag and import entries of each class
	 * in its hierarchy. An element without upgrader-class is stored under the null key.
	 */
	private static HashMap <String, List<IConfigurationElement>> _classUpgraders = new HashMap<String, List<IConfigurationElement>>();
	/**
	 * Project importers keyed by handler id, sorted by ascending priority; a duplicate
	 * class/handler pair is rejected rather than merged.
	 */
	private static HashMap<String, List<ProjectImporterInfo>> _projectImporters = new HashMap<String, List<ProjectImporterInfo>>();
	/**
	 * Re-sorted by ascending priority after each add in processWizardContributor.
	 */
	private static List<WizardPageContributorInfo> _wizardContributors = new ArrayList<WizardPageContributorInfo>();
	/**
	 * Kept in declaration order; getCompilerInitializers returns them in that order.
	 */
	private static List<CompilerInitializerInfo> _compilerInitializers = new ArrayList<CompilerInitializerInfo>();
	/**
	 * getObsoleteImportMappings hands out this live map, not a copy, so callers see later
	 * additions.
	 */
	private static HashMap<String, String> _obsoleteImportMappings = new HashMap<String, String>();

	
	/**
	 * Set on the first getFileUpgraders call so the loop that instantiates every file upgrader
	 * runs only once; the two flags below do the same for project and java upgraders.
	 */
	private static boolean _fileUpgradersInitialized;
	private static boolean _projectUpgradersInitialized;
	private static boolean _javaUpgradersInitialized;

	/**
	 * Set only after both ExtensionManager passes return, so an exception in either pass leaves it
	 * false and the next ensureInitialized call runs the whole registration again.
	 */
	private static boolean _extensionManagerInitialized;
	
	/**
	 * Per-project properties keyed by project name rather than by IProject, so any handle with the
	 * same name reads and writes the same map; entries are kept in memory only.
	 */
	private static Map<String, Map<QualifiedName, Object>> _sessionProperties = new HashMap<String, Map<QualifiedName,Object>>();
	/**
	 * Reverse lookup from a created upgrader back to the info that built it, filled in
	 * UpgraderInfo.getUpgrader when a new instance is made.
	 */
	private static Map<IUpgrader, UpgraderInfo> _upgraderToInfo = new HashMap<IUpgrader, UpgraderInfo>();
	/**
	 * Shared parser factory, configured once in initialize.
	 */
	private static DocumentBuilderFactory _builderFactory;
	
	/** session property for projects, the Workshop project type used as the project's handler id */
	public static final QualifiedName WLW_81_PROJECT_TYPE = new QualifiedName("com.bea", "WorkshopProjectType");  //$NON-NLS-1$//$NON-NLS-2$
	
	/** session property for projects, the default component name */
	public static final QualifiedName WLW_81_COMPONENT_NAME = new QualifiedName("com.bea", "DefaultComponentName");  //$NON-NLS-1$//$NON-NLS-2$
	
	/** session property for WebProjects, the name of the source folder that holds the deployment descriptors */
	public static final QualifiedName WLW_81_WEB_PROJECT_SRC_FOLDER = new QualifiedName("com.bea", "WebProjectSourceFolder");  //$NON-NLS-1$//$NON-NLS-2$
	
	/** session property for EJBProjects, the context root name from the application.xml */
	public static final QualifiedName WLW_81_CONTEXT_PATH = new QualifiedName("com.bea", "ContextPath");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/** session property for EAR projects, the relative contents folder */
	public static final QualifiedName WLW_81_EAR_CONTENT_DIR = new QualifiedName("com.bea", "EarContentDir");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Supplies localized message text such as "invalidAttribute" for debug log lines and
	 * "upgraderFailedCreate" for error statuses.
	 */
	private static final ResourceLoader _resourceLoader = new ResourceLoader(UpgradeSvcImpl.class);
	
	/**
	 * Runs once when the class is loaded, before any instance method can be called.
	 */
	static
	{
		initialize();
	}


	/**
	 * Besides identifying the service, this id is matched against the id attribute of
	 * extension-xml elements in processConfiguration(Node).
	 */
	public String getId()
	{
		return "urn:com-bea-ide:upgrade"; //$NON-NLS-1$
	}

	/**
	 * One-time registration: ExtensionManager processes internal extensions first, then the rest;
	 * every public lookup below calls this first so the registries are filled before they are
	 * read.
	 */
	public synchronized void ensureInitialized()
	{
		if (_extensionManagerInitialized) {
			return;
		}
		ExtensionManager mgr = new ExtensionManager();
		mgr.processInternalExtensions();
		mgr.processExtensions();
		_extensionManagerInitialized = true;
	}
	
	private static synchronized void initialize()
	{
		// Ignores whitespace-only text inside elements and merges CDATA sections into adjacent
		// text nodes.
		_builderFactory = DocumentBuilderFactory.newInstance();
		_builderFactory.setIgnoringElementContentWhitespace(true);
		_builderFactory.setCoalescing(true);
	}

	/**
	 * Adds another mapping to the list of obsolete imports that need to be
	 * replaced when converting import statments.
	 */	
	public void setObsoleteImportMappings(String key, String value)
	{
		// Putting an existing key replaces its earlier replacement value.
		_obsoleteImportMappings.put(key, value);
	}
	
	/**
	 * Returns a list of mappings that are obsolete.  
	 */
	public HashMap<String, String> getObsoleteImportMappings()
	{
		return _obsoleteImportMappings;
	}
	
	/**
	 * Parse the extension.xml provided with upgrade looking for declared 
	 * upgraders.
	 * @param root must be the 'extensions' element node.
	 */
	public void processConfiguration(Node root)
	{
		// A null root is ignored, leaving the registries unchanged.
		if (root == null) {
			return;
		}
		
		NodeList children = root.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			// Only extension-xml elements whose id attribute equals getId() are read; other
			// elements, text and comment nodes, and an extension-xml without an id are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("extension-xml")) { //$NON-NLS-1$
				Node idNode = child.getAttributes().getNamedItem("id"); //$NON-NLS-1$
				if (idNode != null && idNode.getNodeValue().equals(getId())) {
					processXmlNode(child);
				}
			}
		}
		
	}


	/**
	 * Dispatches each configuration element by name. Both file-upgrader and control-upgrader go to
	 * processFileUpgrader, which tells them apart by element name. Unknown element names are
	 * silently skipped, whereas processXmlNode asserts on them.
	 */
	public void processConfiguration(IExtension extension)
	{
		IConfigurationElement[] elements = extension.getConfigurationElements();
		for (IConfigurationElement element : elements) {
			if (element.getName().equals("class-upgrader")) { //$NON-NLS-1$
				processClassUpgrader(element);
			} else if (element.getName().equals("file-upgrader")) { //$NON-NLS-1$
				processFileUpgrader(element);
			} else if (element.getName().equals("control-upgrader")) { //$NON-NLS-1$
				processFileUpgrader(element);
			} else if (element.getName().equals("project-upgrader")) { //$NON-NLS-1$
				processProjectUpgrader(element);
			} else if (element.getName().equals("application-upgrader")) { //$NON-NLS-1$
				processApplicationUpgrader(element);
			} else if (element.getName().equals("java-upgrader")) { //$NON-NLS-1$
				processJavaUpgrader(element);
			} else if (element.getName().equals("wizard-page-contributor")) { //$NON-NLS-1$
				processWizardContributor(element);
			} else if (element.getName().equals("compiler-initializer")) { //$NON-NLS-1$
				processCompilerInitializer(element);
			} else if (element.getName().equals("project-importer")) { //$NON-NLS-1$
				processProjectImporter(element);
			}
		}
	}
	
	/**
	 * The XML form accepts only file-upgrader, control-upgrader and project-upgrader children;
	 * anything else fails an assertion when assertions are enabled and is otherwise ignored.
	 */
	private void processXmlNode(Node extensionXmlNode)
	{
		NodeList children = extensionXmlNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("file-upgrader")) { //$NON-NLS-1$
					processTagUpgrader(child);
				} else if (child.getNodeName().equals("control-upgrader")) { //$NON-NLS-1$
					processTagUpgrader(child);
				} else if (child.getNodeName().equals("project-upgrader")) { //$NON-NLS-1$
					processProjectUpgrader(child);
				} else {
					assert false : "unrecognized element in " + getId() + " extension.xml: " + child.getNodeName(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Builds a file or control upgrader from DOM attributes. The handler id comes from handler-id
	 * for file upgraders and from control-interface for control upgraders; the attribute meant for
	 * the other kind is logged as invalid and ignored.
	 */
	@SuppressWarnings("deprecation")
	private void processTagUpgrader(Node upgraderNode)
	{
		boolean isFileUpgrader = "file-upgrader".equals(upgraderNode.getNodeName()); //$NON-NLS-1$
		UpgraderInfo upgrader = isFileUpgrader ? new FileUpgraderInfo() : new ControlUpgraderInfo();
		
		NamedNodeMap attributes = upgraderNode.getAttributes();
		for (int i=0; i<attributes.getLength(); i++) {
			Node node = attributes.item(i);
			// A value that is not an integer becomes Integer.MIN_VALUE; when priority is absent
			// the field keeps its default of 100.
			if ("priority".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.priority = getNodeIntValue(node);
			} else if (isFileUpgrader && "handler-id".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.handlerId = getNodeStringValue(node);
			} else if (!isFileUpgrader && "control-interface".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.handlerId = getNodeStringValue(node);
			} else if ("upgrader-class".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.className = getNodeStringValue(node);
			} else {
	    	  MessageSvc.get().debugLog(
	      _resourceLoader.resource("invalidAttribute",  //$NON-NLS-1$
	        new Object[]{ upgraderNode.getNodeName(), node.getNodeName() }));
			}
		} // for
	    assert upgrader.handlerId != null : 
	      "no document handler specified for upgrader " + upgrader.className; //$NON-NLS-1$

		// if no tag upgrader is specified, then use the JavaControlContainerUpgrader or the SimpleJavaUpgrader
        if (upgrader.className == null) {
    	    // Without upgrader-class, a file upgrader defaults to JavaControlContainerUpgrader and
    	    // a control upgrader to SimpleJavaUpgrader.
    	    if (isFileUpgrader) {
    		  upgrader.className = JavaControlContainerUpgrader.class.getName();
    	    } else {
    	      upgrader.className = SimpleJavaUpgrader.class.getName();
    	    }
        }

        assert upgrader.handlerId != null : 
          "no document handler specified for file upgrader " + upgrader.className;  //$NON-NLS-1$
		    
		// Kept so instantiateInternalUpgrader can later read the node's tag and import children;
		// because configElement stays null, getUpgrader takes the internal class-loader path for
		// this info.
		upgrader.xmlNode = upgraderNode;
		
		// File upgraders go through the priority merge in putUpgraderInfo; control upgraders
		// simply overwrite any earlier entry for the same interface.
		if (isFileUpgrader) {
		  putUpgraderInfo(_fileUpgraders, upgrader, UpgraderComparator.getInstance());
		} else {
		  _controlUpgraders.put(upgrader.handlerId, upgrader);
		} // else
	}


  /**
   * Only upgrader-class is read; the whole element is stored so its tag and import children can be
   * applied later to every upgrader whose class hierarchy includes that class.
   */
  private void processClassUpgrader(IConfigurationElement element) {
    String upgraderClass = null;
    for (String attribute : element.getAttributeNames()) {
      if ("upgrader-class".equals(attribute)) { //$NON-NLS-1$
        upgraderClass = element.getAttribute(attribute);
      } else {
        MessageSvc.get().debugLog(
              _resourceLoader.resource("invalidAttribute",  //$NON-NLS-1$
                new Object[]{ element.getName(), attribute }));
      }
    }
    List<IConfigurationElement> els = _classUpgraders.get(upgraderClass);
    if (els == null) {
      els = new ArrayList<IConfigurationElement>();
      _classUpgraders.put(upgraderClass, els);
    }
    els.add(element);    
  } //processClassUpgrader()

	/**
	 * Extension-registry counterpart of processTagUpgrader, with the same attribute rules and
	 * defaults, plus action filters read from action-type children.
	 */
	private void processFileUpgrader(IConfigurationElement element)
	{
		boolean isFileUpgrader = "file-upgrader".equals(element.getName());  //$NON-NLS-1$
		UpgraderInfo upgrader = isFileUpgrader ? new FileUpgraderInfo() : new ControlUpgraderInfo();

		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				upgrader.priority = getAttributeIntValue(element, attribute);
			} else if (isFileUpgrader && "handler-id".equals(attribute)) { //$NON-NLS-1$
				upgrader.handlerId = element.getAttribute(attribute);
			} else if (!isFileUpgrader && "control-interface".equals(attribute)) { //$NON-NLS-1$
				upgrader.handlerId = element.getAttribute(attribute);
			} else if ("upgrader-class".equals(attribute)) { //$NON-NLS-1$
				upgrader.className = element.getAttribute(attribute);
			} else {
	    	  MessageSvc.get().debugLog(
	    			  _resourceLoader.resource("invalidAttribute",  //$NON-NLS-1$
	    					  new Object[]{ element.getName(), attribute }));
			}			
		}
		
		// Without any action-type child the info has no filter, and hasAction then accepts only a
		// null action.
		processActionFilters(element, upgrader);
		
	    assert upgrader.handlerId != null : 
	      "no document handler specified for upgrader " + upgrader.className; //$NON-NLS-1$

			// if no tag upgrader is specified, then use the SimpleJavaUpgrader or the JavaControlContainerUpgrader
	    if (upgrader.className == null) {
		    if (isFileUpgrader) {
			  upgrader.className = JavaControlContainerUpgrader.class.getName();
		    } else {
		      upgrader.className = SimpleJavaUpgrader.class.getName();
		    }
	    }

	    assert upgrader.handlerId != null : 
	      "no document handler specified for file upgrader " + upgrader.className;  //$NON-NLS-1$
		    
		// A non-null configElement makes getUpgrader instantiate through the extension registry
		// instead of the application class loader.
		upgrader.configElement = element;
			
		if (isFileUpgrader) {
		  putUpgraderInfo(_fileUpgraders, upgrader, UpgraderComparator.getInstance());
		} else {
		  _controlUpgraders.put(upgrader.handlerId, upgrader);
		} // else
	}

	
	/**
	 * Each name attribute of an action-type child is appended as a filter; a name of "*" later
	 * matches any action in hasAction. Other child elements are ignored here.
	 */
	private void processActionFilters(IConfigurationElement element, UpgraderInfo info)
	{
		for (IConfigurationElement child : element.getChildren()) {
			if (child.getName().equals("action-type")) { //$NON-NLS-1$
				for (String attribute : child.getAttributeNames()) {
					if ("name".equals(attribute)) { //$NON-NLS-1$
						info.addActionFilter(child.getAttribute(attribute));
					} else {
						MessageSvc.get().debugLog("invalid action-type attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}
	
	/**
	 * Process the upgrader node, building the UpgraderInfo object.
	 */
	private void processProjectUpgrader(Node upgraderNode)
	{
		// XML-declared project upgraders get no action filters and neither xmlNode nor
		// configElement, so they are created through the application class loader and match only a
		// null action.
		UpgraderInfo upgrader = new ProjectUpgraderInfo();
		
		NamedNodeMap attributes = upgraderNode.getAttributes();
		for (int i=0; i<attributes.getLength(); i++) {
			Node node = attributes.item(i);
			if ("priority".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.priority = getNodeIntValue(node);
			} else if ("handler-id".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.handlerId = getNodeStringValue(node);
			} else if ("upgrader-class".equals(node.getNodeName())) { //$NON-NLS-1$
				upgrader.className = getNodeStringValue(node);
			} else if ("run-before-file-upgraders".equals(node.getNodeName())) { //$NON-NLS-1$
				// parseBoolean yields true only for "true" in any letter case; any other value, or
				// null, gives false.
				upgrader.runFirst = Boolean.parseBoolean(getNodeStringValue(node));
			} else {
				MessageSvc.get().debugLog("invalid project-upgrader attribute '" + node.getNodeName() + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} // for

		assert upgrader.className != null : "no project upgrader className specified"; //$NON-NLS-1$
	    assert upgrader.handlerId != null : 
	      "no project handler specified for project upgrader " + upgrader.className; //$NON-NLS-1$
		
		putUpgraderInfo(_projectUpgraders, upgrader, ProjectUpgraderComparator.getInstance());
	}

	
	/**
	 * Process java-upgrader node of the extension, building the JavaUpgraderInfo object.
	 */
	private void processJavaUpgrader(IConfigurationElement element)
	{
		// Java upgraders take only priority and upgrader-class attributes plus action-type
		// children.
		JavaUpgraderInfo upgrader = new JavaUpgraderInfo();
		
		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				upgrader.priority = getAttributeIntValue(element, attribute);
			} else if ("upgrader-class".equals(attribute)) { //$NON-NLS-1$
				upgrader.className = element.getAttribute(attribute);
			} else {
				MessageSvc.get().debugLog("invalid java-upgrader attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		processActionFilters(element, upgrader);
		upgrader.configElement = element;
		// A fixed handler id puts every java upgrader in one list, so equality by class name alone
		// decides whether two declarations merge in putUpgraderInfo.
		upgrader.handlerId = "java-upgrader";  //$NON-NLS-1$
		assert upgrader.className != null : "no project upgrader className specified"; //$NON-NLS-1$
		
		putUpgraderInfo(_javaUpgraders, upgrader, UpgraderComparator.getInstance());		
	}
	
	
	/**
	 * Process the project-importer node of the extension, building the UpgraderInfo object.
	 */
	private void processProjectImporter(IConfigurationElement element)
	{
		// Reads priority, import-provider-class and handler-id; no defaults apply, so a missing
		// handler-id files the importer under the null key.
		ProjectImporterInfo importer = new ProjectImporterInfo();
		
		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				importer.priority = getAttributeIntValue(element, attribute);
			} else if ("import-provider-class".equals(attribute)) { //$NON-NLS-1$
				importer.className = element.getAttribute(attribute);
			} else if ("handler-id".equals(attribute)) { //$NON-NLS-1$
				importer.handlerId = element.getAttribute(attribute);
			} else {
				MessageSvc.get().debugLog("invalid java-upgrader attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		importer.configElement = element;
		assert importer.className != null : "no project upgrader className specified"; //$NON-NLS-1$
		
		// Unlike upgraders, a second declaration of the same class for the same handler is logged
		// and dropped, whatever its priority.
		putImporterInfo(_projectImporters, importer, ProjectImportComparator.getInstance());
		
	}
	
	/**
	 * Process the upgrader node of the extension, building the UpgraderInfo object.
	 */
	private void processProjectUpgrader(IConfigurationElement element)
	{
		// Extension-registry form of a project upgrader; unlike the XML form it reads action
		// filters and keeps its configuration element.
		ProjectUpgraderInfo upgrader = new ProjectUpgraderInfo();
		
		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				upgrader.priority = getAttributeIntValue(element, attribute);
			} else if ("handler-id".equals(attribute)) { //$NON-NLS-1$
				upgrader.handlerId = element.getAttribute(attribute);
			} else if ("upgrader-class".equals(attribute)) { //$NON-NLS-1$
				upgrader.className = element.getAttribute(attribute);
			} else if ("run-before-file-upgraders".equals(attribute)) { //$NON-NLS-1$
				// Boolean.valueOf gives true only for "true" in any letter case, and the result is
				// unboxed into runFirst.
				upgrader.runFirst = Boolean.valueOf(element.getAttribute(attribute));
			} else {
				MessageSvc.get().debugLog("invalid project-upgrader attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}			
		}
		
		processActionFilters(element, upgrader);
		
		upgrader.configElement = element;
		
		assert upgrader.className != null : "no project upgrader className specified"; //$NON-NLS-1$
	    assert upgrader.handlerId != null : 
	      "no project handler specified for project upgrader " + upgrader.className; //$NON-NLS-1$
		
		putUpgraderInfo(_projectUpgraders, upgrader, ProjectUpgraderComparator.getInstance());		
	}
	
	/**
	 * Process the application-upgrader node of the extension, building the ApplicationUpgraderInfo object.
	 */
	private void processApplicationUpgrader(IConfigurationElement element)
	{
		// The handler id is fixed before attributes are read, so every application upgrader joins
		// the list of projects whose handler id is the application type.
		ApplicationUpgraderInfo upgrader = new ApplicationUpgraderInfo();
		upgrader.handlerId = "urn:com-bea-ide:Application"; //$NON-NLS-1$
		
		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				upgrader.priority = getAttributeIntValue(element, attribute);
			} else if ("upgrader-class".equals(attribute)) { //$NON-NLS-1$
				upgrader.className = element.getAttribute(attribute);
			} else {
				MessageSvc.get().debugLog("invalid application-upgrader attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}			
		}
		
		processActionFilters(element, upgrader);
		
		upgrader.configElement = element;
		
		assert upgrader.className != null : "no project upgrader className specified"; //$NON-NLS-1$
		
		// Stored with the project upgraders; ProjectUpgraderComparator orders it before any
		// non-application upgrader in the same list.
		putUpgraderInfo(_projectUpgraders, upgrader, ProjectUpgraderComparator.getInstance());		
	}
	
	/**
	 * Process the wizard-page-contributor nodes of the extension
	 */
	private void processWizardContributor(IConfigurationElement element)
	{
		// Reads priority and class, then collects handler ids from resource-type children.
		WizardPageContributorInfo info = new WizardPageContributorInfo();
		
		for (String attribute : element.getAttributeNames()) {
			if ("priority".equals(attribute)) { //$NON-NLS-1$
				info._priority = getAttributeIntValue(element, attribute);
			} else if ("class".equals(attribute)) { //$NON-NLS-1$
				info._class = element.getAttribute(attribute);
			} else {
				MessageSvc.get().debugLog("invalid wizard-page-contributor attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}			
		}
		
		for (IConfigurationElement child : element.getChildren()) {
			if (child.getName().equals("resource-type")) { //$NON-NLS-1$
				for (String attribute : child.getAttributeNames()) {
					if ("handler-id".equals(attribute)) { //$NON-NLS-1$
						info.addHandlerId(child.getAttribute(attribute));
					} else {
						MessageSvc.get().debugLog("invalid wizard-page-contributor attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		info._configElement = element;
		
		assert info._class != null : "no wizard page contributor className specified"; //$NON-NLS-1$
		// With no resource-type handler id the contributor applies to every request in
		// getWizardContributorsFromRequests.
		if (info._handlerId.isEmpty()) {
			info._matchesAll = true;
		}
		_wizardContributors.add(info);
		// Re-sorting after each add keeps the list ordered; Collections.sort is stable, so equal
		// priorities keep declaration order.
		Collections.sort(_wizardContributors, WizardContributorComparator.getInstance());
	}	
	
	/**
	 * Process the compiler-initializer node of the extension.
	 */
	private void processCompilerInitializer(IConfigurationElement element)
	{
		// Only the class attribute is read; initializers are appended without sorting.
		CompilerInitializerInfo info = new CompilerInitializerInfo();
		
		for (String attribute : element.getAttributeNames()) {
			if ("class".equals(attribute)) { //$NON-NLS-1$
				info._class = element.getAttribute(attribute);
			} else {
				MessageSvc.get().debugLog("invalid compiler-initializer attribute '" + attribute + "' ,ignoring."); //$NON-NLS-1$ //$NON-NLS-2$
			}			
		}
		info._configElement = element;
		
		assert info._class != null : "no compiler initializer className specified"; //$NON-NLS-1$
		_compilerInitializers.add(info);
	}
	
	/**
	 * Instantiates each contributor on demand in priority order; one that fails to instantiate
	 * appears as a null entry.
	 */
	public List<IWizardPageContributor> getWizardContributors()
	{
		ensureInitialized();
		List<IWizardPageContributor> contributors = new ArrayList<IWizardPageContributor>();
		for (WizardPageContributorInfo info : _wizardContributors) {
			contributors.add(info.getContributor());
		}
		return contributors;
	}
	
	/**
	 * Same pattern as getWizardContributors; a failed initializer appears as a null entry, in
	 * declaration order.
	 */
	public List<ICompilerInitializer> getCompilerInitializers()
	{
		ensureInitialized();
		List<ICompilerInitializer> initializers = new ArrayList<ICompilerInitializer>();
		for (CompilerInitializerInfo info : _compilerInitializers) {
			initializers.add(info.getInitializer());
		}
		return initializers;
	}
	
	/**
	 * Match-all contributors are added first, in priority order. Each request's handler id then
	 * pulls in every remaining contributor that lists it, and removes it from the candidates so no
	 * contributor is added twice. Example: A matches all, B lists x, C lists y; requests with ids
	 * x and x give [A, B]. Among targeted contributors, order follows HashSet iteration, not
	 * priority.
	 */
	public List<IWizardPageContributor> getWizardContributorsFromRequests(List<IUpgradeWizardContext.IUpgradeRequest> requests)
	{
		ensureInitialized();
		List<IWizardPageContributor> contributors = new ArrayList<IWizardPageContributor>();
		if (_wizardContributors.isEmpty()) {
			return contributors;
		}
		
		// get all contributors that apply to all upgrade requests.
		Set<WizardPageContributorInfo> possibleContributors = new HashSet<WizardPageContributorInfo>();
		for (WizardPageContributorInfo info : _wizardContributors) {
			if (info._matchesAll) {
				if (info.getContributor() != null) {
					contributors.add(info.getContributor());
				}
			}
			else {
				possibleContributors.add(info);
			}
		}
		
		// get the list of contributors that are applicable to this context
		// based on the list of upgrade requests.
		for (IUpgradeWizardContext.IUpgradeRequest request : requests) {
			// Stops early once every targeted contributor has been added.
			if (possibleContributors.isEmpty()) {
				return contributors;
			}
			// Requests whose target is neither a file nor a project, a file with no document, or a
			// project without a type are skipped.
			String id = getHandlerID(request.getTarget());
			if (id == null) {
				continue;
			}

			Iterator<WizardPageContributorInfo> it = possibleContributors.iterator();
			while(it.hasNext()) {
				WizardPageContributorInfo info = it.next();
				if (info._handlerId.contains(id)) {
					if (info.getContributor() != null) {
						contributors.add(info.getContributor());
					}
					it.remove();
				}
			}
		}
		return contributors;
	}
	
	/**
	 * Requests are reduced to one resource per handler id, and getUpgraders runs for each, so only
	 * non-run-first upgraders with any action are returned. Example: three files of one type and
	 * one project give two lookups. The order of the groups follows HashMap iteration.
	 */
	public List<IUpgrader> getUpgradersFromRequests(List<IUpgradeWizardContext.IUpgradeRequest> requests)
	{
		ensureInitialized();
		List<IUpgrader> upgraders = new ArrayList<IUpgrader>();
		Map<String, IResource> resources = new HashMap<String, IResource>();

		// get a list of unique resources that we need to upgrade
		for (IUpgradeWizardContext.IUpgradeRequest request : requests) {
			String id = getHandlerID(request.getTarget());
			
			if (id == null || resources.containsKey(id)) {
				continue;
			}
			// only one resource per handler id is needed to find its upgraders
			resources.put(id, request.getTarget());			
		}

		for (IResource resource : resources.values()) {
			upgraders.addAll(this.getUpgraders(resource));
		}
		return upgraders;
	}


	/**
	 * A null node or a value that is not an integer yields Integer.MIN_VALUE.
	 */
	private int getNodeIntValue(Node n)
	{
		if (n != null) {
			try {
				return Integer.parseInt(n.getNodeValue());
			}
			catch (NumberFormatException nfe) {
				return Integer.MIN_VALUE;
			}
		}
		return Integer.MIN_VALUE;	}

	private String getNodeStringValue(Node n)
	{
		if (n != null) {
			return n.getNodeValue();
		}
		return null;
	}

	/**
	 * A missing attribute value makes parseInt throw NumberFormatException, so it also yields
	 * Integer.MIN_VALUE, as does any non-integer text.
	 */
	private int getAttributeIntValue(IConfigurationElement element, String name)
	{
		if (element != null) {
			try {
				return Integer.parseInt(element.getAttribute(name));
			}
			catch (NumberFormatException nfe) {
				return Integer.MIN_VALUE;
			}
		}
		return Integer.MIN_VALUE;	
	}

	/**
	 * add the extension declaration to internal structure, replacing/updating
	 * exiting extension as necessary.
	 */
	private void putUpgraderInfo(Map<String, List<UpgraderInfo>> upgraderList, UpgraderInfo info, Comparator comparator)
	{
		// Merges a declaration into the list for its handler id. Infos are equal when class name
		// and handler id match. For a duplicate, if the existing info compares at or below the new
		// one, the new element is added as extra configuration and its priority is taken;
		// otherwise the new declaration is dropped. Example: existing 100, new 200 gives -100, so
		// they merge and the priority becomes 200; new 50 gives 50, so it is dropped.
		List<UpgraderInfo> upgraders = upgraderList.get(info.handlerId);
		if (upgraders == null) {
			upgraders = new ArrayList<UpgraderInfo>();
			upgraderList.put(info.handlerId, upgraders);
		}
		
		if (upgraders.contains(info)) {
			UpgraderInfo existingInfo = upgraders.get(upgraders.indexOf(info)); 
			// if the extensions are the same, see if the priority is the same or higher
			// if it is, we should use the latest one
			if (comparator.compare(existingInfo, info) <= 0) {
				existingInfo.addConfigElement(info.configElement);
				existingInfo.priority = info.priority;
			}
		} else {
			upgraders.add(info);
		}
		// Re-sorts because a merge may have raised the priority of an entry already in the list.
		Collections.sort(upgraders, comparator);
	}
	
	private void putImporterInfo(Map<String, List<ProjectImporterInfo>> importerList, ProjectImporterInfo info, Comparator comparator)
	{
		// The first declaration of a class/handler pair wins; later ones are only logged.
		List<ProjectImporterInfo> importers = importerList.get(info.handlerId);
		if (importers == null) {
			importers = new ArrayList<ProjectImporterInfo>();
			importerList.put(info.handlerId, importers);
		}
		
		if (importers.contains(info)) {
			MessageSvc.get().debugLog("UpgradeSvc-upgrader: " + info.className + " is already mapped to document type: " + info.handlerId);  //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		importers.add(info);
		Collections.sort(importers, comparator);
	}
	

	/**
	 * Files take the handler id of the document opened through their URI; projects take the
	 * WLW_81_PROJECT_TYPE session property stored via setSessionProperty; every other resource
	 * type yields null.
	 */
	private String getHandlerID(IResource resource)
	{
		switch (resource.getType()) {
			case IResource.FILE: {
				// The Eclipse file is converted to the filesystem IFile so DocumentSvc can look
				// the document up by URI.
				IFile f = FileSvc.get().getIFile((org.eclipse.core.resources.IFile) resource);
				IDocument doc = DocumentSvc.get().getDocument(f.getURI());
				if (doc == null) {
					return null;
				}
				return doc.getHandlerId();
			}
			case IResource.PROJECT: {
				IProject project = (IProject)resource;
				return (String) getSessionProperty(project, WLW_81_PROJECT_TYPE);
			}
			default:
				return null;
		}	
	}

	/**
	 * Returns null for any upgrader that UpgraderInfo.getUpgrader did not create.
	 */
	public UpgraderInfo getUpgraderInfo(IUpgrader upgrader)
	{
		return _upgraderToInfo.get(upgrader);
	}
	
	/**
	 * Returns the UpgraderInfo that can upgrade the resource. 
	 * If none exists it returns null.
	 */
	private List<UpgraderInfo> getUpgraderInfo(IResource resource)
	{
		// Returns the registry's own sorted list, not a copy; null when the resource has no
		// handler id or nothing is registered for it.
		String id = getHandlerID(resource);
		if (id != null) {
			switch (resource.getType()) {
				case IResource.FILE:
					return _fileUpgraders.get(id);
				case IResource.PROJECT:
					return _projectUpgraders.get(id);
			}
		}
		return null;
	}


	/**
	 * A non-null list always holds at least one declaration, because lists are created only when
	 * an info is added; the declared upgrader may still fail to instantiate.
	 */
	public boolean upgraderExists(IResource resource)
	{
		ensureInitialized();
	    return getUpgraderInfo(resource) != null;
	}


	/** 
	 * Returns a list of IUpgraders that can upgrade the resource. 
	 */
	public List<IUpgrader> getUpgraders(IResource resource)
	{
		// Returns upgraders that run after conversion, with no action filter applied.
		return getUpgraders(resource, false, null);
	}

	public List<IUpgrader> getUpgraders(IResource resource, String action)
	{
		return getUpgraders(resource, false, action);
	}

	
	/**
	 * Returns a list of IUpgraders that can upgrade the resource
	 * @param runFirst if the upgrader should be called before conversion occurs
	 */
	public List<IUpgrader> getUpgraders(IResource resource, boolean runFirst, String action)
	{
		// An empty list, which must not be modified, is returned when nothing is registered for
		// the resource.
		ensureInitialized();
		List<UpgraderInfo> info = getUpgraderInfo(resource);
		if (info != null) { 
			return getUpgradersFromInfo(info, runFirst, action);
		}
		return Collections.emptyList();
	}


	/**
	 * Returns a list of IUpgraders that are of the type passed in.<br>
	 * 
	 * <code>true</code> will return upgraders who declared 'run-before-file-upgraders' flag to true
	 * <code>false</code> will return upgraders who declared 'run-before-file-upgraders' flag to false
	 * 
	 * @param upgradeInfo the upgrader infos to instantiate
	 * @param runFirst
	 * @param action the action filter, or null for any action
	 */
	private List<IUpgrader> getUpgradersFromInfo(List<UpgraderInfo> upgradeInfo, boolean runFirst, String action)
	{
		// Keeps only infos whose runFirst flag equals the argument exactly and whose filters
		// accept the action, instantiating them lazily in the list's priority order; infos that
		// fail to instantiate are skipped.
		List<IUpgrader> upgraders = new ArrayList<IUpgrader>();
		for (UpgraderInfo info : upgradeInfo) {
			if (info.runFirst() != runFirst) {
				continue;
			}
			if (! info.hasAction(action)) {
				continue;
			}
			IUpgrader upgrader = info.getUpgrader();
			if (upgrader != null) {
				// This second call returns the instance cached by the first, since upgraderLoaded
				// is already set.
				upgraders.add(info.getUpgrader());
			}
		}
		return upgraders;
	}
	

    /** 
     * returns a list of all file type upgraders in the system.
     * Actually creates the objects too.
     */
    public List<IUpgrader> getFileUpgraders()
    {
         // The first call instantiates every file upgrader so the static cache is complete; the
         // result is read from that cache, so it also holds instances created earlier by
         // getUpgraders.
         ensureInitialized();     
         List<IUpgrader> upgraders = new ArrayList<IUpgrader>();
         
         if (! _fileUpgradersInitialized) {
               _fileUpgradersInitialized = true;
               for (List<UpgraderInfo> info : _fileUpgraders.values()) {
                     getUpgradersFromInfo(info, false, null);
               }    
         }
         // Taken from the cache's values, so the order is unspecified.
         upgraders.addAll(FileUpgraderInfo._upgraders.values());
         return upgraders;
    }
    
    /** 
     * returns a list of all project type upgraders in the system.
     * Actually creates the objects too.
     */
    public List<IUpgrader> getProjectUpgraders()
    {
         ensureInitialized();     
         List<IUpgrader> upgraders = new ArrayList<IUpgrader>();
         
         // Project upgraders can run before or after conversion, so both flag values are
         // instantiated.
         if (! _projectUpgradersInitialized) {
               _projectUpgradersInitialized = true;
               for (List<UpgraderInfo> info : _projectUpgraders.values()) {
                     getUpgradersFromInfo(info, false, null);
                     getUpgradersFromInfo(info, true, null);
               }    
         }
         
         // ApplicationUpgraderInfo caches in its own map, so application upgraders are not part of
         // this result.
         upgraders.addAll(ProjectUpgraderInfo._upgraders.values());
         return upgraders;
    }
    
    /**
     * returns a list of all project type upgraders of a specific type in the system.
     */
    public List<IUpgrader> getProjectUpgraders(String type)
    {
          // Filters the instantiated project upgraders by the handler id recorded in their info;
          // upgraders with no recorded info are skipped.
          List <IUpgrader> projUpgraders = new ArrayList<IUpgrader>();
          for (IUpgrader projUpgrader : getProjectUpgraders()) {
        	  UpgraderInfo info = getUpgraderInfo(projUpgrader);
        	  if (info == null) {
        		  continue;
        	  }
        	  if (info.getHandlerId().equals(type)) {
        		  projUpgraders.add(projUpgrader);
        	  }
          }
          return projUpgraders;
    }
    
    /** 
     * returns a list of all java type upgraders in the system.
     * Actually creates the objects too.
     */
    public List<IUpgrader> getJavaUpgraders()
    {
         // Same pattern as getFileUpgraders, using the java upgrader cache.
         ensureInitialized();     
         
         List<IUpgrader> upgraders = new ArrayList<IUpgrader>();
         
         if (! _javaUpgradersInitialized) { 
            _javaUpgradersInitialized = true;
            for (List<UpgraderInfo> info : _javaUpgraders.values()) {
               getUpgradersFromInfo(info, false, null);
            }    
         }
         upgraders.addAll(JavaUpgraderInfo._upgraders.values());
         return upgraders;
    }    
    

	/**
	 * Returns the importers for the handler id in priority order; an unknown id gives an empty
	 * list, and a provider that fails to instantiate appears as a null entry.
	 */
	public List<IProjectImportProvider> getProjectImporters(String type)
	{
		ensureInitialized();     
         
		List<IProjectImportProvider> importers = new ArrayList <IProjectImportProvider>();
        List<ProjectImporterInfo> infos = _projectImporters.get(type);
        if (infos == null) {
        	return importers;
        }
        for (ProjectImporterInfo info : infos) {
        	importers.add(info.getProjectImportProvider());
        }
        
        return importers;
	}
	
    /**
     * "legacyControlUpgrader" returns the shared LegacyUpgrader instance without consulting the
     * registry; an unregistered interface returns null.
     */
    public IControlUpgrader getControlUpgrader(String controlInterface)
    {
		ensureInitialized();     
		if ("legacyControlUpgrader".equals(controlInterface)) { //$NON-NLS-1$
			return LegacyUpgrader.instance;
		}
		// Only ControlUpgraderInfo objects are put into _controlUpgraders, which the cast depends
		// on.
		ControlUpgraderInfo info = (ControlUpgraderInfo) _controlUpgraders.get(controlInterface);
		if (info != null) {
			return info.getControlUpgrader();
		}
		return null;
	}


    /** 
     * returns a list of all control type upgraders in the system.
     * Actually creates the objects too.
     */
    public List<IControlUpgrader> getControlUpgraders()
    {
         // One entry per registered control interface, null where instantiation failed, followed
         // by the shared LegacyUpgrader instance last.
         ensureInitialized();     
         
         List<IControlUpgrader> upgraders = new ArrayList<IControlUpgrader>();
         for (UpgraderInfo info : _controlUpgraders.values()) {
        	 upgraders.add(((ControlUpgraderInfo) info).getControlUpgrader());
         }
         upgraders.add(LegacyUpgrader.instance);
         return upgraders;
    }    

	public List<IWizardPageContributor> getWizardPageContributors(IResource resource)
	{
		return new ArrayList<IWizardPageContributor>();
	}


	/**
	 * True whenever no workbench is running.
	 */
	public boolean isCommandLine()
	{
		return ! PlatformUI.isWorkbenchRunning();
	}
	
	/**
	 * Creates the per-project map on the first property set for that project name; setting the
	 * same name again replaces the value.
	 */
	public void setSessionProperty(IProject project, QualifiedName name, Object value)
	{
		Map<QualifiedName, Object> props = _sessionProperties.get(project.getName());
		if (props == null) {
			props = new HashMap<QualifiedName, Object>();
			_sessionProperties.put(project.getName(), props);
		}
		props.put(name, value);
	}


	/**
	 * Returns null when the project has no properties or the name was never set.
	 */
	public Object getSessionProperty(IProject project, QualifiedName name)
	{
		Map<QualifiedName, Object> props = _sessionProperties.get(project.getName());
		if (props != null) {
			return props.get(name);
		}
		return null;
	}
	
	
		
	/**
	 * Utility class to mitigate the storage of extension info and its corresponding Upgrader instance
	 * within the Upgrader Service.
	 */
	private abstract static class UpgraderInfo
	{
		/**
		 * Used when no priority attribute is given; lower values sort first in every comparator
		 * here.
		 */
		public int priority = 100;
		public String className;
		protected String handlerId;
		/**
		 * The instance cached after the first getUpgrader call; it stays null if creation failed.
		 */
		protected IUpgrader upgrader;
		/**
		 * Set before instantiation starts, so a failed creation is not retried and later calls
		 * return null.
		 */
		protected boolean upgraderLoaded = false;
		/**
		 * DOM source of tag and import entries for XML-declared upgraders; cleared once applied.
		 */
		protected Node xmlNode;
		/**
		 * Present for registry-declared upgraders; its presence picks the registry instantiation
		 * path, and it is cleared after being applied to a SimpleJavaUpgrader.
		 */
		protected IConfigurationElement configElement;
		/**
		 * Configuration elements from duplicate declarations merged by putUpgraderInfo, applied
		 * after the primary one.
		 */
		protected List<IConfigurationElement> additionalConfigElements;
		protected boolean runFirst;
		private List<String> _actionFilter;
		private String _pluginId;
		

		/**
		 * synchronized to limit instantiation
		 */
		protected synchronized IUpgrader getUpgrader()
		{
			// On the first call, looks up the per-kind cache by key className + ":" + handlerId; a
			// class Foo for handler h gives "Foo:h". A cache miss creates the instance through the
			// registry when a configuration element exists, or through the application class
			// loader otherwise, then records it in the cache and in the reverse map.
			if (upgraderLoaded) {
				return upgrader;
			}
			if (className == null) {
				return null;
			}
			upgraderLoaded = true;
			
			String key = className + ":" + handlerId; //$NON-NLS-1$
			// Infos of the same kind with equal class and handler share one instance through this
			// cache.
			upgrader = getUpgraderMap().get(key);
			if (upgrader == null) {
				if (configElement != null) {
					upgrader = instantiateUpgrader();
				} else {
					upgrader = instantiateInternalUpgrader();				
				}
				
				if (upgrader != null) {
					getUpgraderMap().put(key, upgrader);
					_upgraderToInfo.put(upgrader, this);
				}
			}
			return upgrader;
		}
	
		/**
		 * Each subclass supplies its own static cache, so the same class/handler pair declared
		 * under two kinds yields separate instances.
		 */
		protected abstract Map<String, IUpgrader> getUpgraderMap();
		
		/**
		 * Equality ignores priority and configuration and depends only on class name and handler
		 * id; both must be non-null, since each is dereferenced here and in hashCode.
		 * putUpgraderInfo relies on this through contains and indexOf.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof UpgraderInfo)) {
				return false;
			}
			UpgraderInfo ui = (UpgraderInfo) obj;
			if (! className.equals(ui.className)) {
				return false;
			}
			if (! handlerId.equals(ui.handlerId)) {
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode()
		{
			// Built from the same two fields as equals, keeping the two consistent.
			return className.hashCode() + handlerId.hashCode();
		}

		/**
		 * Instantiate the upgraderClass from the extension. The SimpleJavaUpgrader
		 * is created internally instead of through the extension registry.
		 */
		private IUpgrader instantiateUpgrader()
		{
			// If configElement is no longer valid, no instance is created and null is returned.
			assert className != null : "cannot instantiate null classname"; //$NON-NLS-1$
			assert upgrader == null : "upgrader already instantiated: " + className + "/" + handlerId; //$NON-NLS-1$ //$NON-NLS-2$
			assert configElement != null : "configElement cannot be null"; //$NON-NLS-1$

			try {
				if (configElement.isValid()) {
					// SimpleJavaUpgrader is loaded through the application class loader rather
					// than the extension registry, since the declaring plugin need not see that
					// class. So is the default class of a declaration without upgrader-class.
					if (SimpleJavaUpgrader.class.getName().equals(className) || configElement.getAttribute("upgrader-class") == null) { //$NON-NLS-1$
						upgrader = createInternalInstance(className);
					}
					else {
			        	// The registry loads the class through the declaring plugin; a class that
			        	// is not an IUpgrader throws ClassCastException before the assignment, so
			        	// upgrader stays null.
			        	Object o = configElement.createExecutableExtension("upgrader-class"); //$NON-NLS-1$
			        	upgrader = (IUpgrader) o;
					}
				}
			}
			catch (Exception e) {
				// Any creation failure is logged as an error status naming the declared class, and
				// null is returned.
				UpgradePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", 0, _resourceLoader.resource("upgraderFailedCreate", new Object[]{configElement.getAttribute("upgrader-class")}), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// Entries are applied in a fixed order: class-upgrader entries for the class
			// hierarchy, then the element's own tag and import children, then any merged
			// declarations.
			if (upgrader instanceof SimpleJavaUpgrader) {
				processSuperClasses((SimpleJavaUpgrader) upgrader, upgrader.getClass());
				if (configElement != null) {
					processUpgraderXml(configElement, (SimpleJavaUpgrader) upgrader);
					configElement = null;
				}
				processAdditionalConfigElements((SimpleJavaUpgrader) upgrader);
			}
			return upgrader;
		}

		private void processAdditionalConfigElements(SimpleJavaUpgrader upgrader)
		{
			if (additionalConfigElements != null) {
				for (IConfigurationElement element : additionalConfigElements) {
					processUpgraderXml(element, upgrader);
				}
				// Cleared so merged declarations are applied only once.
				additionalConfigElements = null;
			}
		}
		
		
		/**
		 * Recurses up to Object before applying anything, so entries for an ancestor are applied
		 * before those of its subclasses. Example: for Foo extending SimpleJavaUpgrader, entries
		 * filed under SimpleJavaUpgrader's name go in before those filed under Foo's.
		 */
		private void processSuperClasses(SimpleJavaUpgrader upgrader, Class uclass)
		{
			if (uclass == Object.class) {
				return;
			}
			processSuperClasses(upgrader, uclass.getSuperclass());
			List <IConfigurationElement> els = _classUpgraders.get(uclass.getName());
			if (els == null || els.isEmpty()) {
				return;
			}
			for (IConfigurationElement ele: els) {
				if (ele == null) {
					continue;
				}
				processUpgraderXml(ele, upgrader);
			}
		}


		/**
		 * Path for infos without a configuration element, applying the XML node's children in
		 * place of the element's.
		 */
		private IUpgrader instantiateInternalUpgrader()
		{
			assert className != null : "cannot instantiate null classname"; //$NON-NLS-1$
			assert upgrader == null : "upgrader already instantiated: " + className + "/" + handlerId; //$NON-NLS-1$ //$NON-NLS-2$
			
			upgrader = createInternalInstance(className);
			if (upgrader instanceof SimpleJavaUpgrader) {
				processSuperClasses((SimpleJavaUpgrader) upgrader, upgrader.getClass());
				if (xmlNode != null) {
					processUpgraderXml(xmlNode, (SimpleJavaUpgrader) upgrader);
					xmlNode = null;
				}
				processAdditionalConfigElements((SimpleJavaUpgrader) upgrader);
			}
			return upgrader;	
		}
		

		/**
		 * Loads the class through the application class loader and tries the public no-argument
		 * constructor first; if that fails for any reason, it uses a public String constructor
		 * with handlerId. Any other failure, including a class that is not an IUpgrader, fails an
		 * assertion when assertions are enabled, is logged, and returns null.
		 */
		private IUpgrader createInternalInstance(String clazz)
		{
			try {
				Class c = Application.get().getClassLoader().loadClass(clazz);
				Object o = null;
				
				// prefer the no-arg constructor, fall back to the handler id constructor
				try {
					// A null parameter-type array is treated as an empty list, selecting the
					// no-argument constructor.
					Constructor noArg = c.getConstructor((Class[])null);
					o = noArg.newInstance((Object[])null);
				}
				catch (Exception noArgEx) {
				}
				
				if (o == null) {
					Constructor stringArg = c.getConstructor(String.class);
					o = stringArg.newInstance(handlerId);
				}
				
				return (IUpgrader) o;
			}
			catch (Exception e) {
				assert false : e; 
				
				MessageSvc.get().logException(e);
				MessageSvc.get().debugLog("Exception instantiating upgrader " + className); //$NON-NLS-1$
				return null;
			}
		}	
	
		/** 
		 * Parses xml blocks looking for tags and imports declarations.
		 * @param parent the parent element to process, can be either 
		 * real XML (File upgraders) or handled by eclipse.
		 */
		private static void processUpgraderXml(Node parent, SimpleJavaUpgrader upgrader)
		{
			NodeList tagChildren = parent.getChildNodes();
			for (int i=0; i<tagChildren.getLength(); i++) {
				Node tagChild = tagChildren.item(i);
				if (tagChild.getNodeType() == Node.ELEMENT_NODE) {
					if (tagChild.getNodeName().equals("tag")) { //$NON-NLS-1$
						upgrader.addToMap(tagChild);
					} else if (tagChild.getNodeName().equals("import")) { //$NON-NLS-1$
						upgrader.addImportConversion(tagChild);
					} else {
						assert false : "illegal upgrader node child, found " + tagChild.getNodeName();  //$NON-NLS-1$
					}
				}
			}
		} // processUpgraderXml(Node parent, ...

		
		/**
		 * action-type children are skipped here because processActionFilters already turned them
		 * into filters.
		 */
		private static void processUpgraderXml(IConfigurationElement element, SimpleJavaUpgrader upgrader)
		{
			for (IConfigurationElement child : element.getChildren()) {
				if (child.getName().equals("tag")) { //$NON-NLS-1$
					upgrader.addToMap(child);
				} else if (child.getName().equals("import")) { //$NON-NLS-1$
					upgrader.addImportConversion(child);
				} else if ("action-type".equals(child.getName())) { //$NON-NLS-1$
					continue;
				} else {
					assert false : "illegal upgrader node child, found " + child.getName();  //$NON-NLS-1$
				}
			}
		}
		
		
		public boolean runFirst()
		{
			return runFirst;
		}
		
		public void addActionFilter(String actionName)
		{
			if (_actionFilter == null) {
				_actionFilter = new ArrayList<String>();
			}
			_actionFilter.add(actionName);
		}
		
		/**
		 * A null action matches every info. Otherwise the filters must contain "*" or the exact
		 * name. Example: with filters ["upgrade"], "upgrade" matches and "import" does not; with
		 * no filters, no non-null action matches.
		 */
		public boolean hasAction(String actionName)
		{
			if (actionName == null) {
				return true;
			}
			if (_actionFilter == null) {
				return false;
			}
			for (String filter : _actionFilter) {
				if ("*".equals(filter)) { //$NON-NLS-1$
					return true;
				}
				if (actionName.equals(filter)) {
					return true;
				}
			}
			return false;	
		}
		
		/**
		 * Uses the namespace of the declaring extension; XML-declared infos fall back to the
		 * service's own plugin id. The value is cached after the first call.
		 */
		public String getPluginId()
		{
			if (_pluginId == null) {
				if (configElement != null) {
					_pluginId = configElement.getDeclaringExtension().getNamespace();
				}
				else {
					_pluginId = "com.bea.workshop.upgrade81"; //$NON-NLS-1$
				}
			}
			return _pluginId;
		}
		
		/**
		 * Null is ignored, so a duplicate from XML, which has no configuration element,
		 * contributes only its priority when merged.
		 */
		public void addConfigElement(IConfigurationElement element)
		{
			if (element == null) {
				return;
			}
			if (additionalConfigElements == null) {
				additionalConfigElements = new ArrayList<IConfigurationElement>();
			}
			additionalConfigElements.add(element);
		}
		
		public String getHandlerId()
		{
			return handlerId;
		}
	}
    
	private static class ControlUpgraderInfo extends UpgraderInfo
	{
	    /**
	     * Shared cache of instantiated control upgraders keyed by className:handlerId.
	     */
	    public static Map<String, IUpgrader> _upgraders = new HashMap<String, IUpgrader>();
	    
		/**
		 * Returns null, after an assertion when assertions are enabled, if the declared class is
		 * an IUpgrader but not an IControlUpgrader.
		 */
		public IControlUpgrader getControlUpgrader()
		{
			IUpgrader upgrader = super.getUpgrader();
			if (upgrader != null && ! (upgrader instanceof IControlUpgrader)) {
				assert false : "Control Upgrader " + className + " is not an IControlUpgrader."; //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			return (IControlUpgrader) upgrader;
		}
		
		@Override
		protected Map<String, IUpgrader> getUpgraderMap()
		{
			return _upgraders;
		}
		
		@Override
		public String toString()
		{
			// The identity hash tells apart info objects with the same handler id.
			return "ControlUpgrader for " + handlerId + ": " + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$ //$NON-NLS-2$
		}
    }
    
    
	private static class FileUpgraderInfo extends UpgraderInfo
	{
	    /**
	     * Cache of instantiated file upgraders, read in full by getFileUpgraders.
	     */
	    public static Map<String, IUpgrader> _upgraders = new HashMap<String, IUpgrader>();
		@Override
		protected Map<String, IUpgrader> getUpgraderMap()
		{
			return _upgraders;
		}

		@Override
		public String toString()
		{
			return "FileUpgrader for " + handlerId + ": " + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	
	private static class ProjectUpgraderInfo extends UpgraderInfo
	{
	    /**
	     * Cache of instantiated project upgraders, read in full by getProjectUpgraders.
	     */
	    public static Map<String, IUpgrader> _upgraders = new HashMap<String, IUpgrader>();
		@Override
		protected Map<String, IUpgrader> getUpgraderMap()
		{
			return _upgraders;
		}
		
		@Override
		public String toString()
		{
			return "ProjectUpgrader for " + handlerId + ": " + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	
	private static class JavaUpgraderInfo extends UpgraderInfo
	{
	    /**
	     * Cache of instantiated java upgraders, read in full by getJavaUpgraders.
	     */
	    public static Map<String, IUpgrader> _upgraders = new HashMap<String, IUpgrader>();
		@Override
		protected Map<String, IUpgrader> getUpgraderMap()
		{
			return _upgraders;
		}
		@Override
		public String toString()
		{
			return "JavaUpgrader for " + handlerId + ": " + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}	
	
	
	/**
	 * Inherits project-upgrader behaviour but keeps its own cache; ProjectUpgraderComparator
	 * recognizes this type to sort it first.
	 */
	private static class ApplicationUpgraderInfo extends ProjectUpgraderInfo
	{
	    public static Map<String, IUpgrader> _upgraders = new HashMap<String, IUpgrader>();
		@Override
		protected Map<String, IUpgrader> getUpgraderMap()
		{
			return _upgraders;
		}
		@Override
		public String toString()
		{
			return "ApplicationUpgrader for " + handlerId + ": " + Integer.toHexString(System.identityHashCode(this)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	
	/**
	 * Holds one wizard-page-contributor declaration and its lazily created instance.
	 */
	private static class WizardPageContributorInfo
	{
		protected IConfigurationElement _configElement;
		private int _priority = 100;
		private String _class;
		/**
		 * Handler ids from resource-type children; when empty, _matchesAll is set and the
		 * contributor applies to every request.
		 */
		private List<String> _handlerId = new ArrayList<String>();
		private IWizardPageContributor _instance;
		private boolean _matchesAll;
		
		public void addHandlerId(String handlerId)
		{
			_handlerId.add(handlerId);
		}
		
		private IWizardPageContributor getContributor()
		{
			assert _class != null : "cannot instantiate null class"; //$NON-NLS-1$
			assert _configElement != null : "configElement cannot be null"; //$NON-NLS-1$
			
			// No loaded flag is kept, so after an invalid element, a wrong type or an exception
			// the instance stays null and creation is attempted again on the next call.
			if (_instance == null) {
				try {
					if (_configElement.isValid()) {
						Object o = _configElement.createExecutableExtension("class"); //$NON-NLS-1$
			        	if (o instanceof IWizardPageContributor) {
			        		_instance = (IWizardPageContributor) o;
			        	}
					}
				}
				catch (Exception e) {
					UpgradePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", 0, _resourceLoader.resource("contributorFailedCreate", new Object[]{_configElement.getAttribute("class")}), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			return _instance;
		}
	}
	
	private static class CompilerInitializerInfo
	{
		protected IConfigurationElement _configElement;
		private String _class;
		private ICompilerInitializer _instance;

		/**
		 * Same lazy creation as getContributor, retried while the instance is null.
		 */
		private ICompilerInitializer getInitializer()
		{
			assert _class != null : "cannot instantiate null class"; //$NON-NLS-1$
			assert _configElement != null : "configElement cannot be null"; //$NON-NLS-1$
			
			if (_instance == null) {
				try {
					if (_configElement.isValid()) {
						Object o = _configElement.createExecutableExtension("class"); //$NON-NLS-1$
			        	if (o instanceof ICompilerInitializer) {
			        		_instance = (ICompilerInitializer) o;
			        	}
					}
				}
				catch (Exception e) {
					UpgradePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", 0, _resourceLoader.resource("initializerFailedCreate", new Object[]{_configElement.getAttribute("class")}), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			return _instance;
		}		
	}
	
	/**
	 * Nulls sort first; two UpgraderInfo objects sort by ascending priority, so 50 precedes 100;
	 * anything else falls back to comparing toString text.
	 */
	protected static class UpgraderComparator implements Comparator
	{
		private static UpgraderComparator _instance;
		
		private UpgraderComparator()
		{
			
		}
		
		/**
		 * The singleton is created lazily under the class lock.
		 */
		public static synchronized UpgraderComparator getInstance()
		{
			if (_instance == null) {
				_instance = new UpgraderComparator();
			}
			return _instance;
		}
		
		public int compare(Object o1, Object o2)
		{
			if (o1 == null && o2 == null) {
				return 0;
			}

			if (o1 == null && o2 != null) {
				return -1;
			}
			if (o1 != null && o2 == null) {
				return 1;
			}
			
			if (o1 instanceof UpgraderInfo && o2 instanceof UpgraderInfo) {
				UpgraderInfo info1 = (UpgraderInfo) o1;
				UpgraderInfo info2 = (UpgraderInfo) o2;
				return info1.priority - info2.priority;
			}
			return o1.toString().compareTo(o2.toString());
		}
	}

	
	protected static class ProjectUpgraderComparator implements Comparator
	{
		private static ProjectUpgraderComparator _instance;
		
		private ProjectUpgraderComparator()
		{
			
		}
		
		public static synchronized ProjectUpgraderComparator getInstance()
		{
			if (_instance == null) {
				_instance = new ProjectUpgraderComparator();
			}
			return _instance;
		}
		
		/**
		 * Like UpgraderComparator, except that an application upgrader sorts before any other
		 * upgrader regardless of priority. Example: an application upgrader at 500 against a
		 * project upgrader at 10 returns -1, so the application upgrader comes first.
		 */
		public int compare(Object o1, Object o2)
		{
			if (o1 == null && o2 == null) {
				return 0;
			}

			if (o1 == null && o2 != null) {
				return -1;
			}
			if (o1 != null && o2 == null) {
				return 1;
			}
			
			if (o1 instanceof UpgraderInfo && o2 instanceof UpgraderInfo) {

				if ((o1 instanceof ApplicationUpgraderInfo) || (o2 instanceof ApplicationUpgraderInfo)) {
					if (o1 instanceof ApplicationUpgraderInfo && o2 instanceof ApplicationUpgraderInfo) {
						// if they're both application upgraders, use their priority
					} else {
						// otherwise this is a hack, since the application upgraders must
						// be processed before all other project upgraders if the
						// application upgrader is going to add resources to the requestor. 
						return o1 instanceof ApplicationUpgraderInfo ? -1 : 1;
					}
					
				}

				UpgraderInfo info1 = (UpgraderInfo) o1;
				UpgraderInfo info2 = (UpgraderInfo) o2;
				return info1.priority - info2.priority;
			}
			return o1.toString().compareTo(o2.toString());
		}
	}
	
	protected static class WizardContributorComparator implements Comparator<WizardPageContributorInfo>
	{
		private static WizardContributorComparator _instance;
		
		private WizardContributorComparator()
		{
			
		}
		
		public static synchronized WizardContributorComparator getInstance()
		{
			if (_instance == null) {
				_instance = new WizardContributorComparator();
			}
			return _instance;
		}
		/**
		 * Ascending priority, so a contributor with 50 is offered before one with 100.
		 */
		public int compare(WizardPageContributorInfo info1, WizardPageContributorInfo info2)
		{
			return info1._priority - info2._priority;
		}
	}
	
	/**
	 * Comparator for project importers.
	 */
	protected static class ProjectImportComparator implements Comparator
	{
		private static ProjectImportComparator _instance;
		
		private ProjectImportComparator()
		{
		}
		
		public static synchronized ProjectImportComparator getInstance()
		{
			if (_instance == null) {
				_instance = new ProjectImportComparator();
			}
			return _instance;
		}
		
		/**
		 * Nulls first, then ascending importer priority, otherwise toString order.
		 */
		public int compare(Object o1, Object o2)
		{
			if (o1 == null && o2 == null) {
				return 0;
			}

			if (o1 == null && o2 != null) {
				return -1;
			}
			if (o1 != null && o2 == null) {
				return 1;
			}
			
			if (o1 instanceof ProjectImporterInfo && o2 instanceof ProjectImporterInfo) {
				ProjectImporterInfo info1 = (ProjectImporterInfo) o1;
				ProjectImporterInfo info2 = (ProjectImporterInfo) o2;
				return info1.priority - info2.priority;
			}
			return o1.toString().compareTo(o2.toString());
		}
	}	
	
	/**
	 * Inner class to represent Project Importers
	 */
	private static class ProjectImporterInfo
	{
		/**
		 * Default priority when none is declared; lower values sort first.
		 */
		public int priority = 100;
		public String className;
		protected String handlerId;
		protected IProjectImportProvider provider;
		protected Node xmlNode;
		protected IConfigurationElement configElement;
		private String _pluginId;
		

		@Override
		public String toString()
		{
			return "ProjectImporter for " + handlerId + ": " + className; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/**
		 * synchronized to limit instantiation
		 */
		protected synchronized IProjectImportProvider getProjectImportProvider()
		{
			// No loaded flag is kept, so a failed instantiation leaves provider null and is
			// retried on the next call.
			if (provider != null) {
				return provider;
			}
			if (className == null) {
				return null;
			}
			
			// Registry-declared importers are created through their configuration element; the
			// class-loader path applies only when none is present.
			if (configElement != null) {
				provider = instantiateProvider();
			} else {
				provider = instantiateInternalProvider();				
			}
			
			return provider;
		}

		/**
		 * Same identity rule as UpgraderInfo, by class name and handler id, which putImporterInfo
		 * uses to reject duplicates.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof ProjectImporterInfo)) {
				return false;
			}
			ProjectImporterInfo ui = (ProjectImporterInfo) obj;
			if (! className.equals(ui.className)) {
				return false;
			}
			if (! handlerId.equals(ui.handlerId)) {
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode()
		{
			return className.hashCode() + handlerId.hashCode();
		}

		/**
		 * Instantiate the import provider class declared by the extension.
		 */
		private IProjectImportProvider instantiateProvider()
		{
			assert className != null : "cannot instantiate null classname"; //$NON-NLS-1$
			assert provider == null : "upgrader already instantiated: " + className + "/" + handlerId; //$NON-NLS-1$ //$NON-NLS-2$
			assert configElement != null : "configElement cannot be null"; //$NON-NLS-1$

			try {
				if (configElement.isValid()) {
						// A class that is not an IProjectImportProvider throws ClassCastException,
						// which the catch below logs while provider stays null.
						Object o = configElement.createExecutableExtension("import-provider-class"); //$NON-NLS-1$
						provider = (IProjectImportProvider) o;
				}
			}
			catch (Exception e) {
				UpgradePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.bea.workshop.upgrade81", 0, _resourceLoader.resource("upgraderFailedCreate", new Object[]{configElement.getAttribute("import-provider-class")}), null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			return provider;
		}


		private IProjectImportProvider instantiateInternalProvider()
		{
			assert className != null : "cannot instantiate null classname"; //$NON-NLS-1$
			assert provider == null : "upgrader already instantiated: " + className + "/" + handlerId; //$NON-NLS-1$ //$NON-NLS-2$
			
			provider = createInternalInstance(className);
			return provider;	
		}
		

		/**
		 * Same constructor preference as UpgraderInfo.createInternalInstance: no-argument first,
		 * then a String constructor with handlerId; failures are logged and return null.
		 */
		private IProjectImportProvider createInternalInstance(String clazz)
		{
			try {
				Class c = Application.get().getClassLoader().loadClass(clazz);
				Object o = null;
				
				// prefer the no-arg constructor, fall back to the handler id constructor
				try {
					Constructor noArg = c.getConstructor((Class[])null);
					o = noArg.newInstance((Object[])null);
				}
				catch (Exception noArgEx) {
				}
				
				if (o == null) {
					Constructor stringArg = c.getConstructor(String.class);
					o = stringArg.newInstance(handlerId);
				}
				
				return (IProjectImportProvider) o;
			}
			catch (Exception e) {
				assert false : e; 
				
				MessageSvc.get().logException(e);
				MessageSvc.get().debugLog("Exception instantiating upgrader " + className); //$NON-NLS-1$
				return null;
			}
		}	
		
		/**
		 * Namespace of the declaring extension, or the service's own plugin id when there is no
		 * configuration element; cached after the first call.
		 */
		public String getPluginId()
		{
			if (_pluginId == null) {
				if (configElement != null) {
					_pluginId = configElement.getDeclaringExtension().getNamespace();
				}
				else {
					_pluginId = "com.bea.workshop.upgrade81"; //$NON-NLS-1$
				}
			}
			return _pluginId;
		}

		public String getHandlerId() {
			return handlerId;
		}

	}
	

}

/*
 * Converts old-style Java source during an upgrade by turning javadoc tags on each class member
 * into annotations and relocating imports through an import map. It also rewrites types in the
 * inheritance clause, fields, method signatures and method bodies, and records every change as a
 * queued edit request rather than editing at once. check() and upgrade() both clear _requests and
 * call getUpgradeEditRequests, which fills the list as a side effect through the request* helpers
 * and addEditRequest. check only logs the request descriptions, while upgrade sorts the requests
 * by priority and performs them. The tag map and import map must be filled beforehand through
 * addToMap and addImportConversion, and the import map is locked while a file's imports are
 * relocated.
 */
package workshop9.upgrade;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.upgrade81.UpgradeSvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import workshop.util.ArrayMap;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaElement;
import workshop9.lang.java.element.JavaEnumClass;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * Common code for upgraders.
 */
public class SimpleJavaUpgrader implements IUpgrader, IControlUpgrader {
	/**
	 * Each instance starts with one method-body upgrader. addMethodBodyUpgrader appends more, and
	 * upgradeMethodBody runs them in list order, so this one always runs first.
	 */
	public SimpleJavaUpgrader( String name ) {
		_name = name;
		methodBodyUpgraders.add(new XBeanMethodUpgrader());
	}

	public String getName() { return _name; }

	/**
	 * The identity hash tells apart two upgraders that were created with the same name.
	 */
	@Override
    public String toString() { return "Upgrader " + System.identityHashCode( this ) + " " + _name; }

	/**
	 * This upgrader offers no preference editors, so an empty list is returned.
	 */
	public List<FieldEditor> getPreferences( Composite parent, IPreferenceStore preferenceStore ) {
		return Collections.emptyList();
	}

	/**
	 * Only the report scenario does any work: any other check type returns true at once, and a
	 * resource that is not a file returns false. For a file, the requests are built and each
	 * non-empty description is logged as info, up to and including the first terminal request. An
	 * SCM rename is then requested, and the result is true only when at least one request was
	 * produced. Unlike upgrade, the list is not sorted here, so descriptions appear in the order
	 * the requests were created.
	 */
	public boolean check( IResource resource, IUpgradeContext context, CheckType type ) {
		if ( type != CheckType.REPORT )
			return true; // only the report scenario is checked here

		if ( resource.getType() == IResource.FILE ) {
			IFile file = ( IFile ) resource;

			// getUpgradeEditRequests returns nothing and fills _requests instead, so the field is
			// cleared first to keep requests from an earlier file out of this report.
			_requests = null;
			getUpgradeEditRequests( file, context );

			if ( _requests != null && _requests.size() > 0 ) {
				for ( IJavaEditRequest request : _requests ) {
					String reqDesc = request.getDescription();

					if ( reqDesc != null && reqDesc.length() > 0 )
						context.logMessage( reqDesc, IUpgradeContext.MessageType.INFO );

					if ( request.isTerminal() )
						break; // Stop processing once one terminal edit request is found
				}

				// The list is cleared again after the rename request so that a later check or
				// upgrade call starts empty.
				requestSCMOperation( file, context );
				_requests = null;

				return true;
			}
		}

		return false;
	}

	/**
	 * Requests are rebuilt from the current file contents, not reused from an earlier check. They
	 * are then performed in sorted order until a terminal request has run.
	 */
	public void upgrade( IResource resource, IUpgradeContext context, boolean firstUpdate ) {
		if ( resource.getType() == IResource.FILE ) {
			_requests = null;
			getUpgradeEditRequests( ( IFile ) resource, context );
			// The sort puts smaller getPriority values first. Collections.sort is stable, so
			// requests with equal priority keep their creation order, and AddImportRequest
			// (priority 4) runs after any request with a lower value.
			sortEditRequests( EditRequestComparator.getInstance() );

			if ( _requests != null && _requests.size() > 0 ) {
				try {
					for ( IJavaEditRequest request : _requests ) {
						request.performEdit( context );

						if( request.isTerminal() ) {
							// Execute the first terminal edit request.
							// Execution of this terminal edit will terminate the
							// execution of the other edit requests.
							break;
						}
					}
				} catch ( InvalidElementException iee ) {
					// A failing edit stops all remaining requests. The fatal message is logged for
					// the user, and the assertion surfaces the exception only when assertions are
					// enabled.
					fatal( context, RSC_fatalError );
					assert false : iee;
				} catch ( Exception e ) {
					// Any other exception is written to the plugin log as well as reported as
					// fatal to the context.
					UpgradePlugin.logException( e );
					fatal( context, RSC_fatalError );
				} finally {
					// This runs on success and on failure alike, so no request list or temp file
					// created for this class outlives the call.
					_requests = null;

					// the upgrader used temp files in creating the new elements so now we can delete
					// the files.
					UpgradeHelper.deleteTempFiles( context, getClass() );
				}
			}
		}
	}

	public JavaAnnotationInstance[] getAnnotationsForTags( IUpgradeContext context,
			JavaMember member, JavaDocTag[] tags ) {
	    // Tags are resolved against this upgrader's shared tag map; getAnnotationsFromMap holds
	    // the conversion logic.
	    return getAnnotationsFromMap( context, member, getMap(), tags );
	}

	public void addToMap( String[] elements ) {
		// The entry is built from a string array; like the Node and configuration element forms,
		// it is merged into any entry already stored under the same tag name.
		addToMap( new JavadocAnnotationMapEntry( elements ) );
	}

	public void addToMap( Node tagNode ) {
	    addToMap( new JavadocAnnotationMapEntry( tagNode ) );
	}

	public void addToMap( IConfigurationElement element ) {
	    addToMap( new JavadocAnnotationMapEntry( element ) );
	}

	// instantiated API use for the upgrade map
	public void addImportConversion( Node importNode ) {
		// The import element must carry both a name and a new-name attribute; any other attribute
		// is logged at debug level and ignored. When either attribute is missing, nothing is
		// stored, and the assertion fires only when assertions are enabled. The put is made under
		// the map's own lock because handleRepackagedTypes holds that lock while it reads the map.
		NamedNodeMap attributes = importNode.getAttributes();
		String name = null;
		String newName = null;

		for ( int i = 0; i < attributes.getLength(); ++i ) {
			Node node = attributes.item( i );

			if ( NAME.equals( node.getNodeName() ) ) name = node.getNodeValue();
			else if ( NEWNAME.equals( node.getNodeName() ) ) newName = node.getNodeValue();
			else MessageSvc.get().debugLog( "invalid old import upgrader attribute '" +
									node.getNodeName() + "' ,ignoring." );
		}

		assert name != null && newName != null : "both name and new-name attributes are required";

		if ( name != null && newName != null ) {
			Map importMap = getImportMap();
			synchronized ( importMap ) {
				importMap.put( name, newName );
			}
		}
	}

	/**
	 * Walks up the parent chain until it reaches a JavaClass, returning null when the chain ends
	 * first. If the walk meets a JavaUnit, it takes that unit's first JavaClass child instead,
	 * which is the file's first top-level class and may be null when the unit holds no class.
	 */
	public static JavaClass getParentClass( JavaMember member ) {
		JavaElement parent = ( JavaElement ) member.getParent();
		while ( ! ( parent instanceof JavaClass ) ) {
			if ( parent == null || parent.getParent() == null)
				return null;
			if ( parent instanceof JavaUnit ) {
				parent = JavaElementUtil.getFirstChildByType( parent, JavaClass.class );
				break;
			}
			parent = ( JavaElement ) parent.getParent();
		}

		assert parent instanceof JavaClass : "Somehow got a non-JavaClass as main class.";

		return ( JavaClass ) parent;
	}

	// Registers an import conversion from a configuration element; obsolete imports
	// are also passed on to the upgrade service.
	public void addImportConversion( final IConfigurationElement importElement ) {
		// The attribute rules match the Node overload. Any new name that starts with "null" also
		// counts as obsolete and is passed to the upgrade service, including the "nullINFOnull"
		// and "nullWARNnull" removal forms.
		String name = null;
		String newName = null;

		for ( String attribute : importElement.getAttributeNames() ) {
			if ( NAME.equals( attribute ) ) name = importElement.getAttribute( attribute );
			else if ( NEWNAME.equals( attribute ) ) newName = importElement.getAttribute( attribute );
			else MessageSvc.get().debugLog( "invalid old import upgrader attribute '" +
									attribute + "' ,ignoring." );
		}

		assert name != null && newName != null : "both name and new-name attributes are required";

		if ( name != null && newName != null ) {
			Map<String, String> importMap = getImportMap();
			synchronized ( importMap ) {
				importMap.put( name, newName );

				if ( newName.startsWith( NULL ) )
					UpgradeSvc.get().setObsoleteImportMappings( name, newName );
			}
		}
	}

	/**
	 * Asks the context to rename the checked file using the *.java pattern. The method is
	 * protected, so a subclass can request a different operation.
	 */
	protected void requestSCMOperation( IFile file, IUpgradeContext context ) {
		context.requestSCMOperation( file, IUpgradeContext.SCMOperation.RENAME,
									 new Object[] {JAVA_FILES} );
	}

	/**
	 * Collects every class and member of the file breadth-first, returning an empty list when
	 * there is no document, when the document is not Java (asserted), or when the root is null.
	 * Each class is added before its members, and nested classes are queued and listed after all
	 * members of their outer class. If children come back in source order, class A holding field
	 * x, nested class B with method m, and method n yields A, x, n, B, m.
	 */
	protected List<JavaMember> getAllMembers( com.bea.wlw.filesystem.IFile file ) {
		List<JavaMember> members = new ArrayList<JavaMember>();
		IDocument d = DocumentSvc.get().getDocument( file.getURI() );

		if ( d == null )
			return members;

		if ( ! ( d instanceof JavaDocument ) ) {
			String message = getResource( RSC_nonJavaFile, file.getName() );
			assert false : message;
			return members;
		}

		JavaUnit root = ( JavaUnit )d.waitForRootElement();
		List classes = new LinkedList();
		if ( root != null )
			classes.addAll( root.getChildrenByClass( JavaClass.class ) );

		while ( classes.size() != 0 ) {
			JavaClass clazz = ( JavaClass )classes.remove( 0 );

			// An element not in the tree is replaced by the matching element found in the
			// document; null is asserted against and the element skipped.
			if ( clazz.getStatus() != ISourceElement.STATUS_IN_TREE )
				clazz = (JavaClass)JavaElementUtil.findMatchingElement( (JavaDocument)d, clazz );
			if ( clazz == null ) {
				String message = getResource( RSC_classNotInTree );
				assert false : message;
				continue;
			} else
		    	members.add( clazz );

			// The members are read from the class that may have been swapped in above, so children
			// of the matching in-tree element are used.
			Iterator memIt = clazz.getChildrenByClass( JavaMember.class ).iterator();
			while ( memIt.hasNext() ) {
				JavaMember member = ( JavaMember )memIt.next();

				if ( member instanceof JavaClass ) {
					classes.add( member );
					continue;
				}
				// Members not in the tree are swapped for their matching element in the document.
				// Members that cannot be found are asserted against and left out, and their
				// siblings are still processed.
				if ( member.getStatus() != ISourceElement.STATUS_IN_TREE )
				    member = (JavaMember)JavaElementUtil.findMatchingElement( (JavaDocument)d, member );

				if ( member == null ) {
					String message = getResource( RSC_elementNotFound );
					assert false : message;
				} else
				    members.add( member );
			}
		}

		return members;
	}

	/**
	 * Parses the member's first javadoc comment child for old-style tags. A missing comment, a
	 * null parse result or a null tag array all give an empty array, so callers can loop over the
	 * result without null checks.
	 */
	protected JavaDocTag[] get81Annotations( JavaMember member ) {
		V9JavaDocComment comment = ( V9JavaDocComment ) JavaElementUtil.getFirstChildByType(member, V9JavaDocComment.class );
		if ( comment == null )
			return new JavaDocTag[0];
		CompilerSvc.IV8AnnotationParseResult result =
			     CompilerSvc.get().parseV8JavadocAnnotations( comment );

		if ( result == null )
			return new JavaDocTag[0];
		JavaDocTag[] tags = result.getTags();
		if ( tags == null )
			tags = new JavaDocTag[0];

		return tags;
	}

	/**
	 * Steps run in this order: find the first top-level class (a file without one yields no
	 * requests), relocate imports and inheritance, convert tags member by member, then rewrite
	 * method bodies. TARGET_MEMBER is set before each member so that checkSupported can name the
	 * member in its messages.
	 */
	protected void getUpgradeEditRequests( IFile file, IUpgradeContext context ) {
		com.bea.wlw.filesystem.IFile f = FileSvc.get().getIFile( file );
		JavaClass mainClass = getMainClass( f );

		if ( mainClass == null )
			return;

		handleRepackagedTypes( context, f );
		List<JavaMember> members = getAllMembers( f );

		for ( JavaMember member : members ) {
			context.setProperty( "TARGET_MEMBER", member.getName() );
			getUpgradeEditRequest( member, context );
		}

		// Upgrade the JAVA method body
		upgradeMethodBody( getMainClass( f ) );
	}

	/**
	 * Holds the import map's lock for the whole pass. Each import name is first looked up exactly,
	 * and the loop moves on as soon as that lookup matches. Otherwise up to three wildcard forms
	 * are tried, and every form that matches issues its own upgradeImport call. After all imports,
	 * the inheritance clause is upgraded using the name sets gathered here.
	 */
	protected void handleRepackagedTypes( IUpgradeContext context, com.bea.wlw.filesystem.IFile f ) {
		// visit the old imports and relocate those that match the import map;
		// imports that are no longer needed are removed.
		Map importMap = getImportMap();
		synchronized (importMap) {
			JavaUnit root = getJavaUnit( f );
			if( root == null )
				return;

			// The tree is not changed until the queued requests are performed, so this list and
			// the loops below see the file's original imports.
			List<JavaImport> imports = root.getChildrenByClass( JavaImport.class );
			// The following two sets are required for upgrading the inheritence information.
			Set<String> preUpgradeImports = new HashSet<String>();
			Set<String> postUpgradeImports = new HashSet<String>();

			// Populate the preupgradeImportNames and the initial value of the
			// post upgradeImportNames list with the unconverted import names.
			for ( JavaImport element : imports ) {
				preUpgradeImports.add( element.getName() );
				postUpgradeImports.add( element.getName() );
			}

			for ( JavaImport element : imports ) {
				String importName = element.getName();

				if ( importMap.containsKey( importName ) ) {
					upgradeImport( context, root, postUpgradeImports, element, importName,
								   ( String ) importMap.get( importName ) );
					continue;
				}

				// Trace for import a.b.C.Inner. The first form is a.b.C.*; if it maps to x.y.*,
				// the result is x.y.Inner. The second form cuts at the dot before the last one,
				// giving a.b.*; if that maps to x.y.*, the result is x.y.C.Inner. The third form,
				// a.b.C.Inner.*, applies when the whole name was mapped as a package.
				if ( importName.indexOf( DOT ) > -1 ) {
					// Convert inner class e.g org.apache.a.b.c.AA.Inner to org.apache.a.b.c.*
					String wildCardImport = importName.substring( 0,
							importName.lastIndexOf( DOT ) + 1 ) + ASTERISK;

					if ( importMap.containsKey( wildCardImport ) ) {
						String newImport = ( String ) importMap.get( wildCardImport );

						// Values starting with "null" are removal markers and are passed on
						// unchanged. A value without an asterisk is taken as the complete new
						// name.
						if ( ! newImport.startsWith( NULL ) &&
							 newImport.indexOf( ASTERISK ) > -1 ) {
							newImport = newImport.substring( 0,
								newImport.lastIndexOf( ASTERISK ) ) + importName.substring(
								importName.lastIndexOf( DOT ) + 1, importName.length() );
						}

						upgradeImport( context, root, postUpgradeImports,
									   element, wildCardImport, newImport );
					}

					// Convert inner class style import e.g
					// org.apache.a.b.c.AA.Inner to org.apache.a.b.c.* or
					// org.apache.a.b.* to org.apache.d.b.*
					if ( importName.substring( 0, importName.lastIndexOf( DOT ) - 1
											).indexOf( DOT ) > -1 ) {
						// The substring drops the character just before the last dot, then finds
						// the previous dot. For a.b.C.Inner, "a.b." gives index 4, so the wildcard
						// is "a.b.*" and the kept tail is "C.Inner".
						int secondLastDot = importName.substring( 0, importName.lastIndexOf( DOT ) - 1
										   ).lastIndexOf( DOT ) + 1;
						wildCardImport = importName.substring( 0, secondLastDot ) + ASTERISK;

						if ( importMap.containsKey( wildCardImport ) ) {
							String newImport = ( String ) importMap.get( wildCardImport );

							if ( ! newImport.startsWith( NULL ) &&
								 newImport.indexOf( ASTERISK ) > -1 ) {
								newImport = newImport.substring( 0,
									newImport.lastIndexOf( ASTERISK ) ) +
									importName.substring( secondLastDot, importName.length() );
							}

							upgradeImport( context, root, postUpgradeImports,
										   element, wildCardImport, newImport );
						}
					}

					// handle the import if the package it names was mapped as a whole.
					wildCardImport = importName + DOT + ASTERISK;

					if ( importMap.containsKey( wildCardImport ) ) {
						String newWildCardImport = ( String ) importMap.get( wildCardImport );

						// want to use the unterminated version as the newValue in upgradeImport
						if ( newWildCardImport.endsWith( ASTERISK ) )
							newWildCardImport = newWildCardImport.substring( 0,
													newWildCardImport.length() -2 );

						upgradeImport( context, root, postUpgradeImports,
									   element, wildCardImport, newWildCardImport );
					}
				}
			}

			// Upgrade the inheritence information
			upgradeInheritance(f, preUpgradeImports, postUpgradeImports);
		}
	}

	/**
	 * Compares the old and new interface lists as sets. For old {A, B} and new {B, C}, C is added
	 * and A is removed, giving the "needs updating" message with "A" and "C". When neither side
	 * has values no request is made, and when only the old side has values the property is set to
	 * the empty or null new array.
	 */
	protected void updateInterfaces( JavaClass jclass, String[] oldValues, String[] newValues ) {
		String msg = null;
		boolean haveNew = ( newValues != null && newValues.length != 0);
		boolean haveOld = ( oldValues != null && oldValues.length != 0) ;

		if( haveNew && haveOld ) {
			// a new value missing from the old values is added,
			// an old value missing from the new values is removed,
			// a value present on both sides is kept
			List<String> add = new ArrayList<String>(), remove = new ArrayList<String>();

			for ( int i = 0; i < newValues.length; i++ ) {
			    boolean match = false;
			    for ( int j = 0; j < oldValues.length; j++ ) {
			        if ( oldValues[j].equals( newValues[i] ) )
			        	match = true;
			    }
			    if ( ! match )
			    	add.add( newValues[i] );
			}
			for ( int i = 0; i < oldValues.length; i++ ) {
			    boolean match = false;
			    for ( int j = 0; j < newValues.length; j++ ) {
			        if ( newValues[j].equals( oldValues[i] ) )
			        	match = true;
			    }
			    if ( ! match )
			    	remove.add( oldValues[i] );
			}
			String added = toList( add.toArray( new String[add.size()] ) ),
				removed = toList( remove.toArray(new String[remove.size()]) );

			if ( added.length() != 0 && removed.length() != 0)
				msg = getResource( RSC_superInterfacesNeedUpdating, removed, added );
			else if ( added.length() != 0)
				msg = getResource( RSC_superInterfacesNeedAdding, added );
			else if ( removed.length() != 0)
				msg = getResource( RSC_superInterfacesNeedRemoving, removed );
		} else if( haveNew )
			msg = getResource( RSC_superInterfacesNeedAdding, toList( newValues ) );
		else if ( haveOld )
			msg =  getResource( RSC_superInterfacesNeedRemoving, toList( oldValues ) );

		if ( msg != null )
			requestSetProperty( jclass, "superInterfaces", newValues, msg );
	}

	/**
	 * Chooses the message from which side is present. The request is always made, even when both
	 * values are empty and the message is null. A null new value becomes an empty superType, so
	 * old "Foo" with new null gives the removal message and superType "".
	 */
	protected void updateSuperclass( JavaClass jclass, String oldValue, String newValue ) {
		String msg = null;
		boolean haveNew = ( newValue != null && newValue.length() != 0);
		boolean haveOld = ( oldValue != null && oldValue.length() != 0) ;

		if( haveNew && haveOld )
			msg = getResource( RSC_superClassNeedsUpdating, newValue );
		else if( haveNew )
			msg =  getResource( RSC_superClassNeedsAdding, newValue );
		else if ( haveOld )
			msg = getResource( RSC_superClassNeedsRemoving, oldValue );

		requestSetProperty( jclass, "superType", newValue == null ? EMPTY_STRING : newValue, msg );
	}

	/**
	 * A new name starting with "null" removes the import. The "nullINFOnull" form puts the info
	 * message on the request, so check() logs it. The "nullWARNnull" form logs a warning now and
	 * leaves the description empty, which check() skips. A plain "null" logs an error. A
	 * "deprecated" value only logs an error and keeps the import. Any other differing name renames
	 * the import and updates postUpgradeImports.
	 */
	protected void upgradeImport( IUpgradeContext context, JavaUnit root, Set<String> postUpgradeImports,
								  JavaImport oldImport, String oldImportName, String newImportName ) {
		if ( newImportName.startsWith( NULL ) ) {
			String reqDesc = EMPTY_STRING;

			if ( newImportName.startsWith( REMOVE_IMPORT_INFO ) )
				reqDesc = getResource( RSC_importNeedsRemoving, oldImport.getName() );
			else if ( newImportName.startsWith( REMOVE_IMPORT_WARN ) )
				warn( context, RSC_importNeedsRemoving, oldImport.getName() );
			else
				error( context, RSC_importNeedsRemoving, oldImport.getName() );

			requestRemoveChild( root, oldImport, reqDesc );
		}
		else if ( newImportName.startsWith( DEPRECATED ) ) {
			// oldImportName is the map key that matched, so a matched wildcard key reports the
			// package as deprecated, while the message still names the file's actual import.
			if ( oldImportName.endsWith( ".*" ) )
				error( context, RSC_packageDeprecated, oldImport.getName() );
			else
				error( context, RSC_classDeprecated, oldImport.getName() );
		}
		else if ( ! newImportName.equals( oldImport.getName() ) ) {
			requestSetProperty( oldImport, NAME, newImportName,
						getResource( RSC_importNeedsConverting, oldImport.getName() ) );
			// the old import name is replaced by the new one
			postUpgradeImports.remove(oldImport.getName());

			// add the new import name to the list
			postUpgradeImports.add(newImportName);
		}
	}

	/**
	 * Returns null when no document exists for the file's URI or when that document is not a Java
	 * document.
	 */
	protected JavaUnit getJavaUnit( com.bea.wlw.filesystem.IFile file ) {
		IDocument d = DocumentSvc.get().getDocument( file.getURI() );
		if ( d == null )
			return null;

		if( d instanceof JavaDocument )
			return ( JavaUnit ) d.waitForRootElement();

		return null;
	}

	/**
	 * Returns the first top-level class, or null when the unit is missing or holds no class. This
	 * overload, unlike the workspace-file one, does not reject enums.
	 */
	protected JavaClass getMainClass( com.bea.wlw.filesystem.IFile file ) {
		JavaUnit root = getJavaUnit( file );
		JavaClass mainClass = null;

		if ( root != null )
			mainClass = ( JavaClass ) JavaElementUtil.getFirstChildByType( root, JavaClass.class );

		return mainClass;
	}

	/**
	 * Resolves the workspace file's raw location to a file URI. A resource without a local
	 * location, a missing document or a non-Java document all give null.
	 */
	protected JavaUnit getJavaUnit( IFile file ) {
		IPath path = file.getRawLocation();

		if ( path == null )
			// Assume that the caller will log or otherwise take care of this failure.
			return null;

		IDocument d = DocumentSvc.get().getDocument( path.toFile().toURI() );
		if ( d == null )
			return null;

		if( d instanceof JavaDocument )
			return ( JavaUnit ) d.waitForRootElement();

		return null;
	}

	/**
	 * Also returns null when the first class is an enum, after logging an exception that names the
	 * file's full path.
	 */
	protected JavaClass getMainClass( IFile file ) {
		JavaUnit root = getJavaUnit( file );

		if ( root == null )
			return null;

		JavaClass mainClass = ( JavaClass ) JavaElementUtil.getFirstChildByType( root, JavaClass.class );

		if (mainClass instanceof JavaEnumClass) {
			UpgradePlugin.logException(new Exception(getResource(RSC_errorEnumKeywordUsed, file.getFullPath().toString())));
			return null;
		}

		return mainClass;
	}

	/**
	 * Warns once for each common:context or jws:context tag found. Tags are then converted to
	 * annotations, and a converted annotation is not queued when the member already has one of the
	 * same type. The match is exact or by a dotted suffix, so an existing "Foo" blocks a new
	 * "p.Foo", but an existing "p.Foo" does not block a new "Foo".
	 */
	protected void getUpgradeEditRequest( JavaMember member, IUpgradeContext context ) {
		JavaDocTag[] tags = get81Annotations( member );

		// warn about common:context and jws:context tags, the context API has changed.
		for ( JavaDocTag tag : tags ) {
			if ( tag.getName().equals( "common:context" ) || tag.getName().equals( "jws:context" ) )
				warn( context, RSC_contextApiChanged );
		}

		JavaAnnotationInstance[] annotations = getAnnotationsForTags( context, member, tags );
		ArrayList existingAnnos = new ArrayList();

		// keep track of the existing annos
		Iterator anIt = member.getChildrenByClass( JavaAnnotationInstance.class ).iterator();
		while ( anIt.hasNext() )
			existingAnnos.add( ( ( JavaAnnotationInstance )anIt.next() ).getType() );

		nextAnnotation:
		for ( int i = 0; i < annotations.length; i++ ) {
			String newName = annotations[ i ].getType();
			Iterator nameIt = existingAnnos.iterator();
			while ( nameIt.hasNext() ) {
				String exName = ( String )nameIt.next();

				if ( newName.equals( exName ) ||
					 newName.endsWith( DOT + exName ) )
					continue nextAnnotation;
			}

			requestAddChild( member, annotations[ i ],
							 getResource(RSC_annotationNeedsAdding, newName ) );
		}
	}

	/**
	 * Builds the annotations for one member from its tags. Any default annotation comes first,
	 * then each tag is looked up in the map. The base annotation can be suppressed as unsupported,
	 * and each attribute becomes an expression on the base annotation or on a separate annotation.
	 * arrayParents is local, so grouping into array wrappers happens only within one call.
	 */
	protected JavaAnnotationInstance[] getAnnotationsFromMap( IUpgradeContext context,
												JavaMember member, Map annotationMap, JavaDocTag[] tags ) {
	    Map arrayParents = new HashMap();
	    ArrayList annos = new ArrayList();

	    addDefaultAnnotation( context, member, annos );

	    for ( int i=0; i<tags.length; i++ ) {
        	String name = tags[i].getName();
        	JavadocAnnotationMapEntry entry =
        		(JavadocAnnotationMapEntry)annotationMap.get( tags[i].getName() );

        	// Example: "jws:foo" is not found, its prefix "jws" is in JAVATAG_PREFIXES, so "foo"
        	// is looked up. An unknown prefix leaves the entry null.
        	if ( entry == null && name.indexOf( COLON ) > 0 ) {
        	    // Map entries may be stored without the javadoc tag prefix. If the tag
        	    // has one of the known prefixes, look the entry up without the prefix.
        	    int n = name.indexOf( COLON );
        	    String prefix = name.substring( 0, n );
        	    for ( int j=0; j<JAVATAG_PREFIXES.length; j++ ) {
        	        if ( prefix.equals( JAVATAG_PREFIXES[j] ) ) {
        	            entry = ( JavadocAnnotationMapEntry )annotationMap.get(
        	                    name.substring( n+1 ) );
        	            break;
        	        }
        	    }
        	}

        	if ( entry == null ) {
            	// This tag is silently ignored; every other unmapped tag gets a debug log message.
            	if ( name.equalsIgnoreCase( "jpf:validation-error-forward" ) ) { // ignore
            	}
            	else
            	    MessageSvc.get().debugLog( getResource( RSC_unknownTag, name ) );
            }
            else {
            	String annotation = entry.getAnnotationType();

            	// a leading * on the annotation means that it may occur more than once on a member/type
            	annotation = checkMultiple( annotation );

            	// first check if the base annotation is supported, if not bail
            	if ( ! checkSupported( context, annotation, member ) )
            		continue;

                // The base annotation is created before its attributes are read, so attribute
                // expressions can be added to it.
                JavaAnnotationInstance jai = JavaElementUtil.
                    createSimpleAnnotationInstance( annotation );

                Iterator attrIt = tags[i].getChildrenByClass(
                    JavaDocAttribute.class ).iterator();
                while ( attrIt.hasNext() ) {
                    JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
                	// Newlines are replaced by spaces so that a javadoc value spread over several
                	// lines becomes one-line expression text.
                	String attrValue = attr.getValue().replace( '\n', ' ' );
                	String argName = entry.getAnnotationMemberName( attr.getName() );
                	String attrAnnotation = entry.getAnnotation( attr.getName() );

                	// a leading * on the annotation means that it may occur more than once on a member/type
	            	attrAnnotation = checkMultiple( attrAnnotation );

                	// An unsupported attribute annotation drops only this attribute; the rest of
                	// the tag is still converted.
                	if ( ! checkSupported( context, attrAnnotation, member ) )
	            		continue;

                	// Subclasses may override the expression taken from the map entry.
                    String argExpression =
                    	getOverrideAnnotationMemberExpression( tags[i].getName(), attr.getName(), attrValue );
                    // The subclass hook is asked first and the map entry second. If both return
                    // null, the attribute is dropped without any message.
                    if ( argExpression == null )
                    	argExpression = entry.getAnnotationMemberExpression( attr.getName(),
                    														 attrValue );
                    if ( argExpression == null )
                        continue;

                    String argType = entry.getAnnotationMemberType( attr.getName() );

                    // argExpression is non-null by this point, so the debug message below is
                    // reached only when the entry gives no member name for the attribute.
                    if ( argName != null && argExpression != null ) {
                    	// create variable, set value from attr.
                        JavaExpression exp = new JavaExpression( null );
                        exp.setExpressionType( argType );
                        exp.setIsArgument(true);
                        exp.setName( argName );
                        exp.setValue( argExpression );

                        // check if the attribute annotation is different than the base
                    	// annotation for this tag add it as a new annotation
                    	if ( attrAnnotation != null && attrAnnotation.length() > 0 &&
                    		 ! attrAnnotation.equals( annotation ) ) {
                    		JavaAnnotationInstance jai1 = JavaElementUtil.
    		                    createSimpleAnnotationInstance( attrAnnotation );
                    		jai1.addChild( exp );
                    		addAnnotation( context, member, jai1, annos );

                    		continue;
                    	}

                        jai.addChild(exp);
                    } else
                        MessageSvc.get().debugLog( getResource( RSC_unconvertableAttr, attr.getName(),
                        										attrValue ) );
                }

                // Entries with a parent array type are nested inside one wrapper annotation per
                // parent type. The wrapper is added to the result when it is first created, and
                // later instances for the same parent type join its array member.
                if ( entry.getParentArrayType() != null ) {
                    JavaAnnotationArrayMember arr =
                    	( JavaAnnotationArrayMember ) arrayParents.get(
                    		entry.getParentArrayType() );

                    if ( arr == null ) {
                        JavaAnnotationInstance jai2 = new JavaAnnotationInstance( null );
                        jai2.setType( entry.getParentArrayType() );
                        jai2.setIsArgument( false );
                        jai2.setIsDefault( false );
                        arr = new JavaAnnotationArrayMember( null );
                        arrayParents.put( entry.getParentArrayType(), arr );
                        jai2.addChild( arr );
                        addAnnotation( context, member, jai2, annos );
                    }

                    jai.setIsArgument( true );
                    arr.addChild( jai );
                }
                else
                    if ( ! jai.getType().equals( "null" ) )
                    	addAnnotation( context, member, jai, annos );
            }
        }

		return ( JavaAnnotationInstance[] ) annos.toArray( new JavaAnnotationInstance[annos.size()] );
    }

	// We can add specific handling for requests where the annotation is not supported.
	// For now just return false if the type or attribute is not supported.
	protected boolean checkSupported( IUpgradeContext context, String annotation, JavaMember member ) {
		// Returns true unless the annotation starts with "!". A bare "!" suppresses silently.
		// "!INFO!key" and "!WARN!key" log info or a warning, and any other "!key" logs an error.
		// The text after the prefix is used as a resource key with the member name as argument, so
		// a key with no resource makes getResource throw IllegalArgumentException.
		if ( annotation == null || ! annotation.startsWith( NOT_SUPPORTED ) )
			return true;

		// Case 1: If annotation "!" stop generating the annotation
		// Case 2: If annotation contains  "!INFO! + annotation description", add informative
		// message to the list of update messages shown to the user
		// Case 3: If annotation contains  "!WARN! + annotation description", add warning
		// message to the list of update messages shown to the user
		// Case 4: Any other annotation description containing "!" add error
		// message to the list of update messages shown to the user
		if ( ! annotation.equals( NOT_SUPPORTED ) ) {
			if ( annotation.startsWith( NOT_SUPPORTED_INFO ) )
				info( context, annotation.substring( NOT_SUPPORTED_INFO.length() ),
					  context.getProperty( "TARGET_MEMBER" ) );
			else if ( annotation.startsWith( NOT_SUPPORTED_WARN ) )
				warn( context, annotation.substring( NOT_SUPPORTED_WARN.length() ),
					  context.getProperty( "TARGET_MEMBER" ) );
		    else
				error( context, annotation.substring( NOT_SUPPORTED.length() ),
					   context.getProperty( "TARGET_MEMBER" ) );
		}

		return false;
	}

	/**
	 * This hook adds nothing here. Annotations that a subclass adds come before the tag
	 * annotations and take part in merging.
	 */
	protected void addDefaultAnnotation( IUpgradeContext context, JavaMember member,
										 ArrayList<JavaAnnotationInstance> annos ) {
	}

	/**
	 * Merges into the first collected annotation of the same type unless that type allows
	 * multiples; otherwise appends. For example, two mergeable Foo annotations become one Foo
	 * holding the expressions of both.
	 */
	protected void addAnnotation( IUpgradeContext context, JavaMember member,
								  JavaAnnotationInstance anno, ArrayList<JavaAnnotationInstance> annos ) {
		for ( JavaAnnotationInstance one : annos ) {
			String type = one.getType();
			if ( type.equals( anno.getType() ) && isMergeable( type ) ) {
				mergeAnnotation( one, anno );
				return;
			}
		}

		annos.add( anno );
	}

	/**
	 * Types recorded by checkMultiple stay unmergeable for the life of this instance, because
	 * _multipleAllowed is never cleared.
	 */
	protected boolean isMergeable( String type ) {
		return ! _multipleAllowed.contains( type );
	}

	/**
	 * Returning null makes getAnnotationsFromMap use the expression from the map entry.
	 */
	protected String getOverrideAnnotationMemberExpression( String tagName, String attrName,
															String attrValue ) {
		return null;
	}

	/**
	 * Creates the tag map on first use, so callers never see null.
	 */
	protected synchronized ArrayMap getMap() {
		synchronized ( SimpleJavaUpgrader.class ) {
			if ( _tagMap == null )
				_tagMap = new ArrayMap();
		}
		return _tagMap;
	}

	/**
	 * Unlike findResource, a missing resource throws IllegalArgumentException. The info, warn,
	 * error and fatal helpers therefore throw for an unknown key.
	 */
	protected String getResource( String name, Object... args ) {
		String rsc = findResource( name, args );
		if( rsc == null )
			throw new IllegalArgumentException( "Resource not found: " + name );
		return rsc;
	}

	/**
	 * Any exception from the loader, including a missing key, gives null.
	 */
	protected String findResource( String name, Object... args ) {
		try {
			return _resourceLoader.resource( name, args );
		} catch ( Exception e ) {
			return null;
		}
	}

	/**
	 * fatal, error, warn and info all format the resource with the given arguments and differ only
	 * in the message type passed to the context.
	 */
	protected void fatal( IUpgradeContext context, String rsc, Object... args ) {
		context.logMessage( getResource( rsc, args ), IUpgradeContext.MessageType.UPGRADE_FATAL );
	}

	protected void error( IUpgradeContext context, String rsc, Object... args ) {
		context.logMessage( getResource( rsc, args ), IUpgradeContext.MessageType.ERROR );
	}

	protected void warn( IUpgradeContext context, String rsc, Object... args ) {
		context.logMessage( getResource( rsc, args ), IUpgradeContext.MessageType.WARNING );
	}

	protected void info( IUpgradeContext context, String rsc, Object... args ) {
		context.logMessage( getResource( rsc, args ), IUpgradeContext.MessageType.INFO );
	}

	/**
	 * Creates the map on first use. Callers lock the returned map around any compound read or
	 * write.
	 */
	protected synchronized Map<String,String> getImportMap() {
		synchronized ( SimpleJavaUpgrader.class ) {
			if ( _importMap == null )
				_importMap = new ArrayMap();
		}

		return _importMap;
	}

	/**
	 * Queues the change only; the element is not touched until performEdit runs during upgrade().
	 */
	protected void requestSetProperty( ISourceElement member, String property,
									   Object value, String description ) {
		addEditRequest( new SetPropertyRequest( member, property, value, description ) );
	}

	protected void requestAddChild( ISourceElement member, ISourceElement child, String description ) {
		addEditRequest( new AddChildRequest( member, child, description ) );
	}

	/**
	 * Import additions use AddImportRequest, whose priority of 4 places them after requests with
	 * lower priority values.
	 */
	protected void requestAddImport( ISourceElement member, ISourceElement child, String description ) {
		addEditRequest( new AddImportRequest( member, child, description ) );
	}

	protected void requestRemoveChild(ISourceElement member, ISourceElement child, String description) {
		addEditRequest(new RemoveChildRequest(member, child, description));
	}

	/**
	 * The description comes from UpdateMethodBodyRequest.getDescription, so none is passed here.
	 */
	protected void requestUpdateMethodBody(JavaMethod method, String methodBody) {
		addEditRequest(new UpdateMethodBodyRequest(method, methodBody));
	}

	/**
	 * The list is created on first add, so a null _requests means no request has been made for the
	 * current file.
	 */
	protected void addEditRequest( IJavaEditRequest request ) {
		synchronized ( this ) {
			if ( _requests == null )
				_requests = new ArrayList<IJavaEditRequest>();
		}

		synchronized ( _requests ) {
			_requests.add( request );
		}
	}

	/**
	 * Does nothing when no request has been queued.
	 */
	protected void sortEditRequests( Comparator comparator ) {
		synchronized ( this ) {
			if ( _requests != null )
				Collections.sort( _requests, ( Comparator<IJavaEditRequest> )comparator );
		}
	}

	/**
	 * Finds an existing annotation whose type equals the new one or ends it, and whose expressions
	 * and array members match by position. The suffix test has no dot boundary, so a new p.BarFoo
	 * also matches an existing Foo.
	 */
	protected boolean elementContainsAnnotation(JavaElement element, JavaAnnotationInstance annotation) {
		List <JavaAnnotationInstance> existingAnnoList = element.getChildrenByClass(JavaAnnotationInstance.class);
		if (existingAnnoList.size() == 0) {
			return false;
		}
		for (JavaAnnotationInstance existingAnno : existingAnnoList) {
			if ((existingAnno.getType().equals(annotation.getType()) || annotation.getType().endsWith(existingAnno.getType())) &&
				haveSameJavaExpressions(annotation, existingAnno) && haveSameJavaAnnotationArrayMember(annotation, existingAnno)) {
					return true;
			}
		}
		return false;
	}

	/**
	 * The array members are paired by index and each pair must hold equal expressions; a different
	 * count means no match.
	 */
	protected boolean haveSameJavaAnnotationArrayMember(JavaElement element1, JavaElement element2) {
		List<JavaAnnotationArrayMember> arrayList = element1.getChildrenByClass(JavaAnnotationArrayMember.class);
		List<JavaAnnotationArrayMember> exArrayList = element2.getChildrenByClass(JavaAnnotationArrayMember.class);
		if (arrayList.size() != exArrayList.size()) {
			return false;
		}

		for (int i = 0; i < arrayList.size(); i++) {
			JavaAnnotationArrayMember array = arrayList.get(i);
			JavaAnnotationArrayMember exArray = exArrayList.get(i);
			if (!haveSameJavaExpressions(array, exArray))
				return false;
		}

		return true;

	}

	/**
	 * Expressions are compared by position on type and value only; their names are not compared.
	 */
	protected boolean haveSameJavaExpressions(JavaElement element1, JavaElement element2) {
		List <JavaExpression> expList = element1.getChildrenByClass(JavaExpression.class);
		List <JavaExpression> exExpList = element2.getChildrenByClass(JavaExpression.class);
		if (expList.size() != exExpList.size()) {
			return false;
		}

		for (int i = 0; i < expList.size(); i++) {
			JavaExpression exp = expList.get(i);
			JavaExpression exExp = exExpList.get(i);
			if (!exp.getExpressionType().equals(exExp.getExpressionType()))
				return false;
			if (!exp.getValue().equals(exExp.getValue()))
				return false;
		}

		return true;
	}

	/**
	 * Only expressions whose names are not already in dest are copied, so the first value wins.
	 * With dest holding value="a" and src holding value="b" and name="c", dest gains only
	 * name="c".
	 */
	protected void mergeAnnotation(JavaAnnotationInstance dest, JavaAnnotationInstance src) {
		// add any expressions to the dest that don't exist yet.
		List<JavaExpression> children = dest.getChildrenByClass(JavaExpression.class);
		Set<String> names = new HashSet<String>();

		for (JavaExpression child : children)
			names.add(child.getName());

		children = src.getChildrenByClass(JavaExpression.class);
		for (JavaExpression child : children)
			if (! names.contains(child.getName()))
				dest.addChild(child);
	}

	/**
	 * Added upgraders run after the one added by the constructor.
	 */
	protected void addMethodBodyUpgrader(IMethodBodyUpgrader mBodyUpgrader) {
		methodBodyUpgraders.add(mBodyUpgrader);
	}

	/**
	 * Walks every import map entry, not only those matching this file's imports. Deprecated
	 * entries are skipped, and keys starting with "null" name imports to add when they are not yet
	 * present. For the rest, the superclass and interfaces are matched by full name, or by simple
	 * name when the old name or its name up to the last dot was originally imported. Matches are
	 * rewritten to the new simple name and the new import is queued. Fields and signatures are
	 * then updated, and the superclass and interface requests are made once at the end.
	 */
	private void upgradeInheritance(com.bea.wlw.filesystem.IFile f, Set<String> preUpgradeImports, Set<String> postUpgradeImports) {
		Map importMap = getImportMap();
		JavaUnit root = getJavaUnit( f );
		if(root == null )
			return;
		JavaClass mainClass = getMainClass(f);
		if( mainClass == null )
			return;

		String superClass = mainClass.getSuperType();
		String newSuperClass = null;
		String[] superInterfaces = mainClass.getSuperInterfaces();
		String[] newSuperInterfaces = null;
		if ( superInterfaces != null ) {
			// Create a copy of the original source interfaces befoure attempting any updates.
			newSuperInterfaces = new String[superInterfaces.length];
			System.arraycopy(superInterfaces, 0, newSuperInterfaces, 0, superInterfaces.length);
		}
		boolean superInterfacesChanged = false;
		boolean superClassChanged = false;

		Iterator importKeys = importMap.keySet().iterator();
		while (importKeys.hasNext()) {
			String oldImport = (String) importKeys.next();
			String oldImportType = oldImport.substring(oldImport.lastIndexOf(".") + 1);
			String newImport = (String) importMap.get(oldImport);
			String newImportType = newImport.indexOf(".") != -1 ?  newImport.substring(newImport.lastIndexOf(".") + 1) : newImport;
			Set<String> importsToAdd = new HashSet<String>();

			if (newImport.startsWith("deprecated"))
				continue;

			// A key starting with null names an import that has to be added
			if (oldImport.startsWith("null") && !postUpgradeImports.contains(newImport)){
				JavaImport javaImport = new JavaImport();
				javaImport.setName(newImport);
				requestAddChild(root, javaImport, getResource(RSC_importNeedsAdding, newImport));
				continue;
			}

			if (superClass != null) {
				if( superClass.equals(oldImport) ||
			    	( superClass.equals(oldImportType) && ( preUpgradeImports.contains(oldImport) || preUpgradeImports.contains(oldImport.substring(0, oldImport.lastIndexOf(".")))) )) {

					// A null-prefixed mapping marks the superclass as changed without giving a new
					// name. This leads to a removal request unless another entry sets a new name.
					if (newImport.startsWith("null") ) {
						superClassChanged = true;
					} else {
						if( !( postUpgradeImports.contains(newImport) || postUpgradeImports.contains(oldImport) ) )
							importsToAdd.add(newImport);
						// Example: with a.b.Foo imported and mapped to c.d.Bar, superclass "Foo"
						// becomes "Bar". c.d.Bar is queued only when neither c.d.Bar nor a.b.Foo
						// is in the post-upgrade set.
						if (!superClass.equals(newImportType)) {
							newSuperClass = newImportType;
							superClassChanged = true;
						}
					}
				} else {
					String newType = upgradeFullyQualifiedType(superClass, oldImport, newImport, importsToAdd, postUpgradeImports);
					if (newType != null) {
						newSuperClass = newType;
						superClassChanged = true;
					}
				}
			}

			if (superInterfaces != null) {
				for (int j = 0; j < newSuperInterfaces.length; ++j) {

					if ( newSuperInterfaces[ j ].equals( oldImport ) ||
					     ( newSuperInterfaces[ j ].equals( oldImportType ) &&
					       ( preUpgradeImports.contains( oldImport ) ||
					         preUpgradeImports.contains( oldImport.substring( 0, oldImport.lastIndexOf(".") ) ) ) )) {

						if (!newImport.startsWith("null") ) {
							if( !( postUpgradeImports.contains(newImport) || postUpgradeImports.contains(oldImport) ))
								importsToAdd.add(newImport);
						}

						if (!newSuperInterfaces[j].equals(newImportType)) {
							newSuperInterfaces[j] = newImportType;
							superInterfacesChanged = true;
						}
						// For each map entry, only the first interface position that matches
						// directly is rewritten.
						break;
					} else {
						String newType = upgradeFullyQualifiedType(newSuperInterfaces[j], oldImport, newImport, importsToAdd, postUpgradeImports);
						if (newType != null) {
							newSuperInterfaces[j] = newType;
							superInterfacesChanged = true;
						}
					}
				}
			}

			// Adding each queued import to postUpgradeImports keeps later map entries from queuing
			// the same import again.
			for (String importToAdd : importsToAdd) {
				if (!postUpgradeImports.contains(importToAdd)) {
					JavaImport javaImport = new JavaImport();
	        		javaImport.setName(importToAdd);
	        		requestAddImport(root, javaImport, getResource(RSC_importNeedsAdding, importToAdd));
	        		postUpgradeImports.add(importToAdd);
				}
			}

			if (!newImport.startsWith("null")) {
				// Upgrade some of the fields including Class level declaration and field
				// declaration in methods.
				upgradeClassVariables(root, mainClass, preUpgradeImports, postUpgradeImports, oldImport, newImport);
				upgradeMethodSignatures(root, mainClass, preUpgradeImports, postUpgradeImports, oldImport, newImport);

				// Upgrade the fields on all the inner classes.
				List<JavaClass> classList = mainClass.getChildrenByClass(JavaClass.class);
				for (JavaClass innerClass : classList) {
					upgradeClassVariables(root, innerClass, preUpgradeImports, postUpgradeImports, oldImport, newImport);
					upgradeMethodSignatures(root, innerClass, preUpgradeImports, postUpgradeImports, oldImport, newImport);
				}
			}
		}

		// Do the request for changes.
		if (superClassChanged) {
			updateSuperclass(mainClass, superClass, newSuperClass);
		}
		// Positions rewritten to a null-prefixed name are dropped, so an obsolete mapping turns
		// into an interface removal.
		if (superInterfacesChanged) {
			// Clean the copy of the interfaces to remove any obsolete mappings.
			List<String> newInterfaceList = new ArrayList<String>();
			for ( int k = 0; k < newSuperInterfaces.length; k++ ) {
				if ( !newSuperInterfaces[k].startsWith("null") ) {
					newInterfaceList.add( newSuperInterfaces[k] );
				}
			}
			updateInterfaces(mainClass, superInterfaces, newInterfaceList.toArray( new String[newInterfaceList.size()] ));
		}
	}

	/**
	 * Returns false when any existing name has the same simple class name. For example, an
	 * existing x.Foo blocks y.Foo, so two imports with one simple name are never queued.
	 */
	private boolean canAddImport(Set<String> existingImports, String newImport) {
		// Get the class part of this import
		String newImportClass = newImport.indexOf(".") != -1 ? newImport.substring(newImport.lastIndexOf(".") + 1) : newImport;

		// Look through all the imports to see if an import for this class already exists.
		for (String existingImport : existingImports) {
			String existingImportClass = existingImport.indexOf(".") != -1 ? existingImport.substring(existingImport.lastIndexOf(".") + 1) : existingImport;
			if (existingImportClass.equals(newImportClass)) {
				// Can not add another import for a class that already has an import.
				return false;
			}
		}

		return true;
	}

	/**
	 * Joins the non-null entries with ", ", so ["A", "B"] gives "A, B".
	 */
	private String toList(String[] strs) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null) {
				if (i > 0)
					buf.append(", ");
				buf.append(strs[i]);
			}
		}

		return buf.toString();
	}

	/**
	 * Rewrites a qualified type that lies in a package mapped by wildcard. It returns null when no
	 * rewrite applies, when the type has its own map entry, or when the new value is not a
	 * wildcard. Example: "a.b.Foo" with a.b.* mapped to c.d.* queues c.d.Foo and returns "Foo". If
	 * another import with simple name Foo exists, it returns "c.d.Foo" instead; if c.d.Foo itself
	 * is already present, it returns "Foo" without queuing it.
	 */
	private String upgradeFullyQualifiedType(String type, String oldImport, String newImport, Set<String> importsToAdd, Set<String> postUpgradeImports) {
		String newType = null;
		if (oldImport.endsWith("*") && (type.indexOf(".") > -1)) {
			// Handle the case when the fully qualified type if relocated and removed
			Map importMap = getImportMap();
			if (importMap.containsKey(type)) {
				// The fully qualified type has its own mapping.
				return null;
			}
			// Cutting two characters removes ".*", so a.b.* gives package a.b.
			String oldImportPackage = oldImport.substring(0, oldImport.length() - 2);
			String superClassTypePackage = type.substring(0, type.lastIndexOf("."));

			if(oldImportPackage.equals(superClassTypePackage)) {
				if (newImport.endsWith("*")) {
					String imp = newImport.substring(0, newImport.length() - 2);
					newType = type.substring(type.lastIndexOf(".") + 1);
					boolean isArray = false;

					// For an array type such as Foo[], the import is built from the element name
					// and the brackets are put back on a qualified result.
					if( newType.endsWith("]") && ( newType.indexOf("[") > -1 ) ) {
						imp = imp+ "." + newType.substring(0,newType.indexOf("["));
						isArray = true;
					} else {
						imp = imp + "." + newType;
					}

					if( canAddImport( importsToAdd, imp ) &&
						canAddImport( postUpgradeImports, imp ) )
						importsToAdd.add( imp );
					else
					if( ! ( importsToAdd.contains( imp ) || postUpgradeImports.contains( imp ) ) )
						newType = isArray ? imp + "[" + "]" : imp;
				}
			}
		}

		return newType;
	}

	// remove the * and place the annotation in the multiples list
	private String checkMultiple( String annotation ) {
		// The asterisk is removed and the bare type is remembered in _multipleAllowed, so "*Foo"
		// returns "Foo" and Foo annotations are no longer merged.
		if ( annotation != null && annotation.startsWith( ASTERISK ) ) {
			annotation = annotation.substring( 1 );
			_multipleAllowed.add( annotation );
		}

		return annotation;
	}

	/**
	 * Applies one import mapping to the field types of one class, using the same match rules as
	 * the superclass. Matching fields get the new simple name. Imports are queued with
	 * requestAddChild rather than requestAddImport, so they do not get priority 4.
	 */
	private void upgradeClassVariables( JavaUnit root, JavaClass mainClass, Set<String> preUpgradeImports, Set<String> postUpgradeImports, String oldImport, String newImport) {
		String oldImportType = oldImport.substring(oldImport.lastIndexOf(".") + 1);
		String newImportType = newImport.indexOf(".") != -1 ?  newImport.substring(newImport.lastIndexOf(".") + 1) : newImport;
		Set<String> importsToAdd = new HashSet<String>();
		List<JavaVariable> varList = mainClass.getChildrenByClass(JavaVariable.class);
		for (JavaVariable var : varList) {
			String varType = var.getType();
			if ( varType.equals(oldImport) ||
				 (varType.equals(oldImportType) && ( preUpgradeImports.contains(oldImport) || preUpgradeImports.contains(oldImport.substring(0, oldImport.lastIndexOf(".")))) )) {

				// add the new import unless it exists or the old import is being converted.
				if( !( postUpgradeImports.contains(newImport) || postUpgradeImports.contains(oldImport) ) )
					importsToAdd.add(newImport);

				if (!varType.equals(newImportType))
					requestSetProperty(var, "type", newImportType, getResource(RSC_variableTypeNeedsUpdating, var.getName(), newImportType));
			} else {
				String newType = upgradeFullyQualifiedType(varType, oldImport, newImport, importsToAdd, postUpgradeImports);
				if (newType != null)
					requestSetProperty(var, "type", newType, getResource(RSC_variableTypeNeedsUpdating, var.getName(), newType));
			}
		}

		for (String importToAdd : importsToAdd) {
			if (!postUpgradeImports.contains(importToAdd)) {
				JavaImport javaImport = new JavaImport();
        		javaImport.setName(importToAdd);
        		requestAddChild(root, javaImport, getResource(RSC_importNeedsAdding, importToAdd));
        		postUpgradeImports.add(importToAdd);
			}
		}
	}

	/**
	 * Applies one import mapping to the thrown exceptions, return type and argument types of every
	 * method of one class. importsToAdd is shared across the class's methods and flushed after
	 * each method, and the post-upgrade set keeps the same import from being queued twice.
	 */
	private void upgradeMethodSignatures( JavaUnit root, JavaClass mainClass, Set<String> preUpgradeImports, Set<String> postUpgradeImports, String oldImport, String newImport ) {
		String oldImportType = oldImport.substring(oldImport.lastIndexOf(".") + 1);
		String newImportType = newImport.indexOf(".") != -1 ?  newImport.substring(newImport.lastIndexOf(".") + 1) : newImport;
		Set<String> importsToAdd = new HashSet<String>();
		List<JavaMethod> methodList = mainClass.getChildrenByClass(JavaMethod.class);
		for (JavaMethod method : methodList) {
			String[] thrownExceptions = method.getThrownExceptions();
			boolean exceptionsChanged = false;

			if (thrownExceptions != null) {
				for (int i = 0; i < thrownExceptions.length; ++i) {
					if( thrownExceptions[i].equals(oldImport) ||
					    (thrownExceptions[i].equals(oldImportType) && ( preUpgradeImports.contains(oldImport) || preUpgradeImports.contains(oldImport.substring(0, oldImport.lastIndexOf("."))) ))) {
						// if not flaged as converted add the new import
						if ( !( postUpgradeImports.contains( newImport ) || postUpgradeImports.contains(oldImport ) ) )
							importsToAdd.add( newImport );

						if ( !thrownExceptions[i].equals(newImportType)) {
							thrownExceptions[ i ] = newImportType;
							exceptionsChanged = true;
						}
					} else {
						String newType = upgradeFullyQualifiedType(thrownExceptions[i], oldImport, newImport, importsToAdd, postUpgradeImports);
						if (newType != null) {
							thrownExceptions[i] = newType;
							exceptionsChanged = true;
						}
					}

					// the whole array is set since the property is set as a unit.
					if ( exceptionsChanged )
						requestSetProperty( method, "thrownExceptions", thrownExceptions,
											getResource( RSC_thrownClauseNeedsUpdating, method.getName() ) );
				}
			}

			String returnType = method.getType();
			if( returnType.equals( oldImport ) ||
				( returnType.equals( oldImportType ) &&
				  ( preUpgradeImports.contains( oldImport ) ||
					preUpgradeImports.contains( oldImport.substring( 0, oldImport.lastIndexOf( "." ) ) ) ) ) ) {
				if( !( postUpgradeImports.contains(newImport) || postUpgradeImports.contains(oldImport) ) )
					importsToAdd.add(newImport);

				if ( !returnType.equals( newImportType ) )
					requestSetProperty( method, "type", newImportType, getResource( RSC_returnTypeNeedsUpdating, method.getName(), newImportType ) );
			} else {
				String newType = upgradeFullyQualifiedType(returnType, oldImport, newImport, importsToAdd, postUpgradeImports);
				if (newType != null)
					requestSetProperty( method, "type", newType, getResource( RSC_returnTypeNeedsUpdating, method.getName(), newType ) );
			}

			List<JavaArgument> argList = method.getChildrenByClass(JavaArgument.class);
			for (JavaArgument arg : argList) {
				String argType = arg.getType();

				if ( argType.equals(oldImport) ||
					 (argType.equals(oldImportType) && ( preUpgradeImports.contains(oldImport) || preUpgradeImports.contains(oldImport.substring(0, oldImport.lastIndexOf(".")))) )) {

					if( !( postUpgradeImports.contains(newImport) || postUpgradeImports.contains(oldImport) ) )
						importsToAdd.add(newImport);

					if ( !argType.equals(newImportType))
						requestSetProperty(arg, "type", newImportType, getResource(RSC_paramTypeNeedsUpdating, arg.getName(), newImportType));
				} else {
					String newType = upgradeFullyQualifiedType(argType, oldImport, newImport, importsToAdd, postUpgradeImports);
					if (newType != null)
						requestSetProperty(arg, "type", newType, getResource(RSC_paramTypeNeedsUpdating, arg.getName(), newType));
				}
			}

			for (String importToAdd : importsToAdd) {
				if (!postUpgradeImports.contains(importToAdd)) {
					JavaImport javaImport = new JavaImport();
	        		javaImport.setName(importToAdd);
	        		requestAddImport(root, javaImport, getResource(RSC_importNeedsAdding, importToAdd));
	        		postUpgradeImports.add(importToAdd);
				}
			}
		}
	}


	/**
	 * Rewrites the text of every non-empty method body for each map entry whose key and value are
	 * not null-prefixed and whose value is not deprecated. ".*" is stripped from both key and
	 * value, so a package prefix is replaced. Example: "a.b.Foo x" with a.b.* mapped to c.d.*
	 * becomes "c.d.Foo x". The registered body upgraders then run, and a request is queued only
	 * when the text changed. Nested classes are handled recursively.
	 */
	protected void upgradeMethodBody( JavaClass mainClass ) {
		List<JavaMethod> methodList = mainClass.getChildrenByClass(JavaMethod.class);

		for (JavaMethod method : methodList) {
			String methodBody = method.getMethodBody();

			if (methodBody == null || methodBody.length() == 0)
				continue;

			Map<String, String> importMap = getImportMap();

			for (String oldClassOrPackage : importMap.keySet()) {

				if ( oldClassOrPackage.startsWith("null") )
					continue;

			    String newClassOrPackage = importMap.get(oldClassOrPackage);
			    if( newClassOrPackage.startsWith( "null" ) ||
			    	newClassOrPackage.startsWith( DEPRECATED ) )
			    	continue;

				if( oldClassOrPackage.endsWith(".*") )
					oldClassOrPackage = oldClassOrPackage.substring(0, oldClassOrPackage.length()-2);
				if( newClassOrPackage.endsWith(".*") )
					newClassOrPackage = newClassOrPackage.substring(0, newClassOrPackage.length()-2);

			    if( methodBody.indexOf( oldClassOrPackage ) != -1 ) {
			    	// Each dot is escaped so that replaceAll matches it literally: "a.b" becomes
			    	// the pattern a\.b and no longer matches text such as "axb".
			    	oldClassOrPackage = oldClassOrPackage.replaceAll("\\.", "\\" + "\\.");
					methodBody = methodBody.replaceAll(oldClassOrPackage, newClassOrPackage);
			    }
			}

			for (IMethodBodyUpgrader mBodyUpgrader : methodBodyUpgraders) {
				String revisedMethodBody = mBodyUpgrader.upgradeMethodBody(methodBody);
				// A null from a body upgrader keeps the body as it was, so the remaining upgraders
				// still get a body.
				methodBody = (revisedMethodBody != null) ? revisedMethodBody : methodBody;
			}

			if (!methodBody.equals(method.getMethodBody()))
				requestUpdateMethodBody(method, methodBody);
		}

		List<JavaClass> classList = mainClass.getChildrenByClass(JavaClass.class);

		for (JavaClass javaClass : classList) {
			upgradeMethodBody(javaClass);
		}
	}

	//----------------------------inner Classes

	private void addToMap( JavadocAnnotationMapEntry entry ) {
		// Entries are keyed by tag name. A second entry for a known tag is merged into the stored
		// one rather than replacing it.
		JavadocAnnotationMapEntry oentry = (JavadocAnnotationMapEntry)getMap().get( entry.getTagName() );

		if ( oentry != null )
			oentry.merge( entry );
		else
			getMap().put( entry.getTagName(), entry );
	}

	/**
	 * Sets one named property when performed. In this class, name and type properties get a
	 * String, while superInterfaces and thrownExceptions get a String array.
	 */
	protected class SetPropertyRequest extends JavaEditRequest {
		ISourceElement	_element;
		String			_property;
		Object			_value;

		public SetPropertyRequest( ISourceElement element, String property, Object value,
								   String description ) {
			super( description );
			_element = element;
			_property = property;
			_value = value;
		}

		public void performEdit( IUpgradeContext context ) throws InvalidElementException {
			_element.requestSetProperty( _property, _value );
		}
	}

	/**
	 * An implementation returns the revised body, or null to leave it unchanged.
	 */
	protected interface IMethodBodyUpgrader {
	    String upgradeMethodBody(String methodBody);
	}

	/**
	 * The duplicate-annotation test runs when the edit is performed, not when it is queued, so it
	 * checks the element as it stands at that point.
	 */
	protected class AddChildRequest extends JavaEditRequest {
		protected ISourceElement	_element;
		protected ISourceElement	_child;

		public AddChildRequest( ISourceElement element, ISourceElement child, String description ) {
			super( description );
			_element = element;
			_child = child;
		}

		public void performEdit( IUpgradeContext context ) throws InvalidElementException {

			// See if the child is a JavaAnnotationInstance and the element contains another
			// JavaAnnotationInstance of same type and same content. Do not add this
			// JavaAnnotationInstance if already present in the element.
			if ( _child instanceof JavaAnnotationInstance && _element instanceof JavaElement &&
				 SimpleJavaUpgrader.this.elementContainsAnnotation( (JavaElement)_element, (JavaAnnotationInstance)_child ) )
				return;

			// An annotation passes its own fully-qualified flag; other children use the helper's
			// default form.
			if ( _child instanceof JavaAnnotationInstance )
				// the annotation decides whether it must be fully qualified
				JavaElementUtil.requestAddChildAndImports( (JavaElement) _element,
					(JavaElement) _child, ((JavaAnnotationInstance)_child).getMustBeFullyQualified() );
			else
				JavaElementUtil.requestAddChildAndImports( (JavaElement) _element,
					(JavaElement) _child  );
		}
	}

	/**
	 * Reports priority 4, so the sort in upgrade() performs these after any request with a lower
	 * priority.
	 */
	protected class AddImportRequest extends AddChildRequest {
		public AddImportRequest( ISourceElement element, ISourceElement child, String description ) {
			super( element, child, description );
		}

		public int getPriority() { return 4; }
	}

	/**
	 * Reuses the parent and child fields of AddChildRequest but removes the child instead of
	 * adding it.
	 */
	private class RemoveChildRequest extends AddChildRequest {
		public RemoveChildRequest(final ISourceElement element, final ISourceElement child, final String description) {
			super(element, child, description);
		}

		@Override
		public void performEdit(final IUpgradeContext context) throws InvalidElementException {
			_element.requestRemoveChild(_child);
		}
	}

	/**
	 * No description is passed to the constructor; getDescription builds it from the method name
	 * each time it is called.
	 */
	private class UpdateMethodBodyRequest extends JavaEditRequest {
		private JavaMethod method;
		private String methodBody;

		public UpdateMethodBodyRequest(final JavaMethod method, final String methodBody) {
			this.method = method;
			this.methodBody = methodBody;
		}

		@Override
		public void performEdit(final IUpgradeContext context) throws InvalidElementException {
			// The body is set through the two-way edit helper for the document that holds the
			// method.
			CompilerSvc.ITwoWayEditHelper helper = CompilerSvc.get().getTwoWayEditHelper(method.getDocument().getURI());
			helper.setMethodBody(method, methodBody);
		}

		public String getDescription() {
			return SimpleJavaUpgrader.this.getResource(RSC_methodBodyNeedsUpdating, method.getName());
		}
	}

	// used for sorting the list of edit requests which is unsorted (but it needs to be sorted for
	// the last performed request to really be last).
	private static class EditRequestComparator implements Comparator<IJavaEditRequest> {
		/**
		 * One shared comparator orders requests by ascending priority. The subtraction cannot
		 * overflow while both priorities are positive, as the assertions require.
		 */
		private static EditRequestComparator _instance = new EditRequestComparator();

		public static EditRequestComparator getInstance() {
			return _instance;
		}

		public int compare( IJavaEditRequest o1, IJavaEditRequest o2 ) {
			assert o1.getPriority() > 0 : "illegal priority, must be greater than 0";
			assert o2.getPriority() > 0 : "illegal priority, must be greater than 0";

			return o1.getPriority() - o2.getPriority();
		}
	}

	//----------------------------mostly resource related stuff

	protected static ResourceLoader	_resourceLoader = new ResourceLoader( SimpleJavaUpgrader.class );

	private String					_name;
	/**
	 * Maps tag names to their map entries; it is created on first use by getMap.
	 */
	private ArrayMap				_tagMap;
	/**
	 * Maps old import names, which may end in ".*", to new names. A value starting with "null"
	 * removes the import and one starting with "deprecated" only reports it. A key starting with
	 * "null" names an import to add.
	 */
	private Map<String, String>		_importMap;
    /**
     * Null when no request has been queued for the current file; check and upgrade reset it.
     */
    private List<IJavaEditRequest> 	_requests;
    /**
     * Annotation types that may occur more than once on a member; isMergeable keeps them from
     * being merged.
     */
    private Set<String>				_multipleAllowed = new HashSet<String>();
    protected List<IMethodBodyUpgrader> methodBodyUpgraders = new ArrayList<IMethodBodyUpgrader>();

	protected static final String	CONTROL_EVENT_HANDLER_ANNO =
			"org.apache.beehive.controls.api.events.EventHandler";

	protected static final String	EXT_Java		= ".java";
	protected static final char		CDOT			= '.';
	protected static final char		CSLASH			= '/';
	protected static final String	EDIT_REQUEST_PROPERTY_NAME = ".EDIT_REQUEST";
	/**
	 * "!" marks a map annotation as unsupported. The INFO and WARN forms choose the message level
	 * in checkSupported.
	 */
	protected static final String	NOT_SUPPORTED = "!";
	protected static final String	NOT_SUPPORTED_INFO = "!INFO!";
	protected static final String	NOT_SUPPORTED_WARN = "!WARN!";
	protected static final String	NULL = "null";
	/**
	 * Built from NULL, so both removal markers also start with "null" and every null-prefix test
	 * in this class treats them as removals.
	 */
	protected static final String	REMOVE_IMPORT_INFO = NULL + "INFO" + NULL;
	protected static final String	REMOVE_IMPORT_WARN = NULL + "WARN" + NULL;

	protected static final String	EMPTY_STRING = "";
	protected static final String	DEPRECATED = "deprecated";

	protected static final String	NAME = "name";
	protected static final String	NEWNAME = "new-name";
	protected static final String	COLON = ":";
	protected static final String	ASTERISK = "*";
	protected static final String	DOT = ".";
	protected static final String	DOLLAR = "$";
	protected static final String	SLASH = "/";
	protected static final String	BACKSLASH = "\\";
	protected static final String	POUND = "#";
	protected static final String	OPEN_SQ_BRACKET = "[";
	protected static final String	CLOSE_SQ_BRACKET = "]";
	protected static final String	JWS = "jws";
	protected static final String	DIR_Parent = "../";
	protected static final String	ON_CALLBACK = "_on";

	//Dealing with the annotation for Data control attribute in Controls
	protected static final String	COMMON_CONTROL = "common:control";
	protected static final String	JC_CONTROL = "jc:control";

	//Keys for DataControlAttribute Map entry of java.
	protected static final String	STRING = "String";
	protected static final String	EXPRESSION = "EXPRESSION";
	protected static final String	FIELD = "field";

	// Constants related to Callback
	protected static final String	EVENT_SET = "eventSet";
	protected static final String	EVENT_NAME = "eventName";
	protected static final String	CALLBACK_CLASS = "Callback.class";
	protected static final String	CALLBACK_NAME = "Callback";

	// If a tag from the javadoc of an old control has one of these prefixes,
	// then tag map is checked for the annotation for it and the corresponding
	// upgrader mapped. Map for this entry in the upgrader is stored without the prefix.
	protected static final String[]	JAVATAG_PREFIXES = { JWS, "jc", "common", "jcs", "ejbgen", "jpf"};

	// Prefix marking obsolete imports.
	protected static final String OBSOLETE_IMPORT_PREFIX = "null";

	// file pattern passed with the SCM rename request
	public static final String	JAVA_FILES = "*.java";

	/**
	 * Resource keys passed to getResource; a key that the resource loader lacks makes getResource
	 * throw.
	 */
	protected static final String	RSC_superInterfacesNeedUpdating = "superInterfacesNeedUpdating";
	protected static final String	RSC_superInterfacesNeedRemoving = "superInterfacesNeedRemoving";
	protected static final String	RSC_superInterfacesNeedAdding = "superInterfacesNeedAdding";
	protected static final String	RSC_superClassNeedsUpdating = "superClassNeedsUpdating";
	protected static final String	RSC_superClassNeedsRemoving = "superClassNeedsRemoving";
	protected static final String	RSC_superClassNeedsAdding = "superClassNeedsAdding";
	protected static final String	RSC_annotationNeedsAdding = "annotationNeedsAdding";
	protected static final String	RSC_elementNotFound = "elementNotFound";
	protected static final String	RSC_importNeedsAdding = "importNeedsAdding";
	protected static final String	RSC_importNeedsRemoving = "importNeedsRemoving";
	protected static final String	RSC_importNeedsConverting = "importNeedsConverting";
	protected static final String	RSC_nonJavaFile = "nonJavaFile";
	protected static final String	RSC_fatalError = "fatalError";
	protected static final String	RSC_unknownTag = "unknownTag";
	protected static final String	RSC_classNotInTree = "classNotInTree";
	protected static final String	RSC_classDeprecated = "classDeprecated";
	protected static final String	RSC_packageDeprecated = "packageDeprecated";
	protected static final String	RSC_unconvertableAttr = "unconvertableAttr";
	protected static final String	RSC_variableTypeNeedsUpdating = "variableTypeNeedsUpdating";
	protected static final String	RSC_returnTypeNeedsUpdating = "returnTypeNeedsUpdating";
	protected static final String	RSC_thrownClauseNeedsUpdating = "thrownClauseNeedsUpdating";
	protected static final String 	RSC_paramTypeNeedsUpdating = "paramTypeNeedsUpdating";

	protected static final String	RSC_methodBodyNeedsUpdating = "methodBodyNeedsUpdating";
	protected static final String	RSC_contextApiChanged = "contextApiChanged";
	protected static final String	RSC_errorEnumKeywordUsed = "errorEnumKeywordUsed";
}

/*
 * Shows the statuses logged under the plug-in id "com.bea.workshop.upgrade81" in a four-column
 * tree of message, resource name, folder and time stamp, with copy, select-all, clear, expand,
 * collapse, go-to and detail actions. A static message list is shared by every view instance: the
 * nested log listener appends to it, and each view hands it to its viewer as input. The view also
 * listens to the plug-in log itself and adds each new status to its viewer on the display thread.
 * Column widths are read from the memento in init, applied when the tree is built, and written
 * back in saveState. createPartControl must build the viewer before the actions and the actions
 * before the toolbar, because each step uses what the one before it created.
 */
package com.bea.workshop.upgrade81.views;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeStatus;
import com.bea.workshop.upgrade81.UpgradePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that displays the messages logged by the Upgrade Plug-in.
 */
public class UpgradeLogView
    extends ViewPart
    implements ILogListener
{
    /**
     * Log listener that collects the statuses logged by the Upgrade Plug-in
     * into the shared message list.
     *
     */
    public static class LogListener
        implements ILogListener
    {
        /**
         * Statuses from any other plug-in id are ignored; a match is appended to the static list
         * that every view also uses as its viewer input.
         */
        public void logging( IStatus status, String plugin )
        {
            if( plugin.equals( "com.bea.workshop.upgrade81" ))
            {
                _messages.add( status );
            }
        }
    }

    /**
     * LabelProvider for the TreeViewer used for this view.
     *
     */
    public static class UpgradeLabelProvider
       extends LabelProvider
       implements ITableLabelProvider
    {
        /**
         * Only the message column gets an icon chosen by severity; every other column, and any
         * element that is not a status, falls back to the base provider's image.
         */
        public Image getColumnImage( Object element, int columnIndex )
        {
            if( element instanceof IStatus )
            {
                IStatus status = (IStatus)element;
                switch( columnIndex )
                {
                case MESSAGE_COL:
                    return getStatusImage(status);
                case RESOURCE_COL:
                case FOLDER_COL:
                case DATE_COL:
                default:
                    break;
                }
            }
            return super.getImage( element );
        }

        /**
         * Returns null for non-status elements and for resource, folder or date cells whose status
         * is not an IUpgradeStatus or has no resource, so those cells stay blank.
         */
        public String getColumnText( Object element, int columnIndex )
        {
            if( element instanceof IStatus )
            {
                switch( columnIndex )
                {
                    case MESSAGE_COL:
                        return ((IStatus)element).getMessage();
                    case RESOURCE_COL:
                    case FOLDER_COL:
                        if( element instanceof IUpgradeStatus )
                        {
                            IUpgradeStatus upgradeStatus = (IUpgradeStatus)element;
                            IResource resource = upgradeStatus.getResource();
                            if( resource != null )
                            {
                                if( columnIndex == RESOURCE_COL )
                                {
                                    return resource.getName();
                                }
                                else
                                {
                                    // Folder column shows the parent's workspace path: for a
                                    // resource at /proj/src/A.java this yields "/proj/src", while
                                    // the resource column shows "A.java".
                                    return resource.getParent().getFullPath().toString();
                                }
                            }
                        }
                        break;
                    case DATE_COL:
                        if( element instanceof IUpgradeStatus )
                        {
                            IUpgradeStatus upgradeStatus = (IUpgradeStatus)element;
                            // An IUpgradeStatus supplies its own time stamp text; any other status
                            // falls through to the break and shows nothing.
                            return upgradeStatus.getTimeStamp();
                        }
                    break;
                }
            }
            return null;
        }

        /**
         * OK shares the info icon and CANCEL shares the error icon; any other severity gets no
         * icon. The registry returns null for a key whose descriptor was never stored, for example
         * when building the icon URLs failed.
         */
        private Image getStatusImage( IStatus status )
        {
            switch( status.getSeverity() )
            {
                case IStatus.OK:
                case IStatus.INFO:
                    return _registry.get( IMAGE_INFO_PATH );
                case IStatus.WARNING:
                    return _registry.get( IMAGE_WARNING_PATH );
                case IStatus.ERROR:
                case IStatus.CANCEL:
                    return _registry.get( IMAGE_ERROR_PATH );
                default:
                    return null;
            }
        }

        private static final String IMAGE_ERROR_PATH = "icons/error_tsk.gif";
        private static final String IMAGE_WARNING_PATH = "icons/warn_tsk.gif";
        private static final String IMAGE_INFO_PATH = "icons/message_info.gif";
        /**
         * Icon registry for the severity icons only, keyed by their bundle-relative paths;
         * separate from the view's own registry of toolbar icons.
         */
        private static ImageRegistry _registry = new ImageRegistry();

        /**
         * Resolves each icon path against the plug-in bundle's root entry and stores a descriptor
         * under the path. A malformed URL skips the rest of the entries, which leaves those icons
         * unset.
         */
        static
        {
            try
            {
                URL root = UpgradePlugin.getDefault().getBundle().getEntry( "/" );
                URL img = new URL( root, IMAGE_ERROR_PATH );
                _registry.put( IMAGE_ERROR_PATH, ImageDescriptor.createFromURL( img ) );
                img = new URL( root, IMAGE_WARNING_PATH );
                _registry.put( IMAGE_WARNING_PATH, ImageDescriptor.createFromURL( img ) );
                img = new URL( root, IMAGE_INFO_PATH );
                _registry.put( IMAGE_INFO_PATH, ImageDescriptor.createFromURL( img ) );
            }
            catch( MalformedURLException mue )
            {
                // ignore
            }
        }
    }

    /**
     * Supplies the localized column headings, action labels and severity prefixes, looked up by
     * key.
     */
    private static final ResourceLoader _resource = new ResourceLoader( UpgradeLogView.class );
    private static final String HELP_CONTEXT_ID = "com.bea.workshop.upgrade81.upgrade_view_context";

    /**
     * Identifier for this view.
     */
    public final static String VIEW_ID = "com.bea.wlw.upgrade.views.upgradeLogView";

    /**
     * Name of a system property; when it is set to any value, the context menu also offers memory
     * and garbage-collection items.
     */
    private static final String SHOW_DEBUG = "com.bea.workshop.upgrade81.debugView";

    /**
     * Column indexes; they must match the order in which createTreeViewer creates the columns and
     * the order of the entries in _columnWidths.
     */
    private final static int MESSAGE_COL = 0;
    private final static int RESOURCE_COL = 1;
    private final static int FOLDER_COL = 2;
    private final static int DATE_COL = 3;

    /**
     * Column widths in pixels. The array is static and init overwrites entries in place, so widths
     * restored for one view also become the starting widths for views opened later in the same
     * session.
     */
    private final static int [] _columnWidths = new int[] { 500, 150, 150, 100 };

    /**
     * Static, so every view instance and the nested log listener share one list; clearLog empties
     * it for all of them.
     */
    private static List<IStatus> _messages = new ArrayList<IStatus>();

    /**
     * Created in createTreeViewer; it is null until createPartControl runs, which is why setInput
     * checks it.
     */
    private TreeViewer _viewer;
    private IMemento _memento;

    /* Actions that can be initiated from this view */
    private Action _copyAction;
    private Action _selectAllAction;
    private Action _clearAction;
    private Action _expandAction;
    private Action _collapseAction;
    private Action _showMemoryAction;
    private Action _gcAction;
    private Action _gotoAction;
    /**
     * Detail action for the selected message; its selection is reset on each selection change and
     * it runs on double-click.
     */
    private MsgDetailsDialogAction _propertiesAction;

    private TreeColumn _msgColumn;
    private TreeColumn _resourceColumn;
    private TreeColumn _folderColumn;
    private TreeColumn _dateColumn;

    /**
     * Created in createPartControl on the parent's display and used only by copySelection.
     */
    private Clipboard _clipboard;

    private static final String IMAGE_CLEAR_PATH = "icons/clear_log.gif";
    private static final String IMAGE_EXPAND_PATH = "icons/expand_all.gif";
    private static final String IMAGE_COLLAPSE_PATH = "icons/collapse_all.gif";
    private static final String IMAGE_GOTO_PATH = "icons/search_goto.gif";

    /**
     * Memento keys for the four persisted column widths.
     */
    private static final String MSG_COLUMN_WIDTH = "com.bea.workshop.upgrade81.msgColumnWidth";
    private static final String RESOURCE_COLUMN_WIDTH = "com.bea.workshop.upgrade81.resourceColumnWidth";
    private static final String DATE_COLUMN_WIDTH = "com.bea.workshop.upgrade81.dateColumnWidth";
    private static final String FOLDER_COLUMN_WIDTH = "com.bea.workshop.upgrade81.folderColumnWidth";

    /**
     * Icons for the clear, expand, collapse and go-to actions, keyed by their bundle-relative
     * paths.
     */
    private static ImageRegistry _registry = new ImageRegistry();

    /**
     * Same loading scheme as the label provider's icons: a malformed URL skips the remaining
     * entries, and actions whose descriptor is missing get no image.
     */
    static
    {
        try
        {
            URL root = UpgradePlugin.getDefault().getBundle().getEntry( "/" );
            URL img = new URL( root, IMAGE_CLEAR_PATH );
            _registry.put( IMAGE_CLEAR_PATH, ImageDescriptor.createFromURL( img ) );
            img = new URL( root, IMAGE_EXPAND_PATH );
            _registry.put( IMAGE_EXPAND_PATH, ImageDescriptor.createFromURL( img ) );
            img = new URL( root, IMAGE_COLLAPSE_PATH );
            _registry.put( IMAGE_COLLAPSE_PATH, ImageDescriptor.createFromURL( img ) );
            img = new URL( root, IMAGE_GOTO_PATH );
            _registry.put( IMAGE_GOTO_PATH, ImageDescriptor.createFromURL( img ) );
        }
        catch( MalformedURLException mue )
        {
            // ignore
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createPartControl( Composite parent )
    {
        _clipboard = new Clipboard( parent.getDisplay() );

        // Order matters: addActions needs _viewer in order to build the detail action, and
        // initToolBar installs actions that addActions creates.
        TreeViewer viewer = createTreeViewer( parent );
        initContextMenu( viewer );
        initToolBar();

        // Paired with removeLogListener in dispose, so a closed view stops receiving statuses.
        UpgradePlugin.getDefault().getLog().addLogListener( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( IViewSite site, IMemento memento )
        throws PartInitException
    {
        super.init( site, memento );

        // The memento is null when there is no saved state. Each key is restored on its own, so a
        // memento holding only a message width of 320 gives widths 320, 150, 150 and 100.
        _memento = memento;
        if( _memento != null )
        {
            // restore column widths
            Integer w;
            if( (w = _memento.getInteger( MSG_COLUMN_WIDTH )) != null )
            {
                _columnWidths[0] = w;
            }
            if( (w = _memento.getInteger( RESOURCE_COLUMN_WIDTH )) != null )
            {
                _columnWidths[1] = w;
            }
            if( (w = _memento.getInteger( FOLDER_COLUMN_WIDTH )) != null )
            {
                _columnWidths[2] = w;
            }
            if( (w = _memento.getInteger( DATE_COLUMN_WIDTH )) != null )
            {
                _columnWidths[3] = w;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState( IMemento memento )
    {
        // Reads the live column widths, so the tree must already exist when the workbench calls
        // this.
        super.saveState( memento );

        if( memento != null )
        {
            // save column widths
            memento.putInteger( MSG_COLUMN_WIDTH, _msgColumn.getWidth() );
            memento.putInteger( RESOURCE_COLUMN_WIDTH, _resourceColumn.getWidth() );
            memento.putInteger( FOLDER_COLUMN_WIDTH, _folderColumn.getWidth() );
            memento.putInteger( DATE_COLUMN_WIDTH, _dateColumn.getWidth() );
        }
    }

    private TreeViewer createTreeViewer( Composite parent )
    {
        // MULTI lets several messages be selected for copy and select-all; FULL_SELECTION
        // highlights the whole row rather than only the first cell.
        _viewer = new TreeViewer( parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
        _viewer.setContentProvider( new UpgradeLogContentProvider() );
        _viewer.setLabelProvider( new UpgradeLabelProvider() );

        final Tree tree = _viewer.getTree();
        tree.setHeaderVisible( true );

        // set context sensitive help
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp( tree, HELP_CONTEXT_ID );

        // Creation order fixes the column indexes 0 to 3 that the label provider switches on.
        _msgColumn = new TreeColumn( tree, SWT.NONE );
        _msgColumn.setText( _resource.resource( "msgLabel" ) );
        _msgColumn.setResizable( true );
        _msgColumn.setWidth( _columnWidths[MESSAGE_COL] );
        
        _resourceColumn = new TreeColumn( tree, SWT.NONE );
        _resourceColumn.setText( _resource.resource( "resourceLabel" ) );
        _resourceColumn.setResizable( true );
        _resourceColumn.setWidth( _columnWidths[RESOURCE_COL] );

        _folderColumn = new TreeColumn( tree, SWT.NONE );
        _folderColumn.setText( _resource.resource( "folderLabel" ) );
        _folderColumn.setResizable( true );
        _folderColumn.setWidth( _columnWidths[FOLDER_COL] );

        _dateColumn = new TreeColumn( tree, SWT.NONE );
        _dateColumn.setText( _resource.resource( "dateLabel" ) );
        _dateColumn.setResizable( true );
        _dateColumn.setWidth( _columnWidths[DATE_COL] );

        // also add a listener to listen for updates to the status
        UpgradePlugin.getDefault().getLog().addLogListener( this );

        // The shared static list is the root input, so statuses collected by the nested listener
        // belong to this viewer's input.
        _viewer.setInput( _messages );
        _viewer.addSelectionChangedListener( new ISelectionChangedListener()
        {
            public void selectionChanged( SelectionChangedEvent e )
            {
                // Each selection change resets the detail action's selection and recomputes
                // whether go-to is enabled.
                _propertiesAction.resetSelection();
                enableActions();
            }
        });

        _viewer.addDoubleClickListener( new IDoubleClickListener()
        {
            public void doubleClick( DoubleClickEvent e )
            {
                _propertiesAction.run();
            }
        });

        return _viewer;
    }

    /**
     * Log listeners are not called on a known thread, so the add is queued with asyncExec onto the
     * display thread without blocking the logger. Nothing is queued once the control has been
     * disposed.
     */
    public void logging( final IStatus status, String plugin )
    {
        if( plugin.equals( "com.bea.workshop.upgrade81" ))
        {
           Control ctrl = _viewer.getControl();
           if( (ctrl != null) && (!ctrl.isDisposed()) )
           {
               ctrl.getDisplay().asyncExec(
                  new Runnable()
                  {
                      public void run()
                      {
                          // Adds the status as a new top-level row under the current input.
                          _viewer.add( _viewer.getInput(), status );
                      }
                  }
               );
           }
        }
    }

    /**
     * Sets the input for this view.
     *
     * @param input  The TreeViewer input.
     */
    public void setInput( Object input )
    {
        if( _viewer != null )
        {
            _viewer.setInput( input );
        }
    }

    /**
     * setRemoveAllWhenShown empties the menu each time it opens, and the menu listener registered
     * in addActions fills it again. Registering the menu with the site lets other contributions
     * appear at the MB_ADDITIONS separators.
     */
    private MenuManager initContextMenu( TreeViewer viewer )
    {
        MenuManager mgr = new MenuManager( null, "UpgradeLogViewContextMenu" );
        mgr.setRemoveAllWhenShown( true );
        addActions( mgr );

        Menu menu = mgr.createContextMenu( viewer.getControl() );
        viewer.getControl().setMenu( menu );
        getSite().registerContextMenu( mgr, viewer );

        return mgr;
    }

    private void initToolBar()
    {
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager mgr = actionBars.getToolBarManager();
        // Routes the workbench's global Copy command to this view's copy action while the view is
        // active, so _copyAction must already exist.
        actionBars.setGlobalActionHandler( ActionFactory.COPY.getId(), _copyAction );

        mgr.add( _expandAction );
        mgr.add( _collapseAction );
        mgr.add( _clearAction );
    }

    /**
     * Creates every action in a fixed order and attaches the listener that fills the context menu
     * each time it is shown.
     */
    private void addActions( IMenuManager mgr )
    {
        _copyAction = new Action()
        {
            @Override
            public void run()
            {
                copySelection();
            }
        };

        _copyAction.setText( _resource.resource( "copyLabel" ) );
        _copyAction.setImageDescriptor(
            PlatformUI.getWorkbench().getSharedImages().
                getImageDescriptor( ISharedImages.IMG_TOOL_COPY ) );

        _clearAction = new Action()
        {
            @Override
            public void run()
            {
                clearLog();
            }
        };

        _clearAction.setText( _resource.resource( "clearLabel" ) );
        _clearAction.setToolTipText( _resource.resource( "clearLogLabel" ) );
        _clearAction.setImageDescriptor( _registry.getDescriptor( IMAGE_CLEAR_PATH ));

        _selectAllAction = new Action()
        {
            @Override
            public void run()
            {
                // Collects the top-level rows plus the children of rows that are currently
                // expanded, so children of collapsed rows are not selected.
                List<IStatus> msgs = new ArrayList<IStatus>();
                for( TreeItem item : _viewer.getTree().getItems() )
                {
                    msgs.add( (IStatus)item.getData() );
                    if( item.getExpanded() )
                    {
                        IStatus status = (IStatus)item.getData();
                        for( IStatus child : status.getChildren() )
                        {
                            msgs.add( child );
                        }
                    }
                }
                _viewer.setSelection( new StructuredSelection( msgs.toArray() ) );
            }
        };

        _selectAllAction.setText( _resource.resource( "selectAllLabel" ));

        _expandAction = new Action()
        {
            @Override
            public void run()
            {
                if( _viewer.getTree().getItemCount() > 0 )
                {
                    _viewer.setSelection( new StructuredSelection(
                        _viewer.getTree().getItem( 0 ) ) );
                }
                _viewer.expandAll();
            }
        };

        _expandAction.setText( _resource.resource( "expandAllLabel" ) );
        _expandAction.setToolTipText( _resource.resource( "expandAllLabel" ) );
        _expandAction.setImageDescriptor( _registry.getDescriptor( IMAGE_EXPAND_PATH ));

        _collapseAction = new Action()
        {
            @Override
            public void run()
            {
                if( _viewer.getTree().getItemCount() > 0 )
                {
                    _viewer.setSelection( new StructuredSelection(
                        _viewer.getTree().getItem( 0 ) ) );
                }
                _viewer.collapseAll();
            }
        };

        _collapseAction.setText( _resource.resource( "collapseAllLabel" ) );
        _collapseAction.setToolTipText( _resource.resource( "collapseAllLabel" ) );
        _collapseAction.setImageDescriptor( _registry.getDescriptor( IMAGE_COLLAPSE_PATH ));

        // Needs the viewer and its shell, so this must run after createTreeViewer.
        _propertiesAction =
            new MsgDetailsDialogAction( _viewer.getControl().getShell(), _viewer );

        _gotoAction = new Action()
        {
            @Override
            public void run()
            {
                gotoSelection();
            }
        };

        _gotoAction.setText( _resource.resource( "gotoLabel" ) );
        _gotoAction.setToolTipText( _resource.resource( "gotoLabel" ) );
        _gotoAction.setImageDescriptor( _registry.getDescriptor( IMAGE_GOTO_PATH ));

        // Runs on every showing because the menu is emptied first. Order: go-to, copy, select all,
        // then clear, then expand and collapse, with additions groups between them.
        mgr.addMenuListener( new IMenuListener()
        {
            public void menuAboutToShow( IMenuManager mgr )
            {
                mgr.add( _gotoAction );
                mgr.add( _copyAction );
                mgr.add( _selectAllAction );
                mgr.add( new Separator( IWorkbenchActionConstants.MB_ADDITIONS ) );
                mgr.add( new Separator() );
                mgr.add( _clearAction );
                mgr.add( new Separator( IWorkbenchActionConstants.MB_ADDITIONS ) );
                mgr.add( new Separator() );
                mgr.add( _expandAction );
                mgr.add( _collapseAction );

                // Show memory help only if the developer/maintainer wants to see it.
                if( System.getProperty( SHOW_DEBUG ) != null )
                {
                    // The property is checked on every showing, and these actions are rebuilt each
                    // time the menu opens.
                    _showMemoryAction = new Action()
                    {
                        @Override
                        public void run()
                        {
                            // Figures are bytes divided by 1000; for example, 64,000,000 total and
                            // 16,000,000 free give "Total memory: 64000 Free memory: 16000 Used:
                            // 48000". Each figure is read separately, so they may not add up
                            // exactly.
                            long used = (Runtime.getRuntime().totalMemory() -
                                Runtime.getRuntime().freeMemory()) / 1000;
                            String memoryMsg =
                                "Total memory: " + Runtime.getRuntime().totalMemory() / 1000 +
                                " Free memory: " + Runtime.getRuntime().freeMemory() / 1000 +
                                " Used: " + used;
                            IStatus status = new Status( IStatus.INFO,
                                "com.bea.workshop.upgrade81", IStatus.OK, memoryMsg, null );
                            // Logged under this plug-in's id, so logging picks the status up and
                            // it appears in the view as a new row.
                            UpgradePlugin.getDefault().getLog().log( status );
                        }
                    };

                    _showMemoryAction.setText( "Memory Usage" );
                    _showMemoryAction.setToolTipText( "Memory Usage" );

                    _gcAction = new Action()
                    {
                        @Override
                        public void run()
                        {
                            System.gc();
                            System.runFinalization();
                        }
                    };

                    _gcAction.setText( "System GC" );
                    _gcAction.setToolTipText( "System GC" );

                    mgr.add( _showMemoryAction );
                    mgr.add( _gcAction );
                }
            }
        } );
    }

    /**
     * Re-setting the input makes the viewer redraw from the now-empty list; the list is static, so
     * every open view and the nested listener see the cleared list.
     */
    private void clearLog()
    {
        _messages.clear();
        _viewer.setInput( _messages );
    }

    /**
     * An empty selection leaves the clipboard as it was; otherwise the clipboard is replaced by
     * one plain-text string.
     */
    private void copySelection()
    {
        IStructuredSelection selection = (IStructuredSelection)_viewer.getSelection();
        if( !selection.isEmpty() )
        {
            Object[] data = formatSelection( selection );
            _clipboard.clearContents();
            _clipboard.setContents( data, new Transfer[] { TextTransfer.getInstance() } );
        }
    }

    /**
     * Opens an editor only for the first selected element, and only when it is an IUpgradeStatus
     * whose resource is a file, which is the same test enableActions uses. Any failure is logged
     * and otherwise ignored.
     */
    private void gotoSelection()
    {
        IStructuredSelection selection = (IStructuredSelection)_viewer.getSelection();
        if( !selection.isEmpty() )
        {
            Object sel = selection.getFirstElement();
            if( sel instanceof IUpgradeStatus )
            {
                try
                {
                    IResource resource = ((IUpgradeStatus)sel).getResource();
                    if( (resource != null) && (resource.getType() == IResource.FILE) )
                    {
                        IDE.openEditor(
                            UpgradePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                            (IFile)resource);
                    }
                }
                catch( Exception e )
                {
                    // best effort -- log and continue
                    UpgradePlugin.logException(e);
                }
            }
        }
    }

    /**
     * Skips an IUpgradeStatus whose parent is also selected, because the parent's formatted text
     * already holds its children. Selecting parent P and its child C1 yields P's block with C1 and
     * its siblings indented beneath it, and C1 does not appear a second time.
     */
    private Object[] formatSelection( IStructuredSelection selection )
    {
        StringBuffer buffer = new StringBuffer();
        List messages = selection.toList();

        for( Iterator it = messages.iterator(); it.hasNext(); )
        {
            IStatus status = (IStatus)it.next();
            if( status instanceof IUpgradeStatus )
            {
                // Only process a message if its parent message is not
                // in the list. If its parent message is in the list
                // then that will be used to format the message text.
                // Right now we have one level of hierarchy. If we
                // decide to support more there will have to be
                // some recursion here.
                IStatus parent = ((IUpgradeStatus)status).getParent();
                if( messages.contains( parent ))
                {
                    continue;
                }
            }
            buffer.append( formatMessage( status ) );
            buffer.append( '\n' );
        }

        // A single string in a one-element array, matching the single TextTransfer passed to the
        // clipboard.
        return new Object[] { buffer.toString() };
    }

    /**
     * Builds a severity label, a space and the message, then the time stamp in angle brackets for
     * an IUpgradeStatus. A warning "x" stamped T becomes the warning label, then " x <T>". An
     * unrecognized severity gets no label but keeps the leading space.
     */
    private String formatMessage( IStatus status )
    {
        StringBuffer buf = new StringBuffer();
        if( status.getSeverity() == IStatus.OK )
        {
            buf.append( _resource.resource( "severityOkLabel" ) );
        }
        else if( status.getSeverity() == IStatus.ERROR )
        {
            buf.append( _resource.resource( "severityErrorLabel" ) );
        }
        else if( status.getSeverity() == IStatus.WARNING )
        {
            buf.append( _resource.resource( "severityWarningLabel" ) );
        }
        else if( status.getSeverity() == IStatus.INFO )
        {
            buf.append( _resource.resource( "severityInfoLabel" ) );
        }
        else if( status.getSeverity() == IStatus.CANCEL )
        {
            buf.append( _resource.resource( "severityCancelLabel" ) );
        }

        buf.append( ' ' );
        buf.append( status.getMessage() );
        if( status instanceof IUpgradeStatus )
        {
            buf.append( ' ' );
            buf.append( '<' );
            buf.append( ((IUpgradeStatus)status).getTimeStamp());
            buf.append( '>' );
        }
        // The stack trace is set off by newlines before and after, so it starts and ends on lines
        // of its own.
        if( status.getException() != null )
        {
            Throwable t = status.getException();
            StringWriter w = new StringWriter();
            t.printStackTrace( new PrintWriter( w ) );

            buf.append( '\n' );
            buf.append( w.toString() );
            buf.append( '\n' );
        }

        // Children are formatted recursively, each starting on a new line after a tab. Deeper
        // descendants also get one tab, because the outer tab comes only before the first line of
        // each child's text.
        if( status.isMultiStatus() )
        {
            IStatus[] children = status.getChildren();
            for( IStatus child : children )
            {
                buf.append( '\n' );
                buf.append( '\t' );
                buf.append( formatMessage( child ) );
            }
        }

        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus()
    {
        _viewer.getControl().setFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        // Removing the listener stops logging from queueing adds for a viewer that is being
        // disposed.
        UpgradePlugin.getDefault().getLog().removeLogListener( this );
        super.dispose();
    }

    /**
     * Go-to is enabled only when the first selected element is an IUpgradeStatus with a file
     * resource; an empty selection, a folder, or no resource disables it.
     */
    private void enableActions()
    {
        IStructuredSelection selection = (IStructuredSelection) _viewer.getSelection();
        if( !selection.isEmpty() )
        {
            Object sel = selection.getFirstElement();
            if( sel instanceof IUpgradeStatus )
            {
                IResource resource = ((IUpgradeStatus)sel).getResource();
                if( (resource != null) && (resource.getType() == IResource.FILE) )
                {
                    _gotoAction.setEnabled( true );
                    return;
                }
            }
        }
        _gotoAction.setEnabled( false );
    }
 }

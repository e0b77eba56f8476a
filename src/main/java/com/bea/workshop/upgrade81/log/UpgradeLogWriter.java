package com.bea.workshop.upgrade81.log;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgradeStatus;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;

/**
 * A framework log listener
 * <p>
 * Writes the statuses logged by the upgrade plugin to the framework log.
 * 
 */
public class UpgradeLogWriter implements ILogListener  {
    
    private static final ResourceLoader _resource = new ResourceLoader( UpgradeLogWriter.class );
    private static final String ERROR = _resource.resource( "error" );
    private static final String WARNING = _resource.resource( "warning" );
    private static final String INFO = _resource.resource( "info" );
    private static final String OKAY = _resource.resource( "okay" );
    private static final String CANCEL = _resource.resource("cancel");
    
    private final FrameworkLog _frameworkLog;
    
    public UpgradeLogWriter( FrameworkLog frameworkLog ) {
        _frameworkLog = frameworkLog;
    }
    
    /**
     * Writes the supplied status to the framework log, if it is owned by this
     * plugin
     * 
     * @param status the status to write
     * @param plugin the origin plugin of the status
     */
    public void logging( final IStatus status, final String plugin ) {
        // Only statuses whose origin is the upgrade plugin id are written. Entries from every
        // other plugin that reach this listener are ignored.
        if ( "com.bea.workshop.upgrade81".equals( plugin ) ) {
            _frameworkLog.log( getLog( status ) );
        }
    }


    /*
     * Construct a FrameworkLogEntry object from an IStatus.  Handle the following:
     * <ol>
     * <li>Severity level could be OK, INFO, WARNING, ERROR, CANCEL
     * <li>Compound (multi) status
     * <li>the resource (IFile, IFolder) that triggered this status
     * <li>CoreException wrapped status
     * </ol>
     */
    private FrameworkLogEntry getLog(IStatus status) {
        StringBuffer entry = new StringBuffer();
        entry.append( status.getPlugin() ).append(" ");
        // The header reads "<plugin> <severity> " with a trailing space, e.g. the plugin id, then
        // the localized error word, then a space. A severity outside the five known values is
        // printed as its number.
        switch (status.getSeverity() ) {
            case IStatus.OK :
                entry.append(OKAY).append(" ");
                break;
            case IStatus.INFO:
                entry.append(INFO).append(" ");
                break;
            case IStatus.WARNING :
                entry.append(WARNING).append(" ");
                break;
            case IStatus.ERROR :
                entry.append(ERROR).append(" ");
                break;
            case IStatus.CANCEL :
                entry.append(CANCEL).append(" ");
                break;
            default:
                entry.append(Integer.toString(status.getSeverity())).append(" ");
        }
        if ( status instanceof IUpgradeStatus ) {
            IUpgradeStatus upgradeStatus = (IUpgradeStatus) status;
            IResource resource = upgradeStatus.getResource();
            if ( resource != null ) {               
                // The resource path is appended only for upgrade statuses that carry a resource.
                // It follows the severity word with no separator added here.
                entry.append( _resource.resource( "resourcePath", resource.getFullPath() ) );
            }
        }        
        Throwable t = status.getException();
        ArrayList childlist = new ArrayList();
        // Stack code 1 marks an entry whose exception is a CoreException. Its wrapped status is
        // added as the first child, before any multi-status children.
        int stackCode = t instanceof CoreException ? 1 : 0;
        if ( stackCode == 1 ) {
            IStatus coreStatus = ((CoreException)t).getStatus();
            // we could check for recursion? Surely CoreException does not wrap itself
            // in the same class as the original exception does.
            // However, it is legal to construct CoreException(Status.OK_STATUS)
            if ( coreStatus != null ) {
                childlist.add( getLog( coreStatus ) );
            }
        }
        // Each child goes back through getLog, so nested multi-statuses become nested entries to
        // any depth.
        if ( status.isMultiStatus() ) {
            IStatus[] children = status.getChildren();
            for (int i = 0; i < children.length; i++) {
                childlist.add( getLog( children[i] ));                
            }
        }
        // An entry with no children is built with null rather than an empty array.
        FrameworkLogEntry[] children = 
        ( childlist.size() == 0 ) ? null : (FrameworkLogEntry[]) childlist.toArray( new FrameworkLogEntry[childlist.size()] );
        return new FrameworkLogEntry( entry.toString(), status.getMessage(), 
                stackCode, 
                t, 
                children);
    }
}

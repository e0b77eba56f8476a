/*
 * Routes the upgrade layer's messages to whatever the environment offers. Log entries go to the
 * Eclipse plug-in log when the platform runs and the bundle is found. Dialogs open on the
 * workbench display only while the workbench runs. Everything else falls back to stderr. Each
 * probe of the platform catches Throwable, so a failing platform call leads to stderr output
 * instead of propagating.
 */
package workshop9.upgrade.transitional;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Messages of the upgrade layer. Log entries go to the plug-in's log (so the upgrade log and its
 * view see them); dialogs are shown only while the workbench runs, and on the command line the
 * text goes to stderr. Debug messages are printed only when the system property
 * <code>com.bea.workshop.upgrade81.debug</code> is true or the platform runs in debug mode.
 */
public class MessageSvc
{
    private static final String PLUGIN_ID = "com.bea.workshop.upgrade81";

    private static final MessageSvc INSTANCE = new MessageSvc();

    protected MessageSvc()
    {
    }

    public static MessageSvc get()
    {
        return INSTANCE;
    }

    public void debugLog( String message )
    {
        if( isDebugging() )
            System.err.println( "[upgrade] " + message );
    }

    public void logException( Throwable t )
    {
        // String.valueOf gives the throwable's class and message as the entry text. The throwable
        // itself is attached, so the log keeps its stack trace.
        log( new Status( IStatus.ERROR, PLUGIN_ID, IStatus.OK, String.valueOf( t ), t ) );
    }

    public void writeToLog( String message )
    {
        log( new Status( IStatus.INFO, PLUGIN_ID, IStatus.OK, message, null ) );
    }

    public void showInfoDialog( final String title, final String message )
    {
        if( !openDialog( MessageDialog.INFORMATION, title, message ) )
            System.err.println( title + ": " + message );
    }

    public static void displayError( String message )
    {
        // Static, but it uses the shared instance, with the fixed title Error.
        if( !INSTANCE.openDialog( MessageDialog.ERROR, "Error", message ) )
            System.err.println( message );
    }

    private static boolean isDebugging()
    {
        // Boolean.getBoolean reads the system property and is true only for the value true,
        // ignoring case.
        if( Boolean.getBoolean( PLUGIN_ID + ".debug" ) )
            return true;
        try
        {
            // Any failure of this platform query counts as not debugging.
            return Platform.inDebugMode();
        }
        catch( Throwable t )
        {
            return false;
        }
    }

    /**
     * Logs to the plug-in's log when the platform runs, else prints to stderr.
     */
    private static void log( IStatus status )
    {
        ILog log = null;
        try
        {
            if( Platform.isRunning() )
            {
                // When no bundle has PLUGIN_ID, log stays null and the message goes to stderr.
                Bundle bundle = Platform.getBundle( PLUGIN_ID );
                if( bundle != null )
                    log = Platform.getLog( bundle );
            }
        }
        catch( Throwable t )
        {
            log = null;
        }
        if( log != null )
        {
            log.log( status );
        }
        else
        {
            // On stderr the message comes first, followed by the stack trace when there is one.
            System.err.println( status.getMessage() );
            if( status.getException() != null )
                status.getException().printStackTrace();
        }
    }

    /**
     * @return false when no workbench runs, so the caller prints instead
     */
    private boolean openDialog( final int kind, final String title, final String message )
    {
        boolean running;
        try
        {
            running = PlatformUI.isWorkbenchRunning();
        }
        catch( Throwable t )
        {
            running = false;
        }
        if( !running )
            return false;
        final Display display = PlatformUI.getWorkbench().getDisplay();
        // syncExec runs the dialog on the display's UI thread and blocks the calling thread until
        // it returns, which is after the dialog is closed.
        display.syncExec( new Runnable()
        {
            public void run()
            {
                // May be null when no shell of the display is active.
                Shell shell = display.getActiveShell();
                MessageDialog.open( kind, shell, title, message, 0 );
            }
        } );
        // Returns true once the dialog has been scheduled through the running workbench, so the
        // caller does not also print the message.
        return true;
    }
}

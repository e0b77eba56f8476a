/* Stand-in for WTP's server UI (org.eclipse.wst.server.ui, not served by any registry): saving
   the open editors before an action works on the files. */
package org.eclipse.wst.server.ui.internal;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class ServerUIPlugin
{
    private ServerUIPlugin()
    {
    }

    /**
     * Saves the dirty editors of the workbench, asking the user first. False when the user
     * cancels; true when all were saved or there is no workbench.
     */
    public static boolean saveEditors()
    {
        if( !PlatformUI.isWorkbenchRunning() )
        {
            return true;
        }
        final boolean[] saved = { true };
        Display display = PlatformUI.getWorkbench().getDisplay();
        Runnable save = new Runnable()
        {
            public void run()
            {
                // Always prompts; WTP's saveEditors follows a preference that can also save
                // silently or not save.
                saved[0] = PlatformUI.getWorkbench().saveAllEditors( true );
            }
        };
        if( Display.getCurrent() == display )
        {
            save.run();
        }
        else
        {
            display.syncExec( save );
        }
        return saved[0];
    }
}

/* Stand-in for WTP's server UI (org.eclipse.wst.server.ui, not served by any registry): adding a
   server runtime. Instead of WTP's wizard, a plain dialog asks for a name and the server's home
   directory. */
package org.eclipse.wst.server.ui;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class ServerUIUtil
{
    private ServerUIUtil()
    {
    }

    /**
     * Asks the user for a new runtime of the given type (null: no particular type) and adds it to
     * ServerCore. True when a runtime was added, false when the user cancelled.
     */
    public static boolean showNewRuntimeWizard( Shell shell, String typeId, String typeVersionId )
    {
        // typeVersionId is ignored and typeId is only recorded on the new runtime; the WTP wizard
        // uses both to limit which runtime types it offers, and it asks for the settings of the
        // chosen runtime type rather than just a name and a directory.
        NewRuntimeDialog dialog = new NewRuntimeDialog( shell );
        if( dialog.open() != Dialog.OK )
        {
            return false;
        }
        ServerCore.createRuntime( typeId, dialog._name, new Path( dialog._location ) );
        return true;
    }

    private static final class NewRuntimeDialog extends Dialog
    {
        private Text _nameText;
        private Text _locationText;
        private Label _message;
        private String _name;
        private String _location;

        NewRuntimeDialog( Shell shell )
        {
            super( shell );
        }

        protected void configureShell( Shell shell )
        {
            super.configureShell( shell );
            shell.setText( "New Server Runtime" );
        }

        protected Control createDialogArea( Composite parent )
        {
            Composite area = (Composite)super.createDialogArea( parent );
            Composite c = new Composite( area, SWT.NONE );
            c.setLayout( new GridLayout( 3, false ) );
            c.setLayoutData( new GridData( GridData.FILL_BOTH ) );

            new Label( c, SWT.NONE ).setText( "Name:" );
            _nameText = new Text( c, SWT.BORDER );
            GridData gd = new GridData( GridData.FILL_HORIZONTAL );
            gd.horizontalSpan = 2;
            gd.widthHint = 360;
            _nameText.setLayoutData( gd );
            _nameText.setText( defaultName() );

            new Label( c, SWT.NONE ).setText( "Server home directory:" );
            _locationText = new Text( c, SWT.BORDER );
            _locationText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
            Button browse = new Button( c, SWT.PUSH );
            browse.setText( "Browse..." );
            browse.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    DirectoryDialog dd = new DirectoryDialog( getShell() );
                    dd.setFilterPath( _locationText.getText() );
                    String dir = dd.open();
                    if( dir != null )
                    {
                        _locationText.setText( dir );
                    }
                }
            } );

            _message = new Label( c, SWT.WRAP );
            gd = new GridData( GridData.FILL_HORIZONTAL );
            gd.horizontalSpan = 3;
            _message.setLayoutData( gd );

            ModifyListener validator = new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    validate();
                }
            };
            _nameText.addModifyListener( validator );
            _locationText.addModifyListener( validator );
            return area;
        }

        protected void createButtonsForButtonBar( Composite parent )
        {
            super.createButtonsForButtonBar( parent );
            validate();
        }

        private void validate()
        {
            String error = null;
            String name = _nameText.getText().trim();
            String location = _locationText.getText().trim();
            if( name.length() == 0 )
            {
                error = "Enter a name.";
            }
            else if( nameTaken( name ) )
            {
                error = "A runtime named \"" + name + "\" already exists.";
            }
            else if( location.length() == 0 )
            {
                error = "Enter the server's home directory.";
            }
            else if( !new File( location ).isDirectory() )
            {
                error = "The directory does not exist.";
            }
            _message.setText( error == null ? "" : error );
            Button ok = getButton( IDialogConstants.OK_ID );
            if( ok != null )
            {
                ok.setEnabled( error == null );
            }
        }

        protected void okPressed()
        {
            _name = _nameText.getText().trim();
            _location = new File( _locationText.getText().trim() ).getAbsolutePath();
            super.okPressed();
        }

        private static boolean nameTaken( String name )
        {
            for( IRuntime r : ServerCore.getRuntimes() )
            {
                if( r.getName().equals( name ) )
                {
                    return true;
                }
            }
            return false;
        }

        private static String defaultName()
        {
            String name = "Server runtime";
            for( int i = 2; nameTaken( name ); i++ )
            {
                name = "Server runtime (" + i + ")";
            }
            return name;
        }
    }
}

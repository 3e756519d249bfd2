/*
 * Wizard page that collects a user name, password and PRPC port for each device in sceDevices,
 * either once for all devices or per device in a table. Two radio buttons pick the mode. In common
 * mode the three Text fields are enabled, the table is disabled, and every edit is copied into all
 * DeviceData entries and table rows. In per-device mode the fields are disabled and
 * CellEditListener edits single cells. setSceDevices must supply the array before the page is
 * shown, because setVisible rebuilds the table rows from it, and after any change
 * checkCompletePage names the first device lacking a value.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ScePasswordPage extends FocusableWizardPage
{

    private static final String BODY_TEXT = Messages.getString( "ScePasswordPage.BODY_TEXT" ); //$NON-NLS-1$

    private static final String BODY_TITLE = Messages.getString( "ScePasswordPage.BODY_TITLE" ); //$NON-NLS-1$

    private static final String COMMON_PASSWORD_TITLE = Messages.getString( "ScePasswordPage.COMMON_PASSWORD_TITLE" ); //$NON-NLS-1$
    
    private static final String DEFAULT_USERNAME = "admin";
    
    private static final String DEFAULT_PRPCPORT = "14374";
    
    private static final String SET_PER_SCE_TEXT = Messages.getString( "ScePasswordPage.SET_PER_SCE_TEXT" );

    private Button commonUserPswd;
    private Text password;
    private Label passwordLabel;
    private Text prpcPort;
    private Label prpcPortLabel;
    private Composite perSceGroup;
    /**
     * Shared with CellEditListener, which writes edited cells back by row index; table row i shows
     * sceDevices[i].
     */
    DeviceData[] sceDevices;
    Table table;
    private Text username;
    private Label usernameLabel;

    protected ScePasswordPage( String pageName )
    {
        super( pageName );
        setTitle( BODY_TITLE );
    }

    public void createControl( Composite parent )
    {
        Composite container = new Composite( parent, SWT.NONE );
        container.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        container.setLayout( new GridLayout() );
        Text text = new Text( container, SWT.MULTI | SWT.WRAP );
        text.setEditable( false );
        text.setText( BODY_TEXT );
        text.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        commonUserPswd = new Button( container, SWT.RADIO );
        commonUserPswd.setText( COMMON_PASSWORD_TITLE );
        commonUserPswd.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                updateByRadioButtonSelection();
            }
        } );
        // Common mode is the initial state; both radio buttons share the container, so SWT keeps
        // one selected and only commonUserPswd is read to tell the mode.
        commonUserPswd.setSelection( true );
        perSceGroup = new Composite( container, SWT.NONE );
        perSceGroup.setLayout( new GridLayout( 2, false ) );
        perSceGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        usernameLabel = new Label( perSceGroup, SWT.NONE );
        usernameLabel.setText( Messages.getString( "ScePasswordPage.LABEL_USERNAME" ) ); //$NON-NLS-1$
        username = new Text( perSceGroup, SWT.BORDER | SWT.SINGLE );
        // Defaults are set before the modify listener is added below, so no modify event reaches
        // setUserNamePasswordInAllDevices while sceDevices and the table rows may not exist yet.
        username.setText(DEFAULT_USERNAME);
        username.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        passwordLabel = new Label( perSceGroup, SWT.NONE );
        passwordLabel.setText( Messages.getString( "ScePasswordPage.LABEL_PASSWORD" ) ); //$NON-NLS-1$
        password = new Text( perSceGroup, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD );
        password.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        prpcPortLabel = new Label( perSceGroup, SWT.NONE );
        prpcPortLabel.setText( Messages.getString( "ScePasswordPage.LABEL_PRPCPORT" ) ); //$NON-NLS-1$
        prpcPort = new Text( perSceGroup, SWT.BORDER | SWT.SINGLE );
        prpcPort.setText( DEFAULT_PRPCPORT );
        prpcPort.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        // Any keystroke in a common field is pushed into every device at once and the page is
        // revalidated.
        final ModifyListener commonUserPswdModifyListener = new ModifyListener()
        {
            public void modifyText( final ModifyEvent e )
            {
                setUserNamePasswordInAllDevices();
                checkCompletePage();
            }
        };
        username.addModifyListener( commonUserPswdModifyListener );
        password.addModifyListener( commonUserPswdModifyListener );
        prpcPort.addModifyListener( commonUserPswdModifyListener );
        Button perSceUserPswd = new Button( container, SWT.RADIO );
        perSceUserPswd.setText( SET_PER_SCE_TEXT );
        perSceUserPswd.setSelection( false );
        perSceUserPswd.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                updateByRadioButtonSelection();
            }
        } );
        table = new Table( container, SWT.BORDER | SWT.V_SCROLL );
        table.setLayoutData( new GridData( GridData.FILL_VERTICAL ) );
        table.setLinesVisible( true );
        table.setHeaderVisible( true );

        String[] titles = { 
        	Messages.getString("ScePasswordPage.MESSAGE_SCE_DEVICE"),
            Messages.getString("ScePasswordPage.TEXT_USERNAME"),
            Messages.getString("ScePasswordPage.TEXT_PASSWORD"),
            Messages.getString("ScePasswordPage.TEXT_PRPCPORT") };
        
        // Column order fixes the cell indexes used by CellEditListener: 0 IP, 1 user name, 2
        // password, 3 PRPC port.
        for ( int i = 0; i < titles.length; i++ )
        {
            int type = SWT.NONE;
        	if ( i == 2 )
        	{
        		type = SWT.PASSWORD;
        	}
        	TableColumn column = new TableColumn( table, type );
            column.setText( titles[i] );
            column.setResizable( false );
            column.setMoveable( false );
            column.pack();
        }
        
        final TableEditor editor = new TableEditor( table );
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        // Mouse-down on the table opens a cell editor; the TableEditor sizes the Text to the full
        // cell width.
        table.addListener( SWT.MouseDown, new CellEditListener( this, editor ) );
        setControl( container );
        setPageComplete( false );
    }

    public void setSceDevices( DeviceData[] sceDevices )
    {
        this.sceDevices = sceDevices;
        // A new device array leaves the page incomplete until setVisible revalidates it.
        setPageComplete( false );
    }

    public void setVisible( boolean visible )
    {
        if ( visible )
        {
            setPageComplete( false );
            setErrorMessage( null );
            setMessage( null );
            // Rows are rebuilt on each showing so they match the current sceDevices in the same
            // order; the password cell shows only masked text.
            table.removeAll();
            for ( int i = 0; i < sceDevices.length; i++ )
            {
                DeviceData data = sceDevices[i];
                TableItem item = new TableItem( table, SWT.NONE );
                item.setText( 0, data.getIp() );
                item.setText( 1, data.getUserName() );
                item.setText( 2, getPasswordText( data.getPassword() ) );
                item.setText( 3, data.getPRPCPort());
            }
            // Columns are packed again after filling so their widths fit the new cell contents.
            for ( int i = 0; i < table.getColumnCount(); i++ )
            {
                table.getColumn( i ).pack();
            }
            checkCompletePage();
        }
        // Runs on hide as well as show; in common mode it overwrites each device's values with the
        // three common fields.
        updateByRadioButtonSelection();
        super.setVisible( visible );
    }

    private void setUserNamePasswordInAllDevices()
    {
        // Requires a table row for each device index; table.getItem throws for an out-of-range
        // index, so the rows built in setVisible must be in place first.
        for ( int i = 0; i < sceDevices.length; i++ )
        {
            DeviceData data = sceDevices[i];
            data.setUserName( username.getText() );
            data.setPassword( password.getText() );
            data.setPRPCPort(prpcPort.getText());
            TableItem item = table.getItem( i );
            item.setText( 1, data.getUserName() );
            item.setText( 2, getPasswordText( data.getPassword() ) );
            item.setText( 3, data.getPRPCPort());
        }
    }

    private void updateByRadioButtonSelection()
    {
        // Entering common mode at once copies the common fields over any per-device values before
        // the table is disabled.
        if ( commonUserPswd.getSelection() )
        {
            setUserNamePasswordInAllDevices();
            table.setEnabled( false );
            username.setEnabled( true );
            password.setEnabled( true );
            prpcPort.setEnabled( true );
        }
        else
        {
            table.setEnabled( true );
            username.setEnabled( false );
            password.setEnabled( false );
            prpcPort.setEnabled( false );
        }
        checkCompletePage();
    }

    /**
     * Initial focus goes to the common password field, the one common field that starts without a
     * default.
     */
    protected Control getControlToFocus()
    {
        return password;
    }

    /**
     * Returns one echo character of the password field per character of text, e.g. a 6-character
     * password gives 6 echo characters and an empty one gives an empty string.
     */
    protected String getPasswordText( String text )
    {
        String msg = ""; //$NON-NLS-1$
        for ( int i = 0; i < text.length(); i++ )
        {
            msg += password.getEchoChar();
        }
        return msg;
    }

    /**
     * Checks devices in array order and stops at the first missing user name, password or port,
     * naming that device's IP in the error; an empty sceDevices array leaves the page complete.
     */
    void checkCompletePage()
    {
        // Clearing messages first makes an earlier error disappear once every device has all three
        // values.
        setMessage( null );
        setErrorMessage( null );
        for ( int i = 0; i < sceDevices.length; i++ )
        {
            DeviceData data = sceDevices[i];
            if ( data.getUserName() == null || data.getUserName().length() == 0 )
            {
                setErrorMessage( Messages.format( "ScePasswordPage.MESSAGE_ERROR_PROVIDE_USERNAME", data.getIp() ) ); //$NON-NLS-1$
                setPageComplete( false );
                return;
            }
            if ( data.getPassword() == null || data.getPassword().length() == 0 )
            {
                setErrorMessage( Messages.format( "ScePasswordPage.MESSAGE_ERROR_PROVIDE_PASSWORD", data.getIp() ) ); //$NON-NLS-1$
                setPageComplete( false );
                return;
            }
            if ( data.getPRPCPort() == null || data.getPRPCPort().length() == 0 )
            {
                setErrorMessage( Messages.format( "ScePasswordPage.MESSAGE_ERROR_PROVIDE_PRPCPORT", data.getIp() ) ); //$NON-NLS-1$
                setPageComplete( false );
                return;
            }            
        }
        setPageComplete( true );
    }

}

/*
 * A workbench preference page with a checkbox that turns an external telnet client on or off, and
 * a file chooser for that client's executable. Both values are kept in the plugin's preference
 * store. createContents builds the checkbox first and the path editor second. The checkbox
 * listener enables or disables the editor and clears the path when the box is unchecked. performOk
 * refuses to save while the box is checked and the path is empty; otherwise it writes both values.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TelnetPref extends PreferencePage implements
		IWorkbenchPreferencePage, IPropertyChangeListener {

	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.TelnetPref";

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 *  Preference keys for the external telnet client settings
	 */	
	public static String EXTERNAL_TELNET_CLIENT_PATH = "";
	public static String IS_EXTERNAL_TELNET_CLIENT_ENABLED = "false";
	
	private Button enableExternalTelnetClient;
	private FileFieldEditor telnetClientPath;
	private Composite main = null;
	private Text telnetClientPathText = null;
	/**
	 * Set when the checkbox is clicked; performOk reads the checkbox itself.
	 */
	private boolean isExternalTelnetClientEnabled = false;
	
	public TelnetPref() {
		// Binds the page to the plugin's store, which is the same store whose defaults
		// TelnetPrefInitializer sets.
		setPreferenceStore(PolicyContribPlugin.getDefault().getPreferenceStore());
	}
	protected Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setFont(parent.getFont());
		composite.setLayout(layout);
		addBooleanButton(composite);
		
		// The editor gets its own composite because FileFieldEditor.setEnabled takes the parent
		// that holds its label, text and button.
		main = new Composite(composite, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		main.setFont(parent.getFont());
		main.setLayout(mainLayout);
		addFileFieldEditor(main);

		
		return composite;
	}

	public void init(IWorkbench workbench) {

	}
	private void addBooleanButton(Composite parent) {
		enableExternalTelnetClient = new Button(parent ,SWT.CHECK);
		// The initial checkbox state comes from the stored flag.
		enableExternalTelnetClient.setSelection(getPreferenceStore().getBoolean(IS_EXTERNAL_TELNET_CLIENT_ENABLED));
		enableExternalTelnetClient.setText("Use external Telnet client");
		enableExternalTelnetClient.setEnabled(true);
		enableExternalTelnetClient.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				isExternalTelnetClientEnabled = enableExternalTelnetClient.getSelection();
				if(isExternalTelnetClientEnabled){
					telnetClientPath.setEnabled(true, main);
				}else{
					// Unchecking clears any path error and the path itself, so the empty path is
					// what performOk saves next.
					setErrorMessage(null);
					telnetClientPath.setEnabled(false, main);
					telnetClientPath.setStringValue("");
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}
	
	private void addFileFieldEditor(Composite parent) {
		// The editor is never given the preference store, so this page loads its value by hand
		// below and saves it by hand in performOk.
		telnetClientPath = new FileFieldEditor(getPreferenceStore().getString(EXTERNAL_TELNET_CLIENT_PATH),
				"Executable Telnet Client Path", false, FileFieldEditor.VALIDATE_ON_FOCUS_LOST,parent);
		String []extensions = {"*.exe","*.*"};
		telnetClientPath.setFileExtensions(extensions);
		telnetClientPath.setEmptyStringAllowed(false);
		telnetClientPathText = telnetClientPath.getTextControl(parent);
		// The text cannot be typed into, so a path can only come from the editor's Browse button.
		telnetClientPathText.setEditable(false);
		telnetClientPathText.setToolTipText("Please provide valid Telnet executable path");
		// When the stored flag is off, the saved path is not shown; the field starts blank, and
		// pressing OK stores that blank.
		if(getPreferenceStore().getBoolean(IS_EXTERNAL_TELNET_CLIENT_ENABLED)){
			telnetClientPath.setEnabled(true, main);
			telnetClientPath.setStringValue(getPreferenceStore().getString(EXTERNAL_TELNET_CLIENT_PATH));
		}else{
			telnetClientPath.setEnabled(false, main);
			telnetClientPath.setStringValue("");
		}
	}	
	/**
	 * Stores the checkbox and the path only when the check passes; Cancel stores neither.
	 */
	public boolean performOk(){
		// The text control mirrors the editor's value, so an empty text means no path was chosen.
		if(enableExternalTelnetClient.getSelection() && (telnetClientPathText.getText().length() == 0) ){
				setErrorMessage("Please provide an valid Executable Path");
				return false;
			}
		// Both values are written only after the check passes, so a refused OK stores neither.
		getPreferenceStore().setValue(IS_EXTERNAL_TELNET_CLIENT_ENABLED, enableExternalTelnetClient.getSelection());
		getPreferenceStore().setValue(EXTERNAL_TELNET_CLIENT_PATH, telnetClientPath.getStringValue());
		return true;
	}
	public void propertyChange(PropertyChangeEvent event) {
		
	}

}

/*
 * A modal dialog that collects the fields of an anonymous subscriber group: a name, an IP range, a
 * template index, an aging flag and a manager name. The widgets are placed with fixed bounds on a
 * null layout. Pressing Ok runs verify(), which checks the fields in a fixed order and shows the
 * first failure in the title area. Only when verify() passes does the button listener split the IP
 * range, copy the values into the public fields, set status to true and close. Callers read
 * status, then those fields, once the dialog has closed.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.pcube.apps.engage.policy.Policy;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.framework.client.SessionObject;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddAnonymousGroup extends TitleAreaDialog {
	private SessionObject session = null;
	/**
	 * Exclusive upper bound for the template index, chosen from the platform each time verify()
	 * runs.
	 */
	private int maxPkgIdx;
	public AddAnonymousGroup(Shell parentShell, SessionObject session) {
		super(parentShell);
		this.session	=	session;
	}

	private Shell  sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelbutton = null;
	private Label groupNameLabel = null;
	private Text grpNameText = null;
	private Label templateIndexLabel = null;
	private Text templateIndexText = null;
	private Label agingLabel = null;
	private Label ipLabel = null;
	private Text ipText = null;
	private Label managerNameLabel = null;
	private Text mgrText = null;
	private Text separator = null;
	private boolean newRecord = false;
	private Display display = null;
	private Label ipExampleLabel = null;
	private Combo agingCombo = null;
	private Combo managerNameCombo = null;
	/**
	 * The public result fields below are written only by a successful Ok, so they keep these
	 * initial values after Cancel.
	 */
	public String 				groupName		= "";
	public String 				ipAddress		= "";
	/**
	 * Both masks keep their defaults (64 and 32) when the IP range has no "/" part; otherwise both
	 * take the same parsed value.
	 */
	public byte 				ipMask			= 64;
	public byte 				ipMaskv4		= 32;
	public String 				templateIndex	= "";
	public String 				aging			= "";
	public String 				mgerName	= "";
	public boolean status = false;
	public AnonymousGroup obj = null;
	

	@Override
	public void create() {
		super.create();
		// Set after super.create(), because the shell and the title area exist only once it
		// returns.
		getShell().setText("Add Anonymous Group");
		setTitle("Create Anonymous Group");
		setMessage("This page creates Anonymous Group");
	}

	public Control createDialogArea(Composite parent) {
		// With a null layout nothing sizes the children, so each widget gets explicit bounds and
		// the parent is sized by hand.
		parent.setLayout(null);		
		createComposite(parent);
		parent.setSize(new Point(402, 225));
		return parent;
	}

	private void createComposite(Composite parent) {
		
		composite = new Composite(parent, SWT.NONE);
		composite.setSize(new Point(402, 225));
		composite.setLayout(null);
		groupNameLabel = new Label(composite, SWT.NONE);
		groupNameLabel.setBounds(new Rectangle(20, 23, 85, 22));
		groupNameLabel.setText("Group Name");
		grpNameText = new Text(composite, SWT.BORDER);
		grpNameText.setTextLimit(44);
		grpNameText.setBounds(new Rectangle(114, 18, 260, 20));
		ipLabel = new Label(composite, SWT.NONE);
		ipLabel.setBounds(new Rectangle(20, 52, 82, 22));
		ipLabel.setText("IP Range");
		ipText = new Text(composite, SWT.BORDER);
		ipText.setBounds(new Rectangle(114, 49, 260, 20));
		ipExampleLabel = new Label(composite, SWT.NONE);
		ipExampleLabel.setBounds(new Rectangle(114, 72, 182, 12));
		ipExampleLabel.setText("Example: 10.10.10.10/32");
		templateIndexLabel = new Label(composite, SWT.NONE);
		templateIndexLabel.setBounds(new Rectangle(20, 98, 82, 22));
		templateIndexLabel.setText("Template Index");
		templateIndexText = new Text(composite, SWT.BORDER);
		templateIndexText.setBounds(new Rectangle(114, 95, 260, 20));
		agingLabel = new Label(composite, SWT.NONE);
		agingLabel.setBounds(new Rectangle(20, 124, 87, 20));
		agingLabel.setText("Aging");
		agingCombo = new Combo(composite, SWT.NONE);
		agingCombo.setBounds(new Rectangle(114, 122, 260, 20));
		agingCombo.add("True");
		agingCombo.add("False");
		agingCombo.setText("False");
		managerNameLabel = new Label(composite, SWT.NONE);
		managerNameLabel.setBounds(new Rectangle(20, 153, 87, 20));
		managerNameLabel.setText("Manager Name");
		managerNameCombo = new Combo(composite,SWT.BORDER);
		managerNameCombo.setBounds(new Rectangle(114, 150, 260, 20));
		managerNameCombo.add("SM");
		managerNameCombo.add("Gx");
		managerNameCombo.add("None");
		managerNameCombo.setText("None");
		okbutton = new Button(composite, SWT.NONE);
		okbutton.setBounds(new Rectangle(170, 180, 100, 22));
		okbutton.setText("Ok");		
		cancelbutton = new Button(composite, SWT.NONE);
		cancelbutton.setBounds(new Rectangle(275, 180, 100, 22));
		cancelbutton.setText("Cancel");
		
		
		// One listener serves both buttons: any widget other than Ok counts as Cancel.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if(okbutton.equals(event.widget)) {
					if(verify()) {
						String ipRangeParts[] = ipText.getText().trim().split("/");
						groupName = grpNameText.getText();
						if(ipRangeParts.length > 0) {
							ipAddress = ipRangeParts[0];
						}
						if(ipRangeParts.length > 1) {
							// verify() does not check the mask: a non-numeric or out-of-range one,
							// such as "300", keeps the dialog open with an error.
							try {
								ipMask = Byte.parseByte(ipRangeParts[1]);
								ipMaskv4 = Byte.parseByte(ipRangeParts[1]);
							} catch (NumberFormatException e) {
								setErrorMessage("Enter the correct IP Range mask");
								return;
							}

						}
						templateIndex = templateIndexText.getText();
						aging = agingCombo.getText();
						mgerName = managerNameCombo.getText();
						// status becomes true only here, after every value has been copied.
						status = true;
						close();
					}
				}
				else { 
					status = false;
					close();
				}
			}
		};	
		
		okbutton.addListener(SWT.Selection, listener);
		cancelbutton.addListener(SWT.Selection, listener);
		// Template index accepts digits only, at most four of them
		templateIndexText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				// e.text is the inserted text (several characters for a paste) and is empty for a
				// deletion, so the loop below is skipped on a delete.
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				// Once four characters are present, any further input except backspace is
				// refused.
				if (templateIndexText.getText().length() > 3 && e.character != SWT.BS) e.doit = false;
				for (int i = 0; i < chars.length; i++) {
					// A single non-digit anywhere in the inserted text refuses the whole
					// insertion.
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						
					}
					
				}
			}
		});
		
		
	}
	/**
	 * Checks run in order and return false at the first failure, leaving that failure's message in
	 * the title area.
	 */
	private boolean verify(){
		boolean check = true;
		try {
			if(grpNameText.getText().trim().length()==0){
				setErrorMessage("Enter the Group Name");
				return false;
			}
			
			if(ipText.getText().trim().length()==0){
				setErrorMessage("Enter the IP Address");
				return false;
			}
			if(templateIndexText.getText().trim().length()==0){
				setErrorMessage("Enter the Template Index");
				return false;
			}
			
			// SCE8000 allows indices 0 to 4999. SCE10000, or any name starting with "vSCE", uses
			// the policy package count less two and less the add-on packages. Other platform
			// strings leave maxPkgIdx as it was.
			String platformInfo = SePlatformData.getPlatformDataFromSessionObject(session);
			if (platformInfo.equals("SCE8000")) {
				maxPkgIdx = 5000;
			}else if(platformInfo.equals("SCE10000") || (platformInfo.startsWith("vSCE"))) {
				maxPkgIdx = Policy.MAX_PACKAGES - 2 - Policy.MAX_ADD_ON_PACKAGES;
			}
			
			// The bound is exclusive and the message shows the inclusive range: with 5000, an
			// index of 5000 is refused and the text reads "(0-4999)".
			if(new Integer(templateIndexText.getText().trim().toString())>=maxPkgIdx){
				   setErrorMessage("Template Index is out of range (0-" + (maxPkgIdx-1) + ")");
				   return false;
			}

			if(agingCombo.getText().trim().length()==0){
				setErrorMessage("Enter the Ageing value");
				return false;
			}
			// The aging combo is editable, so typed text is possible; the comparison ignores case,
			// so "TRUE" passes, while the untrimmed combo text is what gets stored.
			if(agingCombo.getText().trim().equalsIgnoreCase("true") || agingCombo.getText().trim().equalsIgnoreCase("false")){
				
			} else {
				setErrorMessage("Enter the correct Ageing value (True/false)");
				return false;
			}
		
			// Manager names are matched exactly after trimming, so "gx" is refused.
			if(managerNameCombo.getText().trim().equals("SM") || managerNameCombo.getText().trim().equals("Gx") || 
					managerNameCombo.getText().trim().equals("None")){
				
			}else{
				setErrorMessage("Enter the Manager Name (SM/Gx/None) only");
				return false;
			}	
			
			if(managerNameCombo.getText().trim().equals("SM") || managerNameCombo.getText().trim().equals("Gx") || 
					managerNameCombo.getText().trim().equals("None")){
			}else{
				setErrorMessage("Enter the Manager Name (SM/Gx/None) only");
				return false;
			}
		}catch(Exception ex){
			System.out.println("Error: AddAnonymousGroup "+ex);
		}
		 return check;
	}

	public static void main(String args[]) {
	}	
}

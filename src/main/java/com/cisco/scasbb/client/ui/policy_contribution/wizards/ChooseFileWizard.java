package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import java.io.File;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A one-page wizard that chooses an existing file of one type.
 */
public class ChooseFileWizard extends Wizard {

	private final String extension;
	private final String fileTypeName;
	private final String description;
	private Text pathText;
	/** set only when the wizard finishes */
	private String filePath = null;

	/**
	 * @param title
	 *            the wizard's title
	 * @param extension
	 *            the extension that the file dialog shows, without the dot
	 * @param fileTypeName
	 *            the name of the file type
	 * @param description
	 *            the text at the top of the page
	 */
	public ChooseFileWizard(String title, String extension, String fileTypeName,
			String description) {
		setWindowTitle(title);
		this.extension = extension;
		this.fileTypeName = fileTypeName;
		this.description = description;
	}

	public void addPages() {
		WizardPage page = new WizardPage("chooseFile") {
			public void createControl(Composite parent) {
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(3, false));
				Label text = new Label(composite, SWT.WRAP);
				text.setText(description);
				text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
				new Label(composite, SWT.NONE).setText(fileTypeName + " file:");
				pathText = new Text(composite, SWT.BORDER | SWT.SINGLE);
				pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				pathText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// Only an existing regular file completes the page; a directory does not.
						boolean exists = new File(pathText.getText()).isFile();
						// An empty field shows no error but still leaves the page incomplete.
						setErrorMessage(exists || pathText.getText().length() == 0 ? null
								: "The file does not exist");
						setPageComplete(exists);
					}
				});
				Button browse = new Button(composite, SWT.PUSH);
				browse.setText("Browse...");
				browse.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
						// The filter becomes *.<extension>, e.g. txt gives *.txt.
						dialog.setFilterExtensions(new String[] { "*." + extension });
						dialog.setFilterNames(new String[] { fileTypeName + " (*." + extension + ")" });
						String path = dialog.open();
						// A canceled file dialog returns null and keeps the typed path.
						if (path != null) {
							pathText.setText(path);
						}
					}
				});
				setControl(composite);
				// Stays incomplete until the field names an existing file.
				setPageComplete(false);
			}
		};
		page.setTitle(getWindowTitle());
		page.setDescription("Select the " + fileTypeName + " file");
		addPage(page);
	}

	public boolean performFinish() {
		// Finish is enabled only on a complete page, so the path named an existing file when it
		// was last edited.
		filePath = pathText.getText();
		return true;
	}

	/**
	 * @return the chosen file, or null unless the wizard finished
	 */
	public String getFilePath() {
		return filePath;
	}
}

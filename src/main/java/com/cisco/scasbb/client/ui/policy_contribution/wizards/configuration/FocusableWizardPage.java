package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page that gives the focus to one of its controls when it is shown.
 */
public abstract class FocusableWizardPage extends WizardPage
{

    protected FocusableWizardPage( String pageName )
    {
        super( pageName );
    }

    /**
     * @return the control that takes the focus when the page is shown
     */
    protected abstract Control getControlToFocus();

    public void setVisible( boolean visible )
    {
        // The page is shown first, since a hidden control cannot take the focus.
        super.setVisible( visible );
        Control control = getControlToFocus();
        // The control may not exist yet, or may already be disposed.
        if ( visible && control != null && !control.isDisposed() )
        {
            control.setFocus();
        }
    }
}

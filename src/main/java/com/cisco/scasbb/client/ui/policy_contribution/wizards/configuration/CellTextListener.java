/*
 * Listens to the text control laid over one table cell. On focus-out or Return it passes the typed
 * text to the CellEditListener for that row, item and column, then disposes the control. On Escape
 * it only disposes the control, so the cell is left unchanged.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Ends the in-place edit of one cell: focus out or Return keeps the text, Escape drops it.
 */
final class CellTextListener implements Listener
{

    private final CellEditListener cellEditListener;

    private final int row;

    private final TableItem item;

    private final int column;

    private final Text text;

    CellTextListener( CellEditListener cellEditListener, int row, TableItem item, int column, Text text )
    {
        this.cellEditListener = cellEditListener;
        this.row = row;
        this.item = item;
        this.column = column;
        this.text = text;
    }

    public void handleEvent( final Event e )
    {
        if ( e.type == SWT.FocusOut )
        {
            cellEditListener.setText( row, item, column, text.getText() );
            text.dispose();
        }
        else if ( e.type == SWT.Traverse && e.detail == SWT.TRAVERSE_RETURN )
        {
            cellEditListener.setText( row, item, column, text.getText() );
            text.dispose();
            // Clearing doit keeps Return from also traversing, for example to the shell's default
            // button.
            e.doit = false;
        }
        else if ( e.type == SWT.Traverse && e.detail == SWT.TRAVERSE_ESCAPE )
        {
            // Clearing doit keeps Escape from also closing the dialog around the table.
            text.dispose();
            e.doit = false;
        }
    }
}

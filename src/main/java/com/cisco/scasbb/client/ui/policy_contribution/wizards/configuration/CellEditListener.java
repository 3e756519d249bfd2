/*
 * Turns a mouse click on the device table into in-place editing of the clicked cell. handleEvent
 * finds the cell under the pointer, skips the first column, and places a new Text over that cell
 * through the shared TableEditor. A CellTextListener is attached to that Text for focus-out and
 * traverse events. It receives this listener and the row, item and column, so it can hand the
 * typed value to setText. setText writes the value into the table row and into the page's matching
 * DeviceData, then rechecks the page.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditListener implements Listener
{
    /**
     * Owning page; its table and sceDevices are read and written directly, with table row index
     * used as the sceDevices index.
     */
    final ScePasswordPage page;

	private final TableEditor editor;


    CellEditListener( ScePasswordPage page, TableEditor editor )
    {
		this.page = page;
		this.editor = editor;
	}

	public void handleEvent( final Event event )
    {
        Rectangle clientArea = page.table.getClientArea();
        Point pt = new Point( event.x, event.y );
        // Scans rows starting at the first visible one, testing each cell's bounds against the
        // click point.
        int index = page.table.getTopIndex();
        while ( index < page.table.getItemCount() )
        {
            boolean visible = false;
            final TableItem item = page.table.getItem( index );
            for ( int i = 0; i < page.table.getColumnCount(); i++ )
            {
                Rectangle rect = item.getBounds( i );
                if ( rect.contains( pt ) )
                {
                    final int column = i;
                	final int row = index;
					// Column 0 holds the device IP and is never opened for editing.
					if ( column == 0 )
                    {
                        return; // IP address.
                    }
                    int style = SWT.NONE;
                    if ( column == 2 )
                    {
                    	style = SWT.PASSWORD;
                    }
                    final Text text = new Text( page.table, style );
                    Listener textListener = new CellTextListener(this, row, item, column, text);
                    text.addListener( SWT.FocusOut, textListener);
                    text.addListener( SWT.Traverse, textListener);
                    editor.setEditor( text, item, i );
                    text.setText( item.getText( i ) );
                    text.selectAll();
                    text.setFocus();
                    return;
                }
                // Tracks whether this row overlaps the visible client area at all.
                if ( !visible && rect.intersects( clientArea ) )
                {
                    visible = true;
                }
            }
            // A row with no cell in the client area lies below the visible part, so no later row
            // can hold the click and the scan stops.
            if ( !visible )
                return;
            index++;
        }
    }

	/**
	 * Column 2 is shown masked, e.g. "abc" appears as three echo characters, while the unmasked
	 * text goes to the device; columns 1 to 3 map to user name, password and PRPC port.
	 */
	void setText(final int row, final TableItem item, final int column, String text)
	{
		String msg = text;
		if ( column == 2 )
		{
			msg = page.getPasswordText( text );
		}
		item.setText( column, msg );        		
		if ( column == 1 )
		{
			page.sceDevices[row].setUserName( text );
		}
		if ( column == 2 )
		{
			page.sceDevices[row].setPassword( text );
		}
		if ( column == 3 )
		{
			page.sceDevices[row].setPRPCPort( text );
		}
		
		page.checkCompletePage();
	}
}

/*
 * Click handler for a history dialog button that only cancels the dialog, leaving the history
 * screen and its entries as they are.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class HistoryCancelListener implements DialogInterface.OnClickListener
    {
    	final wiki_History history;
    	
        HistoryCancelListener (final wiki_History value)
    	{
    		this.history = value;
    	}

		public final void onClick(final DialogInterface dialog, final int whichButton)
        {
			dialog.cancel();
        }
    }

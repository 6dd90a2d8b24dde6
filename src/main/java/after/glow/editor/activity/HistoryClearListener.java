/*
 * On click, deletes all stored history, then calls the history screen's onResume so that it runs
 * against the emptied store.
 */
package after.glow.editor.activity;

import android.content.DialogInterface;

final class HistoryClearListener implements DialogInterface.OnClickListener
{
	final wiki_History history;
	HistoryClearListener (final wiki_History value)
	{
		this.history = value;
	}
	public final void onClick(final DialogInterface dialog, final int whichButton)
    {
		// Delete all history entries.
		after.glow.editor.storage.History.deleteAllHistory();
		history.onResume();
    }
}

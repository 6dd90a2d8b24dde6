/*
 * Confirm button handler that asks the application's facebookManager to log in for the given
 * activity, handing it the stored Runnable, and then cancels the dialog.
 */
package after.glow.editor.activity;

import after.glow.editor.wikiApplication;

import android.app.Activity;
import android.content.DialogInterface;

final class RunnableConfirmListener implements DialogInterface.OnClickListener
{
  final wiki_Chat chat;
  Activity activity = null;
  Runnable action = null;

  public RunnableConfirmListener(wiki_Chat chat, Activity activity, Runnable action)
  {
  	this.chat = chat;
    this.activity = activity;
    this.action = action;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The login request is made before the dialog is cancelled, so the login call starts while the
    // dialog is still showing.
    wikiApplication.facebookManager.login(this.activity, this.action);
    dialog.cancel();
  }
}

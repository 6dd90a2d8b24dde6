/*
 * Holds one publishAction call that waited for login and replays it with the same activity, action
 * type and raw parameters. Passing loginIfNecessary false means a session that is still invalid
 * makes the replay do nothing instead of prompting again.
 */
package after.glow.editor.facebook;

import android.app.Activity;

final class PendingShare implements Runnable {
	final FacebookManager manager;
    private final int actionType;
    private final String param1;
    private final String param2;
    private final String param3;
    private final Activity activity;
    
    PendingShare(FacebookManager fb, Activity parentActivity, int paramActionType, String paramParam1, String paramParam2, String paramParam3)
	{
		manager = fb;
		activity = parentActivity;
	    actionType = paramActionType;
	    param1 = paramParam1;
	    param2 = paramParam2;
	    param3 = paramParam3;
	}
	
	@Override
	public final void run() {
		manager.publishAction(activity, actionType, param1, param2, param3, false);
	}
}

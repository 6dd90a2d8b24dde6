package after.glow.editor.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Dialog listener that prints reported errors and ignores everything else.
 * 
 */
public abstract class DialogListenerAdapter implements Facebook.DialogListener {

	/**
	 * Error callbacks only print the stack trace. This one is final, so subclasses can replace
	 * only the other two.
	 */
	@Override
	public final void onError(final DialogError e) {
		e.printStackTrace();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFacebookError(final FacebookError e) {
		e.printStackTrace();
	}
}

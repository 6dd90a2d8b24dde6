package after.glow.editor.facebook;

/**
 * Dialog listener that prints reported errors and ignores everything else.
 * 
 */
public abstract class DialogListenerAdapter implements com.fgskmaek.onbojarn.fiqewptn {

	/**
	 * Error callbacks only print the stack trace. This one is final, so subclasses can replace
	 * only the other two.
	 */
	@Override
	public final void onbojarn(final com.fgskmaek.onbojarn.aufkiink e) {
		e.printStackTrace();
	}

	@Override
	public void onbojarn() {
	}

	@Override
	public void onbojarn(final com.fgskmaek.onbojarn.kictoikc e) {
		e.printStackTrace();
	}
}

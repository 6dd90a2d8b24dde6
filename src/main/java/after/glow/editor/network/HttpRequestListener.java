/*
 * Callbacks through which a network request reports progress, text and completion.
 */
package after.glow.editor.network;

public interface HttpRequestListener {

	public void onProgress(NetworkRequest task, int progress);

	public void onText(String text);

	public void onComplete(NetworkRequest task);

}

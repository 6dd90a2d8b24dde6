/*
 * Public mutable record of one advertisement's placement, size, links and dialog text, with no
 * behaviour of its own.
 */
package after.glow.editor.ads;

public final class AdEntry {
	public int id;
	public int position;
	public int sortOrder;
	public int count;
	public String title;
	public int type;
	public int width;
	public int height;
	public String url;
	public String label;
	public String iconUrl;
	public String packageName;
	public String message;
	public String positiveLabel;
	public String negativeLabel;
}

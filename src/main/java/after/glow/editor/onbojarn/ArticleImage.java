package after.glow.editor.onbojarn;

import android.graphics.Bitmap;

/**
 * A gallery entry: its link and titles, and its images once they are loaded.
 */

public final class ArticleImage
{
	/**
	 * Both images start null and status starts at 0 until something loads them.
	 */
	final GalleryAdapter owner;
	public Bitmap largeImage;
    public Bitmap smallImage;
    public int status;
    public String link;
    public String title;
    public String subtitle;

    public ArticleImage(GalleryAdapter owner, String link, String title, String subtitle)
    {
    	this.owner = owner;
        this.largeImage = null;
        this.smallImage = null;
        this.status = 0;
        this.link = link;
        this.title = title;
        this.subtitle = subtitle;
    }
}

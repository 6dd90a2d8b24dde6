package after.glow.editor.onbojarn;

import android.graphics.Bitmap;

/**
 * A gallery entry: its link, thumbnail link and caption, and its images once they are loaded.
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
    public String thumbUrl;
    public String subtitle;

    public ArticleImage(GalleryAdapter owner, String link, String thumbUrl, String subtitle)
    {
    	this.owner = owner;
        this.largeImage = null;
        this.smallImage = null;
        this.status = 0;
        this.link = link;
        this.thumbUrl = thumbUrl;
        this.subtitle = subtitle;
    }
}

package after.glow.editor.onbojarn;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's views so they are looked up only once.
 */
class ArticleMiniViewHolder {
	/** The image view. */
	ImageView imageView;
	
	/** The title text view. */
	TextView title;
	
	/** The subtitle text view. */
	TextView subtitle;
	
	/** The additional info text view. */
	TextView detail;
        int position;
}

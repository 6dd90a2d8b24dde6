/*
 * Groups one ImageView and three TextViews of a row, with no logic.
 */
package after.glow.editor.onbojarn;

import android.widget.ImageView;
import android.widget.TextView;

class RowHolder
{
	ImageView imageView;
	TextView textView;
	TextView timeView;
	TextView nameView;
}

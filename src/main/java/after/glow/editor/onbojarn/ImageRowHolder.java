/*
 * Holds the title, subtitle, summary and image views of one row.
 */
package after.glow.editor.onbojarn;

import android.widget.ImageView;
import android.widget.TextView;

class ImageRowHolder
{
   TextView titleView;
   TextView subtitleView;
   ImageView imageView;
   TextView summaryView;
}

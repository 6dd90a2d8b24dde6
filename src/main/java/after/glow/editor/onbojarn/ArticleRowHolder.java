/*
 * getView fills these fields once per inflated row and keeps them as the row's tag for reuse.
 */
package after.glow.editor.onbojarn;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Views of one article row.
class ArticleRowHolder
{
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    Button actionButton;
    LinearLayout rowLayout;
}

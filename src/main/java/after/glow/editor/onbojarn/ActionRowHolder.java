/*
 * Holds the title text and action button of one list row.
 */
package after.glow.editor.onbojarn;

import android.widget.Button;
import android.widget.TextView;

class ActionRowHolder
{
    TextView titleView;
    Button actionButton;
}

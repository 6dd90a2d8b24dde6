/*
 * Bundles references to one row's layout, labels, button, icon and text views in package-private
 * fields, with no behaviour.
 */
package after.glow.editor.onbojarn;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ButtonRowViewHolder {
	LinearLayout container;
	TextView label;
	TextView count;
	Button actionButton;
	ImageView icon;
	TextView footer;
	TextView header;
	TextView date;
	TextView summary;
}

/*
 * Holds one package-private TextView reference and defines no behaviour.
 */
package after.glow.editor.onbojarn;

import android.widget.TextView;

class TitleViewHolder {
	TextView title;
}

/*
 * Implements AdWhirl's layout callback interface. It keeps the layout, activity and context given
 * at construction, and its generic callback does nothing.
 */
package after.glow.editor.ads;

import android.app.Activity;
import android.content.Context;

import com.adwhirl.AdWhirlLayout;

public final class AdWhirlCallback implements AdWhirlLayout.AdWhirlInterface {

	private Activity activity;
	private AdWhirlLayout layout;
	private Context context;

	public AdWhirlCallback(AdWhirlLayout layout, Activity activity,
			Context context) {
		this.layout = layout;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void adWhirlGeneric() {
	}

}

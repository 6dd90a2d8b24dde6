/*
 * Watches a view group for added children and forces banner images to a minimum size, stretched to
 * fill.
 */
package after.glow.editor.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class ImageScaleListener implements ViewGroup.OnHierarchyChangeListener {

	final AdManager manager;
	private final int minHeight;
	private final int minWidth;

	ImageScaleListener(AdManager manager, int minHeight, int minWidth) {
		this.manager = manager;
		this.minHeight = minHeight;
		this.minWidth = minWidth;
	}

	@Override
	public final void onChildViewAdded(View parent, View child) {
		// Only a RelativeLayout child whose first child is an ImageView is changed. Any other
		// added child is left as it is.
		if (child instanceof RelativeLayout) {
			final RelativeLayout layout = (RelativeLayout) child;
			final View topChild = layout.getChildAt(0);
			if (topChild instanceof ImageView) {
				ImageView image = (ImageView) topChild;
				image.setMinimumHeight(minHeight);
				image.setMinimumWidth(minWidth);
				// FIT_XY stretches the image to the view's bounds without keeping its aspect
				// ratio, so it covers at least minWidth by minHeight.
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}

		}
	}

	@Override
	public final void onChildViewRemoved(View parent, View child) {
	}
}

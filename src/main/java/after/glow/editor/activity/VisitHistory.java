package after.glow.editor.activity;

import android.app.Activity;

/**
 * The article screen's current history visit: the page being read, cleared while a new page
 * loads.
 */
final class VisitHistory {
	String currentVisit;
	void setCurrentVisit(Activity activity, String title) { currentVisit = title; }
}

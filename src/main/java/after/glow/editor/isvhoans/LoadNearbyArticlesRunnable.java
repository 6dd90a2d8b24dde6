/*
 * Runs on the UI thread and reloads nearby articles on the wiki_NearMe activity stored in
 * LocationFinder.nearMeActivity.
 */
package after.glow.editor.isvhoans;

final class LoadNearbyArticlesRunnable implements Runnable {
	final LocationResultHandler handler;

	LoadNearbyArticlesRunnable(LocationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		LocationFinder.nearMeActivity.loadNearbyArticles();
	}
}

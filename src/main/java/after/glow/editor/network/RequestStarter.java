/*
 * Runnable that starts a network request and first sets the application-wide started flag.
 */
package after.glow.editor.network;

import after.glow.editor.StringIds;
import after.glow.editor.wikiApplication;

final class RequestStarter implements Runnable {

	final NetworkRequest request;

	RequestStarter(NetworkRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		// A request whose state is anything but 0 is left untouched.
		if (request.state == 0) {
			wikiApplication.requestStarted=true;
			
			request.initState();
			request.setStatusText(wikiApplication.appContext.getString(StringIds.statusStarting));
			request.execute();
		}
	}
}

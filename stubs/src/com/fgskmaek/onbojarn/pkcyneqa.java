// Stand-in for the Facebook SDK's request listener (AsyncFacebookRunner.RequestListener), under the
// name the app uses.
package com.fgskmaek.onbojarn;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface pkcyneqa {
	void onComplete(String response);

	void onIOException(IOException e, Object state);

	void onFileNotFoundException(FileNotFoundException e, Object state);

	void onMalformedURLException(MalformedURLException e, Object state);

	void onFacebookError(kictoikc e, Object state);
}

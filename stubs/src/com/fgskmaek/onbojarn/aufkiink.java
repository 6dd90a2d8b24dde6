// Stand-in for the Facebook SDK's dialog error (DialogError), under the name the app uses.
package com.fgskmaek.onbojarn;

public class aufkiink extends Throwable {
	public aufkiink(String message) {
		super(message);
	}
}

// Stand-in for the Facebook SDK's error (FacebookError), under the name the app uses.
package com.fgskmaek.onbojarn;

public class kictoikc extends RuntimeException {
	public kictoikc(String message) {
		super(message);
	}
}

// Stand-in for the Facebook SDK's dialog listener (Facebook.DialogListener), under the names the app
// uses: onbojarn(Bundle) = complete, onbojarn() = cancel, onbojarn(aufkiink) = dialog error,
// onbojarn(kictoikc) = Facebook error.
package com.fgskmaek.onbojarn;

import android.os.Bundle;

public interface fiqewptn {
	void onbojarn(Bundle values);

	void onbojarn();

	void onbojarn(aufkiink e);

	void onbojarn(kictoikc e);
}

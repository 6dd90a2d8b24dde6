/*
 * Gives AsyncFacebookRunner request listeners one shared handling for four failure callbacks: each
 * logs the exception message under the "Facebook" tag and prints the stack trace, ignoring the
 * state object. The class is abstract, so subclasses supply the interface's remaining callbacks.
 */
package after.glow.editor.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookErrorListener implements AsyncFacebookRunner.RequestListener {
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        // String.valueOf turns a null message into the text "null", so Log.e never gets a null
        // message.
        Log.e("Facebook", String.valueOf(e.getMessage())); e.printStackTrace();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e("Facebook", String.valueOf(e.getMessage())); e.printStackTrace();
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Log.e("Facebook", String.valueOf(e.getMessage())); e.printStackTrace();
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e("Facebook", String.valueOf(e.getMessage())); e.printStackTrace();
    }
}

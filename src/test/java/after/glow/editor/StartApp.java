package after.glow.editor;

import after.glow.editor.activity.wiki_MainMenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric plays the host, which creates wikiApplication and then the
 * launcher, wiki_MainMenu, as the manifest declares. The base starts the replacement server and
 * points the server setting at it; this prints what the main menu shows.
 * Not part of the test suite (its name matches no test pattern); run it with -Dtest=StartApp.
 */
public class StartApp extends AppTestCase {
	@Test
	public void start() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		System.out.println("Server: " + wikiApplication.serverUrl);
		System.out.println("Screen: " + menu.getTitle());
		print(menu.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) System.out.println("  [" + ((Button) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}

/*
 * Starts the main menu activity under Robolectric and checks, in one pass, the application class,
 * the screen title, the seven entry labels, that the options menu has no refresh item, and that
 * tapping History starts the history screen.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_History;
import after.glow.editor.activity.wiki_MainMenu;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class MainMenuTest extends AppTestCase {
	@Test
	public void appStartsAndMainMenuOffersItsEntries() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof wikiApplication);
		assertEquals("Wiki Reader", menu.getTitle().toString());
		// The ids and labels arrays are paired by index, so a new entry needs its label at the
		// same position in both.
		int[] ids = {ViewIds.mainSearch, ViewIds.mainRandom, ViewIds.mainHistory, ViewIds.mainPopular, ViewIds.mainLiveFeed, ViewIds.mainNearMe, ViewIds.mainAbout};
		String[] labels = {"Search", "Random article", "History", "Popular", "Live feed", "Near me", "About"};
		for (int i = 0; i < ids.length; i++) assertEquals(labels[i], ((Button) menu.findViewById(ids[i])).getText().toString());
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		assertNull(options.findItem(ViewIds.menuRefresh));
		menu.findViewById(ViewIds.mainHistory).performClick();
		assertEquals(wiki_History.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}

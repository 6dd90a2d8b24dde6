/*
 * Robolectric tests of the chat screens: reading and sending messages, signing in with a Facebook
 * persona, checking and saving chat settings, ignoring a user from the profile popup, how server
 * replies appear, and the profile picture fallbacks. Messages from other users are put on the test
 * server with raw form posts. reply turns the server URL into a fixed reply: a result byte
 * followed by UTF strings. settings writes the preferences and reloads them into wikiApplication,
 * which the chat screens read. Every step that reaches the server is followed by waitForRequests
 * before the test asserts.
 */
package after.glow.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import after.glow.editor.activity.wiki_Chat;
import after.glow.editor.activity.wiki_Chat_Preferences;
import after.glow.editor.activity.wiki_Chat_ProfilePopup;
import after.glow.editor.onbojarn.ChatMsgListAdapter;
import after.glow.editor.storage.IgnoreItem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestCase {
	/** Another chat user's client posts to the server. */
	private static void command(String form) throws Exception {
		// A POST straight to the test server, outside the app, as another client would send it.
		HttpURLConnection c = (HttpURLConnection) new URL(server.serverUrl()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// getInputStream waits for the server's reply, so the posted command has been handled
		// before the test goes on. The body itself is not needed.
		c.getInputStream().close();
	}

	private static void post(String topic, String uid, String text) throws Exception {
		// sid=other marks the post as coming from a session other than the app's own. Topic and
		// text are URL-encoded because they can hold characters such as "&" and spaces, and uid is
		// sent as it is. upic points at an image on the test server, made by replacing "wiki2" in
		// its URL.
		command("Command=Wiki2_SendChatMsg&sid=other&top=" + URLEncoder.encode(topic, "UTF-8") + "&uid=" + uid + "&m=" + URLEncoder.encode(text, "UTF-8") + "&upic="
				+ URLEncoder.encode(server.serverUrl().replace("wiki2", "img/red.png"), "UTF-8"));
	}

	/** Sets the reply of the fixed-reply server: a result code, then the texts. */
	private static String reply(int code, String... texts) throws Exception {
		// DataOutputStream writes the code as one byte and each text as a two-byte length followed
		// by modified UTF-8. Tests call this again without setting serverUrl again when they only
		// need a different next reply.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(code);
		for (String text : texts) out.writeUTF(text);
		return answerWith(bytes.toByteArray());
	}

	private void settings(boolean persona, String userId, String profile) {
		// commit writes the values synchronously. loadSettings then copies them into
		// wikiApplication so the open chat uses them on its next send.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_facebook_persona", persona)
				.putString("chat_user_id", userId).putString("chat_prof_msg", profile).commit();
		wikiApplication.loadSettings(app);
	}

	private static wiki_Chat openChat(String topic) {
		// The topic travels in the "hardCodedData" extra. setup takes the activity through create,
		// start and resume before the first server request is awaited.
		wiki_Chat chat = Robolectric.buildActivity(wiki_Chat.class, new Intent().putExtra("hardCodedData", topic)).setup().get();
		waitForRequests();
		return chat;
	}

	private static View row(wiki_Chat chat, int position) {
		ListView list = chat.getListView();
		// Builds a fresh row from the adapter instead of reading a laid-out child of the list, so
		// no layout pass is needed.
		return list.getAdapter().getView(position, null, list);
	}

	private static void send(wiki_Chat chat, String text) {
		((EditText) chat.findViewById(ViewIds.messageInput)).setText(text);
		chat.findViewById(ViewIds.sendButton).performClick();
		waitForRequests();
	}

	private static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		waitForRequests();
	}

	@Test
	public void readChatShowsMessagesAndRefreshLoadsNewerOnes() throws Exception {
		post("Danube & Rhine", "alice", "Hello there");
		post("Danube & Rhine", "bob", "Spam");
		// The second user is ignored before the chat opens, so that user's message is listed but
		// its text shows as "<ignored>".
		wikiApplication.databaseAccess.insertIgnoreItem("bob");
		wiki_Chat chat = openChat("Danube & Rhine");
		assertEquals(2, chat.getListView().getAdapter().getCount());
		View first = row(chat, 0);
		assertEquals("alice", text(first, ViewIds.msg_title));
		// The subtitle shows how long ago the message was sent, in whole seconds, and the seconds
		// are singular or plural.
		assertTrue(text(first, ViewIds.msg_subtitle).matches("\\d+ seconds? ago"));
		assertEquals("Hello there", text(first, ViewIds.msg_detail));
		assertEquals("<ignored>", text(row(chat, 1), ViewIds.msg_detail));
		post("Danube & Rhine", "alice", "Anyone?");
		// A refresh loads only what is new, so the third message is added at the end as row 2.
		shadowOf(chat).clickMenuItem(ViewIds.menuRefresh);
		waitForRequests();
		assertEquals(3, chat.getListView().getAdapter().getCount());
		assertEquals("Anyone?", text(row(chat, 2), ViewIds.msg_detail));
	}

	@Test
	public void sendPostsTheMessageOrShowsWhatIsMissing() {
		settings(false, "carol", "");
		wiki_Chat chat = openChat("Send");
		EditText input = (EditText) chat.findViewById(ViewIds.messageInput);
		input.setText(" Hi all ");
		// Enter, pressed down and released, sends the message like the send button does. The text
		// is trimmed to "Hi all" and the input field is cleared.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitForRequests();
		assertEquals("", input.getText().toString());
		assertEquals(1, chat.getListView().getAdapter().getCount());
		assertEquals("carol", text(row(chat, 0), ViewIds.msg_title));
		assertEquals("Hi all", text(row(chat, 0), ViewIds.msg_detail));
		// Only spaces count as no message, so a prompt is shown and nothing is sent.
		send(chat, "  ");
		assertEquals("Type a message first.", dialogText());
		// With no user ID the send is refused. The positive button opens the chat settings, and
		// the list stays at one message.
		settings(false, null, "");
		send(chat, "Hello");
		assertEquals("Set a chat user ID in chat settings first.", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(wiki_Chat_Preferences.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, chat.getListView().getAdapter().getCount());
	}

	@Test
	public void facebookPersonaSignsInSavesSettingsAndSendsUnderItsName() {
		// The persona is on but no user ID is set, so a send first asks to sign in. No test user
		// exists yet, so the first sign-in fails with a toast.
		settings(true, null, "Hi from Dana");
		wiki_Chat chat = openChat("Persona");
		send(chat, "Hello");
		assertEquals("Sign in to send chat messages?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook login failed: "));
		// With a test user set, the next sign-in succeeds. The app saves the chat settings on the
		// server using the profile's name as uid and the stored profile message.
		Facebook.setTestUser("token-dana", "{\"id\":\"5001\",\"name\":\"Dana & Fb\",\"username\":\"dana.fb\",\"picture\":\"http://pic.example/dana.png?width=50&height=50\"}");
		send(chat, "Hello");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Logged in to Facebook", ShadowToast.getTextOfLatestToast());
		assertEquals("Wiki2_SaveChatSettings", server.commands.get(server.commands.size() - 1));
		assertEquals("Dana & Fb", server.chatSettings.get(wikiApplication.sessionId).get("uid"));
		assertEquals("Hi from Dana", server.chatSettings.get(wikiApplication.sessionId).get("pmsg"));
		send(chat, "Hello");
		assertEquals("Dana & Fb", text(row(chat, 0), ViewIds.msg_title));
		assertEquals("Hello", text(row(chat, 0), ViewIds.msg_detail));
		// The adapter keeps the sender's picture link from the profile, and the query string is
		// kept unchanged.
		assertEquals("http://pic.example/dana.png?width=50&height=50", ((ChatMsgListAdapter) chat.getListView().getAdapter()).messages.get(0).url);
	}

	@Test
	public void chatSettingsAreCheckedSavedAndUsedForTheNextSend() {
		settings(false, null, "");
		wiki_Chat chat = openChat("Settings");
		shadowOf(chat).clickMenuItem(ViewIds.menuPreferences);
		Intent intent = shadowOf(chat).getNextStartedActivity();
		// Built from the intent the chat started, as Android would build it.
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class, intent).setup().get();
		((CheckBoxPreference) prefs.findPreference("use_facebook_persona")).setChecked(false);
		EditTextPreference userId = (EditTextPreference) prefs.findPreference("chat_user_id");
		EditTextPreference profile = (EditTextPreference) prefs.findPreference("chat_prof_msg");
		Button save = (Button) prefs.findViewById(ViewIds.saveButton);
		// Save checks the fields in this order and stops at the first problem. A line break in the
		// ID comes first. Then length: "erin-with-a-long-name" has 21 characters, one more than
		// the 20 allowed. Then the profile's 4 lines against the limit of 3.
		userId.setText("erin\nx");
		save.performClick();
		assertEquals("Your user ID cannot contain a line break.", dialogText());
		userId.setText("erin-with-a-long-name");
		save.performClick();
		assertEquals("Your user ID can have at most 20 characters.", dialogText());
		userId.setText("erin");
		profile.setText("1\n2\n3\n4");
		save.performClick();
		assertEquals("Your profile message can have at most 3 lines.", dialogText());
		profile.setText("Reading about rivers");
		// Once every field is valid, the save goes to the server, and only after it succeeds does
		// the screen finish with RESULT_OK.
		save.performClick();
		waitForRequests();
		assertTrue(prefs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
		assertEquals("Reading about rivers", server.chatSettings.get(wikiApplication.sessionId).get("pmsg"));
		// The open chat sends under the new ID without being reopened.
		send(chat, "Hi");
		assertEquals("erin", text(row(chat, 0), ViewIds.msg_title));
	}

	@Test
	public void profileShowsTheUserAndIgnoresAndUnignoresThem() throws Exception {
		post("Profile", "gina$", "Hi");
		wiki_Chat chat = openChat("Profile");
		// populateItems lays out the list's children, so that getChildAt(0) exists. A click on the
		// title starts the profile popup for a result.
		shadowOf(chat.getListView()).populateItems();
		chat.getListView().getChildAt(0).findViewById(ViewIds.msg_title).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
		wiki_Chat_ProfilePopup popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
		waitForRequests();
		assertEquals("gina$", ((TextView) popup.findViewById(ViewIds.nameView)).getText().toString());
		// A user without a profile message gets a placeholder shown in quotes.
		assertEquals("\"No profile message\"", ((TextView) popup.findViewById(ViewIds.messageView)).getText().toString());
		LayerDrawable picture = (LayerDrawable) ((ImageView) popup.findViewById(ViewIds.profileImage)).getDrawable();
		// Layer 0 of the picture holds the bitmap loaded from the upic image posted with the
		// message.
		assertNotNull(((BitmapDrawable) picture.getDrawable(0)).getBitmap());
		Button ignore = (Button) popup.findViewById(ViewIds.ignoreButton);
		ignore.performClick();
		assertEquals("Ignore messages from gina$?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Unignore", ignore.getText().toString());
		assertEquals("gina$", IgnoreItem.getIgnoreItem("gina$"));
		assertTrue(popup.isFinishing());
		// The popup's result is handed back to the chat, which marks the user's messages as
		// ignored.
		shadowOf(chat).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertEquals("<ignored>", text(row(chat, 0), ViewIds.msg_detail));

		// Built again from the same intent: the button text comes from the stored ignore list, so
		// it already reads "Unignore".
		popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
		ignore = (Button) popup.findViewById(ViewIds.ignoreButton);
		assertEquals("Unignore", ignore.getText().toString());
		ignore.performClick();
		assertEquals("Stop ignoring gina$?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(IgnoreItem.getIgnoreItem("gina$"));
		popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
		popup.findViewById(ViewIds.closeButton).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void chatRepliesShowTheServerMessageOrTheFailedStatus() throws Exception {
		settings(false, "hal", "");
		// A result code of 9 shows its two texts in the status label as "title:message". Other
		// codes, as in the reply(5) and reply(7) steps below, show "Failed with status=N".
		wikiApplication.serverUrl = reply(9, "Closed", "The chat is closed.");
		wiki_Chat chat = openChat("Replies");
		TextView status = (TextView) chat.findViewById(ViewIds.statusLabel);
		assertEquals("Closed:The chat is closed.", status.getText().toString());
		reply(5);
		shadowOf(chat).clickMenuItem(ViewIds.menuRefresh);
		waitForRequests();
		assertEquals("Failed with status=5", status.getText().toString());
		reply(9, "Slow down", "Wait a minute.");
		send(chat, "Hi");
		assertEquals("Slow down:Wait a minute.", status.getText().toString());
		reply(7);
		send(chat, "Hi");
		assertEquals("Failed with status=7", status.getText().toString());
		// A path the server does not serve makes the connection fail. The typed text stays in the
		// input and no row is added.
		wikiApplication.serverUrl = server.serverUrl() + "/none";
		send(chat, "Hi");
		assertEquals("Connection failed", status.getText().toString());
		assertEquals("Hi", ((EditText) chat.findViewById(ViewIds.messageInput)).getText().toString());
		assertEquals(0, chat.getListView().getAdapter().getCount());

		// The persona path goes through the same reply handling: a 9 from the settings save after
		// sign-in shows in the status label.
		settings(true, null, "");
		Facebook.setTestUser("token-hal", "{\"id\":\"5002\",\"name\":\"Hal\",\"picture\":\"\"}");
		wikiApplication.serverUrl = reply(9, "Not saved", "Try again later.");
		send(chat, "Hi");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Not saved:Try again later.", status.getText().toString());
	}

	@Test
	public void chatSettingsStayOpenWhenTheSaveFails() throws Exception {
		settings(false, "ivan", "");
		// A failed save, whether by status code or by connection, shows a toast or nothing, and
		// the settings screen stays open for another try.
		wikiApplication.serverUrl = reply(4);
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class).setup().get();
		prefs.findViewById(ViewIds.saveButton).performClick();
		waitForRequests();
		assertEquals("Failed with status=4", ShadowToast.getTextOfLatestToast());
		assertTrue(!prefs.isFinishing());
		wikiApplication.serverUrl = server.serverUrl() + "/none";
		prefs.findViewById(ViewIds.saveButton).performClick();
		waitForRequests();
		assertTrue(!prefs.isFinishing());
	}

	@Test
	public void pictureThatFailsShowsTheFallbackAndATooShortOneKeepsTheDefault() throws Exception {
		// An image path the test server does not have fails to load, and the glow background is
		// shown in its place.
		Intent intent = new Intent().putExtra("Username", "jo").putExtra("ProfPicURL", server.serverUrl().replace("wiki2", "img/none.png"));
		wiki_Chat_ProfilePopup popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
		waitForRequests();
		assertEquals(DrawableResources.drawableGlowBackground, picture(popup));
		// reply(0) makes the picture link answer with a single byte, too short for an image. The
		// default favorite picture stays.
		popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent.putExtra("ProfPicURL", reply(0))).setup().get();
		waitForRequests();
		assertEquals(DrawableResources.drawableFavorite, picture(popup));
	}

	/**
	 * The shadow drawable reports which drawable resource layer 0 was created from.
	 */
	private static int picture(Activity popup) {
		LayerDrawable layers = (LayerDrawable) ((ImageView) popup.findViewById(ViewIds.profileImage)).getDrawable();
		return shadowOf(layers.getDrawable(0)).getCreatedFromResId();
	}
}

/*
 * Runs the chat screen for the current topic: it loads that topic's messages from the server,
 * shows them in a list and posts new ones. fetchMessages, onResume and sendMessage each build a
 * URL-encoded command string and start a NetworkRequest with this activity as listener, tagged
 * type 1 for a fetch or 2 for a send. onComplete then reads the reply stream by that type, appends
 * records to the adapter and reports the outcome in statusLabel. The adapter is cached in
 * wikiApplication.chatAdapters under hardCodedData, so messages outlive the activity, and a
 * successful send always triggers a fresh fetch.
 */
package after.glow.editor.activity;

import after.glow.editor.IdResources;
import after.glow.editor.LayoutIds;
import after.glow.editor.StringIds;
import after.glow.editor.ViewIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.onbojarn.ChatMsgListAdapter;
import after.glow.editor.ads.AdManager;
import after.glow.editor.model.SavedRecord;
import after.glow.editor.network.NetworkRequest;
import after.glow.editor.network.HttpRequestListener;
import after.glow.editor.util.DateUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;

/**
 * Is the listener for its own network requests, for the send button's clicks and for key presses
 * in the message box, so all three callbacks land in this one instance.
 */
public class wiki_Chat extends _wiki_BonfireListActivity
  implements HttpRequestListener, View.OnClickListener, View.OnKeyListener
{
  /**
   * Static so it outlives the activity: onActivityResult stores the account-result dialog here and
   * onComplete cancels it when a type-4 request finishes.
   */
  public static AlertDialog pendingDialog;
  public ChatMsgListAdapter adapter;
  public ListView chatList;
  public String messageText;
  public int refreshMode = 1;
  /**
   * Filled from the int that follows the message records in a successful fetch reply.
   */
  int serverTotal;
  Button sendButton;
  /**
   * Holds the most recently started request; each fetch or send overwrites it.
   */
  NetworkRequest currentRequest;
  EditText messageInput;
  boolean pendingLoad = false;
  /**
   * When request code 50 returns RESULT_OK, onActivityResult replays onClick on this view if it is
   * set.
   */
  View pendingView = null;
  ImageView iconView;
  int initialMarker = -99;
  LinearLayout emptyLayout;
  TextView statusLabel;
  boolean destroyed = false;

  private void fetchMessages()
  {
    // -99 is sent as omid when the list is empty, so the request names no last message.
    long lastMessageId = -99L;
    int currentCount = adapter.messages.size();
    if (currentCount > 0)
    {
      lastMessageId = adapter.messages.get(currentCount - 1).id;
    }
    // Asks for at least 100 messages, or for the current count if larger: 30 loaded gives bs=100,
    // 250 loaded gives bs=250.
    int requestLimit = currentCount < 100 ? 100 : currentCount;
    String requestParams = "Command=Wiki2_GetChatMsgs&si=" + wikiApplication.sessionId + "&top=" + DateUtils.urlEncode(hardCodedData) + "&l=" + wikiApplication.languageId + "&bs=" + requestLimit + "&omid=" + lastMessageId;
    // The trailing 1L is the type onComplete reads back through getType, so the reply is parsed as
    // a message list.
    currentRequest = NetworkRequest.execute(this, this, wikiApplication.serverUrl, requestParams, true, false, 45000, 1L);
  }

  private void sendMessage()
  {
    // Captured untrimmed here; the send parameters use the trimmed copy.
    messageText = messageInput.getText().toString();
    // Empty or whitespace-only text skips sending and shows the emptyMessage dialog instead.
    if ((messageInput.getText() != null) && (messageInput.getText().toString().trim().length() != 0))
    {
      if (wikiApplication.usePersona)
      {
        // In persona mode with no Facebook user id, the user is asked to log in and the method
        // returns without sending; the confirm button runs a ChatSaveTask.
        if (wikiApplication.facebookManager.getUserId() == null)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          String dialogMessage = getString(StringIds.loginPrompt);
          ChatSaveTask listener = new ChatSaveTask(this, this);
          builder.setMessage(dialogMessage).setCancelable(false).setPositiveButton(StringIds.loginConfirm, new RunnableConfirmListener(this, this, listener)).setNegativeButton(StringIds.loginCancel, new ChatCancelListener(this));
          builder.create().show();
          return;
        }
        // Takes the Facebook user name as the chat user id, falling back to the profile link when
        // the name is null.
        wikiApplication.userId = wikiApplication.facebookManager.getUserName();
        if (wikiApplication.userId == null)
        {
          wikiApplication.userId = wikiApplication.facebookManager.getUserLink();
        }
      }
      // Without a non-blank user id nothing is sent; a dialog with a ChatDisableListener is shown
      // instead.
      if ((wikiApplication.userId != null) && (wikiApplication.userId.trim().length() > 0))
      {
        String params = "Command=Wiki2_SendChatMsg&sid=" + wikiApplication.sessionId + "&top=" + DateUtils.urlEncode(hardCodedData) + "&l=" + wikiApplication.languageId + "&uid=" + DateUtils.urlEncode(wikiApplication.userId) + "&m=" + DateUtils.urlEncode(messageText.trim());
        // A Facebook sender adds fb=1, a picture and a display name (name, else link); any other
        // sender is displayed under userId.
        if ((wikiApplication.usePersona) && (wikiApplication.facebookManager.getUserId() != null))
        {
          params = params + "&fb=1";
          params = params + "&upic=" + DateUtils.urlEncode(wikiApplication.facebookManager.getUserPicture());
          params = params + "&udis=";
          if (wikiApplication.facebookManager.getUserName() != null)
          {
            params = params + DateUtils.urlEncode(wikiApplication.facebookManager.getUserName());
          }
          else
          {
            params = params + DateUtils.urlEncode(wikiApplication.facebookManager.getUserLink());
          }
        }
        else
        {
          params = params + "&udis=" + DateUtils.urlEncode(wikiApplication.userId);
        }
        // Type 2 routes the reply to the send branch of onComplete.
        currentRequest = NetworkRequest.execute(this, this, wikiApplication.serverUrl, params, true, false, 45000, 2L);
      }
      else
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(StringIds.noUserNameMessage)).setCancelable(false).setPositiveButton(StringIds.ok, new ChatDisableListener(this));
        builder.create().show();
      }
      // Reached after both the send and the missing-user branches; flag 2 is HIDE_NOT_ALWAYS.
      InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
      imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 2);
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(StringIds.emptyMessage)).setCancelable(false).setPositiveButton(StringIds.ok, new ChatDialogCancelListener(this));
      builder.create().show();
    }
  }

  @Override
  final String getTitleText()
  {
    // Uses the resource title when titleFromResources is set, otherwise the title the application
    // supplies.
    return wikiApplication.titleFromResources ? getString(StringIds.chatTitle) : wikiApplication.getChatTitle();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Bundle extras = data != null ? data.getExtras() : null;
    switch (requestCode)
    {
    // The account dialog appears only when the result is not RESULT_CANCELED (0), but Facebook
    // always receives the result.
    case 5:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(StringIds.accountResultMessage).setCancelable(true).setNegativeButton(StringIds.dismiss, new ChatDismissListener(this));
      if (resultCode != 0)
      {
        pendingDialog = builder.create();
        pendingDialog.show();
      }
      wikiApplication.facebookManager.onActivityResult(requestCode, resultCode, data);
      break;
    // RESULT_OK is -1: application state is reset, then the click that was waiting is replayed.
    case 50:
      if (resultCode == -1)
      {
        ((wikiApplication)getApplication()).resetState();
        if (pendingView != null)
        {
          onClick(pendingView);
        }
      }
      break;
    // Runs whatever the result code: the cache is cleared, data reloaded and this activity
    // restarted.
    case 2:
      wikiApplication.cachedData = null;
      wikiApplication.reloadData(this, true);
      wikiApplication.restartActivity(this);
      break;
    // Code 52 comes from userClickHandler's profile popup; on RESULT_OK the list is redrawn.
    case 52:
      if (resultCode == -1)
      {
        adapter.notifyDataSetChanged();
      }
      break;
    }
  }

  @Override
  public void onClick(View src)
  {
    // Only the send button acts; clicks on any other view are ignored.
    if (src == sendButton)
    {
      sendMessage();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Publishes this screen's topic globally before the layout is built.
    wikiApplication.topLevel = hardCodedData;
    setContentView(LayoutIds.chat);
    iconView = (ImageView)findViewById(ViewIds.chatIcon);
    messageInput = (EditText)findViewById(ViewIds.messageInput);
    sendButton = (Button)findViewById(ViewIds.sendButton);
    statusLabel = (TextView)findViewById(ViewIds.statusLabel);
    iconView.setVisibility(View.GONE);
    // 127 on the 0–255 alpha scale draws the icon at about half opacity.
    iconView.setAlpha(127);

    chatList = getListView();
    chatList.setDividerHeight(1);
    chatList.setEmptyView(emptyLayout);
    if (messageInput != null)
    {
      messageInput.setOnKeyListener(this);
    }
    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
    imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), 2);

    if (sendButton != null)
    {
      sendButton.setOnClickListener(this);
    }
    chatList.setVerticalScrollBarEnabled(false);

    // Reusing a cached adapter keeps earlier messages, which is why onResume skips its initial
    // fetch when the list is not empty.
    adapter = wikiApplication.chatAdapters.get(hardCodedData);
    if (adapter == null)
    {
      adapter = new ChatMsgListAdapter(this);
      wikiApplication.chatAdapters.put(hardCodedData, adapter);
    }
    chatList.setAdapter(adapter);
    // The adapter also receives scroll events and icon clicks.
    chatList.setOnScrollListener(adapter);
    iconView.setOnClickListener(adapter);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // No managed dialogs exist; every dialog here is built and shown directly.
    return null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(IdResources.chatMenu, menu);
    return true;
  }

  @Override
  protected void onDestroy()
  {
    // Set before the superclass runs its teardown.
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public boolean onKey(View src, int keyCode, KeyEvent event)
  {
    boolean handled = false;
    // Only Enter's key-down sends, so one press sends once. This check does not
    // trim, so whitespace-only text reaches sendMessage, which rejects it with a dialog.
    if ((src == messageInput) && (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      if ((messageInput.getText() != null) && (messageInput.getText().toString().length() != 0))
      {
        sendMessage();
        handled = true;
      }
      else
      {
        Toast.makeText(this, getString(StringIds.emptyMessage), 0).show();
      }
    }
    return handled;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Opens preferences without the createUserName extra that openPreferences adds, then falls
    // through to the superclass.
    if (item.getItemId() == ViewIds.menuPreferences)
    {
      Intent userInputIntent = new Intent(this, wiki_Chat_Preferences.class);
      startActivity(userInputIntent);
    }
    else if (item.getItemId() == ViewIds.menuRefresh)
    {
      // Refresh returns true at once, so the superclass never sees this item.
      fetchMessages();
      return true;
    }
    else
    {
      wikiApplication.handleMenuItem(this, item);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Anchors the list to its bottom so the newest messages stay visible.
    chatList.setStackFromBottom(true);
    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 2);
    long lastMessageId = -99L;
    int currentCount = adapter.messages.size();
    if (currentCount > 0)
    {
      lastMessageId = adapter.messages.get(currentCount - 1).id;
    }
    // Fetches only into an empty list, so omid is always -99 here and bs is fixed at 100.
    if (currentCount == 0)
    {
      String params = "Command=Wiki2_GetChatMsgs&si=" + wikiApplication.sessionId + "&top=" + DateUtils.urlEncode(hardCodedData) + "&l=" + wikiApplication.languageId + "&bs=100&omid=" + lastMessageId;
      currentRequest = NetworkRequest.execute(this, this, wikiApplication.serverUrl, params, true, false, 45000, 1L);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // The adapter's loading flag simply follows window focus.
    adapter.loading = hasFocus;
  }

  @Override
  public final int getAdSlot()
  {
    return AdManager.CHAT;
  }

  // Request types: 1 = fetch messages, 2 = send message, 4 = account update
  @Override
  public final void onComplete(NetworkRequest request)
  {
    DataInputStream stream = request.getStream();
    // With no stream the status becomes 2, which matches no case 4, so nothing is parsed.
    int responseStatus = stream != null ? request.getStatus() : 2;
    long requestType = request.getType();
    try
    {
      // Only status 4 carries a readable body; any other status leaves the list and label
      // untouched.
      if (requestType == 1L)
      {
        int messageCount;
        switch (responseStatus)
        {
        case 4:
          // The first byte is the result: 0 means success, 9 carries two UTF strings, and any
          // other value is shown as a number.
          byte status = stream.readByte();
          switch (status)
          {
          case 0:
            // Layout: an int count, that many records, then an int total; records are appended to
            // the existing list, not replacing it.
            messageCount = stream.readInt();
            for (int i = 0; i < messageCount; i++)
            {
              SavedRecord message = new SavedRecord();
              message.readFrom(stream);
              adapter.messages.add(message);
            }
            serverTotal = stream.readInt();
            adapter.notifyDataSetChanged();
            // Selecting position size, one past the last index, scrolls the list to its end.
            chatList.setSelection(adapter.messages.size());
            statusLabel.setText(getString(StringIds.messagesLoaded));
            break;
          default:
            statusLabel.setText("Failed with status=" + status);
            break;
          case 9:
            String message = stream.readUTF();
            String prompt = stream.readUTF();
            statusLabel.setText(message + ":" + prompt);
            break;
          }
          break;
        }
      }
      else
      {
        switch (responseStatus)
        {
        case 4:
          if (requestType == 4L)
          {
            byte status2 = stream.readByte();
            switch (status2)
            {
            case 0:
              break;
            default:
              statusLabel.setText("Failed with status=" + status2);
              break;
            case 9:
              String message2 = stream.readUTF();
              String prompt2 = stream.readUTF();
              statusLabel.setText(message2 + ":" + prompt2);
              break;
            }
          }
          else if (requestType == 2L)
          {
            byte status3 = stream.readByte();
            switch (status3)
            {
            // Success clears the input and refetches, which sends the last id already loaded as
            // omid.
            case 0:
              statusLabel.setText(getString(StringIds.messageSent));
              messageInput.setText("");
              fetchMessages();
              break;
            default:
              statusLabel.setText("Failed with status=" + status3);
              break;
            case 9:
              String message3 = stream.readUTF();
              String prompt3 = stream.readUTF();
              statusLabel.setText(message3 + ":" + prompt3);
              break;
            }
          }
          break;
        }
        // Cancels the dialog after any type-4 completion, whatever its status and even when there
        // was no stream.
        if ((requestType == 4L) && (pendingDialog != null))
        {
          pendingDialog.cancel();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      statusLabel.setText(e.toString());
    }
  }

  @Override
  public final void onProgress(NetworkRequest request, int progress)
  {
    if (request.getType() == 1L)
    {
      // Scales progress by 100 onto Activity.setProgress's 0–10000 range, so 50 becomes 5000; only
      // fetch requests report.
      setProgress(progress * 100);
    }
  }

  @Override
  public final void onText(String text)
  {
    // Any text the request reports replaces the status label.
    statusLabel.setText(text);
  }

  public final void openPreferences(boolean createUserName)
  {
    Intent userInputIntent = new Intent(this, wiki_Chat_Preferences.class);
    // The extra tells the preferences screen whether to create a user name.
    userInputIntent.putExtra("createUserName", createUserName);
    startActivity(userInputIntent);
  }

  public void userClickHandler(View src)
  {
    // The clicked view's tag must hold its list position as an Integer; the record there supplies
    // path, description and url as the popup's three extras.
    int position = ((Integer)src.getTag()).intValue();
    String username = ((SavedRecord)adapter.getItem(position)).path;
    String profMsg = ((SavedRecord)adapter.getItem(position)).description;
    String profPicURL = ((SavedRecord)adapter.getItem(position)).url;
    Intent profilePopup = new Intent(this, wiki_Chat_ProfilePopup.class);
    profilePopup.putExtra("Username", username);
    profilePopup.putExtra("ProfMsg", profMsg);
    profilePopup.putExtra("ProfPicURL", profPicURL);
    // Request code 52 makes onActivityResult refresh the list once the popup returns RESULT_OK.
    startActivityForResult(profilePopup, 52);
  }
}

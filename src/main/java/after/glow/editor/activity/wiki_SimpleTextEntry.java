/*
 * Asks the user for one line of text and returns it to the caller as an activity result. Settings
 * come from the saved state or from the launching intent: a title from Instructions, initial text
 * from Prefill, the field's input type, and a Special flag that adds a suggestion drop-down when
 * it is 1. OK accepts only non-blank text and returns RESULT_OK, Cancel returns RESULT_CANCELED,
 * and both go through finishWithResult. onSaveInstanceState writes the same four keys back so they
 * survive recreation.
 */
package after.glow.editor.activity;

import after.glow.editor.ViewIds;
import after.glow.editor.AnimIds;
import after.glow.editor.LayoutIds;
import after.glow.editor.wikiApplication;
import after.glow.editor.onbojarn.StringSuggestionAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

public class wiki_SimpleTextEntry extends _wiki_BonfireActivity
  implements View.OnClickListener
{
  AutoCompleteTextView entryField;
  Button cancelButton;
  Button okButton;
  String instructions = null;
  String prefill = null;
  /**
   * -98 remains only when neither saved state nor extras exist. When a bundle exists, getInt
   * yields 0 for a missing key.
   */
  int inputType = -98;
  int special = -98;

  /**
   * The trimmed text is returned under "Entry".
   */
  private void finishWithResult(int resultCode)
  {
    // Cancel also returns the current text, so callers must check the result code.
    String str = this.entryField.getText().toString().trim();
    Bundle localBundle = new Bundle();
    localBundle.putString("Entry", str);
    Intent localIntent = new Intent();
    localIntent.putExtras(localBundle);
    setResult(resultCode, localIntent);
    finish();
  }

  @Override
  final View[] getViewsToRelease()
  {
    View[] arrayOfView = new View[2];
    arrayOfView[0] = this.cancelButton;
    arrayOfView[1] = this.okButton;
    return arrayOfView;
  }

  @Override
  final boolean shouldShowAds()
  {
    return false;
  }

  @Override
  public final int getAdSlot()
  {
    return 0;
  }

  @Override
  final String getScreenTitle()
  {
    return null;
  }

  @Override
  final boolean shouldRefreshData()
  {
    return false;
  }

  @Override
  public void onClick(View v)
  {
    // The two checks are separate, but a view can match at most one button.
    if (v == this.cancelButton)
      finishWithResult(RESULT_CANCELED);
    if (v == this.okButton)
    {
      // Text is trimmed before the check, so whitespace such as three spaces counts as empty and
      // is rejected.
      String str = this.entryField.getText().toString();
      if (str != null)
        str = str.trim();
      // An empty entry shakes the field instead of being accepted.
      if ((str == null) || (str.length() == 0))
        this.entryField.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.shake));
      else
        finishWithResult(RESULT_OK);
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(LayoutIds.simpleTextEntryLayout);
    this.entryField = ((AutoCompleteTextView)findViewById(ViewIds.entryField));
    this.cancelButton = ((Button)findViewById(ViewIds.cancelButton));
    this.okButton = ((Button)findViewById(ViewIds.okButton));
    // Saved state takes priority. The assignment inside the condition falls back to the intent
    // extras only when paramBundle is null.
    if ((paramBundle != null) || ((paramBundle = getIntent().getExtras()) != null))
    {
      this.instructions = paramBundle.getString("Instructions");
      this.prefill = paramBundle.getString("Prefill");
      this.inputType = paramBundle.getInt("InputType");
      this.special = paramBundle.getInt("Special");
    }
    setTitle(this.instructions);
    this.entryField.setInputType(this.inputType);
    // Prefill is applied on every create, including recreation.
    if (this.prefill != null)
      this.entryField.setText(this.prefill);
    // Special must be exactly 1 to enable suggestions.
    if (this.special == 1)
    {
      // MATCH_PARENT makes the drop-down fill the screen width.
      this.entryField.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      this.entryField.setAdapter(new StringSuggestionAdapter(this, LayoutIds.autocompleteItemLayout));
    }
    this.cancelButton.setOnClickListener(this);
    this.okButton.setOnClickListener(this);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Every dialog id receives the application's dialog.
    return wikiApplication.createDialog(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Stores the launch settings, not the typed text, under the keys that onCreate reads.
    paramBundle.putString("Instructions", this.instructions);
    paramBundle.putString("Prefill", this.prefill);
    paramBundle.putInt("InputType", this.inputType);
    paramBundle.putInt("Special", this.special);
  }
}

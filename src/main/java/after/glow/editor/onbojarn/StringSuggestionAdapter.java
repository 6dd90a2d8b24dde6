/*
 * An ArrayAdapter whose count and items come from its own suggestions list rather than the
 * ArrayAdapter's storage. Its filter is a new ArticleFilter bound to this adapter.
 */
package after.glow.editor.onbojarn;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public final class StringSuggestionAdapter extends ArrayAdapter
	implements Filterable
{
	ArrayList<String> suggestions = new ArrayList<String>();
	
	public StringSuggestionAdapter(Context context, int textViewResId)
	{
		super(context, textViewResId);
	}
	
	@Override
	public final int getCount()
	{
		return suggestions.size();
	}
	
	@Override
	public final Filter getFilter()
	{
		return new ArticleFilter(this);
	}
	
	@Override
	public final Object getItem(int index)
	{
		// An index past the list yields an empty string instead of throwing.
		return index < suggestions.size() ? suggestions.get(index) : ""; 
	}
}

/*
 * Supplies search suggestions to a StringSuggestionAdapter. performFiltering queries
 * OpenSearchHandler with the lowercased typed text and the app's language id, and publishResults
 * swaps the returned list into the adapter and refreshes it. If the search fails or returns
 * nonzero, the adapter's current list is handed back, so the shown suggestions stay as they were.
 */
package after.glow.editor.onbojarn;

import after.glow.editor.wikiApplication;
import after.glow.editor.format.LocaleHelper;
import after.glow.editor.format.LocaleInfo;
import after.glow.editor.model.ListItem;
import after.glow.editor.search.OpenSearchHandler;

import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fills a new suggestions list from a search request. Filter runs performFiltering on a worker
 * thread; the list replaces the adapter's in publishResults, on the UI thread.
 */
final class ArticleFilter extends Filter
{
	final StringSuggestionAdapter adapter;
	
	ArticleFilter(StringSuggestionAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults result = new FilterResults();
		// With suggestions switched off or no constraint, the result keeps null values and zero
		// count, so publishResults leaves the list alone and invalidates the adapter.
		if (wikiApplication.suggestionsEnabled && constraint != null)
		{
			ArrayList<String> suggestions = this.adapter.suggestions;
	        try
			{
	    		OpenSearchHandler handler = new OpenSearchHandler(constraint.toString().toLowerCase(), wikiApplication.languageId);
	    	    if (handler.search() == 0)
	    	    {
	    	    	suggestions = new ArrayList<String>();
    	    		for (ListItem item : handler.getItems())
    	    		{
    	                // When languageId is 10 and the region is a traditional Chinese one, each
    	                // name passes through LocaleHelper.translate first.
    	                if (wikiApplication.languageId == 10 && LocaleInfo.isTraditionalChineseRegion())
    	                	suggestions.add(LocaleHelper.translate(item.name));
	    	    		else
    	    		        suggestions.add(item.name);
    	    		}
	    	    }
			}
	        catch (IOException e)
	        {
	        	;
	        }
	        result.values = suggestions;
            result.count = suggestions.size();
        }

        return result;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
    	if (results != null && results.values != null)
    		this.adapter.suggestions = (ArrayList<String>) results.values;
    	if (results != null && results.count > 0)
    		this.adapter.notifyDataSetChanged();
    	else
    		this.adapter.notifyDataSetInvalidated();
    }
}

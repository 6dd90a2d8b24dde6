package after.glow.editor.onbojarn;

import after.glow.editor.wikiApplication;
import after.glow.editor.format.LocaleHelper;
import after.glow.editor.locale.RegionInfo;
import after.glow.editor.model.SearchResult;
import after.glow.editor.search.SearchRequest;

import android.widget.Filter;

import java.io.IOException;

/**
 * Refills the adapter's shared suggestions list from a search request. Filter runs
 * performFiltering on a worker thread.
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
		// When suggestions are disabled or the constraint is null, the result is empty with count
		// 0.
		if (wikiApplication.suggestionsEnabled && constraint != null)
		{
	        try
			{
	    		String s = constraint.toString().toLowerCase();
	    		SearchRequest sar = new SearchRequest(s, wikiApplication.languageId);
	    	    // On a non-zero status or an IOException, the previous suggestions stay and are
	    	    // returned again.
	    	    if (sar.getStatus() == 0)
	    	    {
	    	    	this.adapter.suggestions.clear();
    	    		for (SearchResult nsd : sar.getResults())
    	    		{
    	                if (wikiApplication.languageId == 10 && RegionInfo.isTraditionalChineseRegion())
    	                	this.adapter.suggestions.add(LocaleHelper.toTraditionalChinese(nsd.title));
	    	    		else
    	    		        this.adapter.suggestions.add(nsd.title);
    	    		}
	    	    }
			}
	        catch (IOException e)
	        {
	        	;
	        }
	        result.values = this.adapter.suggestions;
            result.count = this.adapter.suggestions.size();
        }

        return result;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
    	// An empty result invalidates the list instead of just refreshing it.
    	if (results != null && results.count > 0)
    		this.adapter.notifyDataSetChanged();
    	else
    		this.adapter.notifyDataSetInvalidated();
    }
}

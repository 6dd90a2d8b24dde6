/*
 * Bolds matched search terms in a Spannable whose character positions are taken from the record's
 * searchText.
 */
package after.glow.editor.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;

public final class SearchRecord {
   public String title  = "*";
   public String searchText   = "*";
   public String subject    = "*";
   public String category    = "*";
   public String keywords  = "*";
   public String note     = "*";
   public Bitmap preview    = null;
   public long   serial;
   public boolean matched = false;
   public boolean starred   = false;
   public long   queuedAt  = -98;

   /**
    * First strips commas and bolds the whole query, then bolds each space-separated word of at
    * least four characters. For "red, apple pie" the phrase "red apple pie" is tried, then only
    * "apple", since "red" and "pie" are too short.
    */
   public static void highlightWords(Spannable anchor, SearchRecord origin, String display) {
	  String query = display.replace(",", "");
	  highlightMatch(anchor, origin, query);
	  String[] parts = query.split(" ");
	  for (String part : parts)
		 if (part.length() >= 4)
			highlightMatch(anchor, origin, part);
   }

   private static void highlightMatch(Spannable anchor, SearchRecord origin, String display) {
	  // Both sides are lowercased, so matching ignores case. Only the first occurrence is bolded,
	  // at the same offset in anchor, so anchor's text must line up with searchText.
	  String haystack = origin.searchText.toLowerCase();
	  String token = display.toLowerCase();
	  int first = haystack.indexOf(token);
	  if (first == -1)
		 return;
	  anchor.setSpan(new StyleSpan(Typeface.BOLD), first, first + display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   }
}

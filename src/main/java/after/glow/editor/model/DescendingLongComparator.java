/*
 * Orders ListItem objects by timestamp, largest first; a non-ListItem argument fails the cast.
 */
package after.glow.editor.model;

import java.util.Comparator;

final class DescendingLongComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second){
	  ListItem a = (ListItem) first;
	  ListItem b = (ListItem) second;
	  return a.timestamp < b.timestamp ?  1 :
		     a.timestamp > b.timestamp ? -1 : 0;
   }
}

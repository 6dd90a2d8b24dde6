/*
 * Orders ListItem objects by weight, smallest first; a non-ListItem argument fails the cast.
 */
package after.glow.editor.model;

import java.util.Comparator;

final class AscendingDoubleComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
	  ListItem a = (ListItem) first;
	  ListItem b = (ListItem) second;
	  return a.weight < b.weight ? -1 :
		     a.weight > b.weight ?  1 : 0;
   }
}

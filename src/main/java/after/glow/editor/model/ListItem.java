/*
 * Defines a list entry that is filled from a binary stream and can be sorted three ways. compareTo
 * sorts by priority, highest first. The two shared comparators sort by timestamp, newest first, or
 * by weight, smallest first.
 */
package after.glow.editor.model;

import android.graphics.Bitmap;

import after.glow.editor.util.DateUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public final class ListItem implements Comparable {
   public long    timestamp;
   public double  weight;
   public int     priority;
   public String  key = "";
   public Bitmap  icon = null;
   public String  name = "";
   public String  summary = "";
   public boolean visible = false;
   public int     depth;
   public float   scale;
   public boolean pinned;
   public boolean enabled = false;
   public long    nameHash = -98L; // derived from name in readFrom

   public static Comparator<ListItem> descendingComparator = new DescendingLongComparator();
   public static Comparator<ListItem> ascendingComparator  = new AscendingDoubleComparator();

   /**
    * Linear scan that returns the first item whose nameHash equals hash; a null vector or no match
    * gives null.
    */
   public static ListItem findByNameHash(Vector<ListItem> items, long hash) {
	  if (items == null)
		 return null;
	  for (ListItem item : items)
		 if (item.nameHash == hash)
			return item;
	  return null;
   }

   @Override
   public final int compareTo(Object o){
	  ListItem r = (ListItem) o;
	  return priority < r.priority ? 1 :
		     priority > r.priority ? -1 : 0;
   }

   /**
    * Fields are read in a fixed order that must match the order the stream was written in.
    * nameHash is recomputed from the name that was just read rather than stored in the stream.
    */
   public final void readFrom(DataInputStream in) throws IOException {
	  name = in.readUTF();
	  summary = in.readUTF();
	  key = in.readUTF();
	  scale = in.readFloat();
	  depth = in.readInt();
	  pinned = in.readBoolean();
	  priority = in.readInt();
	  timestamp = in.readLong();
	  weight = in.readDouble();
	  nameHash = DateUtils.hashString(name);
   }
}

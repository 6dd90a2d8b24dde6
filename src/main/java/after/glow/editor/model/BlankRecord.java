/*
 * Holds a record's text fields, each starting as "*", plus an image, an id, two flags and a sort
 * key preset to -98.
 */
package after.glow.editor.model;

import android.graphics.Bitmap;

public final class BlankRecord {
   public String title    = "*";
   public String artist   = "*";
   public String album    = "*";
   public String genre    = "*";
   public String composer = "*";
   public String label    = "*";
   public String tag      = "*";
   public Bitmap image    = null;
   public long   id;
   public boolean checked = false;
   public long   sortKey  = -98;
   public boolean locked  = false;
}

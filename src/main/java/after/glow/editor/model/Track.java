/*
 * Holds track metadata whose text fields start as "*" and whose number fields start at -99, -99.99
 * or -98. The cover, the URL and both flags start empty or false.
 */
package after.glow.editor.model;

import android.graphics.Bitmap;

public final class Track {
   public String title     = "*";
   public String artist    = "*";
   public String album     = "*";
   public String genre     = "*";
   public String composer  = "*";
   public String label     = "*";
   public int    trackNumber = -99;
   public long   duration  = -99;
   public double rating    = -99.99;
   public Bitmap cover     = null;
   public boolean isLocal  = false;
   public boolean isHidden = false;
   public long   addedAt   = -98;
   public long   startTime;
   public String sourceUrl = null;
}

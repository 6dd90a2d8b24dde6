/*
 * Defines a stored record that is read field by field from a binary stream and looked up by id in
 * a Vector.
 */
package after.glow.editor.model;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public final class SavedRecord implements Serializable {
   public long   id;
   public String name;
   public String path;
   public String description;
   public String url;
   public String title;
   public int    count;
   public String genre;
   public Bitmap thumbnail = null;
   public String thumbnailUrl;
   public int    rating;
   public long   expiresAt;
   public boolean selected  = false;
   public boolean favorite;

   /**
    * Linear scan that returns the first record with a matching id; a null vector or no match gives
    * null.
    */
   public static SavedRecord findById(Vector<SavedRecord> items, long id) {
	  if (items == null)
		 return null;
	  for (SavedRecord item : items)
		 if (item.id == id)
			return item;
	  return null;
   }

   /**
    * Reads eleven fields in a fixed order that must match the writer's order. thumbnail, selected
    * and favorite are not read, so they keep their current values.
    */
   public final void readFrom(DataInputStream in) throws IOException {
	  id           = in.readLong();
	  name         = in.readUTF();
	  path         = in.readUTF();
	  description  = in.readUTF();
	  url          = in.readUTF();
	  title        = in.readUTF();
	  count        = in.readInt();
	  genre        = in.readUTF();
	  thumbnailUrl = in.readUTF();
	  rating       = in.readInt();
	  expiresAt    = in.readLong();
   }
}

/*
 * Plain holder that ties an integer id to a title and subtitle, all set once by the constructor.
 */
package after.glow.editor.model;

public final class Option {
   public int    id;
   public String title;
   public String subtitle;

   public Option(int id, String title, String subtitle) {
	  this.id = id;
	  this.title = title;
	  this.subtitle = subtitle;
   }
}

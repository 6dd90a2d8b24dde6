/*
 * Plain holder of one push entry's five fields, public and mutable, with no logic.
 */
package after.glow.editor.model;

/**
 * One push payload: id|||title|||subtitle|||details|||value.
 */
public final class Entry {
   public int    id;
   public String title;
   public String subtitle;
   public String details;
   public float  value;
}

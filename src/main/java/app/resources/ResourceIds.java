/*
 * Holds one layout resource id, assigned once in the static initializer.
 */
package app.resources;

public final class ResourceIds {

  public static final int layoutResId;

  static {
    layoutResId = 2131296623;
  }
}

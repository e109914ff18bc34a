/*
 * Plain holder for a view group and its starting and ending Z values.
 */
package unnamed;

import android.view.ViewGroup;

public class ShadowTarget {
    public ViewGroup group;
    public float fromZ;
    public float toZ;
}

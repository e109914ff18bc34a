/*
 * Holds a row's title view; instances are made only through the marker constructor.
 */
package unnamed;

import android.widget.TextView;

public class TextViewHolder {
    public TextView titleView;
    private TextViewHolder() {}
    public TextViewHolder(ConstructorMarker marker) {this();}
}

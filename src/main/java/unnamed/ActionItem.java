/*
 * Holds the data shown for one selectable action: an id, a title, an optional subtitle and icon,
 * and a list of integer action ids it answers to. Each constructor chains down to the
 * four-argument form, which sets every field through the setters. toString builds a label from
 * whatever text is present.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

public class ActionItem {
    // region Members
    /**
     * Action id.
     */
    private long id = -1;
    /**
     * Title of action item
     */
    private CharSequence title;
    /**
     * Subtitle of action item
     */
    private CharSequence subtitle;
    /**
     * Icon of action item
     */
    private Drawable icon;
    /**
     * Action Ids related to the action item.
     */
    private ArrayList<Integer> actionIds = new ArrayList<Integer>();// endregion

    // region Constructors

    public ActionItem(long id) {
        // With only an id, the title starts as an empty string rather than null.
        this(id, "");
    }

    public ActionItem(long id, CharSequence title) {
        this(id, title, null);
    }

    public ActionItem(long id, CharSequence title, CharSequence subTitle) {
        this(id, title, subTitle, null);
    }

    public ActionItem(long id, CharSequence title, CharSequence subTitle, Drawable icon) {
        setId(id);
        setTitle(title);
        setSubtitle(subTitle);
        setIcon(icon);
    }
    // endregion

    // region Methods
    public final void setId(long id) {
        this.id = id;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
    }

    public final CharSequence getTitle() {
        return title;
    }

    public final void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public final CharSequence getSubtitle() {
        return subtitle;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void addAction(int actionId) {
        actionIds.add(actionId);
    }

    /**
     * The int is boxed, and ArrayList.contains compares with Integer.equals, so ids match by
     * value.
     */
    public final boolean containsAction(int actionId) {
        return actionIds.contains(actionId);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        if (!TextUtils.isEmpty(title)) {
            s.append(title);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            // The space goes in only when a title was written first. Title "Play" with subtitle
            // "HD" gives "Play HD", and the subtitle alone gives "HD".
            if (!TextUtils.isEmpty(title))
                s.append(" ");

            s.append(subtitle);
        }

        // The placeholder appears only when no text was appended, so an icon plus a title shows
        // just the title.
        if (icon != null && s.length() == 0) {
            s.append("(action icon)");
        }

        return s.toString();
    }
    // endregion
}

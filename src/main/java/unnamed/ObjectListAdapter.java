package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Leanback adapter backed by an ArrayList. Each mutating method changes the list first and then
 * sends the matching range notification, so attached views stay in step with the data. No
 * notification is sent when a call changes nothing.
 */
public class ObjectListAdapter extends ObjectAdapter {
	
	private ArrayList<Object> mItems = new ArrayList<Object>();
	
    public ObjectListAdapter() {
        super();
    }

    public ObjectListAdapter(Presenter config) {
        super(config);
    }

    public ObjectListAdapter(PresenterSelector delegate) {
        super(delegate);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.get(position);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    /**
     * Lets callers report items that changed in place without replacing them.
     */
    public void notifyArrayItemRangeChanged(int position, int itemCount) {
        notifyItemRangeChanged(position, itemCount);
    }

    public void add(Object item) {
        // Appends by inserting at the current end.
        add(mItems.size(), item);
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection items) {
        final int itemCount = items.size();
        // An empty collection leaves the list unchanged and sends no notification.
        if (itemCount != 0) {
            mItems.addAll(index, items);
            notifyItemRangeInserted(index, itemCount);
        }
    }

    public boolean remove(Object item) {
        // Matches by equals and removes only the first match. When the item is absent it returns
        // false and notifies nothing.
        final int index = mItems.indexOf(item);
        if (index >= 0) {
            mItems.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
        return index >= 0;
    }

    public void replace(int index, Object item) {
        mItems.set(index, item);
        notifyItemRangeChanged(index, 1);
    }

    public int removeItems(int position, int itemCount) {
        int removed = 0;
        // Clamps the count to the items left from position, e.g. size 5, position 3, count 10
        // removes 2. A position past the end gives a negative count, so nothing is removed.
        itemCount = Math.min(itemCount, mItems.size() - position);
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                // Removing at the same index works because later items shift down after each
                // removal.
                mItems.remove(position);
            }
            notifyItemRangeRemoved(position, itemCount);
            removed = itemCount;
        }
        return removed;
    }

    public void clear() {
        final int itemCount = mItems.size();
        if (itemCount != 0) {
            mItems.clear();
            notifyItemRangeRemoved(0, itemCount);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> unmodifiableList() {
        // Returns a read-only view over the live list. The element type is unchecked, so a wrong E
        // fails only when an element is read.
        return (List<E>) Collections.unmodifiableList(mItems);
    }

}

/*
 * Groups MediaContent items into per-Date lists kept in the map's insertion order, and translates
 * between a position in the flattened item sequence, a group (header) index and a grid cell index.
 * Every lookup walks entrySet in order and sums group sizes, so each call costs time proportional
 * to the number of groups. The only state is the map itself: mutators either append or prepend to
 * a group's list, or rebuild the whole map so a new date lands before the first group with a
 * smaller timestamp. Only the two replace methods are synchronized.
 */
package com.dorlavia.data.utils;

import com.dorlavia.data.model.MediaContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimelineHashMapContainer extends LinkedHashMap<Date, ArrayList<MediaContent>> {

    // Looks up an item by its position in the flattened list of all groups.
    public MediaContent getItem(int stickyheaderpos) {

        // A position past the last item, or a negative one, fails every check and falls through to
        // null.
        if (this != null && this.size() > 0) {
            int loop = 0;

            for (Map.Entry<Date, ArrayList<MediaContent>> mPair : this.entrySet()) {

                // loop holds the count of items in earlier groups; for example, with sizes 3 and
                // 2, position 4 skips the first group (loop becomes 3) and yields index 1 of the
                // second.
                if (stickyheaderpos >= mPair.getValue().size() + loop)
                    loop += mPair.getValue().size();
                else {

                    int linePos = stickyheaderpos- loop;

                    if (mPair.getValue().size() > linePos && linePos >= 0) {
                        return mPair.getValue().get(linePos);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the key at the given group index in iteration order, or null when the index is
     * outside 0 to size minus 1.
     */
    public Date getHeader(int headerPosition) {

        if (this != null && this.size() > 0) {
            int i = 0;
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (i == headerPosition)
                    return entry.getKey();
                i++;
            }
        }
        return null;
    }

    /**
     * Keys come out in group order; since map keys are already distinct, the contains check drops
     * nothing when Date's equals agrees with its hashCode.
     */
    public ArrayList<Date> getAllDates() {
        ArrayList<Date> dates = new ArrayList(this.size());
        if (this != null && this.size() > 0) {
            for (Map.Entry entry : this.entrySet()) {
                if (!dates.contains(entry.getKey()))
                    dates.add((Date) entry.getKey());
            }
        }

        return dates;
    }


    /**
     * Returns the number of items in all groups before the matching one; an absent or null date
     * therefore yields the total item count.
     */
    public int getHeaderPosition(Date date) {

        int sum = 0;
        if (this != null && this.size() > 0) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (entry.getKey().equals(date))
                    break;
                sum += entry.getValue().size();
            }
        }

        return sum;
    }

    /**
     * columns must be non-zero, or the modulo below throws ArithmeticException as soon as a group
     * before the target is counted.
     */
    public int getHeaderPositionInGrid(Date date, int collumns) {

        int sum = 0;
        if (this != null && this.size() > 0) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (entry.getKey().equals(date))
                    break;


                // Each group takes a full header row plus its items, padded to a full row.
                int size = entry.getValue().size();
                int remainder = size % collumns;
                remainder = (remainder > 0) ?  collumns - remainder : 0;

                // For example, with 3 columns a group of 4 adds 3 + 4 + 2 = 9.
                sum += remainder + size + collumns;
            }
        }

        return sum;
    }


    /**
     * Returns the group index holding flattened position position, or -1 past the end; with sizes
     * 3 and 2, position 3 gives sum 3 (not greater), then 5, so index 1 is returned.
     */
    public int getHeaderPosForChildPos(int position) {
        int sum = 0;

        if (this != null && this.size() > 0) {
            int i = 0;
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (entry.getValue() != null) {
                    sum += entry.getValue().size();
                    if (sum > position)
                        return i;
                }
                // Groups with a null list are still counted in the index even though they add no
                // items.
                i++;
            }
        }

        return -1;
    }


    /**
     * Same walk as getHeaderPosForChildPos, but returns the group's key, or null past the end.
     */
    public Date getHeaderForChildPos(int position) {
        int sum = 0;

        if (this != null && this.size() > 0) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {

                if (entry.getValue() != null) {
                    sum += entry.getValue().size();
                    if (sum > position)
                        return entry.getKey();
                }



            }
        }

        return null;
    }

    public boolean contains(MediaContent mediaContent) {
       if (this != null && this.size() > 0) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {

                if (entry.getValue() != null && entry.getValue().contains(mediaContent)) {
                   return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds the first item equal to mediaContent and stores the passed instance in its slot, so
     * the list ends up holding the new object; returns false if no group holds an equal item.
     */
    public synchronized boolean replace(MediaContent mediaContent) {
        if (this != null && this.size() > 0) {
            int indexFound = -1;

            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {

                if (entry.getValue() != null) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        if (entry.getValue().get(i).equals(mediaContent)) {
                            indexFound = i;
                            break;
                        }
                    }

                    if (indexFound > -1) {
                        entry.getValue().set(indexFound, mediaContent);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does the same swap as replace but returns the index of the group where it happened, or -1
     * when nothing matched.
     */
    public synchronized int replaceWithHeaderPosition(MediaContent mediaContent) {

        int headerPosition = 0;
        if (this != null && this.size() > 0) {
            int indexFound = -1;

            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {

                if (entry.getValue() != null) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        if (entry.getValue().get(i).equals(mediaContent)) {
                            indexFound = i;
                            break;
                        }
                    }

                    if (indexFound > -1) {
                        entry.getValue().set(indexFound, mediaContent);
                        return headerPosition;
                    }
                }

                headerPosition++;
            }
        }

        return -1;
    }



    /**
     * Merges every non-empty group of newItems and returns the sum of their counts.
     */
    public int addAllFirst(HashMap<Date, ArrayList<MediaContent>> newItems, boolean allowDuplicates) {
        int notDuplicates = 0;

        for (Map.Entry<Date, ArrayList<MediaContent>> entry : newItems.entrySet()) {
            if (entry.getValue() != null && entry.getValue().size() > 0) {
                notDuplicates += addAllFirst(entry.getKey(), entry.getValue(), allowDuplicates) ;
            }
        }
        return notDuplicates;
    }

    /**
     * For a date not yet present, the caller's list object itself is stored, so later changes to
     * it show up in this map too.
     */
    public void addAll(HashMap<Date, ArrayList<MediaContent>> newItems, boolean allowDuplicates) {
        for (Map.Entry entry : newItems.entrySet()) {
            if (entry.getValue() != null && ((ArrayList<MediaContent>) entry.getValue()).size() > 0) {

                if (this.get(entry.getKey()) != null) {
                    addAll((Date) entry.getKey(), (List<MediaContent>) entry.getValue(), allowDuplicates);
                } else {
                    this.put((Date) entry.getKey(), (ArrayList<MediaContent>) entry.getValue());
                }
            }
        }
    }

    /**
     * When allowDuplicates is true only items not already in the group are appended; when false
     * every item is appended, including ones already present.
     */
    public void addAll(Date key, List<MediaContent> value, boolean allowDuplicates) {

        if (value == null || value.size() == 0 || this == null)
            return;

        ArrayList<MediaContent> existingItems =  this.get(key);
        if (existingItems == null) {
            // A new key gets a copy of value, so the caller's list stays separate.
            this.put(key, new ArrayList(value));
        } else {
            if (allowDuplicates){
                for (int i = 0; i < value.size(); i++) {
                    if (!existingItems.contains(value.get(i))){
                        existingItems.add(value.get(i));
                    }
                }
            } else{
                existingItems.addAll(value);
            }
        }

    }

    /**
     * A new key is appended at the end of the group order.
     */
    public void add(Date key, MediaContent mediaContent) {

        if (this == null){
            return;
        }

        ArrayList<MediaContent> existingItems =  this.get(key);
        if (existingItems == null) {
            ArrayList<MediaContent> newList = new ArrayList(1);
            newList.add(mediaContent);
            this.put(key, newList);
        } else {
            existingItems.add(mediaContent);
        }

    }

    /**
     * Puts a one-item list under key, discarding any list already stored there; an existing key
     * keeps its position because LinkedHashMap insertion order ignores re-insertion.
     */
    public void addNewEntry(Date key, MediaContent mediaContent) {

        if (this == null){
            return;
        }

        ArrayList<MediaContent> newList = new ArrayList(1);
        newList.add(mediaContent);
        this.put(key, newList);
    }

    /**
     * For an existing date the item goes to the front of its list with no duplicate check; for a
     * new date the map is rebuilt so the new group sits before the first group with a smaller
     * timestamp.
     */
    public void addFirst(Date key, MediaContent mediaContent, boolean allowDuplicates){

        if (this == null){
            return;
        }

        ArrayList<MediaContent> existingItems =  this.get(key);

        if (existingItems == null) {

            TimelineHashMapContainer newItems = new TimelineHashMapContainer();
            ArrayList<MediaContent> transferItems = new ArrayList(1);
            transferItems.add(mediaContent);

            boolean added = false;

            for(Map.Entry entry : this.entrySet()) {

                // Repeated puts of key after the first do not move it, so it stays just before the
                // first older group; for example, timestamps 30 and 10 with a new 20 become 30,
                // 20, 10.
                if (key.timestamp > ((Date) entry.getKey()).timestamp) {
                    newItems.put(key, transferItems);
                    added = true;
                }

                newItems.put((Date) entry.getKey(), (ArrayList<MediaContent>) entry.getValue());
            }

            // No group had a smaller timestamp, so the new group goes last.
            if (!added) {
                newItems.put(key, transferItems);
            }
            this.clear();
            // After clear every key is absent, so addAll stores each list directly and
            // allowDuplicates has no effect here; the rebuilt container iterates in its linked
            // order.
            this.addAll(newItems, allowDuplicates);

        } else {
            existingItems.add(0, mediaContent);
        }
    }

    /**
     * Returns how many items were added: the full size of value for a new date, or only those not
     * already present for an existing one.
     */
    public int addAllFirst(Date key, ArrayList<MediaContent> value, boolean allowDuplicates) {

        int nuberofNotDuplicates = 0;

        if (this == null){
            return 0;
        }

        ArrayList<MediaContent> existingItems =  this.get(key);

        if (existingItems == null) {

            TimelineHashMapContainer newItems = new TimelineHashMapContainer();

            ArrayList<MediaContent> transferItems = new ArrayList<>(value);
            boolean added = false;

            for(Map.Entry entry : this.entrySet()) {

                if (key.timestamp > ((Date) entry.getKey()).timestamp) {
                    newItems.put(key, transferItems);
                    added = true;
                }

                newItems.put((Date) entry.getKey(), (ArrayList<MediaContent>) entry.getValue());
            }

            if (!added) {
                newItems.put(key, transferItems);
            }

            this.clear();
            this.addAll(newItems, allowDuplicates);
            nuberofNotDuplicates = transferItems.size();

        } else {
            // Each new item is inserted at index 0, so they appear in reverse order; for example,
            // existing [a] with value [b, c] becomes [c, b, a] and returns 2.
            for (MediaContent mediaContent : value) {
                if(!existingItems.contains(mediaContent)) {
                    nuberofNotDuplicates++;
                    existingItems.add(0, mediaContent);
                }
            }
        }

        return nuberofNotDuplicates;
    }

    /**
     * A new key stores the caller's list object; for an existing key, absent items are prepended
     * one by one, reversing their order as in addAllFirst.
     */
    public void add(Date key, ArrayList<MediaContent> value) {

        if (this == null){
            return;
        }

        ArrayList<MediaContent> existingItems =  this.get(key);
        if (existingItems == null) {
            this.put(key, value);
        } else {
            for (int i = 0; i < value.size(); i++) {
                if (!existingItems.contains(value.get(i))){
                    existingItems.add(0, value.get(i));
                }
            }
        }
    }

    /**
     * Groups with a null list are skipped rather than counted.
     */
    public int getTotalItemSize() {

        int size = 0;
        if (this != null && this.size() != 0) {

            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (entry != null && entry.getValue() != null)
                    size += entry.getValue().size();
            }
        }

        return size;
    }

    public int getHeaderSize() {

        if (this != null && this.size() != 0) {
            return this.entrySet().size();
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty string when position does not name a group.
     */
    public String getHeaderText(int position) {

        if (this != null && this.size() != 0) {
            int i = 0;
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()){
                    if (i == position) {
                        return  entry.getKey().getHeaderText();
                    }
                i++;
            }
        }

        return "";
    }

    /**
     * Returns 0 both when position is out of range and when that group's list is null.
     */
    public int getChildSize(int position) {
        if (this != null && this.size() != 0) {
            int i = 0;
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (position == i && entry.getValue() != null)
                    return entry.getValue().size();
                i++;
            }
        }

        return 0;

    }


    /**
     * Items come out in group order then list order; every group list must be non-null, since
     * ArrayList.addAll(null) throws NullPointerException.
     */
    public ArrayList<MediaContent> getAllContents() {

        ArrayList<MediaContent> mediaContents = new ArrayList<>();

        for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
            mediaContents.addAll(entry.getValue());
        }

        return mediaContents;
    }

    /**
     * Removes the given items from each matching group and drops any group left empty, including
     * one that was already empty.
     */
    public void removeItems(HashMap<Date, ArrayList<MediaContent>> mediaContentHashMap) {
        if (mediaContentHashMap != null && mediaContentHashMap.size() != 0) {

            for (Map.Entry<Date, ArrayList<MediaContent>> entry : mediaContentHashMap.entrySet()) {
                ArrayList<MediaContent> mediaContents = this.get(entry.getKey());
                if (mediaContents != null && mediaContents.size() > 0)
                    mediaContents.removeAll(entry.getValue());
                if (mediaContents != null && mediaContents.size() == 0){
                    this.remove(entry.getKey());
                }
            }
        }
    }

    public void removeItems(Date key, ArrayList<MediaContent> value) {
        if (key != null && value != null && value.size() != 0 && this.get(key)!= null) {
            this.get(key).removeAll(value);
            if (this.get(key).size() == 0){
                this.remove(key);
            }
        }
    }

    /**
     * If several groups hold the item, the last one scanned is chosen, and only its first equal
     * occurrence is affected.
     */
    public void removeItem(MediaContent mediaContent) {

        Map.Entry<Date, ArrayList<MediaContent>> contentToRem = null;
        for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {

            if (entry.getValue().contains(mediaContent)) {
                contentToRem =  entry;
            }
        }

        if (contentToRem != null){
            // A group with one item (necessarily the matched one) is removed as a whole instead of
            // leaving an empty list.
            if (contentToRem.getValue() != null && contentToRem.getValue().size() > 1) {
                contentToRem.getValue().remove(mediaContent);
            } else {
                this.remove(contentToRem.getKey());
            }
        }
    }

    /**
     * Dates new to merged are appended at the end of its order and share mergeToLarge's list
     * objects; existing dates get absent items prepended through add.
     */
    public static void mergeInto(TimelineHashMapContainer merged, TimelineHashMapContainer mergeToLarge) {
        if (merged != null && mergeToLarge != null) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : mergeToLarge.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Unlike the other removal methods, groups emptied here stay in the map with empty lists, so
     * getHeaderSize still counts them.
     */
    public void removeItems(ArrayList<MediaContent> toRemove) {

        if (this != null && this.size() != 0 && toRemove != null && toRemove.size() != 0) {
            for (Map.Entry<Date, ArrayList<MediaContent>> entry : this.entrySet()) {
                if (entry != null && entry.getValue() != null && entry.getValue().size() > 0) {
                    entry.getValue().removeAll(toRemove);
                }

            }
        }
    }
}

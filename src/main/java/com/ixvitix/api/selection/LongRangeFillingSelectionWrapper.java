/*
 * Extends a Long-keyed selection so that every key in an inclusive range has an item. The
 * constructor copies the delegate's items first, in their order, then appends a generated filler
 * item for each missing key, recording each key's position in an index map. Lookups ask the
 * delegate first and fall back to the fillers, whose names are a reserved prefix followed by the
 * key, so a filler name can be turned back into its key.
 */
package com.ixvitix.api.selection;

import com.ixvitix.api.error.ImplementationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LongRangeFillingSelectionWrapper implements Selection<Long> {

    /**
     * Delegate names may not start with this prefix, so filler names never collide with them.
     */
    private static final String FILLER_NAME_PREFIX = "___FILLER__";

    private final Selection<Long> delegate;
    private final long minimum;
    private final long maximum;
    private final int size;
    private final List<SelectionItem<Long>> items;
    private final Map<Long, Integer> itemIndex;

    public LongRangeFillingSelectionWrapper(Selection<Long> delegate, long minimum, long maximum) {
        if ( maximum < minimum ) {
            throw new IllegalArgumentException("Maximum must be greater than minimum");
        }
        if ( delegate == null ) {
            throw new IllegalArgumentException("Null delegate");
        }

        // Counts keys inclusively; example minimum 3 and maximum 7 give 5 items.
        long longSize = 1L + (maximum - minimum);
        if ( longSize > (long) Integer.MAX_VALUE ) {
            throw new IllegalArgumentException("Minimum and maximum are too far apart");
        }

        int size = (int) longSize;
        this.size = size;
        List<SelectionItem<Long>> newItems = new ArrayList<SelectionItem<Long>>(size);
        this.itemIndex = new HashMap<Long, Integer>(size);

        List<? extends SelectionItem<Long>> delegateItems = delegate.getItems();
        for ( SelectionItem<Long> item : delegateItems ) {
            Long key = item.getKey();
            // Each delegate key must lie in the range, otherwise the final item count would not
            // match size.
            if ( (key > maximum) || (key < minimum) ) {
                throw new IllegalArgumentException("Key " + key + " is out of range");
            }

            String name = item.getName();
            if ( name.startsWith(FILLER_NAME_PREFIX) ) {
                throw new IllegalArgumentException("Name " + name + " conflicts with filler prefix");
            }

            // Records the position the item will take before it is appended.
            itemIndex.put(key, newItems.size());
            newItems.add(item);
        }

        this.delegate = delegate;
        this.minimum = minimum;
        this.maximum = maximum;
        // Add a filler item for every key in the range the delegate does not provide
        for ( long i = minimum; i <= maximum; ++i ) {
            if ( delegate.hasItem(i) ) {
                continue;
            }
            itemIndex.put(i, newItems.size());
            newItems.add(new SimpleSelectionItem<Long>(i, FILLER_NAME_PREFIX + i, "Other (" + i + ')'));
        }

        // Delegate items plus fillers must cover each key exactly once; a mismatch means the
        // delegate's keys repeat or its hasItem disagrees with its getItems.
        if ( newItems.size() != size ) {
            throw new ImplementationError("Bad number of items in array");
        }
        this.items = Collections.unmodifiableList(newItems);
    }

    @Override
    public boolean isEmpty() {
        return (size == 0);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public boolean hasItem(Long key) {
        // Answers from the range alone, since each key in it has either a delegate item or a
        // filler.
        return (key >= minimum) && (key <= maximum);
    }

    @Override
    public boolean hasName(String name) {
        boolean inDelegate = delegate.hasName(name);
        if ( inDelegate ) {
            return true;
        }
        if ( name == null ) {
            return false;
        }
        if ( name.startsWith(FILLER_NAME_PREFIX) ) {
            // Example: the prefix followed by 12 yields key 12, which counts only when 12 is in
            // range and the delegate lacks it; a suffix that is not a number makes parseLong throw
            // NumberFormatException.
            long key = Long.parseLong(name.substring(FILLER_NAME_PREFIX.length()));
            return hasItem(key) && !delegate.hasItem(key);
        }
        return false;
    }

    @Override
    public List<SelectionItem<Long>> getItems() {
        return items;
    }

    @Override
    public SelectionItem<Long> getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public SelectionItem<Long> getItem(Long key) {
        SelectionItem<Long> delegateItem = delegate.getItem(key);
        if ( delegateItem != null ) {
            return delegateItem;
        }
        // For an in-range key the delegate lacks, this returns the generated filler.
        return getFillerItem(key);
    }

    private SelectionItem<Long> getFillerItem(Long key) {
        // Keys outside the range return null before the index is consulted.
        if ( !hasItem(key) ) {
            return null;
        }
        Integer index = itemIndex.get(key);
        if ( index == null ) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public SelectionItem<Long> getItemByName(String name) {
        SelectionItem<Long> delegateItem = delegate.getItemByName(name);
        if ( delegateItem != null ) {
            return delegateItem;
        }
        if ( name == null ) {
            return null;
        }
        if ( name.startsWith(FILLER_NAME_PREFIX) ) {
            Long key = Long.valueOf(name.substring(FILLER_NAME_PREFIX.length()));
            // Without this check a filler name for a key the delegate provides would return the
            // delegate's item through the index, though no such filler exists.
            return delegate.hasItem(key) ? null : getFillerItem(key);
        }
        return null;
    }
}

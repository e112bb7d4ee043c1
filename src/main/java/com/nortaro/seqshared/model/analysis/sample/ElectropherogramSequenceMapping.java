package com.nortaro.seqshared.model.analysis.sample;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

/** <code> ElectropherogramSequenceMapping </code> represents the mapping
    from base numbers to scan locations.
*/

public class ElectropherogramSequenceMapping
{

    /** Builds a new mapping with the specified set of scan locations.
        @param scan_locations raw array of scan locations for each base.
           The array must be in ascending order.
        @exception IllegalArgumentException if scan_locations is null
           or not in increasing order.
    */
    public ElectropherogramSequenceMapping(int[] scan_locations)
    {
        // Determine if scan_locations is in ascending order.  If it is not, throw
        // an IllegalArgumentException.
        if (scan_locations == null) {
            throw new IllegalArgumentException();
        }

        // Equal neighbouring values pass, so the order must be non-decreasing. An empty array is
        // accepted.
        if (scan_locations.length > 0) {
            int prev = scan_locations[0];
            for (int i = 1; i < scan_locations.length; i++) {
                int curr = scan_locations[i];
                if ((prev) > (curr)) {
                    throw new IllegalArgumentException();
                }
                prev = curr;
            }
        }

        // Copied so later changes to the caller's array cannot alter the mapping.
        m_scans = scan_locations.clone();
    }


    /** Returns the number of bases in the mapping.
    */
    public int getSize()
    {
        // Each insertion adds one base and each deletion removes one original base.
        return m_scans.length + m_insertions.size() - m_deletions.size();
    }


    /** Registers that a base has been inserted at position
        <code> base_index </code>, so that all bases subsequent to <code>base_index</code>
        are "bumped."
        @exception IndexOutOfBoundsException if <code> base_index </code>
           is less than 0 or beyond the last (mapped) position.
    */
    public synchronized void insert(int base_index)
    {
        // base_index == getSize() is accepted and appends after the last base.
        if (base_index < 0 || base_index > getSize()) {
            throw new IndexOutOfBoundsException();
        }

        final CurrentIndex current_index = new CurrentIndex(base_index);
        final InsertionRecord insertion = getInsertion(current_index);
        OriginalIndex original_index;

        if (insertion != null) {
            // Inserting where an insertion already sits anchors the new base to the same original,
            // so both are interpolated together.
            original_index = insertion.orig_index;
        }
        else {
            // Without an insertion here, the new base is anchored to the original base now at this
            // position. At base_index == getSize() this is m_scans.length, one past the last
            // original.
            original_index = getOriginalIndex(current_index, false);
            if (original_index == null) {
                throw new IllegalStateException();
            }
        }

        // Increment current_index for insertions with
        // current_index >= ours
        for (Iterator iter = m_insertions.tailSet(current_index).iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            rec.current_index = rec.current_index.increment();
        }

        // Increment current_index of other deletions.
        // Note that our deletion (if present) will not
        // be incremented, since it is equal to ours.
        for (Iterator iter = m_deletions.iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            if (rec.current_index.intValue() > current_index.intValue()) {
                rec.current_index = rec.current_index.increment();
            }
        }

        // Add a new InsertionRecord for this insertion
        InsertionRecord change = new InsertionRecord(original_index, current_index);
        // add returns false when a record with the same current and original index already exists.
        boolean success = m_insertions.add(change);
        if (!success) {
            throw new IllegalStateException();
        }

        // Update scan locations of other insertions
        recomputeScans(original_index);
    }


    /** Registers that a base has been deleted at position
        <code> index </code>, so that all bases subsequent to <code>index</code>
        are back-shifted.
        @exception IndexOutOfBoundsException if <code> index </code>
           is less than 0 or beyond the last (mapped) position.
    */
    public synchronized void delete(int index)
    {
        // Unlike insert, only existing positions can be deleted.
        if (index < 0 || index >= getSize()) {
            throw new IndexOutOfBoundsException();
        }

        final CurrentIndex current_index = new CurrentIndex(index);
        final InsertionRecord insertion = getInsertion(current_index);

        if (insertion != null) {
            // Remove our InsertionRecord
            boolean success = m_insertions.remove(insertion);

            if (!success) {
                throw new IllegalStateException();
            }
        }
        else {
            final OriginalIndex original_index = getOriginalIndex(current_index, false);

            if (original_index == null) {
                throw new IllegalStateException();
            }

            // Add a DeletionRecord
            m_deletions.add(new DeletionRecord(original_index, current_index));

            // Adjust our scan range location
            final Iterator iter = getInsertions(original_index).iterator();
            if (iter.hasNext()) {
                OriginalIndex left_endpoint;
                for (left_endpoint = original_index; left_endpoint.intValue() > 0; ) {
                    left_endpoint = left_endpoint.decrement();
                    if (!isDeletion(left_endpoint)) {
                        break;
                    }
                }

                // Re-anchor the affected insertions at left_endpoint+1.
                for (; iter.hasNext(); ) {
                    InsertionRecord rec = (InsertionRecord) iter.next();
                    rec.orig_index = left_endpoint.increment();
                }
            }
        }

        // Decrement all succeeding InsertionRecords' current_index
        for (Iterator iter = m_insertions.tailSet(current_index.successor()).iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            rec.current_index = rec.current_index.decrement();
        }

        // Decrement all succeeding DeletionRecords' current_index
        for (Iterator iter = m_deletions.iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            if (rec.current_index.intValue() > current_index.intValue()) {
                rec.current_index = rec.current_index.decrement();
            }
        }

        // After an inserted base is removed, the remaining insertions on its anchor are respaced.
        // Deleting an original base leaves existing interpolated scans as they are.
        if (insertion != null) {
            recomputeScans(insertion.orig_index);
        }
    }


    /** Returns true if position <code> index </code> is an original
        mapping.
        @see getOriginalIndex
        @see getCurrentIndex
        @exception IndexOutOfBoundsException if <code> index </code> is out
        of range.
    */
    public synchronized boolean isOriginalMapping(int index)
    {
        if (index < 0 || index >= getSize()) {
            throw new IndexOutOfBoundsException();
        }
        // Deleted originals no longer occupy a position, so every position that is not an
        // insertion maps to an original base.
        return !isInsertion(new CurrentIndex(index));
    }

    public synchronized int getScanLocation(int index)
    {
        if (index < 0 || index >= getSize()) {
            throw new IndexOutOfBoundsException();
        }
        final CurrentIndex current_index = new CurrentIndex(index);
        final InsertionRecord insertion = getInsertion(current_index);

        // Inserted bases take their interpolated scan; others use their original scan.
        if (insertion != null) {
            return insertion.mapping_scan_location;
        }
        else {
            final OriginalIndex original_index = getOriginalIndex(current_index, false);

            if (original_index == null) {
                throw new IllegalStateException();
            }

            return m_scans[original_index.intValue()];
        }
    }

    /**
     * Gets the scan location map
     * @param location - The scan location object, if null, returned array is new
     * @return The final location information
     */
    public synchronized int[] getScanLocation(int[] location)
    {
        // Fast path: without any edits the mapping is a copy of the original scans.
        if ((location == null) && (m_insertions.size() == 0) && (m_deletions.size() == 0)) {
            int[] copy = new int[m_scans.length];
            System.arraycopy(m_scans, 0, copy, 0, m_scans.length);
            return copy;
        }

        return getScanLocation(0, getSize(), location);
    }

    public synchronized int[] getScanLocation(int first_base_index, int length, int[] location)
    {
        // first_base_index+length may equal getSize() but not exceed it.
        if (first_base_index < 0 || first_base_index+length > getSize()) {
            throw new IndexOutOfBoundsException();
        }

        // A caller's buffer is reused when long enough. Entries beyond length are left as they
        // were.
        if (location == null || location.length < length) {
            location = new int[length];
        }

        for (int i = 0, j = first_base_index; i < length; i++, j++) {
            final CurrentIndex current_index = new CurrentIndex(j);
            final InsertionRecord insertion = getInsertion(current_index);

            if (insertion != null) {
                location[i] = insertion.mapping_scan_location;
            }
            else {
                final OriginalIndex original_index = getOriginalIndex(current_index, false);

                if (original_index == null) {
                    throw new IllegalStateException();
                }

                location[i] = m_scans[original_index.intValue()];
            }
        }

        return location;
    }


    /**
     * Gets the reverse scan location with reference to the end of of the scan.
     *
     * @param seqLength The scan length uses for the reverse mapping.  If for example, the values in the map
     *                  were 10, 20, & 30 then a length of 35 would create this map:  5, 15, 25.
     *                  The location of the 1st element in the reverse array is determined
     *                  by subtracting the highest value from the length.
     * @return The reverse mapping
     */
    public synchronized ElectropherogramSequenceMapping getReverseMapping(int seqLength)
    {
        // The result has no insertion or deletion records: every position becomes an original
        // mapping. An empty mapping gives an empty reverse.
        final int[] scanLocations = getScanLocation(null);
        final int[] reverseScan = new int[scanLocations.length];
        final int last = scanLocations.length-1;

        for (int i=0; i<scanLocations.length; i++) {
            reverseScan[i] = seqLength - scanLocations[last - i];
        }

        return new ElectropherogramSequenceMapping(reverseScan);
    }


    /** Returns the base index closest to <code>scan_location</code>.
        Binary-searches the original scans, then exhaustively compares the
        current positions between the nearest non-deleted neighbours.
    */
    public synchronized int getBaseIndex(int scan_location) {

        // Needs m_scans ascending, which the constructor enforces. With equal neighbouring scans,
        // any of the equal entries may be returned.
        final int index = Arrays.binarySearch(m_scans, scan_location);
        int original_index;

        if (index >= 0) {
            original_index = index;
        }
        else {
            // Not found: takes the last original with a smaller scan. For scans 0,1,4,9 and target
            // 5, the search returns -4, the insertion point is 3, and original_index is 2. Below
            // every scan this gives -1.
            int insertion_point = -(1+(index));
            original_index = insertion_point - 1;
        }

        OriginalIndex left_candidate = null;
        OriginalIndex right_candidate = null;

        // The nearest non-deleted originals on each side bound the search. Inserted bases between
        // them are compared too.
        for (int left = original_index; left >= 0; left--) {
            OriginalIndex candidate = new OriginalIndex(left);
            if (!isDeletion(candidate)) {
                left_candidate = candidate;
                break;
            }
        }

        for (int right = original_index+1; right < m_scans.length; right++) {
            OriginalIndex candidate = new OriginalIndex(right);
            if (!isDeletion(candidate)) {
                right_candidate = candidate;
                break;
            }
        }

        // Reached when every original base is deleted or the mapping has no original scans.
        if (left_candidate == null && right_candidate == null) {
            throw new IllegalStateException();
        }

        final int left_bound = (left_candidate != null) ? getCurrentIndex(left_candidate).intValue() : getCurrentIndex(right_candidate).intValue();
        final int right_bound = (right_candidate != null) ? getCurrentIndex(right_candidate).intValue() : getCurrentIndex(left_candidate).intValue();

        int result = -1;
        int best = Integer.MAX_VALUE;

        for (int current_index = left_bound; current_index <= right_bound; current_index++) {
            int current_scan = getScanLocation(current_index);
            int diff = Math.abs(current_scan - scan_location);
            // A strict comparison keeps the leftmost position on ties.
            if (diff < best) {
                result = current_index;
                best = diff;
            }
        }

        return result;
    }

    /** Returns the base index closest to each scan_location in given scan location array.
        @param scan_location - array of scan locations
        @param start - first index of array to decode
        @param length - number of scan locations to decode
        @param index - store location for decoded bases (created if null or too short)
        @return base indices
        @see getBaseIndex
    */
    public synchronized int[] getBaseIndex(int[] scan_location, int start, int length, int[] index)
    {
        if (index == null || index.length < length) {
            index = new int[length];
        }

        for (int i = 0; i < length; i++) {
            index[i] = getBaseIndex(scan_location[start+i]);
        }

        return index;
    }


    /** Returns the number of deletions preceding the specified
        current index.
    */
    public synchronized int getPrecedingDeletionCount(int index)
    {
        final CurrentIndex current_index = new CurrentIndex(index);
        // Ordered by current index, then original index. This counts records with a lower current
        // index, plus those at this current index with a lower original index.
        final DeletionRecord upper_bound = new DeletionRecord(new OriginalIndex(index), current_index);
        final SortedSet s = m_deletions.headSet(upper_bound);
        return s.size();
    }


    /** Returns the number of insertions preceding the specified
        current index.
    */
    public synchronized int getPrecedingInsertionCount(int index)
    {
        final CurrentIndex current_index = new CurrentIndex(index);
        // The lowest original index as bound counts only records with a lower current index: an
        // insertion at this current index does not precede it.
        final InsertionRecord upper_bound = new InsertionRecord(new OriginalIndex(Integer.MIN_VALUE), current_index);
        final SortedSet s = m_insertions.headSet(upper_bound);
        return s.size();
    }


    /** Returns a string representation of this object. */
    public synchronized String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append('[');
        if (m_scans.length > 0) {
            for (int i = 0; ; ) {
                result.append(m_scans[i++]);
                if (i < m_scans.length) {
                    result.append(',');
                }
                else {
                    break;
                }
            }
        }
        result.append(']');
        result.append(" + ");
        result.append(m_insertions.toString());
        result.append(" - ");
        result.append(m_deletions.toString());
        return result.toString();
    }


    private final int m_scans[];
    private SortedSet m_deletions = Collections.synchronizedSortedSet(new TreeSet());
    private SortedSet m_insertions = Collections.synchronizedSortedSet(new TreeSet());


    protected synchronized InsertionRecord getInsertion(CurrentIndex index)
    {
        return (InsertionRecord)firstOfSortedSet(m_insertions.subSet(index, index.successor()));
    }


    protected synchronized SortedSet getInsertions(OriginalIndex index)
    {
        final SortedSet result = new TreeSet();
        final Iterator iterator = m_insertions.iterator();

        for (; iterator.hasNext();) {
            final InsertionRecord record = (InsertionRecord)iterator.next();

            if (record.orig_index.intValue() == index.intValue()) {
                result.add(record);
            }
        }

        return result;
    }


    protected synchronized DeletionRecord getDeletion(OriginalIndex index)
    {
        DeletionRecord dr = null;
        SortedSet sortedSet = null;

        synchronized (m_deletions) {
            // Records are filtered by original index on a set ordered by current index. This
            // relies on deletion records having the same order under both indexes.
            sortedSet = m_deletions.subSet(index, index.successor());
            try {
                dr = (DeletionRecord)firstOfSortedSet(sortedSet);
            } catch (NoSuchElementException nsee) {
                System.out.println("NOT GOOD");
            }
        }

        return dr;
    }


    protected synchronized SortedSet getDeletions(CurrentIndex index)
    {
        // The MIN_VALUE and MAX_VALUE original indexes take in every deletion record at this
        // current index, such as a run of deletes at one position.
        final DeletionRecord lower_bound = new DeletionRecord(new OriginalIndex(Integer.MIN_VALUE), index);
        final DeletionRecord upper_bound = new DeletionRecord(new OriginalIndex(Integer.MAX_VALUE), index);
        return m_deletions.subSet(lower_bound, upper_bound);
    }


    protected synchronized boolean isInsertion(CurrentIndex index)
    {
        return getInsertion(index) != null;
    }


    protected synchronized boolean isDeletion(OriginalIndex index)
    {
        return getDeletion(index) != null;
    }


    protected static synchronized Object firstOfSortedSet(SortedSet set)
    {
        synchronized (set) {
            // Returns null for an empty set, where first() would throw NoSuchElementException.
            if (set.size() <= 0) {
                return null;
            }

            return set.first();
        }
    }


    /** Maps <code> current_index </code> to its original index, or returns null
        if <code> checkIfInsertion </code> is set and the position is an insertion. */
    protected synchronized OriginalIndex getOriginalIndex(CurrentIndex current_index, boolean checkIfInsertion)
    {
        if (checkIfInsertion && getInsertion(current_index) != null) {
            return null;
        }

        // Counts insertions before this position and deletions at or before it. For example, after
        // deleting position 1, current 1 maps to original 1 - 0 + 1 = 2.
        final int insertions_before = m_insertions.headSet(current_index).size();
        int deletions_before = 0;
        // m_deletions is ordered by current index first, so the first record past this position
        // ends the count.
        for (Iterator iter = m_deletions.iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            if (rec.current_index.intValue() >= current_index.successor().intValue()) {
                break;
            }
            else {
                deletions_before++;
            }
        }
        return new OriginalIndex(current_index.intValue() - insertions_before + deletions_before);
    }


    /** Gets the current index X such that getOriginalIndex(X) = <code> original_index </code>,
        or return null if no such X exists. */
    protected synchronized CurrentIndex getCurrentIndex(OriginalIndex original_index)
    {
        // A deleted original has no current position.
        if (getDeletion(original_index) != null) {
            return null;
        }

        final int insertions_before = m_insertions.headSet(original_index.successor()).size();
        int deletions_before = 0;
        for (Iterator iter = m_deletions.iterator(); iter.hasNext(); ){
            ChangeRecord rec = (ChangeRecord) iter.next();
            if (rec.orig_index.intValue() < original_index.intValue()) {
                deletions_before++;
            }
        }
        return new CurrentIndex(original_index.intValue() + insertions_before - deletions_before);
    }


    protected synchronized void recomputeScans(OriginalIndex original_index)
    {
        // Figure out how many insertions there are in the current scan range
        SortedSet insertions = getInsertions(original_index);
        if (insertions.size() == 0) {
            return;
        }

        InsertionRecord first = (InsertionRecord) insertions.first();
        InsertionRecord last = (InsertionRecord) insertions.last();
        int insertion_span = (last.current_index.intValue() - first.current_index.intValue()) + 1;
        int insertions_size = insertions.size();

        // Insertions that share an anchor must occupy consecutive current positions. A gap means
        // the records are out of step.
        if (insertion_span != insertions_size) {
            throw new IllegalStateException(insertion_span + " != " + insertions_size);
        }

        // Counting back from first insertion, skip preceding deletions.
        // Similarly, counting forward from last insertion, skip following deletions.
        // This will ensure the new scans do not get mapped to a scan range
        // which was previously removed.
        OriginalIndex left_endpoint = first.orig_index;

        // The left endpoint stops at 0 even when base 0 is itself deleted, so m_scans is never
        // indexed below 0.
        for (;left_endpoint.intValue() > 0; ) {
            left_endpoint = left_endpoint.decrement();
            if (!isDeletion(left_endpoint)) {
                break;
            }
        }

        OriginalIndex right_endpoint = last.orig_index;
        while (right_endpoint.intValue() < m_scans.length-1 && isDeletion(right_endpoint)) {
            right_endpoint = right_endpoint.increment();
        }

        // At the first base, leave room before the first original scan for the insertions. A
        // mapping with no original scans starts the range at scan 0.
        int left_scan = m_scans.length > 0 ? m_scans[left_endpoint.intValue()] : 0;
        // Insertions anchored at base 0 have no earlier original scan. The range is widened by
        // 4 scans per insertion, floored at 0. For example, a first scan of 10 with 2 insertions
        // starts the range at 2.
        if ((first.orig_index.intValue() == 0) && (left_scan > 0)) {
            left_scan = Math.max(left_scan - (4 * insertions.size()), 0);
        }

        int right_scan;

        if (right_endpoint.intValue() >= m_scans.length) {
            // Only an insertion anchored past the last original base (an append at getSize()) gets
            // here. With right_scan = left_scan+1 the appended bases bunch just after the last
            // scan: left 121 with 3 insertions gives 121.25, 121.5 and 121.75, all truncated to
            // 121.
            right_scan = left_scan+1;
        }
        else {
            right_scan = m_scans[right_endpoint.intValue()];
        }

        final int scan_width = right_scan - left_scan;
        if (scan_width < 0) {
            throw new IllegalStateException();
        }

        // Interpolate
        double increment = (double)scan_width / (insertion_span + 1);

        Iterator iter = insertions.iterator();
        // Anchor it on the left
        double scan = left_scan + increment;

        for (; iter.hasNext(); ) {
            InsertionRecord rec = (InsertionRecord) iter.next();
            rec.mapping_scan_location = (int)scan;
            scan += increment;
        }
    }


    private abstract class AbstractIndex implements Cloneable, Comparable
    {
        protected final int value;
        public AbstractIndex(int i) {
            value = i;
        }
        public int intValue() {
            return value;
        }
        /** Compares to another AbstractIndex or a ChangeRecord. */
        public int compareTo(Object o)
        {
            if (o == null) {
                throw new NullPointerException();
            }
            if (o instanceof AbstractIndex) {
                // Compares values only, so an OriginalIndex and a CurrentIndex with the same value
                // compare equal.
                AbstractIndex index = (AbstractIndex)o;
                if (value < index.value) {
                    return -1;
                }
                else if (value > index.value) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
            else if (o instanceof ChangeRecord) {
                // Negates the record's answer so that ordering a record against a bare index works
                // from either side.
                return -((ChangeRecord)o).compareTo(this);
            }
            else {
                throw new ClassCastException(o.getClass().getName());
            }
        }
    }


    private class OriginalIndex extends AbstractIndex
    {
        public OriginalIndex(int i) {
            super(i);
        }
        /**
         * Index objects never change; increment and decrement return new ones.
         */
        public OriginalIndex increment() {
            return new OriginalIndex(value+1);
        }
        public OriginalIndex decrement() {
            return new OriginalIndex(value-1);
        }
        public OriginalIndex successor() {
            return increment();
        }
        public OriginalIndex predecessor() {
            return decrement();
        }
    }


    private class CurrentIndex extends AbstractIndex
    {
        public CurrentIndex(int i) {
            super(i);
        }
        public CurrentIndex increment() {
            return new CurrentIndex(value+1);
        }
        public CurrentIndex decrement() {
            return new CurrentIndex(value-1);
        }
        public CurrentIndex successor() {
            return increment();
        }
        public CurrentIndex predecessor() {
            return decrement();
        }
    }


    // TODO: ChangeRecord is mutable, so the ordering of the sorted sets holding it
    // becomes invalid when its state changes.
    private abstract static class ChangeRecord implements Comparable
    {
        public OriginalIndex orig_index;
        public CurrentIndex current_index;

        public ChangeRecord(OriginalIndex orig_index, CurrentIndex current_index)
        {
            this.orig_index = orig_index;
            this.current_index = current_index;
        }

        public boolean equals(Object o)
        {
            if (o instanceof ChangeRecord) {
                ChangeRecord rec = (ChangeRecord)o;
                return orig_index.intValue() == rec.orig_index.intValue()
                    && current_index.intValue() == rec.current_index.intValue();
            }
            else {
                throw new ClassCastException(o.getClass().getName());
            }
        }

        /** Compares this object with an index or another ChangeRecord.  Should be called with an object of the
            same derived ChangeRecord class, or bad things will happen.
        */
        public int compareTo(Object o)
        {
            if (o == null) {
                throw new NullPointerException();
            }
            // A bare CurrentIndex compares on current index only and a bare OriginalIndex on
            // original index only. This lets plain indexes bound headSet, tailSet and subSet
            // views.
            if (o instanceof CurrentIndex) {
                CurrentIndex index = (CurrentIndex)o;
                if (current_index.intValue() < index.intValue()) {
                    return -1;
                }
                else if (current_index.intValue() > index.intValue()) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
            else if (o instanceof OriginalIndex) {
                OriginalIndex index = (OriginalIndex)o;
                if (orig_index.intValue() < index.intValue()) {
                    return -1;
                }
                else if (orig_index.intValue() > index.intValue()) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
            else if (o instanceof ChangeRecord) {
                ChangeRecord rec = (ChangeRecord)o;

                int result;

                // Between records, the current index decides first and the original index breaks
                // ties.
                if (current_index.intValue() < rec.current_index.intValue()) {
                    result = -1;
                }
                else if (current_index.intValue() > rec.current_index.intValue()) {
                    result = 1;
                }
                else if (orig_index.intValue() < rec.orig_index.intValue()) {
                    result = -1;
                }
                else if (orig_index.intValue() > rec.orig_index.intValue()) {
                    result = 1;
                }
                else {
                    result = 0;
                }
                return result;
            }
            else {
                throw new ClassCastException(o.getClass().getName());
            }
        }

        public String toString()
        {
            return "(" + current_index.intValue() + "." + orig_index.intValue() + ")";
        }
    }


    private static class DeletionRecord extends ChangeRecord
    {
        public DeletionRecord(OriginalIndex orig_index, CurrentIndex current_index)
        {
            super(orig_index, current_index);
        }
    }


    private static class InsertionRecord extends ChangeRecord
    {
        public InsertionRecord(OriginalIndex orig_index, CurrentIndex current_index)
        {
            super(orig_index, current_index);
        }
        /**
         * Stays -1 until recomputeScans assigns the interpolated scan.
         */
        public int mapping_scan_location = -1;
        public String toString()
        {
            return super.toString() + "@" + mapping_scan_location;
        }
    }


    /** Runs a small test sequence of deletions and insertions, printing the mapping after each step. */
    public static void main(String[] args) throws Exception
    {
        Tester.test(args);
    }


    public static class Tester
    {

        static ElectropherogramSequenceMapping esm = null;

        static {
            int[] scans = new int[12];
            for (int i = 0; i < scans.length; i++) {
                // Gives the scans 0, 1, 4, ... 121, so the spacing widens along the sequence.
                scans[i] = i*i;
            }
            esm = new ElectropherogramSequenceMapping(scans);
        }


        public static void test(String[] args) throws Exception
        {
            dump();
            delete(3);
            insert(3);
            delete(3);
            delete(3);

            delete(0);
            insert(0);
            insert(0);
        }


        static void insert(int pos)
        {
            println("Insert at " + pos);
            esm.insert(pos);
            dump();
        }


        static void delete(int pos)
        {
            println("Delete at " + pos);
            esm.delete(pos);
            dump();
        }


        static void println(String s)
        {
            System.out.println(s);
        }


        static String rep()
        {
            return esm.toString();
        }


        static String view()
        {
            int[] maps = esm.getScanLocation(null);
            StringBuffer result = new StringBuffer();
            result.append('[');
            if (maps.length > 0) {
                for (int i = 0; ; ) {
                    result.append(maps[i++]);
                    if (i < maps.length) {
                        result.append(',');
                    }
                    else {
                        break;
                    }
                }
            }
            result.append(']');
            return result.toString();
        }


        static void dump()
        {
            println("Rep: " + rep());
            println("Out: " + view());
        }

    }

}

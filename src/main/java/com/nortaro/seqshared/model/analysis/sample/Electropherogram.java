package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;
import com.nortaro.seqshared.model.core.primitives.Range;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Immutable class for an electropherogram decimated to single Dye signals.
 */
public class Electropherogram implements DeepCloneable {

    /**
     * The only allowed signal data dyes.
     */
    public static final char[] ALLOWED_DYES = {'A', 'C', 'G', 'T'};

    /** Holds the signal data. */
    protected int[] m_signalData;

    /**
     * Holds which of the allowed dyes this signal data represents.
     */
    private char m_dye;

    private int m_signalMin;
    private int m_signalMax;
    private int m_signalAve;

    /**
     * This leaves m_signalData null and min, max and average at 0. getSize, toString and the
     * iterators dereference the array, so a subclass has to set it, and call computeMaxMinAve,
     * before those are used.
     */
    protected Electropherogram(char dye) {
        if (!isValidDye(dye)) {
            throw new IllegalArgumentException(String.valueOf(dye));
        }
        m_signalData = null;
        m_dye = dye;
    }

    /**
     * Construct an electropherogram from raw signal data points and the dye it represents.
     * The electropherogram keeps a copy of the array passed in; later changes to that array do not
     * affect the data kept by the electropherogram.
     * @param signal the raw signal data points
     * @param dye the dye signal this data represents. It must be one of {@link #ALLOWED_DYES}.
     * @throws java.lang.IllegalArgumentException if signal is null.
     * @throws java.lang.IllegalArgumentException if dye is not one of {@link #ALLOWED_DYES}.
     */
    public Electropherogram(int[] signal, char dye) {
        if (signal == null) {
            throw new IllegalArgumentException();
        }
        if (!isValidDye(dye)) {
            throw new IllegalArgumentException(String.valueOf(dye));
        }
        // Clone so it's not affected by outside changes.
        m_signalData = signal.clone();
        m_dye = dye;

        // computeMaxMinAve reads element 0, so an empty signal array throws
        // ArrayIndexOutOfBoundsException here.
        computeMaxMinAve();
    }

    /**
     * Return the size of this electropherogram; the number of signal data points stored.
     */
    public int getSize() {
        return m_signalData.length;
    }

    public int getSignalMin() {
        return m_signalMin;
    }

    public int getSignalMax() {
        return m_signalMax;
    }

    public int getSignalAve() {
        return m_signalAve;
    }

    public char getDyeChar() {
        return m_dye;
    }

    /**
     * Return the signal value at an electropherogram position.
     * @throws ArrayIndexOutOfBoundsException if index < 0 or index >= getSize().
     */
    public int getValueAt(int index) throws ArrayIndexOutOfBoundsException {
        return m_signalData[index];
    }

    /**
     * Returns a copy of range.getLength() values starting at range.getStart(). System.arraycopy
     * throws when the range runs past either end.
     */
    public int[] getValues(Range range) throws ArrayIndexOutOfBoundsException {
        if (range == null) {
            throw new IllegalArgumentException();
        }
        int[] result = new int[range.getLength()];
        System.arraycopy(m_signalData, range.getStart(), result, 0, result.length);
        return result;
    }

    public Electropherogram getReverseComplement() {
        // Positions are reversed, so {1,2,3} becomes {3,2,1}, and the dye swaps A with T and C
        // with G. The trailing m_dye case is never reached because both constructors accept only
        // ALLOWED_DYES.
        int[] reversedData = new int[getSize()];
        int last = reversedData.length - 1;
        for (int i = 0; i < reversedData.length; i++)
        {
            reversedData[i] = m_signalData[last - i];
        }

		char complementDyeChar =
                (m_dye == 'A') ? 'T' :
                    (m_dye == 'C') ? 'G' :
                        (m_dye == 'G') ? 'C' :
                            (m_dye == 'T') ? 'A' : m_dye;
        // The public constructor copies reversedData again and recomputes min, max and average.
        return new Electropherogram(reversedData, complementDyeChar);
    }

    public static class IntensitySegment {
        public int[] array;
        public int offset;
        public int count;
        public IntensitySegment() {
            this(null, 0, 0);
        }
        public IntensitySegment(int[] array, int offset, int count) {
            this.array = array;
            this.offset = offset;
            this.count = count;
        }        
    }

    /**
     * Unlike getValues(Range), this hands out the internal array without copying. Callers must
     * read only offset to offset+count and must not write to it, or this object's data changes. A
     * null returnValue gets a new segment; otherwise the given one is filled in and returned.
     */
    public IntensitySegment getValues(Range range, IntensitySegment returnValue)
            throws ArrayIndexOutOfBoundsException {
        if(range == null) {
            throw new IllegalArgumentException();
        }
        if(returnValue == null) {
            returnValue = new IntensitySegment();
        }
        // Bounds are checked here because no arraycopy runs that would catch them.
        if( range.getStart() < 0 || range.getEnd() > this.getSize()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        returnValue.array = m_signalData;
        returnValue.offset = range.getStart();
        returnValue.count = range.getLength();
        return returnValue;
    }

    /**
     * Returns a string representation of this electropherogram.
     * @return A string representation of this electropherogram.
     */
    public String toString() {
        // The capacity guesses about five characters per value, and the buffer grows if more are
        // needed.
        StringBuffer buffer = new StringBuffer(5*m_signalData.length);
        for (int i = 0; i < m_signalData.length; i++){
            buffer.append(m_signalData[i]);
            buffer.append(' ');
        }
        return buffer.toString();
    }

    private boolean isValidDye(char dye) {
        for (int i = 0; i < ALLOWED_DYES.length; i++) {
            if (dye == ALLOWED_DYES[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * For {1,2,4} this gives min 1, max 4 and average 7/3 = 2, since integer division truncates.
     */
    protected void computeMaxMinAve() {
        m_signalMax = m_signalMin = m_signalData[0];
        int totalSignal = m_signalData[0];
        for (int i = 1; i < m_signalData.length; i++){
            int datum = m_signalData[i];
            if (datum > m_signalMax) {
                m_signalMax = datum;
            }
            if (datum < m_signalMin) {
                m_signalMin = datum;
            }
            totalSignal += datum;
        }
        m_signalAve = totalSignal / m_signalData.length;
    }

    /**
     * Returns this instead of a copy, which relies on the data never changing after construction.
     */
    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
        return this;
    }

    /**
     * Template implementation for iterators over electropherograms.
     */
    abstract class EPIterator implements ListIterator {

        private int m_position;

        protected EPIterator() {
            this(0);
        }

        /**
         * Construct an iterator positioned at <code>initialPosition</code>.
         * @param initialPosition the initial position of the iterator. It must be >= 0 and <
         * getSize().
         */
        protected EPIterator(int initialPosition) {
            // The start must lie inside the array, so an empty signal cannot be iterated at all.
            if (initialPosition < 0 || initialPosition >= m_signalData.length) {
                throw new IllegalArgumentException(String.valueOf(initialPosition));
            }
            m_position = initialPosition;                
        }

        public boolean hasNext() {
            return nextIndex() < m_signalData.length;
        }

        public int nextIndex() {
            return m_position + 1;
        }

        /**
         * next() moves before reading, so the element at the starting position is seen only
         * through current(). From position 0 the first next() returns index 1.
         */
        public Object next() {
            this.moveNext();
            return this.current();
        }

        public boolean hasPrevious() {
            return this.previousIndex() >= 0;
        }

        public int previousIndex() {
            return m_position - 1;
        }

        public Object previous() {
            this.movePrevious();
            return this.current();
        }

        public int currentIndex() {
            return m_position;
        }

        protected abstract Object get(int index);

        public Object current() {
            return this.get(m_position);
        }

        /**
         * At the ends this throws NoSuchElementException, so the position never leaves the array.
         */
        public void moveNext() {
            this.checkNext();
            m_position++;
        }

        public void movePrevious() {
            this.checkPrevious();
            m_position--;
        }

        /**
         * This operation is not supported.
         */
        public void remove() {
            this.unsupported();
        }

        /**
         * This operation is not supported.
         */
        public void set(Object o) {
            this.unsupported();
        }

        /**
         * This operation is not supported.
         */
        public void add(Object o) {
            this.unsupported();
        }

        protected void unsupported() {
            throw new UnsupportedOperationException();
        }

        protected void checkNext() {
            if (!this.hasNext()) {
                throw new NoSuchElementException(String.valueOf(this.nextIndex()));
            }
        }

        protected void checkPrevious() {
            if (!this.hasPrevious()) {
                throw new NoSuchElementException(String.valueOf(this.previousIndex()));
            }
        }
    }

    /**
     * Iterator over the signal values as integers.
     */
    class EPIntegerIterator extends EPIterator {
        EPIntegerIterator() {
            super();
        }
        protected Object get(int index) {
            return new Integer(m_signalData[index]);
        }
        public int nextInt() {
            moveNext();
            return currentInt();
        }
        public int previousInt() {
            movePrevious();
            return currentInt();
        }
        /**
         * Reads the int directly, avoiding the Integer that get creates.
         */
        public int currentInt() {
            return  m_signalData[this.currentIndex()];
        }
    }
}

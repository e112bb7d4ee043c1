package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.biology.CVsequence;
import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

import java.util.Arrays;

/**
 * An AlignedSequence contains just enough information to reproduce an aligned
 * sequence.
 * 
 * An AlignedSequence is an array of characters. Some of the characters are
 * actual molecules or abstract residues, while others represent gaps. If we 
 * specify only the gaps, then the rest of the positions are implicitly filled with
 * molecules or residues.
 * 
 * The iterator returns each Monomer or Residue and returns the sequence's space monomer when it sees a
 * space. "a-b-" becomes "a" "space" "b" "space".
 * 
 */

public class AlignedSequence implements Cloneable, DeepCloneable {

	/**
	 * Gap marker for aligned positions that have no residue. toSemicolon can also return -1
	 * through its arithmetic for gaps before the first residue.
	 */
	private static final int SPACE = -1;
	/**
	 * Normal indices of the gaps, kept strictly ascending. Every binarySearch call and the early
	 * exits in the scans depend on that order.
	 */
	private int     [] spaces; 	// the array indices for spaces
	private CVsequence sequence;    // the actual sequence without spaces

	public AlignedSequence(Sequence sequence) {
		// Any Sequence that is not a CVsequence fails here with ClassCastException.
		this.sequence = (CVsequence) sequence;
		spaces = new int[0];
	}

	public AlignedSequence(Sequence sequence, int [] spaces) {
		this.sequence = (CVsequence) sequence;
		sequence.size();
		// The caller's array is stored as given. It must be ascending, and every entry must be
		// below sequence.size() plus its length.
		this.spaces   =  spaces; 
	}

	public char charAt(int index) {
		Monomer monomer = monomerAt(index);
		return monomer.toChar(); 
	}

	/*
     * these two methods deal with changes in the index, when the original sequence changes
     */

	public void dealWithDelete(int index) {
		// Every gap at or after index moves down one position. A gap found exactly at index moves
		// too.
		int n = Arrays.binarySearch(spaces, index);
		if (n < 0)
			n = (-n) - 1; // otherwise it is pointing to a space that has been deleted
		for (; n < this.spaces.length; n++)
			spaces[n]--;
	}

	public void dealWithInsert(int index) {
		// Every gap at or after index moves up one position, so a gap at index ends up after the
		// inserted residue.
		int n = Arrays.binarySearch(spaces, index);
		if (n < 0)
			n = (-n) - 1;
		for (; n < this.spaces.length; n++)
			spaces[n]++;
	}

	/*
     * the arrays, the AlignedSequence, and the Sequence must be kept consistent.
     * assumes index is pointing in normal indexing at a space that will be removed.
     */

	public void deleteSpace(int index) throws AlignmentException {
		// A negative result means index is not a gap.
		int i = Arrays.binarySearch(spaces, index);

		if (i < 0 || i >= spaces.length) {
			throw new AlignmentException("Character at " + index + " is not a space.");
		}
		else { // a valid space
			int [] oldSpaces = spaces;
			// create a new sequence without this space
			this.spaces = new int[oldSpaces.length-1];

			// copy everything before the space
			System.arraycopy(oldSpaces, 0, this.spaces, 0, i);

			// copy everything after the space
			System.arraycopy(oldSpaces, i+1, this.spaces, i, this.spaces.length-i);

			// now adjust all  positions after index
			for (; i <  this.spaces.length; i++) 
				this.spaces[i]--;
		}
	}

	/**
	 * Deletes internal gaps in an alignedSequence, leaving nToKeep in place
	 * 
	 * The program first finds the first and last monomers in the alignment,
	 * then it deletes the intervening gaps, adjusting values in the temp array
	 * along the way.
	 *  
	 * @param  nToKeep:  the number of gaps to keep in place (e.g., 1 would leave a single gap)
	 * 
	 * 
	 */

	public void deleteInternalGaps(int nToKeep) {
		// Leading gaps occupy exactly positions 0 to firstMon-1, so array slot firstMon holds the
		// first internal gap.
		int firstMon = getFirstMonomerIndex();
		int lastMon  = getLastMonomerIndex();

		// calc the number internal gaps
		int numInternalGaps = lastMon - firstMon + 1 - this.sequence.size();

		// get rid of them
		int [] oldSpaces = this.spaces;

		// create the new sequence, subtracting off the number of gaps
		this.spaces = new int[this.spaces.length - numInternalGaps];

		// copy the spaces before the first monomer
		System.arraycopy(oldSpaces, 0, this.spaces, 0, firstMon);

		// copy the spaces after the last monomer
		if (oldSpaces.length > firstMon+numInternalGaps) {
			// The length is the number of trailing gaps, that is, getNumChars()-1-lastMon. For
			// example, "a--b-" with nToKeep 0 gives {1,2,4} minus 2 internal gaps, which becomes
			// {2}, or "ab-".
			System.arraycopy(oldSpaces, firstMon+numInternalGaps, 
					this.spaces , firstMon, 
					oldSpaces.length + this.sequence.size() -lastMon-1);  
		}

		// now adjust all positions after index
		for (int i = firstMon;  i <  this.spaces.length; i++) 
			this.spaces[i] -= (numInternalGaps - nToKeep);
	}

	/**
	 * Deletes nSpaces spaces from the beginning of an aligned sequence
	 */

	public void deleteBeginningSpaces(int nSpaces) {
		// nSpaces must not exceed firstMon, the leading gap count. Otherwise the copy length is
		// negative and System.arraycopy throws.
		int firstMon = getFirstMonomerIndex();
		int [] newSpaces = new int[this.spaces.length - nSpaces];

		// copy the spaces before the first monomer
		System.arraycopy(spaces, 0, newSpaces, 0, firstMon-nSpaces);

		// now adjust all positions after index
		int i = firstMon-nSpaces;  
		// Each later gap moves down by nSpaces because that many columns were removed before it.
		for (int s = firstMon;  s <  this.spaces.length; s++, i++) 
			newSpaces[i] = this.spaces[s] - nSpaces;

		spaces = newSpaces;
	}

	/**
	 * Deletes nSpaces from the end of an aligned sequence
	 * @param nSpaces
	 */

	public void deleteEndSpaces(int nSpaces) {
		// Only the last entries are dropped. The gaps that remain lie before them, so their
		// positions need no adjustment. If nSpaces exceeds the gap count, the array size is
		// negative and this throws.
		int [] newSpaces = new int[this.spaces.length - nSpaces];

		// copy all but the last nSpaces spaces
		System.arraycopy(spaces, 0, newSpaces, 0, this.spaces.length - nSpaces);
		
		spaces = newSpaces;
	}


	/*
     * trims leading & trailing spaces.
     */

	public void trimEnds() {
		int iStart = 0;
		{
			int i = 0;
			// A gap is leading while its array slot equals its position. iStart ends up as the
			// count of leading gaps.
			for (; i < spaces.length; i++, iStart++) {
				if (i != spaces[i])
					break;
			}
		}
		int iEnd   = 0;
		{
			int iAlignment = getNumChars()-1;
			iEnd   = spaces.length - 1;
			// Walks back while the gaps fill the final columns. iEnd ends at the slot of the last
			// internal gap.
			for (; iEnd>=0; iEnd--, iAlignment--) {
				if (iAlignment != spaces[iEnd])
					break;
			}
		}
		// Every gap is either leading or trailing, which also covers an all-gap alignment.
		if (iEnd < iStart) {
			spaces = new int[0];
		} else {
			int nSpaces = iEnd - iStart + 1;
			int [] newSpaces = new int[nSpaces];
			System.arraycopy(spaces, iStart, newSpaces, 0, nSpaces);
			spaces = newSpaces;
			for (int i=0; i<spaces.length; i++) {
				// Example: "-a-b--" is {0,2,4,5}, iStart is 1 and iEnd is 1, so the result is {1},
				// or "a-b".
				spaces[i] -= iStart; 
			} 
		}
	}

	/**
	 * Deletes the internal gaps (leaving nToKeep), then deletes as many leading and
	 * trailing spaces as the template has before the first and after the last monomer
	 * of this aligned sequence.
	 * @param template
	 * @param nToKeep
	 */

	public void reconcileGapsWithTemplate(AlignedSequence template, int nToKeep) {

		// calculate the leading and trailing spaces for template
		int [] templateSpaces = template.spaces;

		// firstMon and lastMon are measured before any deletion, and both template loops compare
		// against these original positions.
		int nLeadingTemplate  = 0;
		int nTrailingTemplate = 0;

		// get the first Monomer in the AlignedSequence
		int firstMon = this.getFirstMonomerIndex();


		// get the last Monomer in the AlignedSequence
		int lastMon  = this.getLastMonomerIndex();

		// delete all the internal spaces of aligned sequence, leaving nToKeep
		this.deleteInternalGaps(nToKeep);

		// find number of spaces in template before the first Monomer
		int i = 0;

		for ( ; i < templateSpaces.length; i++) {
			// Template gaps are distinct and non-negative, so at most firstMon of them fall below
			// firstMon. The count therefore never exceeds the leading gaps that
			// deleteBeginningSpaces can remove.
			if (templateSpaces[i] < firstMon) {
				nLeadingTemplate++;
			}
			else {
				break;                        // found the end of the leading spaces in Template
			}
		}
		

		// delete the leading spaces of the aligned sequence
		this.deleteBeginningSpaces(nLeadingTemplate);

		// find NUMBER of spaces in template after the last Monomer

		for (i = templateSpaces.length-1; i >= 0; i--) {
			if (templateSpaces[i] > lastMon) {
				nTrailingTemplate++;
			}
			else {
				break;                       // found the beginning of the trailing spaces in Template
			}
		}

		// delete the trailing spaces of the aligned sequence
		this.deleteEndSpaces(nTrailingTemplate);
	}


	/**
	 * get the first Monomer in the AlignedSequence
	 * 
	 *		Example:			--GCCAGAC-TTACG
	 *							first mon is at 2
	 *
	 */

	public int getFirstMonomerIndex() {
		int firstMon = 0;

        // Leading gaps are exactly 0, 1, 2 and so on. The first entry that differs from its slot
        // marks the first residue. An alignment made only of gaps returns spaces.length.
        for (int i = 0; i < spaces.length; i++) {
        	if (firstMon != spaces[i]) {
        		return firstMon;
        	}
        	else {
        		firstMon++;
        	}
        }
        // if we make it here, then there are only spaces, so 
        // return the index right past the last space
        return firstMon;
       
	}

	/**
	 * get the last Monomer in the AlignedSequence
	 * 
	 */

	public int getLastMonomerIndex() {
		// Example: "a-b-" has 4 columns and gaps {1,3}. The scan starts at 3, matches the gap
		// there, and stops at 2.
		int lastMon = getNumChars()-1;

        for (int i = spaces.length-1; i >= 0; i--) {
        	if (lastMon != spaces[i]) {
        		return lastMon;
        	}
        	else {
        		lastMon--;
        	}
        }
        // if we make it here, then there are only spaces, so
        // return the index right before the first space
        return lastMon;
	}

	/*
     * AlignedSequences have two indexing schemes.  The 'normal' index simply counts every
     * character, starting at zero.  The 'semicolon' scheme also has a 'subindex' which counts
     * sequetial spaces.
     */

	public int getNumChars() { return sequence.size() + getNumSpaces(); }


	/**
	 * calculates length of the corresponding AlignedSequence without spaces
	 * @return the number of monomers in the aligned Sequence
	 */
	public int getNumMonomers() { return sequence.size(); }

	/*
	 * return the number of spaces in the AlignedSequence
     */

	public int getNumSpaces() { return spaces.length; }

	public CVsequence getSequence() { return sequence; }

	// --- helpful info

	boolean hasEndSpace() {
		// True only when the last gap sits in the last column.
		return spaces.length < 1 ? false : spaces[spaces.length-1]==getNumChars()-1; 
	}

	/**
	 * converts from the 'normal' index scheme to the unaligned sequence index scheme
	 */

	public int indexAt(int index) {
		int i = Arrays.binarySearch(spaces, index);
		// A miss returns -(insertion point)-1, and the insertion point is the number of gaps
		// before index. For example, "a-b-" gives indexAt(2) = 2-2+1 = 1.
		return i >= 0 ? SPACE : index + i + 1;
	}

	/**
	 * Converts 'normal' index (and subindex) into the 'semicolon' scheme: 
	 * an array of integers representing the index and subindex.
	 */

	public void toSemicolon(int normal, int[] semi) {
		int i = Arrays.binarySearch(spaces, normal);
		if (i >= 0) {
			int subindex = 0;
			// Walks back over the run of consecutive gaps ending at normal. subindex is this gap's
			// 1-based place in that run.
			for (; i >= 0 && spaces[i] == normal; i--, normal--) {
				subindex++;
			}
			// if i=-1, then we are in leading space & there are no more resides, so index is -1, subindex i
			semi[0] = i < -1 ? SPACE : spaces[i+1] - i - 2;        // item 0
			semi[1] = subindex;                                    // item 1
		}
		else {
			semi[0] = normal + i + 1;
			semi[1] = 0;
		}                  
	}

	public boolean indexIsSpace(int normal) {
		int i = Arrays.binarySearch(spaces, normal);
		return i >= 0;
	}

	/*
     * low level manipulations.
     */

	/**
	 * does the work of insert space
	 * @param index   is the normal index where we are inserting the space
	 */

	public void insertSpace(int index) {
		int nSpaces = getNumSpaces();
		int [] newSpaces = new int[nSpaces + 1];
		int i = 0;
		// The new gap goes before any existing gap at the same position, and every gap from there
		// on shifts up one. For example, {1,3} with 1 inserted becomes {1,2,4}.
		while (i < nSpaces && spaces[i] < index) {
			newSpaces[i] = spaces[i];
			i++;
		}
		newSpaces[i] = index;
		while (i < nSpaces) {
			newSpaces[i+1] = spaces[i] + 1;
			i++;
		}
		spaces = newSpaces;
	}

	/**
	 * inserts the array of indices in indices[] into spaces[] in this aligned sequence
	 * @param  indices[] contains the array of indices that forces spaces into an alignment
	 */

	public void insertSpaces(int[] indices) {
		// Merge of two ascending lists. indices are positions in the old alignment, and each
		// output value is offset by j, the count of new gaps already placed. For example, old {1}
		// with indices {0,1} gives {0,2,3}.
		int[] oo 	= spaces;
		int no  	= oo.length;
		int ni  	= indices.length;
		int n  		= no + ni;
		spaces = new int[n];

		int i = 0; // iterator over old one
		int j = 0; // iterator over indices
		int k = 0; // iterator over new one
		for (; k < n; k++) {
			if       (i >= no) { spaces[k] = indices[j] + j;      j++; }
			else if (( j < ni) && (oo[i] >= indices[j])) { spaces[k] = indices[j] + j;      j++; }
			else                      { spaces[k] = oo[i++] + j; }
		}
	}

	// --- iterator

	public AlignedSequenceIterator iterator() {
		return new AlignedSequenceIterator(this);
	}

	public AlignedSequenceRevIterator reverseIterator() {
		return new AlignedSequenceRevIterator(this);
	}

	/**
	 * Locates an index in the underlying, unaligned sequence and returns the equivalent index in the aligned sequence.
	 * @param index
	 * @return   the 'normal' index in the aligned sequence, counting every space that comes before it
	 */

	public int locate(int index) {
		int nSpaces = spaces.length;

		// count forward till we find index
		int i;
		for (i=0; i < nSpaces; i++) {
			if (spaces[i] <= index) {
				index++;
			}
			else {
				return index;                         // return the index in the ALIGNED sequence
			}
		}

		return index;  // return the index in the ALIGNED sequence

	}

	/**
	 *  PostCondition: this second form locates the same Monomer in this sequence as the previous form, but counts spaces
	 * if subindex==0, count up till previous residue and/or after it
	 */

	public int toNormal(int index, int subindex){
		int normal = index;
		int nSpaces = spaces.length;

		int i;             // to hold the spot in SPACES where we find the residue
		// Skips every gap at or before the residue, leaving the residue's own normal index. With a
		// subindex, the following loop steps onto the gaps right after it, so (-1,k) addresses the
		// k-th leading gap. This undoes toSemicolon.
		for (i=0; i < nSpaces && spaces[i] <= normal; i++) {
			normal++;
		}

		for (int j=0; j<subindex; j++) {
			if (i+j < nSpaces && spaces[i+j] == ++normal) ; // okay
			else if (i + j >= nSpaces)                          // oops, too many
				throw new IndexOutOfBoundsException("Index=" + index +
						"; Subindex " + subindex +
				" too large.");
			else                                                // oops, out of order somehow
				throw new IndexOutOfBoundsException("Index=" + index +
						"; subindex=" + subindex +
						"; spaces[i+j]!=++normal");
		}
		return normal;
	}

	/**
	 * Scratch buffer shared by every monomerAt call on this object.
	 */
	private int[] semicolon = new int[2];

	public Monomer monomerAt(int index) {
		toSemicolon(index, semicolon);
		// A subindex of 0 means the column holds a residue rather than a gap.
		return semicolon[1] == 0 ? sequence.monomerAt(semicolon[0])
				: sequence.getSpace();
	}

	/**
	 * Align sequence with another sequence, replacing matches with dots.
	 * Spaces are never replaced with dots.
	 */

	public String toDots(AlignedSequence reference) {

		/*
         * precondition: length(reference.numChars()==length(seq.numChars())
         *         (so partially aligned sequences must already be padded with spaces)
         * post:  a string representing seq with matching elements replaced by dots.
         */

		StringBuffer buffer = new StringBuffer(getNumChars());
		AlignedSequenceIterator i = reference.iterator();
		AlignedSequenceIterator j = this.iterator();

		Monomer refRes;
		Monomer seqRes;

            // Stops at the shorter of the two alignments.
            while (j.hasNext() && i.hasNext()){
                refRes = (Monomer) i.next();
                seqRes = (Monomer) j.next();
                // Gaps in this sequence are always printed. A residue is replaced by a dot only
                // when it equals the reference's monomer in the same column.
                if (seqRes.isSpace() || !seqRes.equals(refRes))
                    buffer.append(seqRes.toChar());
                else
                    buffer.append('.');
            }
            return buffer.toString();
        }


        public int[] getSpaces() { return spaces; }

        public void setSpaces(int [] value) { spaces = value; }

        public void setSequence(CVsequence seq) {
            sequence = seq;
        }

        public void extendLengthTo(int newLength) {
            if (getNumChars() >= newLength)
                return;
            // The padding is added as trailing gaps.
            pushSpaces(newLength - getNumChars());
        }

        /**
         * Two aligned sequences are equal when they have the same spaces and equal sequences.
         * @param obj the AlignedSequence to compare
         * @return true if both the spaces and the sequences are equal
         */

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof AlignedSequence))
                return false;
            AlignedSequence seq2 = (AlignedSequence) obj;
            // Gap positions are compared exactly, so the same residues with different gaps are not
            // equal.
            if (!Arrays.equals(this.spaces, seq2.spaces))
                return false;
            if (!this.sequence.equals(seq2.sequence))
                return false;
            return true;
        }


        /**
         * Returns the aligned position of the removed gap. With no gaps, the array size is
         * negative and this throws.
         */
        protected int popSpace() {
            // pops the last space off the list & returns the value.
            int     n         = spaces.length;
            int []  oldSpaces = spaces;
            spaces            = new int[n-1];
            System.arraycopy(oldSpaces, 0, spaces, 0, n-1);
            return oldSpaces[n-1];
        }

        protected void pushSpace() {
            // pushes one space on to the end of the list.
            pushSpaces(1);
        }


        public void pushSpaces(int k) {
            // pushes the k spaces on to the end of the list.

            int n         = getNumSpaces();
            int []  oldSpaces = spaces;
            spaces            = new int[n+k];
            if (n > 0)
                System.arraycopy(oldSpaces, 0, spaces, 0, n);
            int  m = sequence.size();
            // The old alignment had n+m columns, so the new gaps take the next k positions. For
            // example, size 2 with {1} and k=2 gives {1,3,4}.
            for (int i=n; i<n+k; i++)
                spaces[i] = i + m;
        }

        public void normalizeSpaces() {
            // make sure each spot number is greater than the previous
            int n = getNumSpaces();
            for (int i=1; i<n; i++) {
                // Raises each out-of-order entry to one past its predecessor, which keeps the
                // binary searches valid, and logs every change to stderr.
                if (spaces[i] <= spaces[i-1]) {
                    System.err.println("Changing spaces from "+ spaces[i-1]+","+spaces[i] + " to "+spaces[i-1] + "," + Integer.toString(spaces[i-1]+1));
                    spaces[i] = spaces[i-1] + 1;
                }
            }
        }


        public static AlignedSequence makeAlignedSequenceFromString(String alignedStr) {

            // make the NtSequence
            int strLength = alignedStr.length();

            // make a string buffer
            StringBuffer ntString = new StringBuffer(strLength);
            // make a spaces buffer
            int[] spacesBuffer = new int[strLength];
            int iSpaces = 0;

            NtSequence ntSequence;
            for ( int i = 0; i < strLength; i++) {
                // Only '-' counts as a gap. Every other character becomes part of the nucleotide
                // sequence.
                if ( alignedStr.charAt(i) == '-') {
                    spacesBuffer[iSpaces++] = i;                // add the space
                }
                else {      // not a space
                    ntString.append(alignedStr.charAt(i));
                }
            }

            // now make the NtSequence
            try {
                ntSequence = new NtSequence(ntString.toString());
            } catch (InvalidIubCodeException ex) {
                // Returns null when NtSequence rejects a character.
                return null;
            }

            // get the right number of spaces
            int [] spaces = new int[iSpaces];
            // copy it over
            System.arraycopy(spacesBuffer, 0, spaces, 0, iSpaces);

            // instantiate the alignedSequence and return it
            return new AlignedSequence( ntSequence , spaces );

        }

        @Override
        public String toString() {

            // An alignment with no residues prints as "" even when it holds gaps.
            if (sequence.size() == 0)
                return new String("");

            StringBuffer buffer = new StringBuffer(getNumChars());
            AlignedSequenceIterator i = iterator();
            while (i.hasNext()){
                Monomer seqRes = (Monomer) i.next();
                buffer.append(seqRes.toChar());
            }
            return buffer.toString();
        }

        /**
         * retrieve a well-defined substring
         * @param startIndex    「normal」 AlignedSequence index startIndex inclusive
         * @param endIndex       「normal」 AlignedSequence index endIndex exclusive
         * @return the characters in the range, or "" if the range is invalid
         */
        public  String substring(int startIndex, int endIndex) {
            if (endIndex <= startIndex || endIndex > this.getNumChars() || startIndex < 0)
                return "";

            StringBuffer buffer = new StringBuffer(endIndex - startIndex);
            int i = 0;
            AlignedSequenceIterator j = this.iterator();
            while(j.hasNext() && (i < startIndex)) { // keep skipping until we hit startindex
                j.next();
                i++;
            }
            while (j.hasNext() && (i < endIndex)) {
                Monomer seqRes = (Monomer) j.next();
                buffer.append(seqRes.toChar());
                i++;
            }
            return  buffer.toString();
        }


        public char [] toChars() {
            char [] chars = new char[getNumChars()];
            int     nChars = 0;
            AlignedSequenceIterator i = iterator();
            while (i.hasNext()){
                Monomer seqRes = (Monomer) i.next();
                chars[nChars++] = seqRes.toChar();
            }
            return chars;
        }

        @Override
        protected Object clone() {
            try {
                // Object.clone copies field references, so the copy shares the spaces array and
                // the semicolon buffer. Methods that change spaces in place affect both objects.
                return super.clone();
            } catch (CloneNotSupportedException e) {
            }
            throw new InternalError("Could not super.clone() in AlignedSequence");
        }

        public DeepCloneable deepCloneUsing (CloneUniquenessManager cManager) {
            AlignedSequence copy = (AlignedSequence) this.clone();

            // make sure we are using a unique copy of the sequence
            CVsequence newSequence = (CVsequence) cManager.getClone(this.sequence);
            // The sequence is replaced with whatever cManager returns, and the copy gets its own
            // spaces array.
            copy.sequence = newSequence;
            copy.spaces = spaces.clone();

            return copy;
        }
    }

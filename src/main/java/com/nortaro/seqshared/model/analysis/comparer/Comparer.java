package com.nortaro.seqshared.model.analysis.comparer;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.ReferenceAlignment;
import com.nortaro.seqshared.model.analysis.comparer.variants.AaDeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.AaInsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.AaSubstitutionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.DeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtDeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtInsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtSubstitutionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.Variant;
import com.nortaro.seqshared.model.biology.CVsequence;
import com.nortaro.seqshared.model.biology.Monomer;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.Sequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Find the variants (substitutions, insertions, and deletions) between two
 * aligned sequences.
 * 
 * <p>
 * Since references might have spaces as well as the sequence, it is necessary
 * to walk along the two sequences and identify positions where the two
 * sequences differ, as well as blocks (or substrings) of inserted or deleted
 * monomers, by comparing sequence and reference symbols one for one.
 * </p>
 * 
 * <p>
 * Comparer is stateful so that substitutions inside insertions and deletions
 * are not recorded.
 * 
 * <pre>
 * Reference:  abcdef-gh-ijk--l
 * Sequence:   abcxyz yh-ik wx-l
 * </pre>
 */
public class Comparer {

	/**
	 * Instructs the comparer to be in one of three states:
	 * replacement|insertion|deletion.
	 */
	private interface State {
		void parse(Monomer refMonomer, Monomer seqMonomer);

		void finish();
	}

	private static class NotAlignedException extends Exception {
		private static final long serialVersionUID = 3256725082763375158L;

		public NotAlignedException(String msg) {
			super(msg);
		}
	}

	/**
	 * Predicate for a deletion variant at either terminus of the reference.
	 */
	private static boolean isMissingSequenceVariant(Variant variant,
			int refLength) {
		// Only deletions can count as missing sequence.
		if (!(variant instanceof DeletionVariant)) {
			return false;
		}
		DeletionVariant delVariant = (DeletionVariant) variant;
		int delEnd = delVariant.getPosition() + delVariant.getNumPositions();
		System.out.println("deletion = [" + delVariant.getPosition() + ","
				+ delEnd + "), refLength=" + refLength);
		// The deletion spans [position, position + numPositions). For example, with refLength 15,
		// a 3-position deletion at 12 ends at 15 and touches the end.
		if (delVariant.getPosition() == 0 || delEnd == refLength) {
			return true;
		}
		return false;
	}

	/**
	 * Counts the space positions present in only one of the two aligned
	 * sequences; both space arrays are walked in ascending order.
	 */
	public static int getNumIndelBases(AlignedSequence seq, AlignedSequence ref) {
		// Both space arrays must be sorted ascending for this merge walk, which counts positions
		// present in exactly one of them. For example, seq {0,3,8} and ref {0,1,7} share only 0,
		// giving 4.
		int[] seqSpaces = seq.getSpaces();
		int nSeq = seqSpaces.length;
		int[] refSpaces = ref.getSpaces();
		int nRef = refSpaces.length;
		int numDifferent = 0;
		int i = 0;
		int j = 0;
		while (i < nSeq || j < nRef) {
			if (i >= nSeq) {
				j++;
				numDifferent++;
			} else if (j >= nRef) {
				i++;
				numDifferent++;
			} else if (seqSpaces[i] < refSpaces[j]) {
				i++;
				numDifferent++;
			} else if (seqSpaces[i] > refSpaces[j]) {
				j++;
				numDifferent++;
			} else {
				i++;
				j++;
			}
		}
		return numDifferent;
	}

	private Sequence seq;
	private int seqIndex;
	private int insertIndex;
	private Sequence ref;
	private int refIndex;
	private int deleteIndex;
	private List variants;
	private State state;
	private boolean createNtVariants;

	private State replacement = new State() {

		public void finish() {
			return;
		}

		/**
		 * In the replacement state, substitutions are recorded. Entering an
		 * insertion or deletion state means updating the index before the
		 * insertion or deletion.
		 */
		public void parse(Monomer refMonomer, Monomer seqMonomer) {
			// A column where both sides are gaps records nothing and keeps the state.
			if (refMonomer.isEmpty()) {
				if (!seqMonomer.isEmpty()) {
					insertIndex = seqIndex;
					state = insertion;
				}
			} else if (seqMonomer.isEmpty()) {
				deleteIndex = refIndex;
				state = deletion;
			} else if (!refMonomer.equals(seqMonomer)) {
				acceptSubstitution(refMonomer, seqMonomer);
				state = replacement;
			}
		}
	};

	private State insertion = new State() {

		public void finish() {
			acceptInsertion();
		}

		/**
		 * In the insertion state, we only watch for the end of the insertion
		 * and subsequent substitution.
		 */
		public void parse(Monomer refMonomer, Monomer seqMonomer) {
			// Stays in insertion while the reference shows a gap, whatever the sequence holds.
			if (!refMonomer.isEmpty()) {
				// Must run before the indices advance for this column, so the insertion ends just
				// before the current sequence position.
				acceptInsertion();
				if (seqMonomer.isEmpty()) {
					deleteIndex = refIndex;
					state = deletion;
				} else if (refMonomer.equals(seqMonomer)) {
					state = replacement;
				} else {
					acceptSubstitution(refMonomer, seqMonomer);
					state = replacement;
				}
			}
		}
	};

	private State deletion = new State() {

		public void finish() {
			acceptDeletion();
		}

		/**
		 * In the deletion state, the only transitions out of the state occur at
		 * the end of the deleted block.
		 */
		public void parse(Monomer refMonomer, Monomer seqMonomer) {
			// Stays in deletion while the sequence shows a gap.
			if (!seqMonomer.isEmpty()) {
				acceptDeletion();
				if (refMonomer.isEmpty()) {
					insertIndex = seqIndex;
					state = insertion;
				} else if (refMonomer.equals(seqMonomer)) {
					state = replacement;
				} else {
					acceptSubstitution(refMonomer, seqMonomer);
					state = replacement;
				}
			}
		}
	};

	/**
	 * A single substitution variant has been found at the refIndex position
	 * with seqMonomer.
	 */
	private void acceptSubstitution(Monomer refMonomer, Monomer seqMonomer) {
		Variant variant;
		if (createNtVariants) {
			variant = new NtSubstitutionVariant(refIndex, refMonomer, seqMonomer);
		} else {
			variant = new AaSubstitutionVariant(refIndex, refMonomer, seqMonomer);
		}
		// seq must be a CVsequence. seqIndex has not yet advanced for this column, so it points at
		// the substituted base.
		variant.setConfidenceValue(((CVsequence) seq).confidenceValueAt(seqIndex));
		variants.add(variant);
	}

	/**
	 * An insertion variant has been found between insertIndex and seqIndex.
	 */
	private void acceptInsertion() {
		Sequence insertion = seq.getSubsequence(insertIndex, seqIndex);
		Variant variant;
		if (createNtVariants) {
			// The insertion is placed after the last reference position consumed, which gives -1
			// for an insertion before the first reference base.
			variant = new NtInsertionVariant(refIndex - 1, insertion);
		} else {
			variant = new AaInsertionVariant(refIndex - 1, insertion);
		}
		variant.setConfidenceValue(((CVsequence) insertion).getQualityValue());
		variants.add(variant);
	}

	/**
	 * A deletion variant has been found between deleteIndex and refIndex.
	 */
	private void acceptDeletion() {
		Sequence deletion = ref.getSubsequence(deleteIndex, refIndex);
		Variant variant;
		if (createNtVariants) {
			variant = new NtDeletionVariant(deleteIndex, deletion);
		} else {
			variant = new AaDeletionVariant(deleteIndex, deletion);
		}
		// The value is the integer mean of the two flanking sequence values, or the single
		// neighbour at either end. For example, flanks 20 and 31 give 25.
		int qualityValue = 0;
		if (seqIndex == 0) {
			qualityValue = ((CVsequence) seq).confidenceValueAt(seqIndex).getPositiveValue();
		} else {
			qualityValue += ((CVsequence) seq).confidenceValueAt(seqIndex - 1).getPositiveValue();
			if (seqIndex < seq.size()) {
				qualityValue += ((CVsequence) seq).confidenceValueAt(seqIndex).getPositiveValue();
				qualityValue /= 2;
			}
		}
		variant.setConfidenceValue(qualityValue);
		variants.add(variant);
	}

	public List getVariants(AlignedSequence aSequence,
			AlignedSequence reference) {
		// Per-call state lives in fields and is reset here, so an instance can be reused but must
		// not run two calls at once.
		variants = new ArrayList(10);
		if (aSequence.getSequence() instanceof NtSequence) {
			createNtVariants = true;
		} else {
			createNtVariants = false;
		}
		ref = reference.getSequence();
		refIndex = 0;
		seq = aSequence.getSequence();
		seqIndex = 0;
		state = replacement;
		// Stops at the end of the shorter alignment, so any trailing columns of the longer one are
		// ignored.
		for (Iterator refI = reference.iterator(), seqI = aSequence.iterator(); refI
				.hasNext()
				&& seqI.hasNext();) {
			Monomer refMonomer = (Monomer) refI.next();
			Monomer seqMonomer = (Monomer) seqI.next();

			// Parse tokens to see if we have any changes.
			state.parse(refMonomer, seqMonomer);
			// Indices advance only after parse, and only for non-space monomers, so they count
			// residues rather than columns.
			if (!refMonomer.isSpace())
				refIndex++;
			if (!seqMonomer.isSpace())
				seqIndex++;
		}
		// Flushes an insertion or deletion still open at the last column.
		state.finish();
		return variants;
	}

	public static int[] getVariantIndices(AlignedSequence aSeq,
			AlignedSequence aRef) throws NotAlignedException {
		// Compares only the first min(reference, sequence) columns.
		int n = aRef.getNumChars();
		if (n > aSeq.getNumChars()) {
			n = aSeq.getNumChars();
		}

		int[] indices = new int[n];
		int numIndices = 0;
		int i;

		Iterator seq = aSeq.iterator();
		Iterator ref = aRef.iterator();
		for (i = 0; i < n; i++) {
			Monomer seqMonomer = (Monomer) seq.next();
			Monomer refMonomer = (Monomer) ref.next();
			if (!seqMonomer.equals(refMonomer)) {
				indices[numIndices++] = i;
			}
		}

		// Trims the array to the count found; when every column differs, the full array is
		// returned unchanged.
		if (numIndices < n) {
			int[] src = indices;
			indices = new int[numIndices];
			System.arraycopy(src, 0, indices, 0, numIndices);
		}

		return indices;
	}

	public static int[] getVariantIndices(ReferenceAlignment alignment) {
		AlignedSequence aln;
		AlignedSequence seq;

		aln = alignment.getAlignedReference();
		int n = aln.getNumChars();
		// Holds one flag per reference column, set when any row differs in that column.
		boolean[] hasVariants = new boolean[n];

		Monomer seqMonomer;
		int column;

		// Searched each aligned sequence...
		Iterator rows = alignment.iterator();
		while (rows.hasNext()) {
			seq = (AlignedSequence) rows.next();
			Iterator seqCols = seq.iterator();
			Iterator refCols = aln.iterator();

			// ...for all the columns, and set the hasVariants flag to true
			// if a comparison fails.
			for (column = 0; seqCols.hasNext() && refCols.hasNext(); column++) {
				// Each row's monomers must be MixedNt, or a ClassCastException is thrown.
				seqMonomer = (MixedNt) seqCols.next();

				if (!seqMonomer.equals(refCols.next())) {
					hasVariants[column] = true;
				}
			}
		}

		int i, nDiffs = 0;

		// Now add up all the variant columns.
		for (i = 0; i < n; i++) {
			if (hasVariants[i]) {
				nDiffs++;
			}
		}

		// Construct the array of columns and return.
		int[] indices = new int[nDiffs];
		// A second pass fills the exactly sized array in ascending column order.
		for (i = 0, nDiffs = 0; i < n; i++) {
			if (hasVariants[i]) {
				indices[nDiffs++] = i;
			}
		}

		return indices;
	}

	public static void main(String args[]) throws Exception {
		NtSequence reference = new NtSequence("CGTACGTACGTACGT");
		int[] refSpaces = { 0, 1, 7, 10, 13, 16, 19 };
		NtSequence sequence = new NtSequence("acgagttcgtacg");
		int[] seqSpaces = { 0, 3, 8, 10, 12, 13, 19, 20, 21 };

		AlignedSequence aRef = new AlignedSequence(reference, refSpaces);
		AlignedSequence aSeq = new AlignedSequence(sequence, seqSpaces);

		System.out.println(aRef);
		System.out.println(aSeq);
		System.out.println();

		Comparer comparer = new Comparer();
		List variants = comparer.getVariants(aSeq, aRef);
		for (Iterator i = variants.iterator(); i.hasNext();) {
			System.out.println(i.next());
		}
	}
}

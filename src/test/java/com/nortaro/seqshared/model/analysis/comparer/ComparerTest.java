/*
 * Checks how Comparer finds variants between an aligned sequence and an aligned reference, for
 * nucleotides and proteins. It also checks equality, hashing and cloning of the variant value
 * types. Two NtDeletionVariant classes from different packages appear, so the comparer one is
 * written with its full name.
 */
package com.nortaro.seqshared.model.analysis.comparer;

import static org.junit.jupiter.api.Assertions.*;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.variants.NtDeletionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtInsertionVariant;
import com.nortaro.seqshared.model.analysis.comparer.variants.NtSubstitutionVariant;
import com.nortaro.seqshared.model.biology.AASequence;
import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.biology.nucleotide.MixedNt;
import com.nortaro.seqshared.model.biology.nucleotide.MonomerFactory;
import com.nortaro.seqshared.model.biology.peptide.AminoAcid;
import com.nortaro.seqshared.model.biology.peptide.MixedAA;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class ComparerTest {

	@Test
	void findsSubstitutionsInsertionsAndDeletionsAtTheirReferencePositions() throws Exception {
		// reference ACGTAC--GTTA
		// sequence  ACCTACAAG--A
		AlignedSequence reference = new AlignedSequence(new NtSequence("ACGTACGTTA"), new int[] { 6, 7 });
		// The sequence gaps at columns 9 and 10 face the reference's TT. The quality array gives
		// each of the 10 bases its own confidence.
		AlignedSequence sequence = new AlignedSequence(
				new NtSequence("ACCTACAAGA", new short[] { 30, 30, 12, 30, 30, 30, 20, 40, 30, 50 }, 10), new int[] { 9, 10 });
		List variants = new Comparer().getVariants(sequence, reference);
		assertEquals(3, variants.size());
		// Column 2 holds reference G against C; the confidence 12 is the quality of that C.
		assertEquals("Substitute G to C at position 2", variants.get(0).toString());
		assertEquals(12, ((com.nortaro.seqshared.model.analysis.comparer.variants.Variant) variants.get(0)).getConfidenceValue().getValue());
		// The expected 30 lies between the inserted bases' qualities, 20 and 40.
		assertEquals("Insert AA after position 5", variants.get(1).toString());
		assertEquals(30, ((com.nortaro.seqshared.model.analysis.comparer.variants.Variant) variants.get(1)).getConfidenceValue().getValue());
		// Reference positions count only reference bases: the TT at columns 9 and 10 are reference
		// residues 7 and 8.
		assertEquals("Delete TT from positions 7 through 8", variants.get(2).toString());
		// These are alignment columns: 2 for the substitution, 6 and 7 for the insertion, 9 and 10
		// for the deletion.
		assertArrayEquals(new int[] { 2, 6, 7, 9, 10 }, Comparer.getVariantIndices(sequence, reference));
	}

	@Test
	void variantEntriesMatchIgnoringCaseAndCloneTheirVariant() throws Exception {
		NtDeletionVariant deletion = new NtDeletionVariant("d", 4, null, new NtSequence("GT"));
		VariantEntry entry = new VariantEntry(deletion, "Contrast", "deletion");
		// Equality ignores the name and the case of both strings but not the position: 4 and 5
		// differ.
		assertEquals(entry, new VariantEntry(new NtDeletionVariant("e", 4, null, new NtSequence("GT")), "contrast", "DELETION"));
		assertNotEquals(entry, new VariantEntry(new NtDeletionVariant("d", 5, null, new NtSequence("GT")), "contrast", "deletion"));
		VariantEntry copy = (VariantEntry) CloneUniquenessManager.makeClone(entry);
		assertNotSame(deletion, copy.getVariant());
		assertEquals(entry, copy);
		// Position 4 with argument 1 is written as 5-6.
		assertEquals("5-6delGT", copy.getVariant().toHuGo(1));
	}

	@Test
	void equalVariantsMeetInAHashSet() throws Exception {
		MixedNt g = MonomerFactory.getMixedNt('G'), t = MonomerFactory.getMixedNt('T');
		// Equal instances of each variant type must also hash alike, so each set holds one entry.
		assertEquals(1, new HashSet<>(List.of(new NtSubstitutionVariant(4, g, t), new NtSubstitutionVariant(4, g, t))).size());
		assertEquals(1, new HashSet<>(List.of(new com.nortaro.seqshared.model.analysis.comparer.variants.NtDeletionVariant(4, new NtSequence("GT")),
				new com.nortaro.seqshared.model.analysis.comparer.variants.NtDeletionVariant(4, new NtSequence("GT")))).size());
		assertEquals(1, new HashSet<>(List.of(new NtInsertionVariant(4, new NtSequence("GT")), new NtInsertionVariant(4, new NtSequence("GT")))).size());
		assertEquals(1, new HashSet<>(List.of(new VariantEntry(new NtDeletionVariant("d", 4, null, new NtSequence("GT")), "Contrast", "deletion"),
				new VariantEntry(new NtDeletionVariant("e", 4, null, new NtSequence("GT")), "contrast", "DELETION"))).size());
	}

	@Test
	void findsProteinSubstitutionsAndDeletions() {
		// aa wraps each letter's AminoAcid in its own MixedAA.
		AlignedSequence reference = new AlignedSequence(aa("MKYVT"));
		List substitution = new Comparer().getVariants(new AlignedSequence(aa("MKWVT")), reference);
		assertEquals(1, substitution.size());
		assertEquals("Substitute Y to W at position 2", substitution.get(0).toString());
		// MKVT with a space at column 2 leaves the reference Y at position 2 facing a gap.
		List deletion = new Comparer().getVariants(new AlignedSequence(aa("MKVT"), new int[] { 2 }), reference);
		assertEquals(1, deletion.size());
		assertEquals("Delete Y from position 2", deletion.get(0).toString());
	}

	private static AASequence aa(String letters) {
		AASequence sequence = new AASequence(letters.length());
		for (char letter : letters.toCharArray()) {
			MixedAA residue = new MixedAA();
			residue.add(new AminoAcid(letter, null));
			sequence.add(residue);
		}
		return sequence;
	}
}

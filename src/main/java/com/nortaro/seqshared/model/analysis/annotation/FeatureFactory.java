/*
 * Maps a feature type string to a new Feature subclass instance named by name. The strings
 * "generic" and "GenericVariant" are the types that GenericFeature and GenericSequenceFeature pass
 * to their superclass, so a written feature of those classes reads back into the same class. An
 * unknown type returns null, and type must not be null.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import com.nortaro.seqshared.model.analysis.annotation.variants.NtDeletionVariant;
import com.nortaro.seqshared.model.analysis.annotation.variants.NtHetIndelVariant;
import com.nortaro.seqshared.model.analysis.annotation.variants.NtInsertionVariant;
import com.nortaro.seqshared.model.analysis.annotation.variants.NtSubstitutionVariant;

public class FeatureFactory {
	public static Feature createFeature(String name, String type) {
		if (type.equals("generic")) {
			return new GenericFeature(name);
		} else if (type.equals("deletion")) {
			return new NtDeletionVariant(name);
		} else if (type.equals("insertion")) {
			return new NtInsertionVariant(name);
		} else if (type.equals("substitution")) {
			return new NtSubstitutionVariant(name);
		} else if (type.equals("HIM")) {
			return new NtHetIndelVariant(name);		
		} else if (type.equals("GenericVariant")) {
			return new GenericSequenceFeature(name);
		} else {
			return null;
		}
	}
}

package com.nortaro.seqshared.model.analysis.comparer;

import com.nortaro.seqshared.model.analysis.annotation.variants.Variant;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * An entry consisting of a variant and a style and a description. Possible
 * styles are: highlighted, colored text, emphasized text, etc. Possible
 * descriptions are: substitution, insertion, truncation, stop-codon, etc.
 */
public class VariantEntry implements Cloneable, DeepCloneable {

	protected Variant variant;
	protected String style;
	protected String description;

	/**
	 * Protected, so entries are created only by subclasses or within this package.
	 */
	protected VariantEntry(Variant variant, String style, String description) {
		this.variant = variant;
		this.style = style;
		this.description = description;
	}

	/**
	 * Returns the variant.
	 */
	public Variant getVariant() {
		return variant;
	}

	/**
	 * Sets the variant.
	 */
	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	/**
	 * Returns the style.
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * Sets the style.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns: variant (style): description. For example: 47 C=>T (contrast):
	 * substitution
	 * 
	 */
	public String toString() {
		// A null style or description is printed as "null", but a null variant throws
		// NullPointerException.
		return variant.toString() + " (" + style + "): " + description;
	}

	/**
	 * Carries out a shallow super.clone().
	 */
	protected Object clone() {
		try {
			// Cannot throw in practice, because this class implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Could not super.clone() in VariantEntry");
		}
	}

	/**
	 * Shallow-clones this entry and replaces the variant with the manager's
	 * clone of it.
	 */
	public DeepCloneable deepCloneUsing(CloneUniquenessManager manager) {
		VariantEntry copy = (VariantEntry) clone();
		// Only the variant is replaced; style and description stay shared with the original, and
		// String is immutable.
		copy.variant = (Variant) manager.getClone(variant);
		return copy;
	}

	/**
	 * Compares another VariantEntry for semantic identity.
	 */
	public boolean equals(Object o) {
		// Also returns false for null.
		if (!(o instanceof VariantEntry)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		VariantEntry other = (VariantEntry) o;
		// Style and description match ignoring case; a null in this entry's fields throws
		// NullPointerException.
		if (!style.equalsIgnoreCase(other.style)) {
			return false;
		}
		if (!description.equalsIgnoreCase(other.description)) {
			return false;
		}
		if (!variant.equals(other.variant)) {
			return false;
		}
		return true;
	}

	/**
	 * Agrees with equals, which matches style and description ignoring case.
	 */
	public int hashCode() {
		return variant.hashCode();
	}
}

/*
 * Index of features with two maps. allFeatures is keyed by uid, and featureMap holds one TreeSet
 * per type, ordered by Feature.compareTo. add updates both maps, and lookups work by uid, by type
 * plus name, or by type. getUniqueName uses the uid lookup to find the smallest unused positive
 * integer name for a type.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FeatureDirectory {
	/**
	 * Maps each type to a TreeSet of its features, created on the first add of that type.
	 */
	private HashMap featureMap = new HashMap();
	/**
	 * Keyed by uid, so a later feature with the same uid replaces the earlier one here, while the
	 * type's TreeSet keeps both if their intervals differ.
	 */
	private HashMap allFeatures = new HashMap();
	
	public int size() { return allFeatures.size(); }
	public Iterator iterator() { return allFeatures.values().iterator(); }

	/**
	 * Returns the features ordered by the number formed from the first two
	 * underscore-separated parts of their names. Falls back to the unsorted
	 * iterator if any feature is not a generic feature named that way.
	 */
	public Iterator iteratorSorted() {
		ArrayList featuresList = new ArrayList();

		boolean first = true;
		Iterator iter = allFeatures.values().iterator();

		while (iter.hasNext()) {
			Object item = iter.next();
			if (!(item instanceof GenericFeature)) {
				return iterator();
			}

			GenericFeature aFeature = (GenericFeature) item;
			// Example: "12_3_x" gives the parts {"12", "3", "x"}, the id "123" and the number 123;
			// "1_23_x" also gives 123.
			String[] strs = aFeature.getName().split("_");

			if (strs.length < 3 || !strs[0].matches("[0-9]+") ||
					!strs[1].matches("[0-9]+")) {
				return iterator();
			}

			String id = strs[0] + strs[1];
			System.out.println("id=" + id);
			// An id too long for an int makes Integer.parseInt throw NumberFormatException.
			int number = Integer.parseInt(id);

			if (first) {
				featuresList.add(0, aFeature);
				first = false;
			} else {
				// Insert in list according to id
				int j = 0;
				Iterator listIter = featuresList.iterator();
				while (listIter.hasNext()) {
					GenericFeature nextFeature = (GenericFeature) listIter.
															 next();
					String[] nextStrs = nextFeature.getName().split("_");

					String nextId = nextStrs[0] + nextStrs[1];
					int nextNumber = Integer.parseInt(nextId);
					// Insertion sort: the feature goes before the first listed feature whose
					// number is equal or larger, so among equal numbers the newest comes first.
					if (number <= nextNumber) {
						featuresList.add(j, aFeature);
						break;
					}
					++j;
				}

				// When no break occurred, j equals the list size and the feature is appended.
				if (j == featuresList.size())
					featuresList.add(j, aFeature);
			}
		}

		return featuresList.iterator();
	}
	
	public void add(Feature feature) {
		if (featureMap.containsKey(feature.getType())) {
			TreeSet set = (TreeSet)featureMap.get(feature.getType());
			set.add(feature);
		} else {
			TreeSet set = new TreeSet();
			set.add(feature);
			featureMap.put(feature.getType(), set);			
		}
		allFeatures.put(feature.getUid(), feature);
	}
	
	public Set getTypes() {
		return featureMap.keySet();
	}
	
	public TreeSet getFeaturesForType(String type) {
		if (featureMap.containsKey(type)) {
			return (TreeSet)featureMap.get(type);
		} else {
			return null;
		}
	}

	public Feature getFeature(String name, String type) {
		return getFeatureById(type + "." + name);
	}
	
	public Feature getFeatureById(String uid) {
		if (allFeatures.containsKey(uid)) {
			return (Feature)allFeatures.get(uid);
		} else {
			return null;
		}
	}
	
	/**
	 * Example: if features named "1" and "2" exist for the type, the result is "3".
	 */
	public String getUniqueName(String type) {
		int i = 0;
		String name = null;
		do {
			++i;
			name = Integer.toString(i);
		} while (getFeature(name, type) != null);
		return name;
	}
}

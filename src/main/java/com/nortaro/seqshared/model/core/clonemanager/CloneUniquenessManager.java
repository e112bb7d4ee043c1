package com.nortaro.seqshared.model.core.clonemanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes deep copies in which an object shared by several originals is copied once: within one
 * manager, each original has one clone. Objects that are not DeepCloneable are shared, not copied.
 */
public class CloneUniquenessManager {

	private final Map clones = new IdentityHashMap();

	/**
	 * A deep clone of original through a fresh manager.
	 */
	public static Object makeClone(Object original) {
		return new CloneUniquenessManager().getClone(original);
	}

	/**
	 * Returns this manager's clone of original, making it the first time it is asked for.
	 */
	public Object getClone(Object original) {
		if (original == null)
			return null;
		Object copy = clones.get(original);
		if (copy == null) {
			copy = original instanceof DeepCloneable
					? ((DeepCloneable) original).deepCloneUsing(this) : original;
			clones.put(original, copy);
		}
		return copy;
	}

	public ArrayList makeCloneOfArrayList(ArrayList list) {
		ArrayList copy = new ArrayList(list.size());
		for (Iterator i = list.iterator(); i.hasNext(); )
			copy.add(getClone(i.next()));
		return copy;
	}

	/**
	 * The keys are kept; the values are cloned.
	 */
	public HashMap makeCloneOfHashMap(HashMap map) {
		HashMap copy = new HashMap(map.size());
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			copy.put(entry.getKey(), getClone(entry.getValue()));
		}
		return copy;
	}
}

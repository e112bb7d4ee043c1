package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This ElectropherogramSet class represents a group of Electropherogram objects, 
 * one per dye/channel.
 *
 */
public class ElectropherogramSet implements Cloneable, DeepCloneable {
	private Map m_elements = new HashMap();
	
	/**
	 * Returns <code> ElectropherogramSet </code> which is a reverse complement of 
	 * the current set.
	 */
	public ElectropherogramSet getReverseComplement() {
		
        ElectropherogramSet complSet = new ElectropherogramSet();
        
        for (Iterator iter = electropherograms().iterator(); iter.hasNext(); ) {
            Electropherogram electro = (Electropherogram) iter.next();
            Electropherogram complElectro = electro.getReverseComplement();
            // Each complement is keyed by its own dye. Complements sharing a dye replace one
            // another.
            complSet.add(complElectro);
        }
        
        return complSet;
    }
	
	/**
	 * Returns the scan length based on an arbitrary electropherogram.
	 */
	public int getScanLength() {
		
		Iterator iter = electropherograms().iterator();
		int epLength = 0;
		if(iter.hasNext()) {
			// HashMap order is unspecified, so if sizes differ the result may vary. An empty set
			// gives 0.
			epLength = ((Electropherogram) iter.next()).getSize();
		}
		return epLength;
	}
	
	/**
	 * Clear the electropherograms list.
	 */
	public void clear() {
        m_elements.clear();
    }
	
	/**
	 * Verifies if an electropherogram exists for the dye.
	 */
	public boolean containsDye(char dye) {
        return m_elements.containsKey(dyeToKey(dye));
    }
	
	/**
	 * Returns the electropherogram object for the dye.
	 */
	public Electropherogram get(char dye) {
        return (Electropherogram)m_elements.get(dyeToKey(dye));
    }
	
	/**
	 * Returns the dye set.
	 */
	public Set dyeSet() {
        Set result = new HashSet();
        for (Iterator keys = m_elements.keySet().iterator(); keys.hasNext(); ) {
            char dye = keyToDye(keys.next());
            // A new set of Character is built, so changing it does not affect this set.
            result.add(new Character(dye));
        }
        return result;
    }
	
	/**
	 * Add an electropherogram. If there is one already for 
	 * the dye, it will be replaced.
	 */
	public void add(Electropherogram ep) {
        if (ep == null) {
            throw new IllegalArgumentException();
        }
        m_elements.put(dyeToKey(ep.getDyeChar()), ep);
    }
	
	/**
	 * Remove the electropherogram for the dye.
	 */
	public void remove(char dye) {
        m_elements.remove(dyeToKey(dye));
    }
	
	/**
	 * Returns the size of the collection.
	 */
	public int size()
	{
		return m_elements.size();
	}
	
	/**
	 * Returns the list of electropherograms.
	 */
	public Collection electropherograms() {
        // This is the map's live values view, so changes to the set show in it.
        return m_elements.values();
    }
	
	private Object dyeToKey(char dye)
    {
        // Dyes are keyed as one-character strings, so keyToDye recovers the dye from the first
        // character.
        return String.valueOf(dye);
    }
	
    private char keyToDye(Object key)
    {
        return ((String)key).charAt(0);
    }
    
    protected Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError("Could not super.clone() in ElectropherogramSet");
        }
    }

    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager)
    {
        // super.clone leaves the copy sharing m_elements. The copy must get its own map, or add
        // and remove on either set would change both.
        ElectropherogramSet copy = (ElectropherogramSet)clone();

        // Duplicate HashMap
        copy.m_elements = manager.makeCloneOfHashMap((HashMap)m_elements);

        return copy;
    }

}

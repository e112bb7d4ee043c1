package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.biology.NtSequence;
import com.nortaro.seqshared.model.core.primitives.Interval;

import java.util.Iterator;
import java.util.LinkedList;

/**
* The CompositeNibbler class accepts any number of nibblers in a row
* and passes the clear range along the chain, each nibbler trimming
* the result of the one before.  The class can be added to
* any number of times and with any number of different nibblers.
*/
public class CompositeNibbler implements Nibbler {

	
	/**
	 * Nibblers in run order. Duplicates are allowed and each copy runs.
	 */
	private LinkedList nibblers;
	
	/**
	 * Creates an empty CompositeNibbler instance.
	 */
	public CompositeNibbler(){
		nibblers = new LinkedList();
	}
	
	/**
	 * This constructor takes any single nibbler, and sets that
	 * nibbler as the first in the chain of nibblers.
	 * @param nibbler
	 */
	public CompositeNibbler(Nibbler nibbler){
		this.nibblers = new LinkedList();
		this.add(nibbler);
	}
	
	

	/**
	* This trim method subsequently runs each of the nibblers
	* which have been added to the CompositeNibbler in order of
	* addition.
	*/
	public Interval trim(NtSequence seq, Interval currentClearRange) {
		// Each nibbler gets the same sequence but the previous result, so order changes the
		// outcome. An empty chain returns the input interval itself.
		Iterator nibIter = nibblers.iterator();
		Interval workingClearRange = currentClearRange;
		while(nibIter.hasNext()){
			Nibbler nibbler = (Nibbler) nibIter.next();
			workingClearRange = nibbler.trim(seq, workingClearRange);
		}
		
		return workingClearRange;
	}
	
	
	/**
	* Adds one more nibbler on to the end of the chain.
	*/
	public void add(Nibbler nibbler){
		// No null check; a null entry throws NullPointerException on the next trim.
		nibblers.add(nibbler);
	}
	
	/**
	* Removes a specific nibbler from the chain of nibblers.
	*/
	public void remove(Nibbler nibbler){
		// Removes only the first entry equal to the argument.
		nibblers.remove(nibbler);
	}
	
	/**
	* Removes all of the nibblers from the CompositeNibbler.
	*/
	public void clear(){
		nibblers.clear();
	}



	/**
	* This method does nothing for CompositeNibbler; the nibblers in the
	* chain keep their own parameters.
	*/
	public void setParams(NibblerParams np) {
		// Do nothing.

	}

}

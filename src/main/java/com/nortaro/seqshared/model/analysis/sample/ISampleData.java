package com.nortaro.seqshared.model.analysis.sample;

import com.nortaro.seqshared.model.biology.NtSequence;

/***
 * interface describing a sampleData representation, as implemented by the CalculatedSampleData
 * lineage.
 */
public interface ISampleData extends ISafeDataSource, ISafeDataTarget {
	
	/***
	 * returns a representation of the analyzed electropherogram dataset as read from this sampleData
	 * @return the dataset
	 */
	public ElectropherogramSet getAnalyzedElectropherogram();
	
	/***
	 * returns a representation of the raw electropherogram dataset as read from this sampleData
	 * @return the dataset
	 */
	public ElectropherogramSet getRawElectropherogram();
	
	/***
	 * get the originally called peak values.  Changes to the basecalls do not affect this
	 * @return
	 */
	public ElectropherogramSequenceMapping getOriginalPeakLocations();
	
	/***
	 * gets the current livePeak locations.  changes to the basecalls will affect these
	 * @return
	 */
	public ElectropherogramSequenceMapping getEditedPeakLocations();
	
	/***
	 * get the originally called basecalls from the original peak locations
	 * @return
	 */
	public NtSequence getOriginalBasecalls();
	
	
	
	/***
	 * returns the current state of the sampleData's primary sequence.  Changes to this sequence will not alter the drf data.
	 * @return
	 */
	public ClearRangeNtSequence getSequence();
	
	/***
	 * Allows the mediator to force the sampleData object to place
	 * all of of the currently active symbol->values into the tags of the
	 * SigDRF, so that the DRF can be committed in its current state
	 */	
    public void commitToTags();
    
    /***
	 * releases objects referenced in SampleData.  This method is occaisionally invoked from external forces
	 *     when it is certain that a sampleData object will not be re-used.  It is expected that this method will
	 *     free resources, but will not save any work to the backing query object or drf object.
	 */
    public void releaseSampleData();
   
}

package com.nortaro.seqshared.model.analysis.sample;

/***
 * This class expresses the core tag symbol references that are used in all SampleData
 * instances.
 */
public interface ICoreTags {
	
	/***
	 * Model number of instrument this sample was run on
	 */
	public static final String MODEL                = "model";
	/***
	 * EP dye chemistry
	 */
	public static final String CHEMISTRY            = "chemistry";
	/***
	 * Polymer used for separation
	 */
	public static final String POLYMER              = "polymer";
	/***
	 * voltage run for this well. Expected INTEGER
	 */
	public static final String VOLTAGE              = "voltage";
	/***
	 * temperature run for this well. Expected INTEGER
	 */
	public static final String TEMPERATURE          = "temperature";
	/***
	 * number of analyzed scans in EP
	 */
	public static final String NUM_ANALYZED_SCANS   = "numAnalyzedScans";

}

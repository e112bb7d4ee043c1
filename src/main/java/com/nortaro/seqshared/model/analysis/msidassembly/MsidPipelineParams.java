/*
 * Holds the option values for a multi-step sequence pipeline as mutable fields with built-in
 * defaults. You can set them one at a time through setters, or all at once from a string-to-string
 * map through the map constructor. Getters read the values back. Any option whose key is absent
 * from the map keeps its field default.
 */
package com.nortaro.seqshared.model.analysis.msidassembly;

import java.util.HashMap;
import java.util.Iterator;

public class MsidPipelineParams {
	/**Values for options*/
	private boolean useClearRangeThreshold = false;

	/**
	 * firstBase and lastBase default to 20 and 550. Nothing here makes firstBase stay below
	 * lastBase, whether it is set by a setter or by the map.
	 */
	private int firstBase = 20;
	private int lastBase = 550;
	private boolean trimFrom3Prime = false;
	private int basesToTrimFrom3Prime = 20;
	private boolean useConfidenceRange = true;
	private int maxLowQualityBases = 4;
	private int lowQualityWindow = 20;
	private int cvThreshold = 20;
	private boolean useIdentificationOfNcalls = false;
	private int maxAmbiguities = 4;
	private int ambiguityWindow = 20;
	/**
	 * Three options are doubles: this one, maxNcalls and minMbThreshold. The map path reads them
	 * with Double.parseDouble, so both "0.2" and ".2" are accepted. The integer options reject any
	 * decimal text.
	 */
	private double maxMixedBases = .2;
	private boolean basecallerCallsN = false;
	private double maxNcalls = .1;
	private int minClearRange = 50;
	private int minSampleScore = 20;


	private double minMbThreshold = .25;
	/**
	 * kitCode starts at MsidConstants.BACTERIAL500_KIT. The map or the setter can replace it with
	 * any int, and nothing checks the value.
	 */
	private int kitCode = MsidConstants.BACTERIAL500_KIT;

	/**
	 * Leaves every option at its field default.
	 */
	public MsidPipelineParams() {

	}

	/**
	 * Both keys and values must be Strings, because fillFromParameters casts each one. A raw
	 * HashMap holding other types fails with ClassCastException partway through.
	 */
	public MsidPipelineParams(HashMap parameters) {
		fillFromParameters(parameters);
	}

	/**
	 * Walks the map's keys and assigns the matching field for each one. HashMap iteration order is
	 * unspecified, so if one value fails to parse, the fields set from keys read before it stay
	 * changed while the rest keep their previous values.
	 */
	private void fillFromParameters(HashMap parameters) {
		/*Set up all parameters based on what is in the input map*/
		Iterator keyIterator = parameters.keySet().iterator();
		while(keyIterator.hasNext()){
			String symbol = (String) keyIterator.next();
			String value = (String) parameters.get(symbol);
			if(symbol.equals("useClearRangeThreshold")){
				// Boolean.valueOf gives true only for "true", ignoring case. Any other text,
				// including "yes", "1" or null, gives false rather than an error.
				useClearRangeThreshold = Boolean.valueOf(value).booleanValue();
			} else if (symbol.equals("firstBase")) {
				// Integer.parseInt throws NumberFormatException on null, blank or decimal text,
				// and on numbers outside the int range.
				firstBase = Integer.parseInt(value);
			} else if (symbol.equals("lastBase")) {
				lastBase = Integer.parseInt(value);
			} else if (symbol.equals("trimFrom3Prime")) {
				trimFrom3Prime = Boolean.valueOf(value).booleanValue();
			} else if (symbol.equals("basesToTrimFrom3Prime")) {
				basesToTrimFrom3Prime = Integer.parseInt(value);
			} else if (symbol.equals("useConfidenceRange")) {
				useConfidenceRange = Boolean.valueOf(value).booleanValue();
			} else if (symbol.equals("maxLowQualityBases")) {
				maxLowQualityBases = Integer.parseInt(value);
			} else if (symbol.equals("lowQualityWindow")) {
				lowQualityWindow = Integer.parseInt(value);
			} else if (symbol.equals("cvThreshold")) {
				cvThreshold = Integer.parseInt(value);
			} else if (symbol.equals("useIdentificationOfNcalls")) {
				useIdentificationOfNcalls = Boolean.valueOf(value).booleanValue();
			} else if (symbol.equals("maxAmbiguities")) {
				maxAmbiguities = Integer.parseInt(value);
			} else if (symbol.equals("ambiguityWindow")) {
				ambiguityWindow = Integer.parseInt(value);
			} else if (symbol.equals("maxMixedBases")) {
				// Double.parseDouble throws NullPointerException on a null value, where parseInt
				// would throw NumberFormatException.
				maxMixedBases = Double.parseDouble(value);
			} else if (symbol.equals("basecallerCallsN")) {
				basecallerCallsN = Boolean.valueOf(value).booleanValue();
			} else if (symbol.equals("maxNcalls")) {
				maxNcalls = Double.parseDouble(value);
			} else if (symbol.equals("minClearRange")) {
				minClearRange = Integer.parseInt(value);
			} else if (symbol.equals("minSampleScore")) {
				minSampleScore = Integer.parseInt(value);
			} else if (symbol.equals("minMbThreshold")) {
				minMbThreshold = Double.parseDouble(value);
			} else if(symbol.equals("kitCode")){
				kitCode = Integer.parseInt(value);
			}
		}
	}

	/*
	 * Getters
	 * */

	public boolean isUseClearRangeThreshold() {
		return useClearRangeThreshold;
	}
	public int getFirstBase() {
		return firstBase;
	}
	public int getLastBase() {
		return lastBase;
	}
	public boolean isTrimFrom3Prime() {
		return trimFrom3Prime;
	}
	public int getBasesToTrimFrom3Prime() {
		return basesToTrimFrom3Prime;
	}
	public boolean isUseConfidenceRange() {
		return useConfidenceRange;
	}
	public int getMaxLowQualityBases() {
		return maxLowQualityBases;
	}
	public int getLowQualityWindow() {
		return lowQualityWindow;
	}
	public int getCvThreshold() {
		return cvThreshold;
	}
	public boolean isUseIdentificationOfNcalls() {
		return useIdentificationOfNcalls;
	}
	public int getMaxAmbiguities() {
		return maxAmbiguities;
	}
	public int getAmbiguityWindow() {
		return ambiguityWindow;
	}
	public double getMaxMixedBases() {
		return maxMixedBases;
	}
	public boolean isBasecallerCallsN() {
		return basecallerCallsN;
	}
	public double getMaxNcalls() {
		return maxNcalls;
	}
	public int getMinClearRange() {
		return minClearRange;
	}
	public int getMinSampleScore() {
		return minSampleScore;
	}
	public double getMinMbThreshold() {
		return minMbThreshold;
	}
	public int getKitCode() {
		return kitCode;
	}

	/*
	 * Setters
	 * */


	public void setUseClearRangeThreshold(boolean useClearRangeThreshold) {
		this.useClearRangeThreshold = useClearRangeThreshold;
	}


	/**
	 * Each setter stores its argument as given, with no range check. Setters and the map path can
	 * be mixed, and the last write wins.
	 */
	public void setFirstBase(int firstBase) {
		this.firstBase = firstBase;
	}

	public void setLastBase(int lastBase) {
		this.lastBase = lastBase;
	}


	public void setTrimFrom3Prime(boolean trimFrom3Prime) {
		this.trimFrom3Prime = trimFrom3Prime;
	}

	public void setBasesToTrimFrom3Prime(int basesToTrimFrom3Prime) {
		this.basesToTrimFrom3Prime = basesToTrimFrom3Prime;
	}

	public void setUseConfidenceRange(boolean useConfidenceRange) {
		this.useConfidenceRange = useConfidenceRange;
	}

	public void setMaxLowQualityBases(int maxLowQualityBases) {
		this.maxLowQualityBases = maxLowQualityBases;
	}

	public void setLowQualityWindow(int lowQualityWindow) {
		this.lowQualityWindow = lowQualityWindow;
	}

	public void setCvThreshold(int cvThreshold) {
		this.cvThreshold = cvThreshold;
	}

	public void setUseIdentificationOfNcalls(boolean useIdentificationOfNcalls) {
		this.useIdentificationOfNcalls = useIdentificationOfNcalls;
	}

	public void setMaxAmbiguities(int maxAmbiguities) {
		this.maxAmbiguities = maxAmbiguities;
	}

	public void setAmbiguityWindow(int ambiguityWindow) {
		this.ambiguityWindow = ambiguityWindow;
	}

	public void getMaxMixedBases(double maxMixedBases) {
		this.maxMixedBases = maxMixedBases;
	}

	public void setBasecallerCallsN(boolean basecallerCallsN) {
		this.basecallerCallsN = basecallerCallsN;
	}

	public void setMaxNcalls(double maxNcalls) {
		this.maxNcalls = maxNcalls;
	}

	public void setMinClearRange(int minClearRange) {
		this.minClearRange = minClearRange;
	}

	public void setMinSampleScore(int minSampleScore) {
		this.minSampleScore = minSampleScore;
	}

	public void setMinMbThreshold(double minMbThreshold) {
		this.minMbThreshold = minMbThreshold;
	}

	public void setKitCode(int kitCode) {
		this.kitCode = kitCode;
	}

}

/*
 * Sets up a consensus caller that extends RQ_ConCaller and only fills that class's tuning fields,
 * either with fixed defaults or from a FivePrimeParameters object. FivePrimeParameters can also be
 * built from option strings such as "-zeta=1.5", each matched by its prefix and parsed from the
 * text after the first '='. Both constructors and FivePrimeParameters copy CV_WEIGHT_VECTOR into a
 * fresh array, so changing one caller's weights does not alter the shared static table.
 */
package com.nortaro.seqshared.model.analysis.assembly;

import java.util.StringTokenizer;

/**
 * A five prime, RQ-based consensus caller.
 */
public class FivePrimeConCaller extends RQ_ConCaller {

    public FivePrimeConCaller() {
    	setupDefaultParameters();	

    }

    public FivePrimeConCaller(ConCallerParams ccp) {

        // super(ccp) runs first, so the defaults set next overwrite any values the superclass
        // constructor put in these same fields.
        super(ccp);
        setupDefaultParameters();
		
    }

    /**
     * Some of these defaults differ from the field initialisers in FivePrimeParameters: epsilon is
     * 0.9 here but 1.2 there, and the beta lower-confidence intercept and slope are 0.2 and 0.4
     * here but 0.3 and 0.3 there.
     */
    protected void setupDefaultParameters() {

		mbNoiseWindow = 13;
		cvWeightVector = new float[CV_WEIGHT_VECTOR.length];
		System.arraycopy(CV_WEIGHT_VECTOR,0,cvWeightVector,0,CV_WEIGHT_VECTOR.length);
		epsilon = (float) 0.9;
		deltaMax = 100;
		lowestDisagreeingCv = 3;
		cvUpperLimit = 50;
		zeta = 1.2F;
		beta = (float) 0.15;
		betaLowerConfidenceIntercept = (float) 0.200;
		betaLowerConfidenceSlope = (float) 0.4;
		phi = 0.06F;
		eta = 0.4F;

		tripleBaseSensitivity = 0.1F;

               // linear transformation of final RQ value
		pureBaseRescalingSlope = 0.013402062F;
		// Each intercept is chosen so that slope*3+intercept gives exactly 0.85 for pure bases and
		// 0.6 for mixed bases; for pure bases the intercept is 0.85-0.040206186, about 0.8098.
		pureBaseRescalingIntercept = 0.85F-3*pureBaseRescalingSlope;
		mixedBaseRescalingSlope = 0.018556701F;
		mixedBaseRescalingIntercept = 0.6F-3*mixedBaseRescalingSlope;

                 theta = 0.5F;
		
	}

    public void setParameters(FivePrimeParameters fpp) {

		mbNoiseWindow = fpp.mbNoiseWindow;
		// The array is shared with fpp rather than copied, so later edits to fpp.cvWeightVector
		// change this caller's weights too.
		cvWeightVector = fpp.cvWeightVector;
		epsilon = fpp.epsilon;
		deltaMax = fpp.deltaMax;
		lowestDisagreeingCv = fpp.lowestDisagreeingCv;
		cvUpperLimit = fpp.cvUpperLimit;
		zeta = fpp.zeta;
		beta = fpp.beta;
		betaLowerConfidenceIntercept = fpp.betaLowerConfidenceIntercept;
		betaLowerConfidenceSlope = fpp.betaLowerConfidenceSlope;
		phi = fpp.phi;
		eta = fpp.eta;

		tripleBaseSensitivity = fpp.tripleBaseSensitivity;

                 pureBaseRescalingSlope = fpp.pureBaseRescalingSlope;
                 pureBaseRescalingIntercept = fpp.pureBaseRescalingIntercept;
                 mixedBaseRescalingSlope = fpp.mixedBaseRescalingSlope;
                 mixedBaseRescalingIntercept = fpp.mixedBaseRescalingIntercept;

                 theta = fpp.theta;

    }


    public static class FivePrimeParameters {

       public FivePrimeParameters() {
          cvWeightVector = new float[CV_WEIGHT_VECTOR.length];
			 System.arraycopy(CV_WEIGHT_VECTOR,0,cvWeightVector,0,CV_WEIGHT_VECTOR.length);
		 }
       /**
        * Options that match no known prefix are reported on standard error and skipped, leaving
        * that field at its default; the rescaling slopes and intercepts cannot be set this way.
        */
       public FivePrimeParameters(String[] parameters) {
          cvWeightVector = new float[CV_WEIGHT_VECTOR.length];
			 System.arraycopy(CV_WEIGHT_VECTOR,0,cvWeightVector,0,CV_WEIGHT_VECTOR.length);
          for (int i = 0; i < parameters.length; i++) {
				 String parameter = parameters[i];
				 if (parameter.startsWith("-epsilon")) {
					 epsilon = getFloat(parameter);
				 } else if (parameter.startsWith("-betaLowerConfidenceIntercept")) {
					 betaLowerConfidenceIntercept = getFloat(parameter);
				 } else if (parameter.startsWith("-betaLowerConfidenceSlope")) {
					 betaLowerConfidenceSlope = getFloat(parameter);
				 } else if (parameter.startsWith("-beta")) {
					 beta = getFloat(parameter);
				 } else if (parameter.startsWith("-cvUpperLimit")) {
					 cvUpperLimit = getInt(parameter);
				 } else if (parameter.startsWith("-deltaMax")) {
					 deltaMax = getInt(parameter);
				 } else if (parameter.startsWith("-eta")) {
					 eta = getFloat(parameter);
				 } else if (parameter.startsWith("-lowestDisagreeingCv")) {
					 lowestDisagreeingCv = getInt(parameter);
				 } else if (parameter.startsWith("-mbNoiseWindow")) {
					 mbNoiseWindow = getInt(parameter);
				 } else if (parameter.startsWith("-phi")) {
					 phi = getFloat(parameter);
				 } else if (parameter.startsWith("-tripleBaseSensitivity")) {
					 tripleBaseSensitivity = getFloat(parameter);
				 } else if (parameter.startsWith("-zeta")) {
					 zeta = getFloat(parameter);
				 } else if (parameter.startsWith("-theta")) {
					 theta = getFloat(parameter);
				 } else if (parameter.startsWith("-cvWeightVector")) {
					 cvWeightVector = getFloats(parameter);
				 } else {
					 System.err.println("Can't parse option " + parameter);
				 }
			 }
		 }

       /**
        * A malformed number makes valueOf throw NumberFormatException, which ends the parsing
        * constructor.
        */
       private int getInt(String prmString) {
			 return Integer.valueOf(afterEquals(prmString)).intValue();
		 }
       private float getFloat(String prmString) {
			 return Float.valueOf(afterEquals(prmString)).floatValue();
		 }
       /**
        * Splits the text after '=' on commas, for example "-cvWeightVector=0.2,1,0.2" gives {0.2,
        * 1.0, 0.2}; the buffer has one spare slot and is trimmed to the count read, so an empty
        * list gives a zero-length array.
        */
       private float[] getFloats(String prmString) {
			 String floats = afterEquals(prmString);
			 StringTokenizer tokenizer = new StringTokenizer(floats,",");
			 float[] buffer = new float[tokenizer.countTokens()+1];
			 int i = 0;
			 while (tokenizer.hasMoreTokens()) {
				 buffer[i++] = Float.valueOf(tokenizer.nextToken()).floatValue();
			 }
			 float[] result = new float[i];
			 System.arraycopy(buffer,0,result,0,i);
			 return result;
		 }
       /**
        * Without an '=', indexOf returns -1 and the whole string, option name included, is
        * returned, so the number parsers then throw.
        */
       private String afterEquals (String prmString) {
			 int index = prmString.indexOf('=');
			 return prmString.substring(index+1);
		 }
		
       public int mbNoiseWindow = 13;
       public float[] cvWeightVector;
       public float epsilon = 1.2F;
       public int deltaMax = 100;
       public int lowestDisagreeingCv = 3;
       public int cvUpperLimit = 50;
       public float zeta = 1.2F;
       public float beta = 0.15F;
       public float betaLowerConfidenceIntercept = 0.3F;
       public float betaLowerConfidenceSlope = 0.3F;
       public float phi = 0.06F;
       public float eta = 0.4F;
       public float tripleBaseSensitivity = 0.1F;

       public float pureBaseRescalingSlope = 0.013402062F;
       public float pureBaseRescalingIntercept = 0.85F-3*pureBaseRescalingSlope;
       public float mixedBaseRescalingSlope = 0.018556701F;
       public float mixedBaseRescalingIntercept = 0.6F-3*mixedBaseRescalingSlope;
       public float theta = 0.5F;

       
       public String toString() {
          StringBuffer buffer = new StringBuffer();
          buffer.append("fpp { ");
          buffer.append("beta="+beta+"; ");
          buffer.append("epsilon="+epsilon+": ");
          buffer.append("eta="+eta+"; ");
          buffer.append("deltaMax="+deltaMax+"; ");
          buffer.append("phi="+phi+"; ");
          buffer.append("betaLowerConfidenceIntercept="+betaLowerConfidenceIntercept+"; ");
          buffer.append("betaLowerConfidenceSlope="+betaLowerConfidenceSlope+"; ");
          buffer.append("tripleBaseSensitivity="+tripleBaseSensitivity+"; ");
          buffer.append("}");
          return buffer.toString();
       }
    }

	/**
	 * Seven weights, symmetric around the centre weight 3.0.
	 */
	protected static final float[] CV_WEIGHT_VECTOR = { 0.2F, 0.5F, 1.0F, 3.0F, 1.0F, 0.5F, 0.2F };

}

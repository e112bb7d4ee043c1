/*
 * Shared helper for the sequence writers that breaks text into lines of at most LINE_LENGTH
 * characters, each ending in the line separator.
 */
package com.nortaro.seqshared.model.analysis.util;

public class SequenceFileWriterBase {
	protected static final int LINE_LENGTH = 80;
	protected static final Object LINE_SEPARATOR = System.getProperty("line.separator");
	
	protected SequenceFileWriterBase() {
	}

	protected static String prettyPrint(String textLine)
	{
		StringBuffer buffer = new StringBuffer(textLine.length() + 10);
		
		int index = 0;
		// For example, 170 chars gives 3 lines of 80, 80 and 10; 160 gives 2; empty text gives 0
		// and returns an empty string.
		int numSubstrings = (textLine.length() / LINE_LENGTH) + 1;
		if (textLine.length() % LINE_LENGTH == 0)
			numSubstrings--;
		
		for (int i = 0; i < numSubstrings; i++, index += LINE_LENGTH)
		{
			if (i == numSubstrings - 1)			
				buffer.append(textLine.substring(index));			
			else			
				buffer.append(textLine.substring(index, index + LINE_LENGTH));
			
			buffer.append(LINE_SEPARATOR);
		}
		
		return buffer.toString();
	}
}

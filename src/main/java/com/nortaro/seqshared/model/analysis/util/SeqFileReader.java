package com.nortaro.seqshared.model.analysis.util;

import com.nortaro.seqshared.model.biology.InvalidIubCodeException;
import com.nortaro.seqshared.model.biology.NtSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads sequence files, Seq Format
 */
public class SeqFileReader 
{
	protected SeqFileReader() {
	}

	/**
	 * Opens the sequence file and returns a Sequence object containing the contents of the file.
	 * Open and read failures reach the caller, as does InvalidIubCodeException from the
	 * constructor.
	 * @param seqFile
	 */
	public static NtSequence readSeqFile(File seqFile) throws InvalidIubCodeException, IOException
	{
		try (FileInputStream file = new FileInputStream(seqFile.getPath())) {
			InputStreamReader fileReader = new InputStreamReader(file);
			BufferedReader lineReader = new BufferedReader(fileReader);
						
			StringBuffer sequence = new StringBuffer(400);
			String nextLine;
			
			// Lines are joined with no separator, so the 80-character wrapping from SeqFileWriter
			// disappears.
			while ((nextLine = lineReader.readLine()) != null)
			{
				sequence.append(nextLine);
			}
			
			return new NtSequence(sequence.toString());
		}
	}
}

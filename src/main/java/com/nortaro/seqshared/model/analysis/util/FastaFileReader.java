package com.nortaro.seqshared.model.analysis.util;

import com.nortaro.seqshared.model.analysis.annotation.AlignedSequence;
import com.nortaro.seqshared.model.analysis.annotation.Alignment;
import com.nortaro.seqshared.model.biology.NtSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FastaFileReader {

	private static final int INITIAL_BUFFER_SIZE = 10;
	
	protected FastaFileReader() {
	}

	/**
	 * Reads the FASTA file pointed to by fastaFile and returns an ArrayList containing all of the aligned sequences 
	 * found in the file.
	 * @param fastaFile
	 * @return An ArrayList of AlignedFastaEntry objects.
	 */
	public static List readAlignedFastaFile(File fastaFile) {
		
		try (FileInputStream file = new FileInputStream(fastaFile.getPath())) {
			InputStreamReader fileReader = new InputStreamReader(file);
			BufferedReader lineReader = new BufferedReader(fileReader);
						
			List alignedSequences = new ArrayList(INITIAL_BUFFER_SIZE);
			StringBuffer sequence = new StringBuffer();
			String name;
			
			// readNextSequence returns null only at end of file. The buffer is shared across
			// records, so it is cleared after each one.
			while ((name = readNextSequence(lineReader, sequence)) != null)
			{
				AlignedSequence alignedSeq = AlignedSequence.makeAlignedSequenceFromString(sequence.toString());
				// Entries whose text AlignedSequence rejects with null are silently dropped along
				// with their names.
				if (alignedSeq != null)
				{
					AlignedFastaEntry entry = new AlignedFastaEntry(alignedSeq, name);
					alignedSequences.add(entry);
				}
				
				sequence.setLength(0);
			}
			
			return alignedSequences;
							
		} catch (FileNotFoundException ex) {		
			// A read failure returns an empty list instead of throwing. A malformed record also
			// lands here, discarding entries already parsed.
			System.err.println("Error reading fasta file: " + fastaFile.getAbsolutePath());
			return new ArrayList(1);
			
		} catch (IOException ex) {
			System.err.println("Error reading fasta file: " + fastaFile.getAbsolutePath());
			return new ArrayList(1);
		}		
	}
	
	/**
	 * Returns a summary sequence from the FASTA file pointed to by fastaFile.
	 * The name for the sequence is returned in the string array nameOfSummary.
	 * @param fastaFile
	 * @param nameOfSummary
	 */
	public static NtSequence readSummarySequence(File fastaFile, String[] nameOfSummary)
	{
		List entries = readAlignedFastaFile(fastaFile);
		
		// An empty or unreadable file sets the name to "" and returns null.
		if (entries.size() < 1)
		{
			nameOfSummary[0] = "";
			return null;
		}
		
		Alignment libraryAlignment = new Alignment();
		int sequenceLength = 0;
		boolean first = true;
		
		for (Iterator i = entries.iterator(); i.hasNext();)
		{
			AlignedFastaEntry entry = (AlignedFastaEntry)i.next();
			
			if (first)
			{
				// The first entry fixes the reference length and gives the default name. Later
				// entries of any other length are left out of the summary.
				sequenceLength = entry.getSequence().getNumChars();
				nameOfSummary[0] = entry.getName();
				first = false;
			}
			
			//Make sure the sequence is the same length (which it should be, but just to be safe...)
			if (entry.getSequence().getNumChars() == sequenceLength)
				libraryAlignment.add(entry.getSequence());
		}
		
		// With several entries the name is derived from the file instead, dropping only the last
		// extension. For example, "lib.v2.fa" becomes "Summary from lib.v2".
		if (entries.size() > 1)
		{
			String fileName = fastaFile.getName();
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex > -1)
				fileName = fileName.substring(0, dotIndex);
			nameOfSummary[0] = "Summary from " + fileName;
		}
		
		return (NtSequence)libraryAlignment.summarize(true);
	}
	
	/**
	 * Returns a summary sequence from the FASTA file pointed to by fastaFile.
	 * @param fastaFile
	 */
	public static NtSequence readSummarySequence(File fastaFile)
	{
		List entries = readAlignedFastaFile(fastaFile);
		
		if (entries.size() < 1)
			return null;
		
		Alignment libraryAlignment = new Alignment();
		int sequenceLength = 0;
		boolean first = true;
		
		for (Iterator i = entries.iterator(); i.hasNext();)
		{
			AlignedFastaEntry entry = (AlignedFastaEntry)i.next();
			
			if (first)
			{
				sequenceLength = entry.getSequence().getNumChars();			
				first = false;
			}
			
			if (entry.getSequence().getNumChars() == sequenceLength)
				libraryAlignment.add(entry.getSequence());
		}		
		
		return (NtSequence)libraryAlignment.summarize(true);
	}
	
	/**
	 * Reads the next sequence in the file and places the sequence in the StringBuffer passed in sequence.
	 * Returns the name of the sequence or null if the end of the file was reached.
	 * @param lineReader
	 * @param sequence
	 * @throws IOException
	 */
	protected static String readNextSequence(BufferedReader lineReader, StringBuffer sequence) throws IOException
	{
		// Consecutive '>' lines are joined into a single name with no separator.
		StringBuffer name = new StringBuffer();
		String nextLine = null;
		
		//Skip everything from the beginning of the file until we see a > at the beginning of a line
		while ( ((nextLine = lineReader.readLine()) != null) && 
				(nextLine.length() <= 0 || nextLine.charAt(0) != '>'));
		
		if (nextLine == null)
			return null;
		else
			name.append(nextLine.substring(1));
		
		//Now read in the entire sequence (potentially across several lines) and store it
		//in the sequence StringBuffer.		
		while ((nextLine = lineReader.readLine()) != null)
		{
			if (nextLine.length() == 0)
				continue;
			
			// Between the header and the sequence, blank lines and lines starting with whitespace
			// or ';' are skipped. The first other line starts the sequence.
			if (nextLine.charAt(0) == '>')
				name.append(nextLine.substring(1));
			else if (!Character.isWhitespace(nextLine.charAt(0)) && nextLine.charAt(0) != ';')
				break;			
		}
		
		// A header with no sequence line before end of file is an error.
		if (nextLine == null)
			throw new IOException("Invalid FASTA file. Sequence for " + name + " could not be found.");
		else
			sequence.append(nextLine.trim());		
		
		char[] buf = new char[1];	
		
		while (true)
		{			
			// Peeks one character and resets, so the whole line is still read. Whitespace
			// (including a blank line), ';', '>' or end of file ends the record and is left for
			// the next call.
			lineReader.mark(2);			
			
			if ((lineReader.read(buf, 0, 1) == -1) ||
				(Character.isWhitespace(buf[0])) || 
				buf[0] == ';' ||
				buf[0] == '>')
			{
				lineReader.reset();
				break;
			}
			else
			{
				lineReader.reset();				
				nextLine = lineReader.readLine();				
				// Continuation lines are appended untrimmed; only the first line is trimmed.
				sequence.append(nextLine);
			}			
		}
				
		return name.toString();
	}
}

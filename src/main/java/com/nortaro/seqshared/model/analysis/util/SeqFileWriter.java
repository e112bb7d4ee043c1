/*
 * Writes one sequence to a file as bare text wrapped into lines by prettyPrint, with no header
 * line, replacing any existing contents.
 */
package com.nortaro.seqshared.model.analysis.util;

import com.nortaro.seqshared.model.biology.Sequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class SeqFileWriter extends SequenceFileWriterBase {
	
	public static void writeSeqFile(File newFile, Sequence sequence) throws IOException
	{
		OutputStream outputStream = new FileOutputStream(newFile);
		PrintWriter printWriter = new PrintWriter(outputStream);
		
		printWriter.print(prettyPrint(sequence.toString()));
		
		printWriter.flush();		
		outputStream.close();
		printWriter.close();
		
		// PrintWriter does not throw on write failure; checkError after closing is what turns a
		// failed write into an IOException.
		if (printWriter.checkError())
		{
			throw new IOException("Error during writing to SEQ file");
		}		
	}
	
	/**
	 * Replaces all occurrences of charToReplace with newChar before writing to the file.
	 * @param newFile
	 * @param sequence
	 * @param charToReplace
	 * @param newChar
	 * @throws IOException
	 */
	public static void writeSeqFile(File newFile, Sequence sequence, char charToReplace, char newChar) throws IOException
	{
		OutputStream outputStream = new FileOutputStream(newFile);
		PrintWriter printWriter = new PrintWriter(outputStream);
		
		// String.replace swaps every occurrence, so writing "AC-T" with '-' and 'N' prints "ACNT";
		// only the written text is changed.
		printWriter.print(prettyPrint(sequence.toString().replace(charToReplace, newChar)));
		
		printWriter.flush();		
		outputStream.close();
		printWriter.close();
		
		if (printWriter.checkError())
		{
			throw new IOException("Error during writing to SEQ file");
		}		
	}	
}

/*
 * Writes FASTA records to a file, replacing any existing contents: for each entry a '>' line with
 * its name, then its toString text wrapped by prettyPrint.
 */
package com.nortaro.seqshared.model.analysis.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FastaFileWriter extends SequenceFileWriterBase {
	
	public static void writeAlignedFastaFile(File newFile, List fastaEntries) throws IOException
	{	
		OutputStream outputStream = new FileOutputStream(newFile);
		PrintWriter printWriter = new PrintWriter(outputStream);
		
		for (Iterator i = fastaEntries.iterator(); i.hasNext();)
		{
			AlignedFastaEntry entry = (AlignedFastaEntry)i.next();
			printWriter.println(">" + entry.getName());
			printWriter.print(prettyPrint(entry.toString()));
		}
		
		printWriter.flush();		
		outputStream.close();
		printWriter.close();
		
		// PrintWriter keeps write errors to itself rather than throwing, so checkError is the only
		// way failures reach the caller here.
		if (printWriter.checkError())
		{
			throw new IOException("Error during writing to FASTA file");
		}
	}
	
	/**
	 * Single-entry overload that wraps the entry in a list.
	 */
	public static void writeAlignedFastaFile(File newFile, AlignedFastaEntry fastaEntry) throws IOException
	{
		List tempList = new ArrayList(1);
		tempList.add(fastaEntry);
		writeAlignedFastaFile(newFile, tempList);
	}
}

/*
 * Copies a file through Java file channels or by running the Windows copy command; main tries the
 * latter on fixed paths.
 */
package com.nortaro.seqshared.model.analysis.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class FileCopier {
	public static void copyFile(String srcLocation, String destLocation) throws IOException
	{
		try (FileInputStream fis = new FileInputStream(srcLocation);
			FileOutputStream fos = new FileOutputStream(destLocation))
		{
			FileChannel fcin = fis.getChannel();
			FileChannel fcout = fos.getChannel();
			// Sends every byte from position 0 through the source's size into the destination
			// channel.
			fcin.transferTo(0, fcin.size(), fcout);
			fcin.close();
			fcout.close();
			fis.close();
			fos.close();
		}
	}

	public static void nativeCopyFile(String srcLocation, String destLocation)throws IOException
	{
		// Built only for the error message; the process itself gets the argument array below.
		String command = "cmd /C copy " + srcLocation + " " + destLocation;
		// Paths are passed as separate arguments so they are quoted rather than parsed by the shell
		Process proc = Runtime.getRuntime().exec(new String[] {"cmd", "/C", "copy", srcLocation, destLocation});

		try {
			// Blocks until the copy finishes; a nonzero exit code becomes an IOException carrying
			// the first line of the command's standard output.
			if (proc.waitFor() != 0) {
				InputStream stdout = proc.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(stdout));
				String err = r.readLine();
				throw new IOException("Shell command failed: " + command + "; " + err);
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		catch (IOException e) {
			// Also catches the IOException thrown above, which is printed and rethrown unchanged.
			e.printStackTrace();
			throw e;
		}
	}
	
	public static void main(String[] args)
	{
		String src = "\\\\fileserver.example\\Users\\someuser\\shared\\temp.txt";
		String dest = "D:\\temp\\temp.txt";

		try {
			nativeCopyFile(src, dest);
		}
		catch (Exception ex) {				
			ex.printStackTrace();
		}
	}
}

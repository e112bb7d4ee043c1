/*
 * Checks the two copy routines of FileCopier. copyFile copies the bytes directly, while
 * nativeCopyFile runs a copy command through the shell and turns a failed command into an
 * IOException.
 */
package com.nortaro.seqshared.model.analysis.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build puts stubs/cmd, the stand-in for the Windows shell, on the PATH of the tests.
 */
class FileCopierTest {

	/**
	 * Holds a zero, 0xFF and a newline, so the copy has to keep raw bytes and not just text.
	 */
	private static final byte[] BYTES = { 'A', 'B', 1, 0, (byte) 0xFF, '\n', 'Z' };

	@Test
	void copyFileCopiesTheBytes(@TempDir Path dir) throws Exception {
		Path src = Files.write(dir.resolve("a.ab1"), BYTES);
		FileCopier.copyFile(src.toString(), dir.resolve("b.ab1").toString());
		assertArrayEquals(BYTES, Files.readAllBytes(dir.resolve("b.ab1")));
	}

	@Test
	void nativeCopyFileCopiesThroughTheShellAndReportsItsFailure(@TempDir Path dir) throws Exception {
		// The space in the source name checks that the path reaches the shell command as one
		// argument.
		Path src = Files.write(dir.resolve("a b.ab1"), BYTES);
		FileCopier.nativeCopyFile(src.toString(), dir.resolve("c.ab1").toString());
		assertArrayEquals(BYTES, Files.readAllBytes(dir.resolve("c.ab1")));

		String missing = dir.resolve("missing.ab1").toString();
		IOException ex = assertThrows(IOException.class,
				() -> FileCopier.nativeCopyFile(missing, dir.resolve("d.ab1").toString()));
		// The message starts with the command line that was run and carries the shell's own error
		// text, and no target file is left behind.
		assertTrue(ex.getMessage().startsWith("Shell command failed: cmd /C copy " + missing), ex.getMessage());
		assertTrue(ex.getMessage().contains("No such file or directory"), ex.getMessage());
		assertFalse(new File(dir.toFile(), "d.ab1").exists());
	}
}

package com.nortaro.seqshared.model.biology;

/**
 * Thrown when the confidence values given for a sequence do not number one per monomer.
 */
public class CVlistMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public CVlistMismatchException(String message) {
		super(message);
	}
}

package com.nortaro.seqshared.model.biology;

/**
 * Thrown when a letter is not one of the codes of a sequence's alphabet.
 */
public class InvalidIubCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidIubCodeException(String message) {
		super(message);
	}
}

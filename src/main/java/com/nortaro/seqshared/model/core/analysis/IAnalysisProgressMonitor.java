package com.nortaro.seqshared.model.core.analysis;

/**
 * Receives the progress of a long analysis, such as an assembly pipeline.
 */
public interface IAnalysisProgressMonitor {

	/**
	 * Starts the task, which takes totalWork units of work.
	 */
	public void beginTask(String name, int totalWork);

	/**
	 * Names the part of the task now running.
	 */
	public void subTask(String name);

	/**
	 * Reports that work more units of the task are done.
	 */
	public void worked(int work);
}

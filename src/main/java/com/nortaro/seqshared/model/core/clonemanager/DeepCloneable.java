package com.nortaro.seqshared.model.core.clonemanager;

/**
 * An object that can copy itself and what it holds, asking the manager for the copies of shared
 * objects so that they stay shared in the copy.
 */
public interface DeepCloneable {

	public DeepCloneable deepCloneUsing(CloneUniquenessManager uniquenessMgr);
}

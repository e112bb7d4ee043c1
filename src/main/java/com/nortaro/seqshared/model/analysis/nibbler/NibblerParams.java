package com.nortaro.seqshared.model.analysis.nibbler;

import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
* The NibblerParams class is the common base for the parameter
* sets of the individual nibblers.
* 
* Additionally, this class provides inheritance and common
* interface for use in deep cloning nibblers via their parameters.
*/
public abstract class NibblerParams implements DeepCloneable {

}

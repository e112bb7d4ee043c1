/*
 * Assembly parameters for the multiple assembler, whose deep copy is a newly built instance rather
 * than a field-by-field copy.
 */
package com.nortaro.seqshared.model.analysis.msidassembly;

import com.nortaro.seqshared.model.analysis.assembly.AssemblyParams;
import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * Parameters of the JNIDPMultipleAssembler, which has none of its own.
 */
public class JNIDPMultipleAssemblerParams extends AssemblyParams
{
    public DeepCloneable deepCloneUsing(CloneUniquenessManager manager)
    {
        // The manager is not consulted; the copy is a fresh default instance.
        return new JNIDPMultipleAssemblerParams();
    }
}

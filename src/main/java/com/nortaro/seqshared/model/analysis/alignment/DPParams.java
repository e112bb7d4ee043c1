package com.nortaro.seqshared.model.analysis.alignment;

import com.nortaro.seqshared.model.core.clonemanager.CloneUniquenessManager;
import com.nortaro.seqshared.model.core.clonemanager.DeepCloneable;

/**
 * Cost parameters for a dynamic programming aligner.
 */
public class   DPParams extends AlignmentParams
	implements Cloneable, DeepCloneable
{
	private int[][] costMatrix;
	private int		spaceCost;
	private int		patternEndCost, contextEndCost;

	/** Creates a new DPParams object with default
	 * values for costs.
	 */
	public DPParams()
	{
		// default value of 1 is used for an entry in the cost matrix
		// if both elements at the indeces passed into the array are
		// the same.  else, the default value is zero.
		int	numCostChars = 4;
		// The default matrix is 4x4 with 1 on the diagonal and 0 elsewhere; for example,
		// costMatrix[2][2] is 1 and costMatrix[2][3] is 0.
		costMatrix = new int[numCostChars][numCostChars];
		for (int i = 0; i < numCostChars; i++)
		{
			for(int j = 0; j < numCostChars; j++)
			{
				if (i == j)
				{
					costMatrix[i][j] = 1;
				}
				else
				{
					costMatrix[i][j] = 0;
				}
			}
		}

		// default cost for initiating a space
		spaceCost = 10;

		// penalty for starting/ending the sequence as a partial
		// pattern instead of a full one
		patternEndCost = 20;

		//  penalty for starting/ending the sequence as a partial
		// context instead of a full one
		contextEndCost = 30;
	}

	/** Creates a DPParams that stores the input parameters.
	 */
	public DPParams(int[][] costMatrix, int spaceCost, int patternEndCost, int contextEndCost)
	{
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// through getCostMatrix. deepCloneUsing gives an independent copy.
		this.costMatrix = costMatrix;
		this.spaceCost = spaceCost;
		this.patternEndCost = patternEndCost;
		this.contextEndCost = contextEndCost;
	}

	///////////////////////////////////////
	//// Accessors
	//////////////////////////////////////

	/** Returns the cost matrix.
	 */
	public int[][] getCostMatrix() { return costMatrix; }

	/** Returns the Space Cost value
	 */
	public int getSpaceCost() { return spaceCost; }

	/** Returns the patternEndCost value.
	 */
	public int getPatternEndCost() { return patternEndCost; }

	/** Returns the contextEndCost value.
	 */
	public int getContextEndCost() { return contextEndCost; }

	///////////////////////////////////////
	//// DeepCloneable Interface Methods
	//////////////////////////////////////

	/** Returns a deep clone, copying each row of the cost matrix.
	 * @param uniquenessMgr An object that implements strategies for dealing with
	 * dependencies between objects which must be unique.
	 * @return The deep clone
	 */
	public DeepCloneable deepCloneUsing(CloneUniquenessManager uniquenessMgr)
	{
		// not nec. to check uniqueness mgr

		DPParams clonedParams = (DPParams)clone();
		// clone() is shallow, so the clone would share its rows with this object. Each row is
		// copied here so that editing one object's matrix leaves the other unchanged.
		clonedParams.costMatrix = new int[costMatrix.length][];
		for (int i=0; i<costMatrix.length; i++)
			clonedParams.costMatrix[i] = costMatrix[i].clone();

		return( clonedParams );
	}
	
	@Override
	protected Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException neverThrown)
		{
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError("Could not super.clone() in THIS");
		}
	}
} // end: class DPParams

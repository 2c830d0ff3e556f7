package com.galsatia.jrc;

/**
 * Updater interface for variable parameter setting
 */
public interface JRC_VariableParameterUpdater
{

	/**
	 * Receives an int parameter; the boolean result has no meaning shown here.
	 */
	boolean updateVariableParameter(int parameter);
}

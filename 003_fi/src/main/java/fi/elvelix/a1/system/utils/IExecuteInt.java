/*
 * Callback that takes one int argument and returns nothing.
 */
package fi.elvelix.a1.system.utils;

public interface IExecuteInt {

	public void execute(int arg);

}

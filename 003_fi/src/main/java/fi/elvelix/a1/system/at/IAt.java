/*
 * Minimal AT channel: synchronous send plus registration of unsolicited-result handlers.
 */
package fi.elvelix.a1.system.at;

public interface IAt  {

	public abstract String send(String cmd) throws Exception;

	public abstract void addListener(IUrcHandler listener);

}

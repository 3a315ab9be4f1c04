/*
 * Receives each Result that ResultParser builds, once per peak element.
 */
package meltatro.io;

public interface ResultListener
{
	public void onData(Result result);
}

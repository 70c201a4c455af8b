/*
 * Contract for a background task that also has separate cancel and cleanup hooks.
 */
package com.evtania.app.pdf.task;

public interface CancellableTaskDefinition<Params,Result>
{
	public Result doInBackground(Params ... params);
	public void doCleanup();
	public void doCancel();
}

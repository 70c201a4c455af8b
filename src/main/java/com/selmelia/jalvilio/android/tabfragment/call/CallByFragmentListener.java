/*
 * Contract the host activity implements to receive numbered commands sent by its fragments.
 */
package com.selmelia.jalvilio.android.tabfragment.call;

public interface CallByFragmentListener{
	public void callByFragment(int command, Object... objects);
}

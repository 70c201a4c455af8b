/*
 * Skinned fragment base that keeps its host activity as the command receiver, forwards commands to
 * it through callActivity, and by default treats every activity command as unhandled.
 */
package com.selmelia.jalvilio.android.tabfragment.call;

import android.app.Activity;

import solid.ren.skinlibrary.base.SkinBaseFragment;

public class CallFragment extends SkinBaseFragment implements CallByActivityListener{

	private CallByFragmentListener	callByFragmentListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallByFragmentListener, otherwise this cast throws
		// ClassCastException during attach.
		this.callByFragmentListener = (CallByFragmentListener) activity;
	}

	@Override
	public boolean callByActivity(int command, Object... objects) {
		return false;
	}

	protected void callActivity(int command, Object... object) {
		callByFragmentListener.callByFragment(command, object);
	}

}

package com.selmelia.base.wpcf.util;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNAinterface
 */
public interface Kernel32 extends Library
{
	/**
	 * INSTANCE
	 */
	public static final Kernel32 INSTANCE = Native.loadLibrary("kernel32", Kernel32.class);

	public int GetSystemDirectoryA(byte[] buffer, int size);

	public int GetLogicalDriveStringsA(int bufferLength, byte[] buffer);

	/**
	 * Bound to the kernel32 export of the same name through JNA; the Java signature must match the
	 * native one, which returns a 32-bit DWORD.
	 */
	public int GetCurrentProcessId();
}

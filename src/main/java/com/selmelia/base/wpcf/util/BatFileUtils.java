/*
 * Writes and removes two Windows batch scripts, kill.bat and stop.bat, in the working directory;
 * each one terminates the current process by its PID. createKillBatFile reads the PID through the
 * JNA-bound Kernel32 interface. It writes TASKKILL with /T /F (the whole process tree, forced) to
 * kill.bat and /T without /F to stop.bat. On systems whose os.name does not start with "Windows"
 * it writes nothing. deleteKillBatFile removes both scripts.
 */
package com.selmelia.base.wpcf.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * .bat文件工具类
 */
public class BatFileUtils {
	private static Logger logger = LoggerFactory.getLogger(Tools.class);

	private BatFileUtils() {

	}

	/**
	 * 删除.bat文件
	 */
	public static void deleteKillBatFile() {
		// The relative names resolve against the JVM working directory, the same place
		// createKillBatFile writes to.
		File fileKill = new File("kill.bat");
		if (fileKill.exists()) {
			fileKill.delete();
		}
		File fileStop = new File("stop.bat");
		if (fileStop.exists()) {
			fileStop.delete();
		}
	}

	/**
	 * 创建.bat文件，暂只支持Windows系统
	 */
	public static void createKillBatFile() {
		final String osName = System.getProperty("os.name");
		logger.info("os.name:" + osName);
		if (osName.startsWith("Windows")) {
			File file = new File("kill.bat");
			if (file.exists()) {
				file.delete();
			}
			File file1 = new File("stop.bat");
			if (file1.exists()) {
				file1.delete();
			}
			Kernel32 lib = Kernel32.INSTANCE;
			// The native call returns a 32-bit int, which is widened to long here.
			long pid = lib.GetCurrentProcessId();
			try {
				File fileKill = new File("kill.bat");
				FileWriter fwKill = new FileWriter(fileKill);
				fwKill.write("TASKKILL /PID " + pid + " /T /F\r\n");
				fwKill.flush();
				fwKill.close();

				File fileStop = new File("stop.bat");
				FileWriter fwStop = new FileWriter(fileStop);
				fwStop.write("TASKKILL /PID " + pid + " /T\r\n");
				fwStop.flush();
				fwStop.close();
			} catch (IOException e) {
				// The error is only logged, so kill.bat can exist without stop.bat if the second
				// write fails.
				logger.error("IOException:", e);
			}
		}
	}
}

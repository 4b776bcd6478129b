/*
 * Reports the free disk space, in kilobytes, of the working directory through Apache Commons IO,
 * with a command-line entry point that prints it.
 */
package org.miridor.is.backend.crawl.aperture.crawler;

import java.io.IOException;

public class FileSystemUtils {
	
	/**
	 * "./" is resolved against the process's working directory, so the result depends on where the
	 * JVM was started.
	 */
	public static long getFreeSpaceKb() throws IOException{
		return org.apache.commons.io.FileSystemUtils.freeSpaceKb("./");
	}
	
	public static void main(String[] args) throws IOException{
		
		System.out.println(FileSystemUtils.getFreeSpaceKb());
		System.exit(-1);
		
		int steps = 10000;
		long durationSum = 0;
		for(int i = 0; i < steps; i++) {
			long start = System.currentTimeMillis();
			FileSystemUtils.getFreeSpaceKb();
			long duration = System.currentTimeMillis() - start;
			durationSum += duration;
			if(i%100 == 0) {
				System.out.println("duration["+i+"]: " + duration);
			}
		}
		System.out.println("average duration for '"+steps+"' runs : " + durationSum/steps);
	}
}

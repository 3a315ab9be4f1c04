package meltatro.util;

import java.io.PrintStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Setup and banner shared by the command line tools. */
public class Tool
{
	/** Global setup: headless graphics unless chosen otherwise, and log4j configured and quiet. */
	public static void init()
	{
		// Only a value the user has not set is filled in, so -Djava.awt.headless=false on the
		// command line still wins.
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		// log4j is configured only when it has no appender yet, so an existing configuration is
		// kept; logging is then switched off either way.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
			BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.OFF);
	}

	/** Print the banner of the given tool. */
	public static void printHeader(PrintStream out, String toolname)
	{
		out.println("==== " + toolname + " ====");
		out.println();
	}
}

package testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program's main in a child JVM, in a working directory of its own, or in-process. */
public final class Jobs
{
	/** What a run printed and returned. */
	public static class Result
	{
		public int exit;
		public String out;
		public String err;
	}

	/** Runs a job in-process and returns what it printed to System.out. */
	public static String out(Runnable job)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Auto-flush, so everything printed is in the buffer when the job returns.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			job.run();
		}
		finally
		{
			// Restored even when the job throws, so later output is not captured.
			System.setOut(old);
		}
		return buffer.toString();
	}

	public static Result run(File dir, String mainClass, String... args) throws Exception
	{
		return run(dir, new String[0], mainClass, args);
	}

	/** jvmOptions are passed before the class name, e.g. "-Dsetting=value". */
	public static Result run(File dir, String[] jvmOptions, String mainClass, String... args) throws Exception
	{
		dir.mkdirs();
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		// Headless, so programs touching AWT run without a display.
		cmd.add("-Djava.awt.headless=true");
		cmd.addAll(Arrays.asList(jvmOptions));
		cmd.add("-cp");
		// The child gets the test JVM's class path, so it sees the same classes.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Output goes to files rather than pipes, so a child writing a lot cannot block on a full
		// pipe while waitFor waits.
		File out = File.createTempFile("job", ".out"), err = File.createTempFile("job", ".err");
		// Input comes from /dev/null, so a program reading stdin gets end of file at once. This
		// needs a Unix-like system.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
				.redirectOutput(out).redirectError(err).start();
		Result r = new Result();
		r.exit = p.waitFor();
		r.out = new String(Files.readAllBytes(out.toPath()));
		r.err = new String(Files.readAllBytes(err.toPath()));
		out.delete();
		err.delete();
		return r;
	}
}

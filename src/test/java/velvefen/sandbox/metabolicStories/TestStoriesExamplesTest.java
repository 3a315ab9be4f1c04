/*
 * Copies the example networks from this package's test resources into the fixed folder TestStories
 * reads, replacing older copies. It then runs TestStories through JUnitCore with System.out
 * silenced and asserts that exactly one test ran and passed.
 */
package velvefen.sandbox.metabolicStories;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** TestStories, run by JUnit's runner on the example networks it reads (test data of this package). */
public class TestStoriesExamplesTest {
	
	@Test
	public void examplesPass() throws Exception{
		File dir = new File("/home/user/MetabolicStories/Exemples");
		dir.mkdirs();
		for(String ex : new String[] {"ex1", "ex2", "ex3", "ex4", "exemplesWithSelfCycle"}){
			Files.copy(getClass().getResourceAsStream(ex+".xml"), new File(dir, ex+".xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PrintStream out = System.out;
		// System.out is restored in finally even if the runner throws.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		Result r;
		try {
			r = JUnitCore.runClasses(TestStories.class);
		} finally {
			System.setOut(out);
		}
		// The failure list is the message, so a broken example shows why it failed.
		assertEquals(r.getFailures().toString(), 1, r.getRunCount());
		assertTrue(r.getFailures().toString(), r.wasSuccessful());
	}
}

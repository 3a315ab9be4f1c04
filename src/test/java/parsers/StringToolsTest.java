package parsers;

import static org.junit.Assert.*;

import org.junit.Test;

/** Fields are positional, so empty ones between separators must stay. */
public class StringToolsTest {

	@Test
	public void splitKeepsEmptyFields() {
		// Spaces inside a field are kept, not trimmed.
		assertArrayEquals(new String[] { "a", "", " b " }, StringTools.split("a\t\t b ", '\t'));
		// trailing empty fields are dropped; a bare separator gives nothing
		assertArrayEquals(new String[] { "x", "", "y" }, StringTools.split("x..y..", '.'));
		assertEquals(0, StringTools.split("=", '=').length);
		// Without a separator, the whole string is the only field.
		assertArrayEquals(new String[] { "label" }, StringTools.split("label", '='));
	}
}

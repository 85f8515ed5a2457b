/*
 * Checks that serializing an object to a temporary file and reading it back keeps a string array
 * with a null in the middle, in the same order and with the null still at its place.
 */
package com.welvaRen.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Test;

public class AJObjectSerializeTest {

	/**
	 * Public and static with a public field, so the deserializer can create it and set the field.
	 */
	public static class Saved {
		public String[] names;
	}

	@Test
	public void stringArrayWithANullEntryReadsBackTheSame() throws Exception {
		Saved saved = new Saved();
		saved.names = new String[] { "a", null, "c" };
		File file = File.createTempFile("saved", ".xml");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Serialize reports success as a boolean.
			assertTrue(AJObjectSerialize.Serialize(saved, out));
		}
		try (FileInputStream in = new FileInputStream(file)) {
			Saved read = (Saved) AJObjectSerialize.Deserialize(in);
			assertArrayEquals(saved.names, read.names);
		}
	}
}

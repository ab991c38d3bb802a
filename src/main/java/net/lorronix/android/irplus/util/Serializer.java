/*
 * Reads one object back from a byte array with a plain ObjectInputStream. The stream is closed
 * once the object is read or the read fails.
 */
package net.lorronix.android.irplus.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class Serializer {

	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}

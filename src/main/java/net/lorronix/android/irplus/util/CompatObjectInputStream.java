package net.lorronix.android.irplus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects stored by an older build: a class whose serialVersionUID has changed since is read
 * with the current class's descriptor instead of failing.
 */
public class CompatObjectInputStream extends ObjectInputStream {

	public CompatObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass stored = super.readClassDescriptor();
		ObjectStreamClass current;
		try {
			current = ObjectStreamClass.lookup(Class.forName(stored.getName(), false,
					CompatObjectInputStream.class.getClassLoader()));
		} catch (ClassNotFoundException e) {
			return stored;
		}
		if (current != null && current.getSerialVersionUID() != stored.getSerialVersionUID()) {
			return current;
		}
		return stored;
	}
}

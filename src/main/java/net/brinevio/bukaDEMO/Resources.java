package net.brinevio.bukaDEMO;

import mojo.Asset;
import mojo.DataReader;
import mojo.Loadable;
import mojo.Platform;

/**
 * Objects described by the assets res/<id>: the first line names the class (looked up in this
 * package, then in mojo), which is created with its no-argument constructor and then reads the
 * rest of the record (Loadable.load, or Command.load). Each id is created once and cached.
 */
public final class Resources {
	private static Object[] cache = new Object[256];

	/**
	 * Starts with an empty cache; GameMain.start makes one.
	 */
	public Resources() {
		cache = new Object[256];
	}

	public static Object get(int id) {
		Object object = cache[id];
		if (object == null) {
			object = load(id);
			cache[id] = object;
		}
		return object;
	}

	private static Object load(int id) {
		String name = "res/" + id;
		Asset asset = Platform.readAsset(name);
		if (asset == null) {
			Platform.fail("Resources: missing " + name);
		}
		DataReader reader = asset.getReader();
		asset.release();
		// The reader goes on with the record after the line naming the class.
		Object object = create(reader.readString().trim());
		if (object instanceof Loadable) {
			((Loadable) object).load(reader);
		} else if (object instanceof Command) {
			((Command) object).load(reader);
		}
		return object;
	}

	private static Object create(String className) {
		Class type;
		try {
			type = Class.forName("net.brinevio.bukaDEMO." + className);
		} catch (ClassNotFoundException e) {
			try {
				type = Class.forName("mojo." + className);
			} catch (ClassNotFoundException e2) {
				throw new Error("Resources: no class " + className);
			}
		}
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new Error("Resources: cannot create " + className + ": " + e);
		}
	}
}

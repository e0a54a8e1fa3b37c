package net.brinevio.bukaDEMO;

public final class ArrayUtil {
	private ArrayUtil() {
	}

	/**
	 * True when index lies in 0 .. length - 1.
	 */
	public static boolean isValidIndex(Object[] array, int index) {
		return index >= 0 && index < array.length;
	}
}

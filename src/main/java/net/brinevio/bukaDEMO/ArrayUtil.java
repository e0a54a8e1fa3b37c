package net.brinevio.bukaDEMO;

public final class ArrayUtil {
	private ArrayUtil() {
	}

	/**
	 * True when the array is not null and index lies in 0 .. length - 1.
	 */
	public static boolean isValidIndex(Object[] array, int index) {
		return array != null && index >= 0 && index < array.length;
	}
}

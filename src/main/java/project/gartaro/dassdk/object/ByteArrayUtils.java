package project.gartaro.dassdk.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * This class contains functions about byte array
 **/
public class ByteArrayUtils {
	/**
	 * Extract a string from byte array, stopping at the first zero byte or after length bytes
	 * @throws UnsupportedEncodingException
	 */
	public static String extractStringFromByteArray(byte[] array, int length) throws UnsupportedEncodingException {
		// Clamping to the array size keeps the loop from counting past the real data.
		if (length > array.length) {
			length = array.length;
		}
		byte[] extracted = {};
		int count = 0;
		int offset = 0;
		// Example: {65, 66, 0, 67} with length 4 yields "AB", because the zero byte ends the
		// string.
		while (offset < array.length && count < length) {
			byte cByte = array[offset];
			if (cByte == 0) {
				break;
			}
			byte[] swap = new byte[extracted.length + 1];
			System.arraycopy(extracted, 0, swap, 0, extracted.length);
			// offset always equals extracted.length here, so the byte lands in the new last slot.
			swap[offset] = cByte;

			extracted = swap;

			++count;
			++offset;
		}
		// Below API 9 the charset is looked up by name, which can throw
		// UnsupportedEncodingException.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new String(extracted, "UTF-8");
		}
		return new String(extracted, Charset.forName("UTF-8"));
	}
}

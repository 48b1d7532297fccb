package unnamed;

import java.nio.charset.Charset;

/**
 * Helpers for byte ranges and byte order.
 */
public final class ByteUtils {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Throws if {@code offset} and {@code byteCount} do not describe a range
     * inside {@code size}.
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s",
                    size, offset, byteCount));
        }
    }

    /**
     * Returns the reversed bytes in v.
     */
    public static int reverseBytes(int v) {
        return ((v & 0xFF000000) >>> 24)
                | ((v & 0x00FF0000) >>> 8)
                | ((v & 0x0000FF00) << 8)
                | ((v & 0x000000FF) << 24);
    }

    /**
     * Returns the reversed bytes in v.
     */
    public static short reverseBytes(short v) {
        return (short) (((v & 0xFF00) >>> 8) | (v & 0x00FF) << 8);
    }

    /**
     * Rethrows {@code thrown} without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    public static void throwUnchecked(Throwable thrown) {
        ByteUtils.<RuntimeException>sneakyThrow2(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow2(Throwable t) throws T {
        throw (T) t;
    }

    public static boolean rangeEquals(
            byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}

package unnamed;

/**
 * Adler-32 (RFC 1950) of the bytes handed out by InflateDecoder.
 */
public final class Checksum {

    /**
     * Continues value over len bytes of buf from off; with buf null it returns the initial
     * value, 1.
     */
    public static long update(long value, byte[] buf, int off, int len) {
        if (buf == null) {
            return 1;
        }
        long a = value & 0xffff;
        long b = (value >>> 16) & 0xffff;
        while (len > 0) {
            // Sums are reduced every 5552 bytes, as often as a 32-bit sum would need.
            int n = len < 5552 ? len : 5552;
            len -= n;
            while (n-- > 0) {
                a += buf[off++] & 0xff;
                b += a;
            }
            a %= 65521;
            b %= 65521;
        }
        return (b << 16) | a;
    }
}

/*
 * Round-trips data through java.util.zip.Deflater in raw mode and InflateDecoder, then checks the
 * bytes, the Adler-32 against java.util.zip.Adler32, and the input and output totals. Block types
 * 0, 1 and 2 are each confirmed from the first block header. The data is also fed one input byte
 * at a time with only a few bytes of output room, so every step must resume. Hand-packed bad
 * headers check the decoder's error messages.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflateDecoderTest {

    /** Text with repeats near and up to 32 KiB back, so matches cross the window's wrap. */
    private static byte[] sample(int size) {
        // A fixed seed makes the sample the same on every run. A back reference that would reach
        // before byte 0 falls through to a random letter.
        Random random = new Random(7);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            int back = random.nextInt(4) == 0 ? 1 + random.nextInt(Math.min(i + 1, 32768)) : 0;
            data[i] = back != 0 && back <= i ? data[i - back] : (byte) ('a' + random.nextInt(20));
        }
        return data;
    }

    private static byte[] deflate(byte[] data, int level) {
        // true selects raw deflate with no zlib header, so packed[0] holds the first block header.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        byte[] buf = new byte[data.length * 2 + 64];
        int n = deflater.deflate(buf);
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    /** Feeds at most inStep input bytes and outStep bytes of room a call, as a caller would. */
    private static InflateStream inflate(byte[] in, int inStep, int outStep, ByteArrayOutputStream out) {
        InflateStream s = new InflateStream();
        s.inBuf = in;
        InflateDecoder d = new InflateDecoder(s, new Object(), 32768);
        byte[] buf = new byte[outStep];
        int r;
        do {
            // Each call sees at most inStep more bytes, counted from where the decoder stopped.
            s.inAvail = Math.min(inStep, in.length - s.inPos);
            s.outBuf = buf;
            s.outPos = 0;
            s.outAvail = outStep;
            r = d.inflate(s, -5);
            out.write(buf, 0, s.outPos);
        } while (r == 0 || r == -5 && s.inPos < in.length);
        // -3 is accepted so error() can read the message. Any other stopping code must be 1, the
        // end of the stream.
        assertEquals(s.errorMsg, r == -3 ? -3 : 1, r);
        return s;
    }

    private static void roundTrip(byte[] data, int level, int blockType, int inStep, int outStep) {
        byte[] packed = deflate(data, level);
        // Bit 0 of the first byte is the final-block flag, and bits 1-2 are the block type: 0
        // stored, 1 fixed, 2 dynamic Huffman.
        assertEquals(blockType, (packed[0] >> 1) & 3);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InflateStream s = inflate(packed, inStep, outStep, out);
        assertArrayEquals(data, out.toByteArray());
        Adler32 adler = new Adler32();
        adler.update(data);
        assertEquals(adler.getValue(), s.checksumValue);
        assertEquals(packed.length, s.inTotal);
        assertEquals(data.length, s.outTotal);
    }

    @Test
    public void storedFixedAndDynamicBlocksComeBack() {
        roundTrip(sample(100000), 0, 0, 1 << 20, 1 << 20);
        roundTrip("hello hello hello, deflate".getBytes(), 6, 1, 1 << 20, 1 << 20);
        roundTrip(sample(100000), 9, 2, 1 << 20, 1 << 20);
    }

    @Test
    public void resumesOneInputByteAndAFewOutputBytesAtATime() {
        // One input byte per call stops decoding inside codes and extra bits, and 5 or 3 bytes of
        // room force output to be handed out very often.
        roundTrip(sample(100000), 0, 0, 1, 5);
        roundTrip(sample(100000), 6, 2, 1, 3);
    }

    private static String error(int... fields) {
        // fields are (value, bit count) pairs, packed from the lowest bit as deflate sends them
        byte[] in = new byte[16];
        int bit = 0;
        // Example: error(1, 1, 3, 2) sets bit 0 to 1 and bits 1-2 to 3, so in[0] is 7, a final
        // block of the reserved type 3.
        for (int i = 0; i < fields.length; i += 2) {
            for (int j = 0; j < fields[i + 1]; j++, bit++) {
                in[bit >> 3] |= ((fields[i] >> j) & 1) << (bit & 7);
            }
        }
        InflateStream s = inflate(in, in.length, 64, new ByteArrayOutputStream());
        return s.errorMsg;
    }

    @Test
    public void badBlocksGiveAnError() {
        assertEquals("invalid block type", error(1, 1, 3, 2));
        // A stored block in which 5 zero bits pad to the byte boundary, then LEN 5 comes with NLEN
        // 0, which is not its one's complement.
        assertEquals("invalid stored block lengths", error(1, 1, 0, 2, 0, 5, 5, 16, 0, 16));
        // HLIT 30 asks for 257 + 30 = 287 literal/length codes, one more than 286.
        assertEquals("too many length or distance symbols", error(1, 1, 2, 2, 30, 5, 0, 5, 0, 4));
        // code-length codes of symbols 16, 17, 18 and 0 (4 lengths of 3 bits)
        assertEquals("invalid bit length repeat",
                error(1, 1, 2, 2, 0, 5, 0, 5, 0, 4, 1, 3, 0, 3, 0, 3, 1, 3, 1, 1, 0, 2));
        // Lengths 1, 1, 1, 0 give three one-bit codes where only two fit.
        assertEquals("oversubscribed code lengths tree",
                error(1, 1, 2, 2, 0, 5, 0, 5, 0, 4, 1, 3, 1, 3, 1, 3, 0, 3));
        // Two two-bit codes fill half the code space, leaving it incomplete.
        assertEquals("incomplete code lengths tree",
                error(1, 1, 2, 2, 0, 5, 0, 5, 0, 4, 2, 3, 2, 3, 0, 3, 0, 3));
    }
}

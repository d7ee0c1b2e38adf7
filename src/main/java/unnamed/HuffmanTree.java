package unnamed;

/**
 * Decodes the literals and length/distance pairs of one Huffman block into the decoder's window.
 * All progress is kept in fields, so a call with more input or output room resumes where the
 * last one stopped, even in the middle of a code.
 */
public final class HuffmanTree {

    /**
     * Modes: 0 start of a literal/length code, 1 literal/length code, 2 length extra bits,
     * 3 distance code, 4 distance extra bits, 5 copying a match, 6 writing a literal, 7 end of
     * block, 9 error.
     */
    public int mode;
    public int literalBits;
    public int[] literalTable;
    public int literalIndex;
    public int distanceBits;
    public int[] distanceTable;
    public int distanceIndex;
    /**
     * The table being read and the entry it starts at (a root table or a sub-table), and the
     * bits needed: for a table its index bits, for extra bits their count.
     */
    public int[] table;
    public int tableIndex;
    public int need;
    public int length;
    public int distance;
    public int literal;

    public final void build(int bl, int bd, int[] tl, int tlIndex, int[] td, int tdIndex) {
        mode = 0;
        literalBits = bl;
        literalTable = tl;
        literalIndex = tlIndex;
        distanceBits = bd;
        distanceTable = td;
        distanceIndex = tdIndex;
    }

    /**
     * Returns 1 once the end-of-block code is decoded, -3 for a bad code, else r, which becomes 0
     * once input is taken or output handed out.
     */
    public final int decode(InflateDecoder d, InflateStream s, int r) {
        int p = s.inPos;
        int n = s.inAvail;
        int b = d.bitBuffer;
        int k = d.bitCount;
        int q = d.windowPos;
        int m = q < d.windowStart ? d.windowStart - q - 1 : d.windowSize - q;
        int e;

        loop:
        while (true) {
            switch (mode) {
                case 0:
                    table = literalTable;
                    tableIndex = literalIndex;
                    need = literalBits;
                    mode = 1;
                case 1:
                case 3:
                    // Only as many bits are waited for as the entry they select says its code
                    // has, so a short code at the very end of the input is still decoded.
                    e = (tableIndex + (b & ((1 << need) - 1))) * 3;
                    if (table[e + 1] > k) {
                        break;
                    }
                    b >>>= table[e + 1];
                    k -= table[e + 1];
                    if ((table[e] & 64) != 0) {
                        need = table[e] - 64;
                        tableIndex = table[e + 2];
                    } else if (table[e] == 128) {
                        s.errorMsg = mode == 1 ? "invalid literal/length code" : "invalid distance code";
                        mode = 9;
                    } else if (mode == 3) {
                        distance = table[e + 2];
                        need = table[e] - 16;
                        mode = 4;
                    } else if (table[e] == 0) {
                        literal = table[e + 2];
                        mode = 6;
                    } else if (table[e] == 32) {
                        mode = 7;
                    } else {
                        length = table[e + 2];
                        need = table[e] - 16;
                        mode = 2;
                    }
                    continue;
                case 2:
                case 4:
                    if (need > k) {
                        break;
                    }
                    e = b & ((1 << need) - 1);
                    b >>>= need;
                    k -= need;
                    if (mode == 2) {
                        length += e;
                        table = distanceTable;
                        tableIndex = distanceIndex;
                        need = distanceBits;
                        mode = 3;
                    } else {
                        distance += e;
                        mode = 5;
                    }
                    continue;
                case 5:
                case 6:
                    while (mode == 6 || length != 0) {
                        // With the window full, bytes are handed out, and writing wraps to the
                        // window start once the reader has moved off it.
                        if (m == 0) {
                            d.windowPos = q;
                            r = d.flush(s, r);
                            q = d.windowPos;
                            if (q == d.windowSize && d.windowStart != 0) {
                                q = 0;
                            }
                            m = q < d.windowStart ? d.windowStart - q - 1 : d.windowSize - q;
                            if (m == 0) {
                                break loop;
                            }
                        }
                        if (mode == 6) {
                            d.window[q++] = (byte) literal;
                            mode = 0;
                        } else {
                            // A match may reach back across the window's wrap.
                            e = q - distance;
                            if (e < 0) {
                                e += d.windowSize;
                            }
                            d.window[q++] = d.window[e];
                            length--;
                        }
                        m--;
                    }
                    mode = 0;
                    continue;
                case 7:
                    r = 1;
                    break loop;
                default:
                    r = -3;
                    break loop;
            }
            // The code or extra bits need more than are held: take one more input byte.
            if (n == 0) {
                break;
            }
            r = 0;
            n--;
            b |= (s.inBuf[p++] & 0xff) << k;
            k += 8;
        }

        d.bitBuffer = b;
        d.bitCount = k;
        s.inAvail = n;
        s.inTotal += p - s.inPos;
        s.inPos = p;
        d.windowPos = q;
        return r;
    }
}

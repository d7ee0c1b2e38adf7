/*
 * Decodes DEFLATE block data as a resumable state machine. inflate reads compressed bytes from an
 * InflateStream and writes decoded bytes into a circular window, and flush copies finished window
 * bytes to the stream's output buffer. mode records which part of a block is being parsed, and
 * bitBuffer and bitCount hold unread bits, so a call can stop whenever input or output space runs
 * out and the next call resumes at the same point. Stored blocks are copied straight into the
 * window; for fixed and dynamic blocks HuffmanTables builds the code tables and codeTree decodes
 * the symbols. reset returns the decoder to the start of a stream.
 */
package unnamed;

public final class InflateDecoder {

    /**
     * MASKS[n] has the low n bits set, for n from 0 to 16, and takes n bits off the bottom of the
     * bit buffer.
     */
    private static final int[] MASKS = {
        0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000f,
        0x0000001f, 0x0000003f, 0x0000007f, 0x000000ff, 0x000001ff,
        0x000003ff, 0x000007ff, 0x00000fff, 0x00001fff, 0x00003fff,
        0x00007fff, 0x0000ffff};
    /**
     * Order in which a DEFLATE dynamic block header sends the 3-bit lengths of the 19 code length
     * symbols; entry i names the symbol that the i-th length belongs to.
     */
    public static final int[] CODE_LENGTH_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    /**
     * Parse state: 0 block header, 1 stored lengths, 2 stored copy, 3 dynamic header, 4 code
     * length code, 5 literal and distance lengths, 6 symbol decoding, 7 final flush, 8 done, 9
     * data error; any other value makes inflate return -2.
     */
    public int mode;
    public int storedRemaining;
    /**
     * Holds the 14 dynamic header bits: bits 0 to 4 are the literal/length count minus 257, bits 5
     * to 9 the distance count minus 1, bits 10 to 13 the code length count minus 4.
     */
    public int header;
    public int codeIndex;
    public int[] codeLengths;
    /**
     * One-element arrays, so HuffmanTables can pass back the lookup width and table start that
     * inflate reads afterwards.
     */
    public int[] tableBits = new int[1];
    public int[] tableOffset = new int[1];
    public HuffmanTree codeTree = new HuffmanTree();
    public int lastBlock;
    /**
     * bitBuffer holds bitCount unread input bits, with the next bit in the lowest position.
     */
    public int bitCount;
    public int bitBuffer;
    public int[] huffmanTable;
    public byte[] window;
    public int windowSize;
    /**
     * windowStart is the next byte flush hands out and windowPos the next byte inflate writes; the
     * bytes from start up to pos, wrapping at windowSize, are decoded but not yet delivered.
     */
    public int windowStart;
    public int windowPos;
    /**
     * Only compared with null: a non-null object turns on the running checksumValue over delivered
     * bytes.
     */
    public Object checksum;
    public long checksumValue;
    public HuffmanTables huffmanTables = new HuffmanTables();

    public InflateDecoder(InflateStream stream, Object checksum, int windowSize) {
        // 4320 ints give 1440 entries of three ints each, shared by the code length table and the
        // literal and distance tables.
        huffmanTable = new int[4320];
        window = new byte[windowSize];
        this.windowSize = windowSize;
        this.checksum = checksum;
        mode = 0;
        reset(stream, null);
    }

    public final void reset(InflateStream stream, long[] checksumBuffer) {
        // The running checksum is reported through the optional array before it is restarted.
        if (checksumBuffer != null) {
            checksumBuffer[0] = checksumValue;
        }
        mode = 0;
        bitCount = 0;
        bitBuffer = 0;
        // Setting both window pointers to 0 empties the window.
        windowStart = windowPos = 0;
        if (checksum != null) {
            // Restarts the checksum by calling Checksum.update with no data, and mirrors the value
            // into the stream.
            checksumValue = Checksum.update(0, null, 0, 0);
            stream.checksumValue = checksumValue;
        }
    }

    /**
     * Runs until input or output space runs out, the last block ends, or an error occurs, and
     * returns flush's result. The stream position, bit buffer and window pointer are copied into
     * the locals p, n, b, k and q, and written back before every return. code becomes 0 once a
     * byte is consumed, so the caller's value comes back only from a call that reads nothing;
     * flush also turns -5 into 0 once it moves any output.
     */
    public final int inflate(InflateStream s, int code) {
        int b = 0;
        int k = 0;
        int p = 0;
        int n;
        int m;
        int q;
        int r;

        p = s.inPos;
        n = s.inAvail;
        b = bitBuffer;
        k = bitCount;
        q = windowPos;
        // m is the free room at q: when the writer is behind the reader it may fill to one byte
        // short of windowStart, so a full window never looks empty; otherwise it may fill to the
        // window end. With windowSize 32768, windowStart 100 and q 50, m is 49.
        m = q < windowStart ? windowStart - q - 1 : windowSize - q;

        while (true) {
            switch (mode) {
                case 0:
                    // Each byte is added above the k bits already held. The three bits needed are
                    // the last-block flag and the two-bit block type.
                    while (k < 3) {
                        if (n != 0) {
                            code = 0;
                        } else {
                            bitBuffer = b;
                            bitCount = k;
                            s.inAvail = n;
                            s.inTotal += p - s.inPos;
                            s.inPos = p;
                            windowPos = q;
                            return flush(s, code);
                        }
                        n--;
                        b |= ((s.inBuf[p++]) & 0xff) << k;
                        k += 8;
                    }
                    r = b & 7;
                    lastBlock = r & 1;
                    // Type 0 is stored, 1 fixed codes, 2 dynamic codes, and 3 is rejected.
                    switch (r >>> 1) {
                        case 0:
                            b = b >>> 3;
                            k -= 3;
                            // Stored data starts on a byte boundary, so the rest of the current
                            // byte is dropped: with k at 8 after one byte, k is 5 after the
                            // header, and those 5 bits are discarded.
                            r = k & 7;
                            b = b >>> r;
                            k -= r;
                            mode = 1;
                            break;
                        case 1:
                            int[] literalBits = new int[1];
                            int[] distanceBits = new int[1];
                            int[][] literalTable = new int[1][];
                            int[][] distanceTable = new int[1][];
                            // Fixed blocks take their tables from HuffmanTables and go straight to
                            // symbol decoding.
                            HuffmanTables.fixedTables(literalBits, distanceBits, literalTable, distanceTable);

                            codeTree.build(literalBits[0], distanceBits[0], literalTable[0], 0, distanceTable[0], 0);
                            b >>>= 3;
                            k -= 3;
                            mode = 6;
                            break;
                        case 2:
                            b >>>= 3;
                            k -= 3;
                            mode = 3;
                            break;
                        case 3:
                            b >>>= 3;
                            k -= 3;
                            mode = 9;
                            s.errorMsg = "invalid block type";
                            code = -3;
                            bitBuffer = b;
                            bitCount = k;
                            s.inAvail = n;
                            s.inTotal += p - s.inPos;
                            s.inPos = p;
                            windowPos = q;
                            return flush(s, code);
                    }
                    break;
                case 1:
                    while (k < 32) {
                        if (n != 0) {
                            code = 0;
                        } else {
                            bitBuffer = b;
                            bitCount = k;
                            s.inAvail = n;
                            s.inTotal += p - s.inPos;
                            s.inPos = p;
                            windowPos = q;
                            return flush(s, code);
                        }
                        n--;
                        b |= ((s.inBuf[p++]) & 0xff) << k;
                        k += 8;
                    }
                    // The 32 bits are the 16-bit length followed by its one's complement, and any
                    // mismatch is a data error.
                    if (((~b >>> 16) & 0xffff) != (b & 0xffff)) {
                        mode = 9;
                        s.errorMsg = "invalid stored block lengths";
                        code = -3;
                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }
                    storedRemaining = b & 0xffff;
                    // All 32 bits are used up, so the buffer is emptied outright.
                    b = k = 0;
                    // An empty stored block skips the copy state.
                    mode = storedRemaining != 0 ? 2 : (lastBlock != 0 ? 7 : 0);
                    break;
                case 2:
                    if (n == 0) {
                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }

                    // With no window room, q first wraps to 0 if the reader has left the front;
                    // failing that, flush delivers bytes to free space and the wrap is tried
                    // again. Only if there is still no room does the call return to wait for
                    // output space.
                    if (m == 0) {
                        if (q == windowSize && windowStart != 0) {
                            q = 0;
                            m = q < windowStart ? windowStart - q - 1 : windowSize - q;
                        }
                        if (m == 0) {
                            windowPos = q;
                            r = flush(s, code);
                            q = windowPos;
                            m = q < windowStart ? windowStart - q - 1 : windowSize - q;
                            if (q == windowSize && windowStart != 0) {
                                q = 0;
                                m = q < windowStart ? windowStart - q - 1 : windowSize - q;
                            }
                            if (m == 0) {
                                bitBuffer = b;
                                bitCount = k;
                                s.inAvail = n;
                                s.inTotal += p - s.inPos;
                                s.inPos = p;
                                windowPos = q;
                                return flush(s, r);
                            }
                        }
                    }

                    code = 0;

                    // Each copy is the smallest of what the block still owes, the input left and
                    // the window room; the state repeats until storedRemaining reaches 0.
                    r = storedRemaining;
                    if (r > n) {
                        r = n;
                    }
                    if (r > m) {
                        r = m;
                    }
                    System.arraycopy(s.inBuf, p, window, q, r);
                    p += r;
                    n -= r;
                    q += r;
                    m -= r;
                    if ((storedRemaining -= r)!=0) {
                        break;
                    }

                    mode = lastBlock != 0 ? 7 : 0;
                    break;
                case 3:
                    while (k < 14) {
                        if (n != 0) {
                            code = 0;
                        } else {
                            bitBuffer = b;
                            bitCount = k;
                            s.inAvail = n;
                            s.inTotal += p - s.inPos;
                            s.inPos = p;
                            windowPos = q;
                            return flush(s, code);
                        }
                        n--;
                        b |= ((s.inBuf[p++]) & 0xff) << k;
                        k += 8;
                    }

                    header = r = b & 0x3fff;
                    // Either 5-bit count above 29 would mean more than 286 literal/length codes or
                    // more than 30 distance codes.
                    if (((r & 0x1f) > 29) || (((r >> 5) & 0x1f) > 29)) {
                        mode = 9;
                        s.errorMsg = "too many length or distance symbols";
                        code = -3;
                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }
                    // r is the total number of lengths, (257 + HLIT) + (1 + HDIST); with 29 and 29
                    // it is 316. The array is reused when large enough and zeroed over that count,
                    // and since r is at least 258 it holds the 19 entries filled next.
                    r = 258 + (r & 0x1f) + ((r >> 5) & 0x1f);
                    if (codeLengths == null || codeLengths.length < r) {
                        codeLengths = new int[r];
                    } else {
                        for (int i = 0; i < r; i++) {
                            codeLengths[i] = 0;
                        }
                    }

                    b >>>= 14;
                    k -= 14;

                    codeIndex = 0;
                    // Falls through, as the later states do, so a complete header moves on without
                    // another pass of the loop.
                    mode = 4;
                case 4:
                    while (codeIndex < 4 + (header >>> 10)) {
                        while (k < 3) {
                            if (n != 0) {
                                code = 0;
                            } else {
                                bitBuffer = b;
                                bitCount = k;
                                s.inAvail = n;
                                s.inTotal += p - s.inPos;
                                s.inPos = p;
                                windowPos = q;
                                return flush(s, code);
                            }
                            n--;
                            b |= ((s.inBuf[p++]) & 0xff) << k;
                            k += 8;
                        }

                        codeLengths[CODE_LENGTH_ORDER[codeIndex++]] = b & 7;
                        b >>>= 3;
                        k -= 3;
                    }

                    // Symbols that were not sent get length 0.
                    while (codeIndex < 19) {
                        codeLengths[CODE_LENGTH_ORDER[codeIndex++]] = 0;
                    }

                    // 7 is the requested lookup width; the value left in tableBits afterwards is
                    // the width used for decoding.
                    tableBits[0] = 7;
                    r = huffmanTables.buildCodeLengths(codeLengths, tableBits, tableOffset, huffmanTable, s);
                    // On -3 the lengths are dropped and the decoder stays in the error state. Any
                    // other nonzero result is returned with mode still 4, where both loops are
                    // already done, so the next call only rebuilds the table.
                    if (r != 0) {
                        if (r == -3) {
                            codeLengths = null;
                            mode = 9;
                        }
                        code = r;
                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }

                    codeIndex = 0;
                    mode = 5;
                case 5:

                    // Lengths are decoded until all literal/length and distance entries are
                    // filled, and a repeat may cross from one group into the other.
                    while (codeIndex < (258 + (header & 0x1f) + ((header >> 5) & 0x1f))) {

                        r = tableBits[0];
                        while (k < r) {
                            if (n != 0) {
                                code = 0;
                            } else {
                                bitBuffer = b;
                                bitCount = k;
                                s.inAvail = n;
                                s.inTotal += p - s.inPos;
                                s.inPos = p;
                                windowPos = q;
                                return flush(s, code);
                            }
                            n--;
                            b |= ((s.inBuf[p++]) & 0xff) << k;
                            k += 8;
                        }

                        // Each entry is three ints, found by the low bits of the buffer: index 1
                        // is the code's bit count and index 2 its symbol.
                        r = huffmanTable[(tableOffset[0] + (b & MASKS[r])) * 3 + 1];

                        // r - bits needed to be dumped
                        int c = huffmanTable[(tableOffset[0] + (b & MASKS[r])) * 3 + 2];

                        // Symbols 0 to 15 are the lengths themselves.
                        if (c < 16) {
                            b >>>= r;
                            k -= r;
                            codeLengths[codeIndex++] = c;
                        } else {
                            // c - 16..18, i - count of extra bits, j - base repeat count
                            int i = c == 18 ? 7 : c - 14;
                            // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros
                            // and 18 writes 11 to 138 zeros; for an 18 whose extra bits are 5, j
                            // becomes 16.
                            int j = c == 18 ? 11 : 3;

                            // The symbol's bits and its extra bits must both be present before any
                            // are consumed, so a call that runs out of input retries the same
                            // symbol next time.
                            while (k < r + i) {
                                if (n != 0) {
                                    code = 0;
                                } else {
                                    bitBuffer = b;
                                    bitCount = k;
                                    s.inAvail = n;
                                    s.inTotal += p - s.inPos;
                                    s.inPos = p;
                                    windowPos = q;
                                    return flush(s, code);
                                }
                                n--;
                                b |= ((s.inBuf[p++]) & 0xff) << k;
                                k += 8;
                            }

                            b >>>= r;
                            k -= r;

                            j += (b & MASKS[i]);

                            b >>>= i;
                            k -= i;

                            i = codeIndex;
                            // A repeat that runs past the total, or a 16 with no previous length,
                            // is a data error.
                            if (i + j > 258 + (header & 0x1f) + ((header >> 5) & 0x1f) || (c == 16 && i < 1)) {
                                codeLengths = null;
                                mode = 9;
                                s.errorMsg = "invalid bit length repeat";
                                code = -3;

                                bitBuffer = b;
                                bitCount = k;
                                s.inAvail = n;
                                s.inTotal += p - s.inPos;
                                s.inPos = p;
                                windowPos = q;
                                return flush(s, code);
                            }

                            c = c == 16 ? codeLengths[i - 1] : 0;
                            do {
                                codeLengths[i++] = c;
                            } while (--j != 0);
                            codeIndex = i;
                        }
                    }


                    tableOffset[0] = -1;
                    int[] bl = new int[1];
                    int[] bd = new int[1];
                    int[] tl = new int[1];
                    int[] td = new int[1];
                    // Requested lookup widths are 9 bits for literal/length and 6 for distance;
                    // the widths and table starts read afterwards come back in bl, bd, tl and td.
                    bl[0] = 9;
                    bd[0] = 6;

                    r = huffmanTables.buildTables(257 + (header & 0x1f), 1 + ((header >> 5) & 0x1f), codeLengths, bl, bd, tl, td, huffmanTable, s);

                    if (r != 0) {
                        if (r == -3) {
                            codeLengths = null;
                            mode = 9;
                        }
                        code = r;

                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }

                    // Both tables live in huffmanTable, at offsets tl[0] and td[0].
                    codeTree.build(bl[0], bd[0], huffmanTable, tl[0], huffmanTable, td[0]);
                    mode = 6;
                case 6:

                    // The locals are stored back first because decode is handed this decoder and
                    // the stream, not the locals, and they are reloaded afterwards.
                    bitBuffer = b;
                    bitCount = k;
                    s.inAvail = n;
                    s.inTotal += p - s.inPos;
                    s.inPos = p;
                    windowPos = q;

                    // Only a result of 1 ends the block and continues here; any other result is
                    // returned through flush.
                    if ((r = codeTree.decode(this, s, code)) != 1) {
                        return flush(s, r);
                    }
                    code = 0;
                    p = s.inPos;
                    n = s.inAvail;
                    b = bitBuffer;
                    k = bitCount;
                    q = windowPos;

                    m = q < windowStart ? windowStart - q - 1 : windowSize - q;
                    // After a block that is not the last, the next block header is read.
                    if (lastBlock == 0) {
                        mode = 0;
                        break;
                    }
                    mode = 7;
                case 7:
                    windowPos = q;
                    code = flush(s, code);
                    q = windowPos;

                    // The done state is reached only after flush has delivered the whole window;
                    // otherwise the call returns and the next one flushes again.
                    if (windowStart != windowPos) {
                        bitBuffer = b;
                        bitCount = k;
                        s.inAvail = n;
                        s.inTotal += p - s.inPos;
                        s.inPos = p;
                        windowPos = q;
                        return flush(s, code);
                    }

                    mode = 8;
                case 8:

                    // Once finished, every call returns 1.
                    code = 1;
                    bitBuffer = b;
                    bitCount = k;
                    s.inAvail = n;
                    s.inTotal += p - s.inPos;
                    s.inPos = p;
                    windowPos = q;
                    return flush(s, code);
                case 9:
                    // A data error persists: every later call returns -3.
                    code = -3;
                    bitBuffer = b;
                    bitCount = k;
                    s.inAvail = n;
                    s.inTotal += p - s.inPos;
                    s.inPos = p;
                    windowPos = q;
                    return flush(s, code);
                default:
                    code = -2;
                    bitBuffer = b;
                    bitCount = k;
                    s.inAvail = n;
                    s.inTotal += p - s.inPos;
                    s.inPos = p;
                    windowPos = q;
                    return flush(s, code);
            }
        }

    }

    /**
     * Also drops the window and table arrays, so inflate and flush cannot work after this.
     */
    public final void release(InflateStream z) {
        reset(z, null);
        window = null;
        huffmanTable = null;
    }

    /**
     * Copies decoded bytes from windowStart into the stream output, limited by outAvail, and
     * updates the checksum over exactly the bytes copied. It returns code, with -5 turned into 0
     * when something was moved.
     */
    public final int flush(InflateStream s, int code) {
        int n;
        int p;
        int q;

        p = s.outPos;
        q = windowStart;
        // While the writer is at or ahead of the reader the run ends at windowPos; after the
        // writer wraps it ends at the window end, and a second copy takes the front part.
        n = (q <= windowPos ? windowPos : windowSize) - q;
        if (n > s.outAvail) {
            n = s.outAvail;
        }
        if (n != 0 && code == -5) {
            code = 0;
        }

        s.outAvail -= n;
        s.outTotal += n;

        if (checksum != null) {
            checksumValue = Checksum.update(checksumValue, window, q, n);
            s.checksumValue = checksumValue;
        }

        System.arraycopy(window, q, s.outBuf, p, n);
        p += n;
        q += n;

        // For windowSize 8, windowStart 6, windowPos 3 and outAvail 10, bytes 6 and 7 are copied,
        // the reader wraps, bytes 0 to 2 follow, and windowStart ends at 3.
        if (q == windowSize) {
            // wrap around to the start of the window
            q = 0;
            // A writer sitting exactly at the end moves to 0 with the reader, so the window reads
            // as empty rather than full.
            if (windowPos == windowSize) {
                windowPos = 0;
            }

            n = windowPos;
            if (n > s.outAvail) {
                n = s.outAvail;
            }
            if (n != 0 && code == -5) {
                code = 0;
            }

            s.outAvail -= n;
            s.outTotal += n;

            if (checksum != null) {
                checksumValue = Checksum.update(checksumValue, window, 0, n);
                s.checksumValue = checksumValue;
            }

            System.arraycopy(window, 0, s.outBuf, p, n);
            p += n;
            q += n;
        }

        s.outPos = p;
        windowStart = q;
        return code;

    }
}

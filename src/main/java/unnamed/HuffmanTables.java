package unnamed;

/**
 * Builds Huffman decoding tables for InflateDecoder and HuffmanTree. A table is a run of entries
 * of three ints in an int[]: +0 what the entry is, +1 the code's length in bits (past the root
 * bits in a sub-table), +2 its value. What an entry is:
 * 0 a literal byte, or a code-length symbol, in +2;
 * 16 + e a length or distance base in +2, followed by e extra bits;
 * 32 the end of the block;
 * 64 + e a link to a sub-table of e bits starting at entry +2, for codes longer than the root;
 * 128 no code.
 * A code is looked up by its first root bits as they arrive (deflate sends codes from the
 * highest bit), then by the next bits in a sub-table.
 */
public final class HuffmanTables {

    /**
     * RFC 1951 3.2.5: base and extra bits of lengths 257-285 and distances 0-29.
     */
    private static final int[] LENGTH_BASE = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115,
        131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    private static final int[] DISTANCE_BASE = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537,
        2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DISTANCE_EXTRA = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12,
        13, 13};

    private static int[] fixedLiterals;
    private static int[] fixedDistances;

    /**
     * The fixed codes of RFC 1951 3.2.6: literal/length table of 9 bits in tl[0], distance table
     * of 5 bits in td[0], both starting at entry 0. They are built once.
     */
    public static void fixedTables(int[] bl, int[] bd, int[][] tl, int[][] td) {
        if (fixedLiterals == null) {
            int[] c = new int[288];
            for (int i = 0; i < 288; i++) {
                c[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
            }
            int[] literals = new int[512 * 3];
            build(c, 0, 288, 1, 9, literals, 0);
            // Distance codes 30 and 31 take part in the code but are never valid.
            for (int i = 0; i < 32; i++) {
                c[i] = 5;
            }
            fixedDistances = new int[32 * 3];
            build(c, 0, 32, 2, 5, fixedDistances, 0);
            fixedLiterals = literals;
        }
        bl[0] = 9;
        bd[0] = 5;
        tl[0] = fixedLiterals;
        td[0] = fixedDistances;
    }

    /**
     * The code-length code from the 19 lengths in c: one table of 1 << bb[0] entries from entry
     * tb[0] of hp.
     */
    public int buildCodeLengths(int[] c, int[] bb, int[] tb, int[] hp, InflateStream z) {
        tb[0] = 0;
        return result(build(c, 0, 19, 0, bb[0], hp, 0), "code lengths", z);
    }

    /**
     * The literal/length table from the nl lengths in c and the distance table from the nd after
     * them, with root bits bl[0] and bd[0]; their first entries go back in tl[0] and td[0].
     */
    public int buildTables(int nl, int nd, int[] c, int[] bl, int[] bd, int[] tl, int[] td,
            int[] hp, InflateStream z) {
        tl[0] = 0;
        int r = build(c, 0, nl, 1, bl[0], hp, 0);
        if (r < 0) {
            return result(r, "literal/length", z);
        }
        td[0] = r;
        return result(build(c, nl, nd, 2, bd[0], hp, r), "distance", z);
    }

    /**
     * 0 for a table built, else -3 with z.errorMsg telling what was wrong with it.
     */
    private static int result(int r, String name, InflateStream z) {
        if (r >= 0) {
            return 0;
        }
        z.errorMsg = (r == -1 ? "oversubscribed " : r == -2 ? "incomplete " : "too large ")
                + name + " tree";
        return -3;
    }

    /**
     * Builds the table of the n lengths at c[off] with root bits from entry start of hp. kind is
     * 0 for code-length symbols, 1 for literals and lengths, 2 for distances. Returns the entry
     * after the table and its sub-tables, or -1 for an over-subscribed code, -2 for an incomplete
     * one (a single code of one bit, or none, is allowed) and -4 when hp has no room.
     */
    private static int build(int[] c, int off, int n, int kind, int root, int[] hp, int start) {
        int[] count = new int[16];
        int used = 0;
        for (int i = 0; i < n; i++) {
            count[c[off + i]]++;
        }
        count[0] = 0;
        // left is the number of codes of each length still free; next is the first code of it.
        int[] next = new int[16];
        int left = 1;
        int code = 0;
        for (int len = 1; len < 16; len++) {
            left = (left << 1) - count[len];
            if (left < 0) {
                return -1;
            }
            used += count[len];
            code = (code + count[len - 1]) << 1;
            next[len] = code;
        }
        if (left > 0 && (used > 1 || count[1] != used)) {
            return -2;
        }

        // Each symbol's code, with its bits reversed to the order they arrive in, and the
        // longest code under each root entry, which sets the size of that sub-table.
        int[] codes = new int[n];
        int[] longest = new int[1 << root];
        for (int i = 0; i < n; i++) {
            int len = c[off + i];
            if (len != 0) {
                code = next[len]++;
                int reversed = 0;
                for (int j = 0; j < len; j++) {
                    reversed = (reversed << 1) | ((code >>> j) & 1);
                }
                codes[i] = reversed;
                int first = reversed & ((1 << root) - 1);
                if (len > longest[first]) {
                    longest[first] = len;
                }
            }
        }

        int end = start + (1 << root);
        if (end * 3 > hp.length) {
            return -4;
        }
        fill(hp, start, 0, 0, 1 << root, 128, root, 0);
        for (int i = 0; i < 1 << root; i++) {
            if (longest[i] > root) {
                int bits = longest[i] - root;
                if ((end + (1 << bits)) * 3 > hp.length) {
                    return -4;
                }
                fill(hp, start + i, 0, 0, 1, 64 + bits, root, end);
                fill(hp, end, 0, 0, 1 << bits, 128, bits, 0);
                end += 1 << bits;
            }
        }

        for (int i = 0; i < n; i++) {
            int len = c[off + i];
            if (len == 0) {
                continue;
            }
            int op = 0;
            int value = i;
            if (kind == 2) {
                op = i < 30 ? 16 + DISTANCE_EXTRA[i] : 128;
                value = i < 30 ? DISTANCE_BASE[i] : 0;
            } else if (kind == 1 && i == 256) {
                op = 32;
            } else if (kind == 1 && i > 256) {
                op = i < 286 ? 16 + LENGTH_EXTRA[i - 257] : 128;
                value = i < 286 ? LENGTH_BASE[i - 257] : 0;
            }
            int table = start;
            int bits = root;
            code = codes[i];
            if (len > root) {
                int link = (start + (code & ((1 << root) - 1))) * 3;
                table = hp[link + 2];
                bits = hp[link] - 64;
                code >>>= root;
                len -= root;
            }
            // A code shorter than its table fills every entry whose low bits are the code.
            fill(hp, table, code, len, 1 << (bits - len), op, len, value);
        }
        return end;
    }

    /**
     * Sets count entries of the table at entry table to (op, bits, value): entry code, then every
     * 1 << step entries after it.
     */
    private static void fill(int[] hp, int table, int code, int step, int count, int op,
            int bits, int value) {
        for (int i = 0; i < count; i++) {
            int e = (table + code + (i << step)) * 3;
            hp[e] = op;
            hp[e + 1] = bits;
            hp[e + 2] = value;
        }
    }
}

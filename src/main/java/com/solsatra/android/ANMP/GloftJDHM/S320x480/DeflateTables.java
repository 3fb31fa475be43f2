package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.IOException;

/**
 * Static Deflate tables and helpers: the fixed-Huffman code tables, the
 * length and distance base tables, building and walking canonical Huffman
 * decoding tables, and writing fixed-Huffman codes to a bit stream.
 */
final class DeflateTables {

    // ---- Huffman code length alphabet order (RFC 1951 appendix A) ----------
    // The order in which the 19 code-length code lengths are transmitted in a
    // dynamic-Huffman block header.
    static final byte[] codeLengthOrder = new byte[] {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15,
    };

    // ---- Base values for length codes 257..285 -----------------------------
    // Plus the extra-bit count packed into the upper bits (shifted by 9).
    private static final int[] lengthBase = new int[] {
        3, 4, 5, 6, 7, 8, 9, 0xA, 0x20B, 0x20D, 0x20F, 0x211,
        0x413, 0x417, 0x41B, 0x41F, 0x623, 0x62B, 0x633, 0x63B,
        0x843, 0x853, 0x863, 0x873, 0xA83, 0xAA3, 0xAC3, 0xAE3,
        0x102,
    };

    // ---- Base values for distance codes 0..29 ------------------------------
    // Plus the extra-bit count packed into the upper 16 bits.
    private static final int[] distBase = new int[] {
        1, 2, 3, 4, 0x10005, 0x10007, 0x20009, 0x2000D,
        0x30011, 0x30019, 0x40021, 0x40031, 0x50041, 0x50061, 0x60081, 0x600C1,
        0x70101, 0x70181, 0x80201, 0x80301, 0x90401, 0x90601, 0xA0801, 0xA0C01,
        0xB1001, 0xB1801, 0xC2001, 0xC3001, 0xD4001, 0xD6001,
    };

    // ---- Pre-built canonical tables for the fixed-Huffman block type -------
    static final int[] fixedLitTable;
    static final int[] fixedDistTable;

    private static final char[] fixedLitCodes;
    private static final byte[] fixedDistCodes;

    // ------------------------------------------------------------------
    // Static initializer — builds both fixed tables and the fixed codes.
    // ------------------------------------------------------------------
    static {
        // Fixed-Huffman literal/length code lengths per RFC 1951 §3.2.6:
        //   0-143   : 8 bits
        //   144-255 : 9 bits
        //   256-279 : 7 bits
        //   280-287 : 8 bits
        char[] bitLens = new char[0x120];
        int i = 0;
        for (; i < 0x90; i++) bitLens[i] = 8;
        for (; i < 0x100; i++) bitLens[i] = 9;
        for (; i < 0x118; i++) bitLens[i] = 7;
        for (; i < bitLens.length; i++) bitLens[i] = 8;
        // The fixed lengths give 24 codes of 7 bits, 152 of 8 and 112 of 9. buildTable therefore
        // starts them at codes 0, 48 and 400, and the offsets in the fixedLitCodes loops below
        // must match these.
        fixedLitTable = buildTable(9, bitLens);

        // Fixed-Huffman distance code lengths: all 30 codes use 5 bits.
        char[] distLens = new char[0x1E];
        for (int j = 0; j < distLens.length; j++)
            distLens[j] = 5;
        fixedDistTable = buildTable(5, distLens);

        // Pre-baked fixed-Huffman literal codes — (bitsLen << 9) | bit-reversed
        // code, 287 symbols.
        fixedLitCodes = new char[287];
        i = 0;
        // Deflate sends Huffman codes most-significant bit first, so each code is stored reversed.
        // Symbol 0 is code 48 in 8 bits, reversed to 12, and stored as 12 | 8 << 9 = 0x100C.
        for (; i < 0x90; i++) fixedLitCodes[i] = fixedCode(i + 48, 8);
        for (; i < 0x100; i++) fixedLitCodes[i] = fixedCode(i - 144 + 0x190, 9);
        for (; i < 0x118; i++) fixedLitCodes[i] = fixedCode(i - 0x100 + 0, 7);
        // The loop stops at 286, so there is no entry for symbol 287.
        for (; i < 0x11F; i++) fixedLitCodes[i] = fixedCode(i - 0x118 + 0xC0, 8);

        // Fixed-Huffman distance codes — 30 × 5-bit reverse codes.
        fixedDistCodes = new byte[0x1E];
        // For example, distance code 1 reversed in 5 bits is 16.
        for (int j = 0; j < fixedDistCodes.length; j++)
            fixedDistCodes[j] = (byte) reverseBits(j, 5);
    }

    // ------------------------------------------------------------------
    // Bit-reversal helper used by the static initializer.
    // ------------------------------------------------------------------
    private static int reverseBits(int value, int bits) {
        // Bit i of value becomes bit bits-1-i of the result, and bits above the low `bits` are
        // ignored. For example, reverseBits(6, 3) is 3.
        int result = 0;
        for (int i = 0; i < bits; i++) {
            result <<= 1;
            if ((value & (1 << i)) != 0) result |= 1;
        }
        return result;
    }

    private static char fixedCode(int value, int bitsLen) {
        // The low 9 bits hold the reversed code and the bits above hold its length. The longest
        // code, 9 bits, gives 9 << 9 = 0x1200, which still fits in a char.
        return (char) (reverseBits(value, bitsLen) | (bitsLen << 9));
    }

    // ------------------------------------------------------------------
    // Length decode helper.
    //
    // Combines a length base + extra-bit count and reads the extras from
    // the bit stream.
    // ------------------------------------------------------------------
    static int decodeLength(int codeIndex, BitStream bits) throws IOException {
        // codeIndex must be 257..285, or the lookup throws. Code 265 has entry 0x20B: base 11 with
        // one extra bit, so lengths 11 and 12. Code 285 has entry 0x102: length 258 with no
        // extras.
        int entry = lengthBase[codeIndex - 257];
        int base = entry & 0x1FF;
        int extra = entry >>> 9;
        return extra > 0 ? base + bits.readBits(extra) : base;
    }

    // ------------------------------------------------------------------
    // Symbol-search helper.
    //
    // Binary search over a base table sorted by its masked values. Returns
    // the index whose masked value equals `codeValue`, or otherwise the
    // index of the last masked value below it.
    // ------------------------------------------------------------------
    private static int findCodeIndex(int codeValue, int[] codeArray, int mask) {
        // codeArray must be sorted ascending after masking. lengthBase and distBase both are.
        int lo = 0;
        int hi = codeArray.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            int probe = codeArray[mid] & mask;
            if (codeValue == probe) {
                return mid;
            }
            if (codeValue < probe) {
                hi = mid - 1;
            } else {
                lo = mid;
            }
        }
        return lo;
    }

    // ------------------------------------------------------------------
    // Canonical Huffman decoder.
    //
    // Takes a packed table (returned by buildTable) and walks bits one at a
    // time. The table is a binary tree stored in 32-bit slots: high half =
    // child for a 0 bit, low half = child for a 1 bit. Returns the decoded
    // symbol, or throws if a zero child is reached.
    // ------------------------------------------------------------------
    static int decodeSymbol(BitStream bits, int[] table) throws IOException {
        // Node 0 is the root and never appears as a child, so a child value of 0 marks an unused
        // branch.
        int node = 0;
        while (true) {
            int bit = bits.readBits(1);
            // Pick the high half on bit==0, low half on bit==1.
            int slot = (bit == 0) ? 0x10 : 0;
            node = (table[node] >>> slot) & 0xFFFF;
            // Values from 0x8000 up are leaves. Lower nonzero values are indices of the next node.
            int symbol = (node >= 0x8000) ? node - 0x8000 : -1;
            if (symbol >= 0) {
                return symbol;
            }
            // node cannot be negative after the mask, so this catches only 0: the bits read so far
            // form no code in the table.
            if (node <= 0) {
                throw new IOException("code not found");
            }
        }
    }

    // ------------------------------------------------------------------
    // Code-length decoder.
    //
    // Reads `numSymbols` worth of code lengths from the bit stream using
    // `table` for symbol decoding, expanding the repeat escapes (symbol 16 =
    // copy previous 3-6 times, 17 = 3-10 zeros, 18 = 11-138 zeros).
    // ------------------------------------------------------------------
    static char[] readCodeLengths(BitStream bits, int[] table, int numSymbols)
            throws IOException {
        char[] lengths = new char[numSymbols];
        int i = 0;
        while (i < lengths.length) {
            int sym = decodeSymbol(bits, table);
            // prev stays 0 for symbols 17 and 18, so they write zeros.
            char prev = 0;
            int repeat = 0;
            switch (sym) {
                // A 16 read before any length reaches lengths[-1] and throws
                // ArrayIndexOutOfBoundsException.
                case 16:
                    // Repeat previous code 3..6 times.
                    prev = lengths[i - 1];
                    repeat = bits.readBits(2) + 3;
                    break;
                case 17:
                    // Repeat zero 3..10 times.
                    repeat = bits.readBits(3) + 3;
                    break;
                case 18:
                    // Repeat zero 11..138 times.
                    repeat = bits.readBits(7) + 11;
                    break;
                default:
                    // Symbols 0..15 are code lengths and are stored as they are.
                    lengths[i] = (char) sym;
                    i++;
                    continue;
            }
            // A repeat that runs past numSymbols is cut off at the end of the array rather than
            // failing.
            while (repeat > 0 && i < lengths.length) {
                repeat--;
                lengths[i] = prev;
                i++;
            }
        }
        return lengths;
    }

    // ------------------------------------------------------------------
    // Canonical Huffman builder.
    //
    // Given an array of per-symbol code lengths and a max-bits limit,
    // builds a packed binary-tree decoding table. Each 32-bit word in the
    // result is split: high half = child for a 0 bit, low half = child for
    // a 1 bit. A leaf holds `symbol + 0x8000`; internal nodes hold the
    // index of the child node.
    // ------------------------------------------------------------------
    public static int[] buildTable(int maxBits, char[] codeLengths) {
        // Leaves are stored as symbol + 0x8000 in 16 bits, so every symbol must stay below 0x7FFF.
        if (codeLengths.length > 0x7FFF) {
            throw new RuntimeException("Too many leaves: " + codeLengths.length);
        }

        // Step 1: count code lengths.
        char[] counts = new char[maxBits + 1];
        for (int i = 0; i < codeLengths.length; i++) {
            char len = codeLengths[i];
            // Length 0 means the symbol has no code. A length above maxBits falls outside counts
            // and throws ArrayIndexOutOfBoundsException.
            if (len > 0) counts[len]++;
        }

        // Step 2: compute starting code for each length.
        char[] nextCode = new char[counts.length + 1];
        char code = 0;
        // The loop runs to maxBits + 1 so that nextCode has a start for every length. counts[0] is
        // always 0, so length 1 starts at 0. With 30 lengths of 5, every start is 0 and distance
        // symbols 0..29 get codes 0..29.
        for (int bits = 1; bits <= counts.length; bits++) {
            code = (char) (((char) (code + counts[bits - 1])) << 1);
            nextCode[bits] = code;
        }

        // Step 3: allocate scratch space for the tree.
        int stackSize = Math.min(
            (1 << (maxBits + 1)) - 1,
            codeLengths.length * maxBits + 1);
        // The fixed tables get min(1023, 2593) = 1023 slots for literals and min(63, 151) = 63 for
        // distances.
        int[] scratch = new int[stackSize];

        // Step 4: insert each symbol into the tree.
        int nextSlot = 1;
        // Symbols are taken in ascending order, so within one length a lower symbol gets a lower
        // code, as canonical Huffman requires.
        for (int i = 0; i < codeLengths.length; i++) {
            char len = codeLengths[i];
            if (len > 0) {
                char cur = nextCode[len];
                // Too many codes of one length push nextCode past len bits and are rejected. For
                // example, three 1-bit lengths give the third code the value 2.
                if (cur > (1 << len) - 1) {
                    throw new RuntimeException("Invalid symbol");
                }
                nextCode[len]++;
                nextSlot = insertCode(scratch, nextSlot, cur, len, i);
            }
        }

        // Step 5: if less than 80% of the buffer is used, copy a right-sized
        // table.
        int[] result;
        double ratio = (double) nextSlot / (double) scratch.length;
        // Otherwise scratch is returned as it is, with its unused tail left zero.
        if (ratio < 0.8) {
            result = new int[nextSlot];
            System.arraycopy(scratch, 0, result, 0, nextSlot);
        } else {
            result = scratch;
        }
        return result;
    }

    // ------------------------------------------------------------------
    // Distance decode helper.
    //
    // Same shape as decodeLength — combines base + extras for a 30-entry
    // range.
    // ------------------------------------------------------------------
    static int decodeDistance(int codeIndex, BitStream bits) throws IOException {
        int entry = distBase[codeIndex];
        int base = entry & 0xFFFF;
        int extra = entry >>> 16;
        return extra > 0 ? base + bits.readBits(extra) : base;
    }

    // ------------------------------------------------------------------
    // Tree-insertion helper used by buildTable.
    //
    // Walks bitsLen bits down `code`, allocating interior nodes as needed,
    // and writes `symbol` into the leaf slot. Returns the new `next` free
    // index in scratch.
    // ------------------------------------------------------------------
    private static int insertCode(int[] scratch, int next, int code, int bitsLen, int symbol) {
        int cur = 0;
        // Bits are taken from the most significant end of code, matching decodeSymbol, which
        // handles the first stream bit at the root.
        for (int remaining = bitsLen - 1; bitsLen > 0; remaining = bitsLen - 1) {
            int bitMask = 1 << remaining;
            // Bit==0 → high half (slot 0x10); Bit==1 → low half (slot 0).
            int slot = (bitMask & code) == 0 ? 0x10 : 0;
            int child = (scratch[cur] >>> slot) & 0xFFFF;

            if (child == 0) {
                // No child yet: allocate intermediate or leaf.
                if (next >= 0x8000) {
                    // Node indices must stay below 0x8000, the value that marks leaves.
                    throw new RuntimeException("Too many nodes: " + next);
                }
                if (remaining > 0) {
                    // Allocate intermediate slot and descend into it.
                    scratch[cur] |= next << slot;
                    child = next;
                    next++;
                } else {
                    // Final bit — write the symbol into the leaf slot. The
                    // 0x8000 flag distinguishes leaves from interior nodes.
                    scratch[cur] = (symbol + 0x8000) << slot | scratch[cur];
                    return next;
                }
            } else if (child >= 0x8000) {
                // The slot already holds a leaf symbol — invalid tree.
                throw new RuntimeException("Invalid tree");
            }

            cur = child;
            bitsLen = remaining;
        }
        return next;
    }

    // ------------------------------------------------------------------
    // Fixed-Huffman encoding helpers: write literal, length and distance
    // codes to the bit stream.
    // ------------------------------------------------------------------
    static void writeFixedLiteral(int symbol, BitStream bits) throws IOException {
        // symbol must be 0..286.
        char entry = fixedLitCodes[symbol];
        bits.writeBits(entry & 0x1FF, entry >>> 9);
    }

    static void writeLength(int length, BitStream bits) throws IOException {
        // Find the entry with the largest base <= length.
        int index = findCodeIndex(length, lengthBase, 0x1FF);
        char litEntry = fixedLitCodes[index + 257];
        bits.writeBits(litEntry & 0x1FF, litEntry >>> 9);
        int baseEntry = lengthBase[index];
        int extra = baseEntry >>> 9;
        if (extra > 0) {
            bits.writeBits(length - (baseEntry & 0x1FF), extra);
        }
    }

    static void writeDistance(int distance, BitStream bits) throws IOException {
        int index = findCodeIndex(distance, distBase, 0xFFFF);
        // fixedDistCodes values are at most 31, so the byte widens to a nonnegative int. For
        // example, distance 5 finds index 4 (entry 0x10005: base 5, one extra bit) and writes
        // extra value 0.
        bits.writeBits(fixedDistCodes[index], 5);
        int baseEntry = distBase[index];
        int extra = baseEntry >>> 16;
        if (extra > 0) {
            bits.writeBits(distance - (baseEntry & 0xFFFF), extra);
        }
    }
}

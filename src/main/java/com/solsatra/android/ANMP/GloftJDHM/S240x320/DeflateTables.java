/*
 * Encodes and decodes DEFLATE Huffman data over a BitStream. The static block builds the fixed
 * literal/length and distance trees, which decodeSymbol walks. It also builds the bit-reversed
 * fixed codes, which the write methods emit. Readers call decodeSymbol, then readLength or
 * readDistance to add the extra bits. Writers call writeLiteral, writeLength and writeDistance,
 * which binary-search the base tables for the code and its extra-bit offset. buildTree and
 * readCodeLengths also turn dynamically read code lengths into trees.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import java.io.IOException;

final class DeflateTables {
   // Each entry holds the base value in its low bits and the number of extra bits above them.
   private static final int[] lengthBase;
   /**
    * Same packing, but the base takes the low 16 bits. For example, 65541 is base 5 with 1 extra
    * bit. The index is the distance code 0–29.
    */
   private static final int[] distanceBase;
   static final int[] fixedLiteralTree;
   static final int[] fixedDistanceTree;
   /**
    * Standard DEFLATE order in which a dynamic header lists the code-length code lengths.
    */
   static final byte[] codeLengthOrder;
   // Bit-reversed fixed codes; the low 9 bits hold the code, the bits above hold its length.
   private static final char[] fixedLiteralCodes;
   /**
    * Distance codes 0–29, each with its 5 bits reversed.
    */
   private static final byte[] distanceCodes;

   // Reverses the lowest count bits of value.
   private static int reverseBits(int value, int count) {
      int result = 0;

      // Bit 0 of value becomes the top result bit: reverseBits(6, 3) turns 110 into 011, giving 3.
      for(int bit = 0; bit < count; ++bit) {
         result <<= 1;
         if ((1 << bit & value) != 0) {
            result |= 1;
         }
      }

      return result;
   }

   /**
    * For example, fixedCode(48, 8) packs reversed 00110000 (12) with 8 << 9, giving 4108.
    */
   private static char fixedCode(int code, int length) {
      return (char)(length << 9 | reverseBits(code, length));
   }

   /**
    * symbol must be 0–286, the range filled in fixedLiteralCodes.
    */
   static void writeLiteral(int symbol, BitStream stream) throws IOException {
      char code = fixedLiteralCodes[symbol];
      stream.writeBits(511 & code, code >>> 9);
   }

   /**
    * symbol must be 257–285. For example, 265 reads entry 523, so it reads one extra bit and
    * returns 11 or 12.
    */
   static int readLength(int symbol, BitStream stream) throws IOException {
      int entry = lengthBase[symbol - 257];
      int base = 511 & entry;
      int extraBits = entry >>> 9;
      return extraBits > 0 ? base + stream.readBits(extraBits) : base;
   }

   /**
    * symbol must be 0–29. For example, 4 reads entry 65541 and returns 5 plus one extra bit.
    */
   static int readDistance(int symbol, BitStream stream) throws IOException {
      int entry = distanceBase[symbol];
      int base = 0xffff & entry;
      int extraBits = entry >>> 16;
      return extraBits > 0 ? base + stream.readBits(extraBits) : base;
   }

   // Binary search for the table entry whose masked base matches or precedes value.
   private static int findIndex(int value, int[] table, int mask) {
      int low = 0;
      int high = table.length - 1;
      int middle;

      while(low < high) {
         // Rounding middle up makes low = middle always move forward; otherwise the loop would
         // stall once high = low + 1.
         middle = (low + high + 1) / 2;
         int entry = table[middle] & mask;
         if (value == entry) {
            return middle;
         }

         if (value < entry) {
            high = middle - 1;
            continue;
         }

         low = middle;
      }

      return low;
   }

   static void writeLength(int length, BitStream stream) throws IOException {
      // For example, length 12 lands on index 8 (base 11), so symbol 265 is written followed by
      // the extra bit value 1. Length 258 hits the last entry exactly and writes no extra bits.
      int index = findIndex(length, lengthBase, 511);
      char code = fixedLiteralCodes[index + 257];
      stream.writeBits(511 & code, code >>> 9);
      int entry = lengthBase[index];
      int extraBits = entry >>> 9;
      if (extraBits > 0) {
         stream.writeBits(length - (entry & 511), extraBits);
      }

   }

   static void writeDistance(int distance, BitStream stream) throws IOException {
      // Distance 6 falls between bases 5 and 7, so it gets index 4 and the extra bit value 1.
      int index = findIndex(distance, distanceBase, 65535);
      stream.writeBits(distanceCodes[index], 5);
      int entry = distanceBase[index];
      int extraBits = entry >>> 16;
      if (extraBits > 0) {
         stream.writeBits(distance - (entry & 0xffff), extraBits);
      }

   }

   // Each tree node holds two 16-bit children; values from 32768 up are leaves carrying a symbol.
   static int decodeSymbol(BitStream stream, int[] tree) throws IOException {
      int node = 0;

      while(true) {
         // A 0 bit selects the high half of the node and a 1 bit the low half, matching
         // insertCode.
         int shift = stream.readBits(1) == 0 ? 16 : 0;
         node = tree[node] >>> shift & '\uffff';
         int symbol;
         if (node >= 32768) {
            symbol = node - 32768;
         } else {
            symbol = -1;
         }

         if (symbol >= 0) {
            return symbol;
         }

         // A zero child means no code continues along these bits; the root can't be a child
         // because nodes are numbered from 1.
         if (node <= 0) {
            break;
         }
      }

      throw new IOException("code not found");
   }

   /**
    * Symbols 0–15 are lengths themselves; 16 repeats the previous length 3–6 times, 17 writes 3–10
    * zeros and 18 writes 11–138 zeros.
    */
   static char[] readCodeLengths(BitStream stream, int[] tree, int count) throws IOException {
      char[] lengths = new char[count];
      int index = 0;

      while(index < lengths.length) {
         int symbol = decodeSymbol(stream, tree);
         char value = 0;
         int repeat;
         int limit = 0;
         switch(symbol) {
         case 16:
            value = lengths[index - 1];
            repeat = stream.readBits(2) + 3;
            limit = lengths.length;
            break;
         case 17:
            repeat = stream.readBits(3) + 3;
            limit = lengths.length;
            break;
         case 18:
            repeat = stream.readBits(7) + 11;
            limit = lengths.length;
            break;
         default:
            lengths[index++] = (char)symbol;
            continue;
         }

         // Runs are clipped at count, so an overlong repeat can't overrun the array.
         while(repeat > 0 && index < limit) {
            lengths[index++] = value;
            --repeat;
         }
      }

      return lengths;
   }

   /**
    * Walks from the root along the code's bits, most significant first, creating internal nodes as
    * needed, and stores symbol + 32768 at the last bit; returns the next free node.
    */
   private static int insertCode(int[] tree, int nextNode, int code, int length, int symbol) {
      int node = 0;

      while(true) {
         int bit = length - 1;
         if (length <= 0) {
            return nextNode;
         }

         int shift = (1 << bit & code) == 0 ? 16 : 0;
         int child = tree[node] >>> shift & '\uffff';
         if (child == 0) {
            // Node numbers must stay below 32768, or they would read as leaves.
            if (nextNode >= 32768) {
               throw new RuntimeException(new StringBuffer("Too many nodes: ").append(nextNode).toString());
            }

            if (bit > 0) {
               tree[node] = nextNode << shift | tree[node];
               node = nextNode;
               length = bit;
               ++nextNode;
               continue;
            }

            tree[node] = symbol + 32768 << shift | tree[node];
            length = bit;
            continue;
         }

         // Passing through a leaf means one code is a prefix of another.
         if (child >= 32768) {
            throw new RuntimeException("Invalid tree");
         }

         node = child;
         length = bit;
      }
   }

   /**
    * Builds a canonical Huffman tree: it counts the codes of each length, finds the first code per
    * length, then hands out consecutive codes in symbol order.
    */
   public static int[] buildTree(int maxLength, char[] lengths) {
      if (lengths.length > 32767) {
         throw new RuntimeException(new StringBuffer("Too many leaves: ").append(lengths.length).toString());
      }

      char[] lengthCounts = new char[maxLength + 1];

      for(int i = 0; i < lengths.length; ++i) {
         char length = lengths[i];
         if (length > 0) {
            ++lengthCounts[length];
         }
      }

      char[] nextCode = new char[lengthCounts.length + 1];
      char code = 0;

      // For lengths {2,1,3,3} the counts are [0,1,1,2] and nextCode becomes 0, 2, 6 for lengths
      // 1–3, so the codes are 10, 0, 110 and 111.
      for(int i = 1; i <= lengthCounts.length; ++i) {
         code += lengthCounts[i - 1];
         code = (char)(code << 1);
         nextCode[i] = code;
      }

      // Bounded both by a full tree of depth maxLength and by one node per bit of every code.
      int[] tree = new int[Math.min((1 << maxLength + 1) - 1, lengths.length * maxLength + 1)];
      int nextNode = 1;

      for(int symbol = 0; symbol < lengths.length; ++symbol) {
         char length = lengths[symbol];
         if (length > 0) {
            char symbolCode = nextCode[length];
            // A code needing more than length bits means the lengths oversubscribe the tree.
            if (symbolCode > (1 << length) - 1) {
               throw new RuntimeException("Invalid symbol");
            }

            ++nextCode[length];
            nextNode = insertCode(tree, nextNode, symbolCode, length, symbol);
         }
      }

      int[] result;
      // Copies to a smaller array when under 80% of the nodes are used.
      if ((double)nextNode / (double)tree.length < 0.8D) {
         result = new int[nextNode];
         System.arraycopy(tree, 0, result, 0, nextNode);
      } else {
         result = tree;
      }

      return result;
   }

   static {

      lengthBase     = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 523, 525, 527, 529, 1043, 1047, 1051, 1055, 1571, 1579, 1587, 1595, 2115, 2131, 2147, 2163, 2691, 2723, 2755, 2787, 258};
      distanceBase   = new int[]{1, 2, 3, 4, 65541, 65543, 131081, 131085, 196625, 196633, 262177, 262193, 327745, 327777, 393345, 393409, 459009, 459137, 524801, 525057, 590849, 591361, 657409, 658433, 724993, 727041, 794625, 798721, 868353, 876545};
      int i          = 0;

      char[] lengths;
      // Fixed literal/length code lengths: 8 for 0–143, 9 for 144–255, 7 for 256–279 and 8 for
      // 280–287.
      for(lengths = new char[288]; i < 144; lengths[i++] = 8) {
         ;
      }

      while(i < 256) {
         lengths[i++] = 9;
      }

      while(i < 280) {
         lengths[i++] = 7;
      }

      while(i < lengths.length) {
         lengths[i++] = 8;
      }

      fixedLiteralTree = buildTree(9, lengths);
      lengths = new char[30];

      for(i = 0; i < lengths.length; ++i) {
         lengths[i] = 5;
      }

      fixedDistanceTree = buildTree(5, lengths);
      codeLengthOrder   = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
      fixedLiteralCodes = new char[287];

      // First codes 48, 400, 0 and 192 equal the canonical codes buildTree derives from the fixed
      // lengths, so encoder and decoder agree.
      for(i = 0; i < 144; ++i) {
         fixedLiteralCodes[i] = fixedCode(i + 48, 8);
      }

      while(i < 256) {
         fixedLiteralCodes[i] = fixedCode(i - 144 + 400, 9);
         ++i;
      }

      while(i < 280) {
         fixedLiteralCodes[i] = fixedCode(i - 256 + 0, 7);
         ++i;
      }

      for(i = 280; i < 287; ++i) {
         fixedLiteralCodes[i] = fixedCode(i - 280 + 192, 8);
      }

      distanceCodes = new byte[30];

      for(i = 0; i < distanceCodes.length; ++i) {
         distanceCodes[i] = (byte)reverseBits(i, 5);
      }

   }
}

package com.solsatra.android2d.socialnetwork;

/**
 * Base64 for Base64.encodeToString, with the flags of android.util.Base64 (NO_PADDING 1, NO_WRAP 2,
 * CRLF 4, URL_SAFE 8): lines of 76 characters, and a wrapped output ends with a line break.
 */
final class Base64Encoder
{
  private static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
  private static final byte[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
  private static final int GROUPS_PER_LINE = 19;

  byte[] output;
  int outputLength;
  final boolean doPadding;
  final boolean doNewline;
  final boolean doCr;
  private final byte[] alphabet;

  Base64Encoder(int flags, byte[] output)
  {
    this.output = output;
    this.doPadding = (flags & 1) == 0;
    this.doNewline = (flags & 2) == 0;
    this.doCr = (flags & 4) != 0;
    this.alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
  }

  /**
   * Encodes len bytes from offset into output, which must be large enough; the input is taken
   * whole, as the last, so finish is not needed.
   */
  boolean process(byte[] input, int offset, int len, boolean finish)
  {
    int op = 0;
    int groups = 0;
    for (int i = offset; i < offset + len; i += 3)
    {
      int left = offset + len - i;
      int bits = (input[i] & 0xFF) << 16 | (left > 1 ? (input[i + 1] & 0xFF) << 8 : 0) | (left > 2 ? input[i + 2] & 0xFF : 0);
      for (int k = 0; k < 4; k++)
      {
        if (k <= Math.min(left, 3)) {
          this.output[op++] = this.alphabet[bits >> (18 - 6 * k) & 0x3F];
        } else if (this.doPadding) {
          this.output[op++] = '=';
        }
      }
      if (++groups == GROUPS_PER_LINE || i + 3 >= offset + len)
      {
        if (this.doNewline)
        {
          if (this.doCr) {
            this.output[op++] = '\r';
          }
          this.output[op++] = '\n';
        }
        groups = 0;
      }
    }
    this.outputLength = op;
    return true;
  }
}

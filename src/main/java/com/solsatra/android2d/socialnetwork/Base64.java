/*
 * Encodes bytes to a US-ASCII Base64 string by sizing an output buffer exactly and then letting a
 * Base64Encoder fill it.
 */
package com.solsatra.android2d.socialnetwork;

import java.io.UnsupportedEncodingException;

public class Base64
{
  private Base64()
  {
  }
  
  public static String encodeToString(byte[] input, int flags) {
	    try {
	      Base64Encoder encoder;
	      int encodedLength;

	      encoder = new Base64Encoder(0, null);
	      // Size of the encoded output, including padding and line breaks
	      int encodedLength1 = input.length / 3 * 4;
	      if (encoder.doPadding) {
	          if (input.length % 3 > 0) {
	              encodedLength1 += 4;
	          }
	      } else {
	          switch (input.length % 3) {
	              case 1:
	                  encodedLength1 += 2;
	                  break;
	              case 2:
	                  encodedLength1 += 3;
	                  break;
	          }
	      }
	      if ((encoder.doNewline) && (input.length > 0)) {
	          encodedLength = encoder.doCr ? 2 : 1;
	          // Adds one line break of one or two chars for each started 57-byte input line, so 57
	          // bytes give one break and 58 bytes give two.
	          encodedLength1 += encodedLength * (1 + (input.length - 1) / 57);
	      }

	      encoder.output = new byte[encodedLength1];
	      encoder.process(input, 0, input.length, true);
	      assert (encoder.outputLength == encodedLength1);
	      byte[] encodedBytes;
	      encodedBytes = encoder.output;
	      return new String(encodedBytes, "US-ASCII");
	    } catch (UnsupportedEncodingException e) {
	      throw new AssertionError(e);
	    }
	  }
}

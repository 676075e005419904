/*
 * Checks or filters strings code point by code point against up to three optional rule sets: four
 * specific values, line-break characters, and the XML 1.0 character ranges. validateStringFor
 * stops at the first rejected code point, while sanitizeStringFor copies only the accepted ones.
 * Both delegate each decision to validateUTF16LECodepointFor, and the "common issues" wrappers
 * turn on all three rule sets.
 */
package com.ixvitix.api.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CodePointUtils {

    private static final Logger log = LoggerFactory.getLogger(CodePointUtils.class);


    private CodePointUtils()
    {
    }

    /** Takes the common strings sent and received over the API protocol (mostly Strings in the XML) */
    public static boolean validateCommonIssuesUTF16LE( String input )
    {
        // All three rule sets are enabled, so any line break makes the string invalid.
        return validateStringFor(input, true, true, true);
    }

    public static String sanitizeCommonIssuesUTF16LE( String input )
    {
        return sanitizeStringFor(input, true, true, true);
    }

    public static boolean validateStringFor( String input, boolean charsetDecoder, boolean xml10, boolean newLine )
    {
        if (input == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }

        // The index advances by Character.charCount, so a surrogate pair is judged once, as a
        // single code point, and i moves on by 2.
        for (int i = 0, length = input.length(); i < length;) {
            int codepoint = input.codePointAt(i);
            if (!validateUTF16LECodepointFor(codepoint, charsetDecoder, xml10, newLine)) return false;
            i += Character.charCount(codepoint);
        }

        return true;
    }

    /**
     * Null input throws IllegalArgumentException. Rejected code points are dropped rather than
     * replaced, so with newLine set, "a\nb" becomes "ab".
     */
    public static String sanitizeStringFor( String input, boolean charsetDecoder, boolean XML10, boolean newLine )
    {
        if (input == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0, length = input.length(); i < length;) {
            int codepoint = input.codePointAt(i);
            if (validateUTF16LECodepointFor(codepoint, charsetDecoder, XML10, newLine)) {
                sb.appendCodePoint(codepoint);
            }

            i += Character.charCount(codepoint);
        }

        return sb.toString();
    }

    /**
     * Rules are checked in order: first the four values under charsetDecoder, then line breaks,
     * then XML ranges. A code point passes only if no enabled rule rejects it.
     */
    public static boolean validateUTF16LECodepointFor( int codepoint, boolean charsetDecoder, boolean XML10, boolean newLine )
    {
        if (charsetDecoder) {
            // These four code points are rejected whenever charsetDecoder is set.
            if (codepoint == 65534 || codepoint == 65279) {
                return false;
            }
            if (codepoint == 65535) {
                // Noncharacter U+FFFF
                return false;
            }
            if (codepoint == 65533) {
                // UNICODE_REPLACEMENT_CHAR used by charset decoders on error conditions
                return false;
            }
        }

        if (newLine && (codepoint == 10 // \n
                || codepoint == 11 // \v
                || codepoint == 12 // \f
                || codepoint == 13 // \r
                || codepoint == 133 // NEL
                || codepoint == 8232 // line separator
                || codepoint == 8233 // paragraph separator
        )) {
            return false;
        }

        if (XML10) {
            // 133 is left out of these ranges, so with XML10 on and newLine off, that code point
            // still passes.
            if ((codepoint >= 127 && codepoint <= 132) || (codepoint >= 134 && codepoint <= 159)) {
                return false;
            }

            // Apart from tab, LF and CR, only the listed ranges pass. The gap between 55295 and
            // 57344 therefore rejects an unpaired surrogate char, which codePointAt returns as is.
            // When newLine is also set, LF and CR have already been rejected above.
            if (codepoint != 9 // \t
                    && codepoint != 10 // \n
                    && codepoint != 13 // \r
                    && !(codepoint >= 32 && codepoint <= 55295) //
                    && !(codepoint >= 57344 && codepoint <= 65533) //
                    && !(codepoint >= 65536 && codepoint <= 1114111)) {
                return false;
            }
        }

        // Both paths return true, so every code point that reaches this point is accepted.
        if (Character.isBmpCodePoint(codepoint)) {
            return true;
        }

        return true;
    }
}

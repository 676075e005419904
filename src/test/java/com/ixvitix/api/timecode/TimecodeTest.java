/*
 * Checks the timecode parsers and formatters. The multiformat parser is tried on colon, free-text,
 * millisecond and frame input, and the nanosecond colon parser and formatter on a negative value.
 * Bad input must give validation errors, frames must round across a minute, and a component-built
 * timecode must equal a nanosecond-built one.
 */
package com.ixvitix.api.timecode;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.validation.SimpleValueValidationErrors;

import org.junit.jupiter.api.Test;

class TimecodeTest {

    private final MultiformatTimecodeParser parser = MultiformatTimecodeParser.getInstance();

    @Test
    void parsesAndFormatsEachFormat() {
        SimpleValueValidationErrors errors = new SimpleValueValidationErrors();
        Timecode colon = parser.parse("1:02:03.5", errors);
        // The constant-width form pads every field to two digits and the fraction to three, so
        // "1:02:03.5" becomes 01:02:03.500.
        assertEquals("01:02:03.500", new ColonConstantWidthSubSecondTimecodeFormatter().format(colon));

        Timecode free = parser.parse("1h 30m 2.5s", errors);
        assertEquals(TimecodeFactory.getInstance().createTimeTimecode(1, 30, 2.5), free);
        ColonSubSecondTimecodeFormatter subSecond = new ColonSubSecondTimecodeFormatter();
        subSecond.setAbbreviateZeroHours(true);
        subSecond.setAbbreviateZeroMinutes(true);
        // 2500 ms is 2.5 s; with zero hours and zero minutes abbreviated, only the seconds field
        // is left.
        assertEquals("2.5", subSecond.format(parser.parse("2500ms", errors)));

        Timecode frames = parser.parse("00:00:01:12", 25, errors);
        ColonTimecodeFormatter colonFormatter = new ColonTimecodeFormatter();
        colonFormatter.setPreferFrames(true);
        assertEquals("00:00:01:12", colonFormatter.format(frames));
        // One second plus 12 frames at 25 fps is 1 + 12/25 = 1.48 s, which is 1,480,000,000 ns.
        assertEquals(1_480_000_000L, frames.getNanoseconds());

        Timecode nanos = NanoSecondColonTimecodeParser.getInstance().parse("-2:03.000000005", errors);
        NanoSecondColonTimecodeFormatter nanoFormatter = new NanoSecondColonTimecodeFormatter();
        nanoFormatter.setAbbreviateZeroHours(true);
        // Minus 2 min 3 s and 5 ns; dropping the zero hours still pads minutes to two digits and
        // keeps all nine fraction digits.
        assertEquals("-02:03.000000005", nanoFormatter.format(nanos));
        // One errors object collects every parse in this test, so this single check covers all of
        // them.
        assertFalse(errors.hasErrors());
    }

    @Test
    void shortFractionIsReadAsDecimalSeconds() {
        SimpleValueValidationErrors errors = new SimpleValueValidationErrors();
        Timecode tc = NanoSecondColonTimecodeParser.getInstance().parse("1:02.5", errors);
        assertFalse(errors.hasErrors());
        // 62.5 s gives 62,500,000,000 ns: the .5 counts as half a second, not as 5 nanoseconds.
        assertEquals(62_500_000_000L, tc.getNanoseconds());
    }

    @Test
    void badInputGivesValidationErrors() {
        SimpleValueValidationErrors errors = new SimpleValueValidationErrors();
        // A failed parse returns null and leaves a top error with the expected-format message.
        assertNull(parser.parse("1:xx", errors));
        assertTrue(errors.getTopError().getDefaultMessage().startsWith("Timecode should be in"));

        FreeTimecodeParser free = FreeTimecodeParser.getInstance();
        for (String bad : new String[] {"2s 1m", "1.5m 2s", "3d", "1.125h"}) {
            // A fresh errors object for each input keeps the counts from adding up, so each bad
            // string must give exactly one error.
            SimpleValueValidationErrors freeErrors = new SimpleValueValidationErrors();
            assertNull(free.parse(bad, freeErrors), bad);
            assertEquals(1, freeErrors.getErrorCount(), bad);
        }
        // Frames need a frame rate; a frame field is refused without one.
        assertThrows(IllegalArgumentException.class, () -> new ColonTimecodeParser().parse("0:0:1:2", null));
        // A timecode built from nanoseconds alone carries no frame rate, so frame formatting and
        // the frames component both refuse it, with different exceptions.
        Timecode noFps = TimecodeFactory.getInstance().createNanosecondsTimecode(5);
        assertThrows(IllegalArgumentException.class, () -> new ColonFrameTimecodeFormatter().format(noFps));
        assertThrows(IllegalStateException.class, noFps::getFramesComponent);
    }

    @Test
    void framesCarryIntoTheNextMinute() {
        // 59.99999999 s at 25 fps rounds up to frame 25, which is frame 0 of minute 1.
        Timecode almostMinute = TimecodeFactory.getInstance().createNanosecondsTimecode(59_999_999_990L, 25);
        assertEquals("00:01:00:00", new ColonFrameTimecodeFormatter().format(almostMinute));
    }

    @Test
    void componentAndNanosecondFormsCompareByTime() {
        TimecodeFactory factory = TimecodeFactory.getInstance();
        // Negative 1 min 30 s and 250 ms, that is -90.25 s, or -90,250,000,000 ns.
        Timecode negative = factory.createTimeTimecode(true, 0, 1, 30, 250_000_000L);
        assertEquals(factory.createNanosecondsTimecode(-90_250_000_000L), negative);
        assertEquals("-00:01:30.250", new ColonConstantWidthSubSecondTimecodeFormatter().format(negative));
        // The constant-width format rounds down, so it never shows 60 seconds.
        assertEquals("00:00:59.999", new ColonConstantWidthSubSecondTimecodeFormatter().format(factory.createNanosecondsTimecode(59_999_999_990L)));
        assertTrue(negative.compareTo(Timecode.ZERO) < 0);
        // -90.25 s gives -90 round seconds.
        assertEquals(-90, negative.getRoundSeconds());
    }
}

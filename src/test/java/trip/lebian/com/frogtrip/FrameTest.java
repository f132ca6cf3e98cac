/*
 * Tests the lock's frame format directly through the singletons CommandFactory and ResponseParser,
 * with no screens. Commands are built against the parser's pending-command queue, so a control
 * command stays queued until its answer arrives. The parser joins split frames, checks the
 * checksum and sequence, and reports to a ReceiveCallback. That callback records every call as one
 * line in heard, so the tests can compare the exact order of events.
 */
package trip.lebian.com.frogtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import trip.lebian.com.frogtrip.blu.callback.ReceiveCallback;
import trip.lebian.com.frogtrip.blu.model.CommandResult;
import trip.lebian.com.frogtrip.blu.send.CommandFactory;
import trip.lebian.com.frogtrip.blu.send.ResponseParser;
import trip.lebian.com.frogtrip.blu.util.ByteUtil;
import trip.lebian.com.frogtrip.blu.util.HexUtil;

/** The Bluetooth lock's frames: how commands are built, and how the lock's answers are taken apart. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private final ResponseParser parser = ResponseParser.getInstance();
    private final CommandFactory factory = CommandFactory.getInstance();
    private final List<String> heard = new ArrayList<>();
    private final ReceiveCallback callback = new ReceiveCallback() {
        @Override
        public void onDeviceReady(int random) {
            // Ready events log the lock's value as a decimal number.
            heard.add("ready " + random);
        }

        @Override
        public void onStatus(int ackSeq) {
            heard.add("ack " + ackSeq);
        }

        @Override
        public void onResult(CommandResult result, String sendCode, int status) {
            // Result events log the answer's type and the lock's status, which is -1 when the
            // answer carries none.
            heard.add("type " + result.getStatus() + " status " + status);
        }
    };

    @Before
    public void freshParser() {
        // The parser is one shared instance, so this clears what an earlier test left in it.
        parser.reset();
    }

    @Test
    public void commandsAreMarkedSizedSummedAndNumberedInTurn() {
        // 7E10 | length | sequence | value(8) | key length | key (blank) | device id | checksum | 7E10
        byte[] control = factory.buildCommand("", "1234567891234567", parser.getPendingCommands()).getData();
        // The start and end marks are both 7E10.
        assertEquals("7E10", hex(control, 0, 2));
        assertEquals("7E10", hex(control, control.length - 2, 2));
        // The length covers everything except the two marks and the length field itself, so it is
        // the total less 6.
        assertEquals(control.length - 6, u16(control, 2));
        // The 16-digit hex string is sent as eight bytes starting at offset 6.
        assertEquals("1234567891234567", hex(control, 6, 8));
        // Checksum: the 16-bit sum of every byte from the sequence at offset 4 up to the last four
        // bytes, which hold the checksum and the end mark.
        int sum = 0;
        for (int i = 4; i < control.length - 4; i++) {
            sum += control[i] & 0xFF;
        }
        assertEquals(sum & 0xFFFF, u16(control, control.length - 4));
        // the control command waits for its answer
        assertEquals(HexUtil.bytesToHex(control), parser.getPendingCommands().peek().getSendData());

        byte[] state = factory.buildState().getData();
        // Each new command takes the next sequence number, so state follows control by one.
        assertEquals(u16(control, 4) + 1, u16(state, 4));
        assertEquals("0A06", hex(state, 6, 2));
        assertEquals("0243", hex(factory.buildGps().getData(), 6, 2));
        assertEquals("0298", hex(factory.buildCar().getData(), 6, 2));
        // the echo of a ready lock's value: the value, then 0
        assertEquals("123400", hex(factory.buildTimed(0x1234).getData(), 6, 3));
    }

    @Test
    public void answersAreJoinedCheckedAndTakenOnlyInSequence() {
        factory.buildCommand("", "1234567891234567", parser.getPendingCommands());
        // A result frame with sequence 5 for command 0x0295 and lock status 27, later fed in two
        // pieces split after byte 9.
        byte[] result = frame(5, 0x0295, 27, 0, 1, 0, 0);
        // Nine bytes are not a whole frame, so nothing is reported until the rest arrives.
        parser.parse(Arrays.copyOf(result, 9), callback);
        assertTrue(heard.isEmpty());
        parser.parse(Arrays.copyOfRange(result, 9, result.length), callback);
        // A control answer reports its result with the lock's status, then the ack of its
        // sequence.
        assertEquals(Arrays.asList("type 4 status 27", "ack 5"), heard);

        heard.clear();
        // Sequence 5 again is not after the last accepted one, so it is dropped.
        parser.parse(frame(5, 0x0A07, 0), callback);           // not after the last sequence
        byte[] bad = frame(6, 0x0A07, 0);
        bad[8]++;                                               // checksum no longer fits
        parser.parse(bad, callback);
        parser.parse(frame(7, 0x6001, 0x12, 0x34, 1), callback); // lock not ready yet
        assertTrue(heard.isEmpty());

        // Sequences 8, 9 and 10 come in order: types 1, 2 and 3, each with status -1 and each
        // acked.
        parser.parse(frame(8, 0x0283, 0), callback);
        parser.parse(frame(9, 0x0A07, 0), callback);
        parser.parse(frame(10, 0x0299, 0), callback);
        parser.parse(frame(11, 0x0295, 0, 0, 2, 0, 0), callback); // no control command waiting
        // A final 0 byte marks the lock ready, unlike the 1 in sequence 7; its value 0x1234 is
        // reported as 4660.
        parser.parse(frame(12, 0x6001, 0x12, 0x34, 0), callback);
        assertEquals(Arrays.asList("type 1 status -1", "ack 8", "type 2 status -1", "ack 9",
                "type 3 status -1", "ack 10", "ready 4660"), heard);
    }

    /** A frame as the lock sends it. */
    private static byte[] frame(int seq, int command, int... payload) {
        // The body is eight header bytes (marks, two length bytes left zero, sequence, command)
        // followed by the payload; ByteUtil.wrap completes it with the 7E10 mark.
        byte[] body = new byte[8 + payload.length];
        body[0] = 0x7e;
        body[1] = 0x10;
        // Sequence and command are written high byte first.
        body[4] = (byte) (seq >> 8);
        body[5] = (byte) seq;
        body[6] = (byte) (command >> 8);
        body[7] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            body[8 + i] = (byte) payload[i];
        }
        return ByteUtil.wrap(body, new byte[]{0x7e, 0x10});
    }

    private static String hex(byte[] data, int from, int n) {
        return HexUtil.bytesToHex(Arrays.copyOfRange(data, from, from + n));
    }

    /**
     * Reads two bytes as an unsigned big-endian number; & 0xFF stops sign extension, so bytes FF
     * FE give 65534.
     */
    private static int u16(byte[] data, int at) {
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }
}

/*
 * Turns BLE notification chunks into device frames and routes each frame by its command code to a
 * ReceiveCallback. parse prepends any saved tail, collects every delimiter position, cuts a frame
 * between each pair of neighbouring positions and keeps an unfinished tail for the next call. A
 * frame is dispatched only when its checksum matches and its sequence number is above the last one
 * accepted. lastSeq, the saved tail and the pending control ledgers persist across calls until
 * reset. parse is synchronized, so chunks are handled one at a time.
 */
package trip.lebian.com.frogtrip.blu.send;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;

import trip.lebian.com.frogtrip.blu.model.CommandLedger;
import trip.lebian.com.frogtrip.blu.model.CommandResult;
import trip.lebian.com.frogtrip.blu.callback.ReceiveCallback;
import trip.lebian.com.frogtrip.blu.util.BluLog;
import trip.lebian.com.frogtrip.blu.util.ByteUtil;
import trip.lebian.com.frogtrip.blu.util.Crc;
import trip.lebian.com.frogtrip.blu.util.HexUtil;

/**
 * 解析接收设备返回数据
 * <p/>
 * 支持粘包、分包处理
 */

public class ResponseParser {

    private static volatile ResponseParser instance;

    /**
     * A reply with code 661 takes a ledger only when exactly one is waiting, and it empties the
     * queue either way.
     */
    private LinkedBlockingDeque<CommandLedger> pendingCommands = new LinkedBlockingDeque<>();
    private LinkedBlockingDeque<byte[]> partialBuffer = new LinkedBlockingDeque<>();

    private byte[] lastPayload = new byte[0];
    /**
     * Sequence numbers must strictly rise; starting at -1 lets any first sequence of 0 or above
     * through.
     */
    private int lastSeq = -1;//上一条按序传进来的指令序列

    private ResponseParser() {
    }

    public static ResponseParser getInstance() {
        if (instance == null) {
            synchronized (ResponseParser.class) {
                if (instance == null) {
                    instance = new ResponseParser();
                }
            }
        }
        return instance;
    }

    //按分隔位置拆分数据包，帧头两个字节为 0x7E 0x10，其后两个字节表示长度
    public synchronized void parse(byte[] payload, ReceiveCallback callback) {
        if (callback == null) {
            throw new RuntimeException("");
        }
        if (payload == null) {
            return;
        }
        // This comparison happens before the saved tail is added, so a chunk equal to the previous
        // one is dropped whole.
        if (Arrays.equals(lastPayload, payload)) {
            return;
        }

        lastPayload = payload;

        //是否有未完成包
        if (!partialBuffer.isEmpty()) {
            payload = ByteUtil.concat(partialBuffer.poll(), payload);
        }

        int total = payload.length;

        int tmp = Crc.findDelimiter(payload, new byte[]{});

        int tmpLength;
        int start = 0;
        int end;

        LinkedBlockingDeque<Integer> delimiterQueue = new LinkedBlockingDeque<>();
        byte[] tmpPayload = payload;
        //获取分包位置
        while (tmp != -1) {
            tmpLength = tmpPayload.length;
            // Maps a hit in the shortened copy back to the full payload: with total 30, a copy of
            // length 20 and a hit at 4, the position is 14.
            delimiterQueue.offer(total - tmpLength + tmp);
            tmpPayload = Arrays.copyOfRange(tmpPayload, tmp + 2, tmpLength);
            tmp = Crc.findDelimiter(tmpPayload, new byte[]{});
        }

        //解析帧
        if (!delimiterQueue.isEmpty()) {
            // With n positions, n-1 frames are cut, each running from one delimiter up to the
            // next; the last position, or the only one, starts the tail.
            Integer left = delimiterQueue.poll();
            Integer right;
            start = left;
            while (!delimiterQueue.isEmpty()) {
                right = delimiterQueue.poll();
                if (delimiterQueue.isEmpty()) {
                    start = right;
                }
                byte[] frame = Arrays.copyOfRange(payload, left, right);
                int frameSize = frame.length;
                if (verifyChecksum(frame) && frameSize > 5) {
                    // Bytes 4 and 5 form the sequence number; older or repeated numbers are
                    // skipped without dispatch.
                    int seq = ByteUtil.bytesToInt(new byte[]{frame[4], frame[5]});
                    if (lastSeq < seq) {
                        lastSeq = seq;    //只有序列号往前进了，才进行解包
                        dispatchFrame(frame, callback);
                    }
                }
                left = right;
            }
        }

        //尾窗（不够一包的数据，续在后面的字节上）
        byte[] lastFrame = Arrays.copyOfRange(payload, start, total);

        if (lastFrame.length == 1 && lastFrame[0] == 0x7e) {
            partialBuffer.offer(lastFrame);
        } else if (lastFrame.length > 1 && lastFrame[0] == 0x7e && lastFrame[1] == 0x10) {
            int frameSize = lastFrame.length;
            if (frameSize > 3) {
                // Bytes 2 and 3 give the length of what follows the first four bytes, so a value
                // of 12 means a 16-byte frame; any bytes beyond that frame are dropped.
                int expectedFrameLength = ByteUtil.readInt(new byte[]{0, 0, lastFrame[2], lastFrame[3]}, 0);
                if (frameSize >= expectedFrameLength + 4) {
                    byte[] frame = Arrays.copyOfRange(lastFrame, 0, expectedFrameLength + 4);
                    frameSize = frame.length;
                    if (verifyChecksum(frame) && frameSize > 5) {
                        int seq = ByteUtil.bytesToInt(new byte[]{frame[4], frame[5]});
                        if (lastSeq < seq) {
                            lastSeq = seq;
                            dispatchFrame(frame, callback);
                        }
                    }
                } else {
                    partialBuffer.offer(lastFrame);
                }
            } else {
                // The tail is too short to read the length from, so it waits for the next chunk.
                partialBuffer.offer(lastFrame);
            }
        }
    }

    //验证数据包正确性
    private boolean verifyChecksum(byte[] frame) {
        // The last two bytes must equal ByteUtil.checksum over the bytes from index 4 up to them.
        // The first four bytes are not covered, and frames shorter than 7 bytes fail.
        if (frame.length > 4) {
            byte[] tmp = Arrays.copyOfRange(frame, 4, frame.length);
            int length = tmp.length;
            if (length > 2) {
                byte[] checksumBytes1 = {tmp[length - 2], tmp[length - 1]};
                byte[] checksumBytes2 = ByteUtil.shortToBytes((short) ByteUtil.checksum(Arrays.copyOfRange(tmp, 0, length - 2), 0, length - 2));
                return Arrays.equals(checksumBytes1, checksumBytes2);
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    //分发命令
    private void dispatchFrame(byte[] frame, ReceiveCallback callback) {
        String hex = HexUtil.bytesToHex(frame);
        BluLog.logTag("receiver", hex);
        int size = frame.length;
        // Bytes 6 and 7 hold the command code. lastSeq, already set to this frame's sequence, is
        // passed along as its sequence.
        if (size > 7) {
            int cmd = ByteUtil.bytesToInt(new byte[]{frame[6], frame[7]});
            route(cmd, frame, size, hex, lastSeq, callback);
        }
    }

    private void route(int cmd, byte[] frame, int size, String hex, int seq, ReceiveCallback callback) {

        CommandResult result = new CommandResult();
        result.setTime(System.currentTimeMillis());

        if (661 == cmd) {
            if (size > 5) {
                if (pendingCommands.size() == 1 && pendingCommands.peek() != null) {
                    CommandLedger item = pendingCommands.poll();
                    // The reply status is the unsigned byte seven places from the end.
                    int status = ByteUtil.toUnsignedInt(frame[size - 7]);
                    item.setReceiveTime(String.valueOf(System.currentTimeMillis()));
                    item.setStatus(String.valueOf(status));
                    String itemInfo = new com.google.gson.Gson().toJson(item);
                    BluLog.logTag("data", itemInfo);
                    String sendCmd = item.getSendData();
                    String sendCode = "";
                    byte[] sendCmdBytes = HexUtil.hexToBytes(sendCmd);
                    // A sent frame of 16 bytes or fewer leaves the send code empty.
                    if (sendCmdBytes.length > 16) {
                        int sendCodeLength = ByteUtil.toUnsignedInt(sendCmdBytes[16]);
                        //第16字节是 sendCode 的长度，sendCode 从第17字节开始
                        byte[] sendCodeBytes = new byte[sendCodeLength];
                        System.arraycopy(sendCmdBytes, 17, sendCodeBytes, 0, sendCodeLength);
                        sendCode = ByteUtil.bytesToString(sendCodeBytes);
                        BluLog.logTag("sendCode", sendCode);
                    }

                    deliver(result, itemInfo, seq, 4, sendCode, status, callback);
                } else {
                    BluLog.log("有多条控制指令没有处理:" + pendingCommands.size());
                }
                // The queue is emptied whether or not a ledger matched, so a later reply never
                // pairs with a leftover ledger.
                pendingCommands.clear();
            }
        } else if (643 == cmd) {
            // Codes 643, 2567 and 665 get status tags 1, 2 and 3, no send code and a send status
            // of -1, since no ledger applies to them.
            deliver(result, hex, seq, 1, "", -1, callback);
        } else if (2567 == cmd) {
            deliver(result, hex, seq, 2, "", -1, callback);
        } else if (665 == cmd) {
            deliver(result, hex, seq, 3, "", -1, callback);
        } else if (24577 == cmd) {
            // Ready frames bypass deliver, so onStatus is not called for them.
            handleDeviceReady(frame, size, callback);
        }
    }

    //回传结果给调用者
    private void deliver(CommandResult result, String data, int seq, int status, String sendCode, int sendStatus,
                         ReceiveCallback callback) {
        // onResult always runs before onStatus for the same frame.
        result.setStatus(status);
        result.setData(data);
        callback.onResult(result, sendCode, sendStatus);
        callback.onStatus(seq);
    }

    //就绪命令
    private void handleDeviceReady(byte[] frame, int size, ReceiveCallback callback) {
        if (size > 10) {
            // Reported only when byte 10 is zero; bytes 8 and 9 become the value passed to
            // onDeviceReady.
            if (ByteUtil.toUnsignedInt(frame[10]) == 0) {
                callback.onDeviceReady(ByteUtil.bytesToInt(new byte[]{frame[8], frame[9]}));
            }
        }
    }

    /**
     * lastPayload is left as it is, so a first chunk after reset that repeats the last one is
     * still ignored.
     */
    public void reset() {
        clearPending();
        clearBuffer();
        lastSeq = -1;
    }

    public void clearPending() {
        if (!pendingCommands.isEmpty()) {
            pendingCommands.clear();
        }
    }

    private void clearBuffer() {
        if (!partialBuffer.isEmpty()) {
            partialBuffer.clear();
        }
    }

    /**
     * Returns the field itself, so ledgers the caller adds are the ones that code 661 replies
     * take.
     */
    public LinkedBlockingDeque<CommandLedger> getPendingCommands() {
        return pendingCommands;
    }
}

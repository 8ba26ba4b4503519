package com.drasaren.drasaren_commercial;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 14443-A command layer used to write data to a lock's NFC front-end. The front-end is an
 * ISO-DEP tag: the phone selects its application (SELECT by AID) and then writes into it with
 * UPDATE BINARY, each answered with the status word 0x90 0x00 on success.
 */
public class NFCCommandIso14443A {

    public enum NFCCommandStatus {
        CMD_SUCCESS,
        CMD_UPLOADBUFFEREXCEPTIONERR
    }

    /** Application id of the NFC type-4 tag application. */
    private static final byte[] APPLICATION_ID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};

    /** Data bytes in one UPDATE BINARY command. */
    private static final int UPDATE_BINARY_CHUNK = 0xF6;

    private byte[] buffer;

    /**
     * Sends SELECT application and returns the answer; its first two bytes are the status word.
     * A tag without ISO-DEP, or one that is lost, gives two zero bytes.
     */
    public static byte[] APDUsendSelectAppli(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return new byte[2];
        }
        try {
            isoDep.connect();
            byte[] command = new byte[6 + APPLICATION_ID.length];
            command[1] = (byte) 0xA4;
            command[2] = 0x04;
            command[4] = (byte) APPLICATION_ID.length;
            System.arraycopy(APPLICATION_ID, 0, command, 5, APPLICATION_ID.length);
            return isoDep.transceive(command);
        } catch (IOException e) {
            return new byte[2];
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
            }
        }
    }

    /** Keeps the data that APDUsendUpdateBinaryNew writes. */
    public void init(byte[] data) {
        buffer = data;
    }

    /**
     * Writes the data given to init, followed by the 4 bytes of crc (most significant first), from
     * offset 0 of the application that APDUsendSelectAppli selected, in UPDATE BINARY commands.
     * The flag has no effect (the one caller passes false). Stops when the task is cancelled. Any
     * answer other than 0x90 0x00, a lost tag or no data gives CMD_UPLOADBUFFEREXCEPTIONERR.
     */
    public NFCCommandStatus APDUsendUpdateBinaryNew(boolean flag, Tag tag, long crc, MainActivity.StartLoadFromFileTask task) {
        IsoDep isoDep = IsoDep.get(tag);
        if (buffer == null || isoDep == null) {
            return NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;
        }
        byte[] file = new byte[buffer.length + 4];
        System.arraycopy(buffer, 0, file, 0, buffer.length);
        for (int i = 0; i < 4; i++) {
            file[buffer.length + i] = (byte) (crc >> (24 - 8 * i));
        }
        try {
            isoDep.connect();
            for (int offset = 0; offset < file.length; offset += UPDATE_BINARY_CHUNK) {
                if (task.isCancelled()) {
                    return NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;
                }
                int length = Math.min(UPDATE_BINARY_CHUNK, file.length - offset);
                byte[] command = new byte[5 + length];
                command[1] = (byte) 0xD6;
                command[2] = (byte) (offset >> 8);
                command[3] = (byte) offset;
                command[4] = (byte) length;
                System.arraycopy(file, offset, command, 5, length);
                if (!isSuccess(isoDep.transceive(command))) {
                    return NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;
                }
            }
            return NFCCommandStatus.CMD_SUCCESS;
        } catch (IOException e) {
            return NFCCommandStatus.CMD_UPLOADBUFFEREXCEPTIONERR;
        } finally {
            try {
                isoDep.close();
            } catch (IOException e) {
            }
        }
    }

    private static boolean isSuccess(byte[] answer) {
        return answer != null && answer.length >= 2
                && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
    }
}

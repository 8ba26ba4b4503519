package com.drasaren.drasaren_commercial;

import android.nfc.Tag;

/**
 * ISO 14443-A command layer used to write data to a lock's NFC front-end.
 */
public class NFCCommandIso14443A {

    public enum NFCCommandStatus {
        CMD_UPLOADBUFFEREXCEPTIONERR
    }

    public static byte[] APDUsendSelectAppli(Tag tag) {
        return null;
    }

    public void init(byte[] data) {
    }

    public NFCCommandStatus APDUsendUpdateBinaryNew(boolean flag, Tag tag, long crc, MainActivity.StartLoadFromFileTask task) {
        return null;
    }
}

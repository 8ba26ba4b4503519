// Stand-in for the NFC chip of the GT2000/GT3000 padlocks (a device): an ISO 14443-A tag that the app's own NFC
// code reaches through Robolectric's NFC classes. Test source root only.
package standin.device;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the NFC front-end of a GT2000/GT3000 padlock, the device the app writes to over
 * NFC: an ISO 14443-A tag (NFC-A with ISO-DEP) whose UID starts with 0x02. It answers SELECT of
 * the NFC type-4 tag application (D2 76 00 00 85 01 01) and, once that is selected, UPDATE BINARY
 * into its memory, each with 0x90 0x00, and keeps what was written. The app reaches it through
 * android.nfc.tech.IsoDep: tests run with {@code @Config(shadows = StandInNfcTag.IsoDepShadow.class)},
 * the Robolectric shadow that hands each IsoDep.transceive to the stand-in in the phone's field.
 */
public class StandInNfcTag {

    private static final byte[] APPLICATION_ID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private static volatile StandInNfcTag inField;

    private final byte[] uid;
    private final byte[] memory = new byte[0x1000];
    private int end;
    private boolean selected;

    public StandInNfcTag(byte[] uid) {
        this.uid = uid.clone();
    }

    /** The tag as Android's NFC service reports it: NFC-A and ISO-DEP. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x42, 0x00});
        return Tag.createMockTag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[]{nfcA, new Bundle()}, 0L);
    }

    /**
     * Puts the tag against the phone. As Android's NFC service does, it sends the PendingIntent of
     * the activity that enabled foreground dispatch, filled in with ACTION_TAG_DISCOVERED, the tag
     * and its id (a PendingIntent made immutable takes no fill-in), and gives the intent that this
     * started: deliver it to the activity with ActivityController.newIntent, between pause and
     * resume.
     */
    public Intent tapIntent(Context context) {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(context));
        if (adapter.getEnabledActivity() == null || adapter.getIntent() == null) {
            throw new IllegalStateException("no activity takes tags by foreground dispatch");
        }
        synchronized (this) {
            selected = false;
        }
        inField = this;
        Intent fillIn = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        fillIn.putExtra(NfcAdapter.EXTRA_TAG, tag());
        fillIn.putExtra(NfcAdapter.EXTRA_ID, uid.clone());
        ShadowApplication application = shadowOf((Application) context.getApplicationContext());
        while (application.getNextStartedActivity() != null) {
            // drop activities started before the tap
        }
        try {
            adapter.getIntent().send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return application.getNextStartedActivity();
    }

    /** The bytes written into the memory so far, from offset 0 to the end of the last write. */
    public synchronized byte[] written() {
        return Arrays.copyOf(memory, end);
    }

    private byte[] answer(byte[] apdu) {
        if (apdu.length < 4) {
            return new byte[]{0x67, 0x00};
        }
        if (apdu[0] != 0x00) {
            return new byte[]{0x6E, 0x00};
        }
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (apdu.length < 5 + lc) {
            return new byte[]{0x67, 0x00};
        }
        if (apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
            selected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + lc), APPLICATION_ID);
            return selected ? OK : new byte[]{0x6A, (byte) 0x82};
        }
        if (apdu[1] == (byte) 0xD6) {
            if (!selected) {
                return new byte[]{0x69, (byte) 0x86};
            }
            int offset = ((apdu[2] & 0x7F) << 8) | (apdu[3] & 0xFF);
            if (offset + lc > memory.length) {
                return new byte[]{0x6B, 0x00};
            }
            System.arraycopy(apdu, 5, memory, offset, lc);
            end = Math.max(end, offset + lc);
            return OK;
        }
        return new byte[]{0x6D, 0x00};
    }

    /** IsoDep of a tag: its commands go to the stand-in with that UID while it is in the field. */
    @Implements(IsoDep.class)
    public static class IsoDepShadow extends ShadowIsoDep {
        private Tag tag;

        @Implementation
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Implementation
        protected byte[] transceive(byte[] data) throws TagLostException {
            StandInNfcTag standIn = inField;
            if (standIn == null || !Arrays.equals(standIn.uid, tag.getId())) {
                throw new TagLostException();
            }
            synchronized (standIn) {
                return standIn.answer(data);
            }
        }
    }
}

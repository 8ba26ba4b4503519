package com.drasaren.drasaren_commercial;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Check value of each frame sent to a lock, over Bluetooth or NFC, computed bit by bit from the parameters a
 * CrcModel holds. The parameters are those of the common CRC-32 (the one of zip and Ethernet):
 * width 32, polynomial 0x04C11DB7, initial value 0xFFFFFFFF, input and output reflected, final
 * XOR 0xFFFFFFFF.
 */
public class crc {

    private static CrcModel crc32Model() {
        CrcModel model = new CrcModel();
        model.width = 32;
        model.poly = 0x04C11DB7L;
        model.init = 0xFFFFFFFFL;
        model.refin = true;
        model.refot = true;
        model.xorot = 0xFFFFFFFFL;
        return model;
    }

    /**
     * The CRC of all bytes of data, as an unsigned value in the low bits of the long.
     */
    public static long CRC(byte[] data) throws IOException {
        CrcModel model = crc32Model();
        long topBit = 1L << (model.width - 1);
        long mask = (topBit << 1) - 1;

        model.reg = model.init & mask;
        InputStream in = new ByteArrayInputStream(data);
        int b;
        while ((b = in.read()) != -1) {
            long value = model.refin ? reflect(b, 8) : b;
            model.reg ^= value << (model.width - 8);
            for (int i = 0; i < 8; i++) {
                if ((model.reg & topBit) != 0) {
                    model.reg = ((model.reg << 1) ^ model.poly) & mask;
                } else {
                    model.reg = (model.reg << 1) & mask;
                }
            }
        }
        in.close();

        long result = model.refot ? reflect(model.reg, model.width) : model.reg;
        return (result ^ model.xorot) & mask;
    }

    /**
     * The low `bits` bits of value in reverse order.
     */
    private static long reflect(long value, int bits) {
        long reflected = 0;
        for (int i = 0; i < bits; i++) {
            if ((value & (1L << i)) != 0) {
                reflected |= 1L << (bits - 1 - i);
            }
        }
        return reflected;
    }
}

package com.drasaren.drasaren_commercial.helper;

/**
 * NFC tag UIDs as text: two upper-case hex digits per byte, bytes separated by one space, e.g.
 * "02 A1 5F 3C". Callers split that text on " " and compare single bytes.
 */
public class Helper_NFC {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String ConvertHexByteArrayToString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]);
            text.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return text.toString();
    }

    /**
     * Reads text in the form above back into bytes. Any run of white space separates bytes and
     * either letter case is accepted; a part that is not hex throws NumberFormatException.
     */
    public static byte[] ConvertStringToHexBytesArray(String hex) {
        String trimmed = hex.trim();
        if (trimmed.isEmpty()) {
            return new byte[0];
        }
        String[] parts = trimmed.split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}

/*
 * Plain holder of public CRC parameters and a working register.
 */
package com.drasaren.drasaren_commercial;

public class CrcModel {
    public int width;
    public long poly, init;
    public boolean refin, refot;
    public long xorot;
    public long reg;
}

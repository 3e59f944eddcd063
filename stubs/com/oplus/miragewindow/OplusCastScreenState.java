package com.oplus.miragewindow;

/**
 * Stand-in for the OEM screen-cast state: castState 2 means casting.
 */
public class OplusCastScreenState {
    public int castState;
}

package com.oplus.miragewindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OEM screen-cast window manager. Nothing casts here: the list is empty.
 */
public class OplusMirageWindowManager {
    private static final OplusMirageWindowManager INSTANCE = new OplusMirageWindowManager();

    public static OplusMirageWindowManager getInstance() {
        return INSTANCE;
    }

    public List<OplusCastScreenState> getCastScreenStateList() {
        return new ArrayList<>();
    }
}

package e.k.i.a;

import android.provider.SearchIndexablesContract;

/**
 * Stand-in for the OEM settings library's search contract (short name kept): the column sets of
 * the xml-resource (a), raw-data (b) and non-indexable-key (c) cursors, as the platform defines
 * them.
 */
public final class c {
    public static final String[] a = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;
    public static final String[] b = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] c = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;

    private c() {
    }
}

package com.oplus.settingslib.provider;

import android.database.Cursor;
import android.provider.SearchIndexablesProvider;

/**
 * Stand-in for the OEM settings library's search provider base: hands the platform's settings
 * search queries to d (xml resources), b (raw data) and a (non-indexable keys).
 */
public abstract class OplusSearchIndexablesProvider extends SearchIndexablesProvider {
    public abstract Cursor a(String[] projection);

    public abstract Cursor b(String[] projection);

    public abstract Cursor d(String[] projection);

    @Override
    public Cursor queryXmlResources(String[] projection) {
        return d(projection);
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        return b(projection);
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return a(projection);
    }
}

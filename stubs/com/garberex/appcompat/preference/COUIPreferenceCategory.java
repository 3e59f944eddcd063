package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

/**
 * Stand-in for the UI library's preference category; removing a missing preference does nothing.
 */
public class COUIPreferenceCategory extends PreferenceCategory {
    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean removePreference(Preference preference) {
        return preference != null && super.removePreference(preference);
    }
}

package com.garberex.appcompat.preference;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for the UI library's preference fragment.
 */
public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
}

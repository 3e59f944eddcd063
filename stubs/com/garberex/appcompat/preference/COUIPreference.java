package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import coui.support.appcompat.R;

/**
 * Stand-in for the UI library's preference: a Preference that also shows an "assignment" text at
 * its end.
 */
public class COUIPreference extends Preference {
    private CharSequence assignment;

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.coui_preference_assignment);
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    public void setAssignment(CharSequence assignment) {
        this.assignment = assignment;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView view = (TextView) holder.findViewById(R.id.coui_assignment);
        if (view != null) {
            view.setText(assignment);
        }
    }
}

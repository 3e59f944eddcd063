package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import coui.support.appcompat.R;

/**
 * Stand-in for the UI library's bottom-sheet fragment: shows its main panel (r) as a child
 * fragment in a COUIBottomSheetDialog, and hands the sheet the panel's outside-touch and drag
 * handlers. dismiss() closes the dialog, whose dismiss listener then removes the fragment (or does
 * what a subclass set in its place).
 */
public class COUIBottomSheetDialogFragment extends DialogFragment {
    private COUIPanelFragment mainPanel;

    public void r(COUIPanelFragment panel) {
        mainPanel = panel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new COUIBottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout host = new FrameLayout(requireContext());
        host.setId(R.id.coui_panel_host);
        return host;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanel != null && !mainPanel.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.coui_panel_host, mainPanel).commitNow();
        }
    }

    /** Closes the sheet through its dialog, so that the dialog's dismiss listener runs. */
    @Override
    public void dismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof COUIBottomSheetDialog && mainPanel != null) {
            COUIBottomSheetDialog sheet = (COUIBottomSheetDialog) getDialog();
            sheet.setOutsideTouchListener(mainPanel.getOutsideTouchListener());
            sheet.setDragListener(mainPanel.getDragListener());
        }
    }
}

package com.garberex.appcompat.dialog.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.widget.COUIDraggableVerticalLinearLayout;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;

import coui.support.appcompat.R;

/**
 * Stand-in for the UI library's panel: a toolbar (hidden until set up) over a content container,
 * shown inside a COUIBottomSheetDialogFragment. h(view) is the set-up hook, g()/m() get and set
 * the toolbar, b() is the container id, j() takes the touches outside the sheet and k() the drag
 * handler.
 */
public class COUIPanelFragment extends Fragment {
    /** Asked when the sheet is dragged down; true keeps the sheet open. */
    public interface OnDragListener {
        boolean onDrag();
    }

    private COUIDraggableVerticalLinearLayout root;
    private COUIToolbar toolbar;
    private View.OnTouchListener outsideTouchListener;
    private OnDragListener dragListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new COUIDraggableVerticalLinearLayout(requireContext());
        root.setId(R.id.coui_draggable_vertical_linear_layout);
        root.getDragView().setVisibility(View.GONE);
        toolbar = new COUIToolbar(requireContext());
        toolbar.setVisibility(View.GONE);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(requireContext());
        content.setId(b());
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        h(view);
    }

    public void h(View view) {
    }

    public COUIToolbar g() {
        return toolbar;
    }

    public void m(COUIToolbar newToolbar) {
        if (root != null && newToolbar != toolbar) {
            int index = root.indexOfChild(toolbar);
            root.removeView(toolbar);
            root.addView(newToolbar, index);
        }
        toolbar = newToolbar;
    }

    public int b() {
        return R.id.coui_panel_content;
    }

    public void j(View.OnTouchListener listener) {
        outsideTouchListener = listener;
    }

    public View.OnTouchListener getOutsideTouchListener() {
        return outsideTouchListener;
    }

    public void k(OnDragListener listener) {
        dragListener = listener;
    }

    public OnDragListener getDragListener() {
        return dragListener;
    }
}

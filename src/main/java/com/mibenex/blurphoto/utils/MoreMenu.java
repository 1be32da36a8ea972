/*
 * Builds the content of the blur editor's brush-mode menu and keeps its two items in step with the
 * paint view's mode. Tapping an item writes the mode straight into activity.paintView, recolours
 * both items, and dismisses popupWindow if the activity has set one.
 */
package com.mibenex.blurphoto.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.view.PaintBlurView;

/**
 * Content of the editor's "more" popup: chooses whether the brush paints freehand paths or whole grid
 * squares. The activity builds popupWindow around contentView; a choice closes it.
 */
public class MoreMenu {
    public PopupWindow popupWindow;
    public View contentView;
    public int screenWidth;
    public Context context;
    private final BlurMainActivity activity;
    private final TextView pathItem;
    private final TextView gridItem;

    /**
     * activity.paintView must already exist, because showMode reads its mode during construction.
     */
    public MoreMenu(BlurMainActivity activity) {
        this.activity = activity;
        context = activity;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        contentView = LayoutInflater.from(activity).inflate(R.layout.blur_more_menu, null);
        pathItem = (TextView) contentView.findViewById(R.id.blur_mode_path);
        gridItem = (TextView) contentView.findViewById(R.id.blur_mode_grid);
        pathItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(PaintBlurView.Mode.PATH);
            }
        });
        gridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(PaintBlurView.Mode.GRID);
            }
        });
        showMode();
    }

    private void choose(PaintBlurView.Mode mode) {
        activity.paintView.mode = mode;
        showMode();
        // popupWindow is null until the activity wraps contentView; a choice made before then
        // still changes the mode.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** The current mode's item in green, the other in white. */
    private void showMode() {
        // Exactly one item is highlighted: in GRID mode gridItem is green and pathItem white, and
        // in PATH mode the reverse.
        boolean grid = activity.paintView.mode == PaintBlurView.Mode.GRID;
        pathItem.setTextColor(grid ? 0xffffffff : 0xff17cb96);
        gridItem.setTextColor(grid ? 0xff17cb96 : 0xffffffff);
    }
}

/*
 * Shows the main menu page and routes its two tool buttons to the hosting activity, which it casts
 * to EditImageActivity, so the fragment only works inside that activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/** Page 0 of the editor's pager: the tools. */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.editor_fragment_main_menu, container, false);
        rootView.findViewById(R.id.editor_menu_sticker).setOnClickListener(this);
        rootView.findViewById(R.id.editor_menu_tilt_shift).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        EditImageActivity editImageActivity = (EditImageActivity) getActivity();
        // Only the sticker and tilt-shift buttons have this listener, so anything but the sticker
        // button opens tilt-shift.
        if (view.getId() == R.id.editor_menu_sticker) {
            editImageActivity.openStickers();
        } else {
            editImageActivity.openTiltShift();
        }
    }
}

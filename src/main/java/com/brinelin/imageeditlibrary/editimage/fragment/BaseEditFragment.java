package com.brinelin.imageeditlibrary.editimage.fragment;

import android.support.v4.app.Fragment;

/** A page of the editor's bottom pager: the main menu or one tool. */
public abstract class BaseEditFragment extends Fragment {
}

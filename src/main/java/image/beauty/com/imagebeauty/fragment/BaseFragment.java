package image.beauty.com.imagebeauty.fragment;

import android.support.v4.app.Fragment;

/** Base of the beauty editor's pages. */
public class BaseFragment extends Fragment {
}

package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import image.beauty.com.imagebeauty.R;

/** The filter panel: "None" and a row of colour filters, each by its name; the one chosen shows the picture through it. */
public final class FilterFragment extends ToolPanelFragment implements View.OnClickListener {
    /** Each filter's colour matrix, in the order of R.array.beauty_filter_names after "None": mono, sepia, warm, cool. */
    private static final float[][] FILTERS = {
            {0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 12, 0, 1, 0, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            {0.85f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 12, 0, 0, 0, 1, 0}};
    LinearLayout filterRow;

    @Override
    int layoutId() {
        return R.layout.beauty_fragment_filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterRow = (LinearLayout) view.findViewById(R.id.beauty_filter_row);
        String[] names = getResources().getStringArray(R.array.beauty_filter_names);
        for (int i = 0; i < names.length; i++) {
            TextView button = (TextView) inflater.inflate(R.layout.beauty_filter_item, filterRow, false);
            button.setText(names[i]);
            button.setTag(i);
            button.setOnClickListener(this);
            filterRow.addView(button);
        }
        return view;
    }

    /** Opens the panel with no filter chosen. */
    @Override
    public void showPanel() {
        super.showPanel();
        choose(0);
    }

    @Override
    public void onClick(View v) {
        choose((Integer) v.getTag());
    }

    /** Shows the picture through the filter at index of the row, 0 being none, and marks its button. */
    void choose(int index) {
        resultBitmap = null;
        if (index > 0) {
            Bitmap source = activity.sourceBitmap;
            resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(FILTERS[index - 1]));
            new Canvas(resultBitmap).drawBitmap(source, 0, 0, paint);
        }
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            filterRow.getChildAt(i).setBackgroundColor(i == index ? ContextCompat.getColor(getContext(), R.color.beauty_accent) : 0);
        }
        showResult();
    }
}

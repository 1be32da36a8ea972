/*
 * Drives the save options dialog under Robolectric, with its options built from a real JPEG in the
 * activity's cache. The callback logs every outcome into calls as "save <showAgain>" or "error"
 * and keeps the last result, so a test can compare the whole sequence of callbacks at once. Tests
 * open the dialog, click through the quality and format popups, the save button and the
 * don't-show-again box, then check the reported option, format and whether the dialog is still
 * showing.
 */
package com.base.common.savedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.utils.SaveOptionUtil;
import com.base.common.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** The save options dialog as the editors open it: the options come from the picture's own size. */
@RunWith(RobolectricTestRunner.class)
public class SaveOptionsDialogTest {
    private Activity activity;
    private String picture;
    /**
     * Order and count matter: tests compare its toString, e.g. "[save false]" for a single save.
     */
    private final ArrayList<String> calls = new ArrayList<>();
    private SaveResult saved;
    private final SaveCallback callback = new SaveCallback() {
        @Override
        public void onSave(SaveResult result, boolean showAgain) {
            saved = result;
            calls.add("save " + showAgain);
        }

        @Override
        public void onError() {
            calls.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // From a 400x300 picture the options scale down: Medium is half of each side, 200x150,
        // which is why the middle row reads "200x150".
        picture = writePicture(new File(activity.getCacheDir(), "picture.jpg"), 400, 300);
    }

    /**
     * The pixels are blank; only the stored width and height matter to the options built from this
     * file.
     */
    static String writePicture(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private SaveOptionsDialog open(String format, ArrayList<SaveOption> options) {
        // show() must run before any view lookup, since the tests reach the views through the
        // dialog's window.
        SaveOptionsDialog dialog = new SaveOptionsDialog(activity, "Original", format,
                StorageUtil.getOutputFile().getAbsolutePath(), options, callback);
        dialog.show();
        return dialog;
    }

    @Test
    public void reportsTheChosenQualityAndFormat() {
        SaveOptionsDialog dialog = open(".jpg", SaveOptionUtil.getOriginOptions(activity.getResources(), picture));
        View root = dialog.dialog.getWindow().getDecorView();
        assertEquals("Save", ((TextView) root.findViewById(R.id.save)).getText().toString());
        assertEquals(StorageUtil.folder().getAbsolutePath(), ((TextView) root.findViewById(R.id.tv_save_path)).getText().toString());

        // Clicking the quality button opens qualityPopup; its rows are looked up by id in the
        // popup's content view.
        dialog.qualityButton.performClick();
        View qualities = dialog.qualityPopup.getContentView();
        assertEquals("200x150", ((TextView) qualities.findViewById(R.id.middle_resolution)).getText().toString());
        qualities.findViewById(R.id.ll_middle).performClick();
        // Picking a row must close the quality popup straight away.
        assertFalse(dialog.qualityPopup.isShowing());
        dialog.formatButton.performClick();
        dialog.formatPopup.getContentView().findViewById(R.id.ll_png_format).performClick();
        root.findViewById(R.id.save).performClick();

        // Exactly one onSave: left untouched, the don't-show-again box reports showAgain as false.
        assertEquals("[save false]", calls.toString());
        assertEquals("Medium", saved.option.title);
        assertEquals(200, saved.option.width);
        assertEquals(".png", saved.format);
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void untickingDontShowAgainAsksAgainNextTime() {
        SaveOptionsDialog dialog = open(".jpg", SaveOptionUtil.getOriginOptions(activity.getResources(), picture));
        View root = dialog.dialog.getWindow().getDecorView();
        ((CheckBox) root.findViewById(R.id.cb_not_show)).setChecked(false);
        root.findViewById(R.id.save).performClick();
        assertEquals("[save true]", calls.toString());
        // With no row picked, the first option, "Original", is reported with the format passed at
        // opening.
        assertEquals("Original", saved.option.title);
        assertEquals(".jpg", saved.format);
    }

    @Test
    public void anEmptyFormatOrNoOptionsIsAnError() {
        // An empty format makes the save button report onError instead of onSave.
        SaveOptionsDialog dialog = open("", SaveOptionUtil.getOriginOptions(activity.getResources(), picture));
        dialog.dialog.getWindow().getDecorView().findViewById(R.id.save).performClick();
        assertEquals("[error]", calls.toString());

        calls.clear();
        // With options from a file that does not exist, the dialog is never built, and opening
        // alone adds two onError calls after the clear.
        SaveOptionsDialog none = open(".jpg", SaveOptionUtil.getOriginOptions(activity.getResources(), picture + ".missing"));
        assertNull(none.dialog);
        assertEquals("[error, error]", calls.toString());
    }

    @Test
    public void aRotatedPictureOffersItsShownSize() throws Exception {
        ExifInterface exif = new ExifInterface(picture);
        // The orientation tag is rewritten in the JPEG itself; the stored pixels stay 400x300.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        SaveOption original = SaveOptionUtil.getOriginOptions(activity.getResources(), picture).get(0);
        // The offered size follows the rotation: 400x300 stored, shown as 300x400, so Low is a
        // quarter of the shown width, 300 / 4 = 75.
        assertEquals("300x400", original.getResolution());
        assertTrue(SaveOptionUtil.findOption(SaveOptionUtil.getOriginOptions(activity.getResources(), picture), "Low").width == 75);
    }

    @Test
    public void aRowBeyondTheOptionsOnlyClosesThePopup() {
        // Only the first two options are kept, so the Low row points past the end of the list.
        ArrayList<SaveOption> two = new ArrayList<>(SaveOptionUtil.getOriginOptions(activity.getResources(), picture).subList(0, 2));
        SaveOptionsDialog dialog = open(".jpg", two);
        dialog.qualityButton.performClick();
        dialog.qualityPopup.getContentView().findViewById(R.id.ll_low).performClick();
        assertFalse(dialog.qualityPopup.isShowing());
        // The button keeps the first option's text: its title, four spaces, then its resolution.
        assertEquals("Original    400x300", dialog.qualityButton.getText().toString());
    }
}

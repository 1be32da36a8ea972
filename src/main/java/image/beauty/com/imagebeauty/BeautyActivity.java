package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/** The beauty editor. */
public class BeautyActivity extends AppCompatActivity {
    public static void start(Activity activity, String path) {
        activity.startActivity(new Intent(activity, BeautyActivity.class).putExtra("file_path", path));
    }
}

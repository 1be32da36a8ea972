package image.beauty.com.imagebeauty.areas;

/** One face landmark, in pixels of the image being edited. */
public final class LandmarkPoint {
    public float x;
    public float y;

    public LandmarkPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

package zallavel.photo.effect;

/**
 * A point or a direction on the screen, in pixels.
 */
public class Vector2 {
    private float x;
    private float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the values; the two vectors stay separate objects.
     */
    public void set(Vector2 other) {
        set(other.x, other.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    /**
     * The signed angle in radians, in -pi to pi, that turns a onto b; positive turns the way that
     * the screen's x axis turns onto its y axis.
     */
    public static float angleBetween(Vector2 a, Vector2 b) {
        // atan2 of the cross and dot products; zero vectors give 0. For example, a = (150, 0) and
        // b = (0, 150) give atan2(22500, 0) = pi/2, a clockwise turn on a screen whose y grows
        // down.
        return (float) Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
    }
}

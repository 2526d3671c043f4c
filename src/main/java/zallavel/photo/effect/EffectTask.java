package zallavel.photo.effect;

import android.graphics.Bitmap;

/**
 * The pixel effect of the sketching dialog.
 */
public class EffectTask {

    public EffectTask(Bitmap bitmap, int screenWidth, int screenHeight) {
    }

    /**
     * Returns orig at its own size with each gridSize by gridSize block of pixels painted in the
     * block's average colour; blocks at the right and bottom edges may be smaller.
     */
    public Bitmap pixelEffectWrite(Bitmap orig, int gridSize) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        int[] pixels = new int[width * height];
        orig.getPixels(pixels, 0, width, 0, 0, width, height);

        // gridSize must be at least 1; at 0 the loops never advance.
        for (int top = 0; top < height; top += gridSize) {
            for (int left = 0; left < width; left += gridSize) {
                // Edge blocks are clipped. Width 64 with grid 20 gives blocks starting at 0, 20,
                // 40 and 60, the last only 4 px wide.
                int bottom = Math.min(top + gridSize, height);
                int right = Math.min(left + gridSize, width);
                // The sums are long, so a large block cannot overflow.
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int pixel = pixels[y * width + x];
                        // The unsigned shift keeps the alpha byte from sign-extending.
                        a += (pixel >>> 24) & 0xff;
                        r += (pixel >> 16) & 0xff;
                        g += (pixel >> 8) & 0xff;
                        b += pixel & 0xff;
                    }
                }
                // Never zero, because each clipped block still holds at least one pixel.
                int count = (bottom - top) * (right - left);
                // Each average is truncated. For example, 12 columns of red 200 and 8 of red 40
                // average (2400 + 320) / 20 = 136.
                int average = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

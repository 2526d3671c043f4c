package zallavel.photo.effect;

import android.graphics.Bitmap;

/**
 * Turns the activity's photo grey by luminance on a worker thread, then reports to its
 * blackWhiteHandler.
 */
public class BlackWhiteEffectThread extends Thread {
    /**
     * Three rows of red, green and blue weights, one row per output channel. All rows are alike,
     * so the three channels come out equal.
     */
    private static final double[] GREY = { 0.299, 0.587, 0.114, 0.299, 0.587, 0.114, 0.299, 0.587, 0.114 };
    private final EffectCollageActivity activity;

    public BlackWhiteEffectThread(EffectCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Lowest priority, so the pass over every pixel competes least with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // effectBitmap is set before the message is sent, so the handler reads the finished
        // bitmap.
        activity.effectBitmap = tone(activity.loadScaledBitmap(), GREY);
        activity.blackWhiteHandler.sendEmptyMessage(0);
    }

    /**
     * Each of red, green and blue becomes the sum of the pixel's red, green and blue times its
     * row of three weights, capped at 255; alpha is kept.
     */
    static Bitmap tone(Bitmap orig, double[] weights) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        int[] pixels = new int[width * height];
        orig.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Starts from the source alpha alone; each row then ORs in one channel.
            int toned = pixels[i] & 0xff000000;
            for (int row = 0; row < 3; row++) {
                double sum = weights[3 * row] * ((pixels[i] >> 16) & 0xff)
                        + weights[3 * row + 1] * ((pixels[i] >> 8) & 0xff)
                        + weights[3 * row + 2] * (pixels[i] & 0xff);
                // Row 0 lands in bits 16 to 23 (red), row 1 in bits 8 to 15 and row 2 in bits 0 to
                // 7. The cast truncates, and the cap keeps a sum over 255 out of the next channel.
                // For example, grey of (200, 40, 40) is 59.8 + 23.48 + 4.56, which gives 87.
                toned |= Math.min(255, (int) sum) << (16 - 8 * row);
            }
            pixels[i] = toned;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

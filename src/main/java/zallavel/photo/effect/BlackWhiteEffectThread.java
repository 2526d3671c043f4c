package zallavel.photo.effect;

import android.graphics.Bitmap;

/**
 * Turns the activity's photo grey by luminance on a worker thread, then reports to its
 * blackWhiteHandler.
 */
public class BlackWhiteEffectThread extends Thread {
    private final EffectCollageActivity activity;

    public BlackWhiteEffectThread(EffectCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        activity.effectBitmap = toGrey(activity.loadScaledBitmap());
        activity.blackWhiteHandler.sendEmptyMessage(0);
    }

    static Bitmap toGrey(Bitmap orig) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        int[] pixels = new int[width * height];
        orig.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            int grey = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            pixels[i] = (pixels[i] & 0xff000000) | grey << 16 | grey << 8 | grey;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

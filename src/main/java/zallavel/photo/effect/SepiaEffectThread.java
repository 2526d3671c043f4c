package zallavel.photo.effect;

import android.graphics.Bitmap;

/**
 * Gives the activity's photo a sepia tone on a worker thread, then reports to its sepiaHandler.
 */
public class SepiaEffectThread extends Thread {
    private final EffectCollageActivity activity;

    public SepiaEffectThread(EffectCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        activity.effectBitmap = toSepia(activity.loadScaledBitmap());
        activity.sepiaHandler.sendEmptyMessage(0);
    }

    static Bitmap toSepia(Bitmap orig) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        int[] pixels = new int[width * height];
        orig.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            int sepiaR = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
            int sepiaG = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
            int sepiaB = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
            pixels[i] = (pixels[i] & 0xff000000) | sepiaR << 16 | sepiaG << 8 | sepiaB;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

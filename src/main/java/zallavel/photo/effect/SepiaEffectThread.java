package zallavel.photo.effect;

/**
 * Gives the activity's photo a sepia tone on a worker thread, then reports to its sepiaHandler.
 */
public class SepiaEffectThread extends Thread {
    /**
     * Rows sum above 1 (red 1.351), so bright pixels hit tone's 255 cap. For example, (200, 40,
     * 40) gives about (116, 103, 81).
     */
    private static final double[] SEPIA = { 0.393, 0.769, 0.189, 0.349, 0.686, 0.168, 0.272, 0.534, 0.131 };
    private final EffectCollageActivity activity;

    public SepiaEffectThread(EffectCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        // Shares the grey thread's tone pass; effectBitmap is set before the handler is told.
        activity.effectBitmap = BlackWhiteEffectThread.tone(activity.loadScaledBitmap(), SEPIA);
        activity.sepiaHandler.sendEmptyMessage(0);
    }
}

package zallavel.photo.effect;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the ad banner of the main screen; the ad view calls nothing on it yet.
 */
public class AdViewListener extends AdListener {

    /**
     * No callback is overridden, so every ad event gets AdListener's default handling.
     */
    public AdViewListener(Activity activity) {
    }
}

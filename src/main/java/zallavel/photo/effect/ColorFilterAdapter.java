package zallavel.photo.effect;

import android.content.Context;

/**
 * The colour filters' gallery, in the order applyColorFilter reads the position: red only, green
 * only, blue only, half, x1.5.
 */
public class ColorFilterAdapter extends EffectAdapter {

    /**
     * Words and colours pair by index; the colour is only the item's background.
     */
    public ColorFilterAdapter(Context context) {
        super(context,
                new String[] { "Red", "Green", "Blue", "Half", "x1.5" },
                new int[] { 0xffc62828, 0xff2e7d32, 0xff1565c0, 0xff616161, 0xffef6c00 });
    }
}

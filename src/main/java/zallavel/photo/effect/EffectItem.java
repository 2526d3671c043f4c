package zallavel.photo.effect;

import android.graphics.drawable.Drawable;

/**
 * One entry of the effect list: the id that picks its dialog, its name and its icon.
 */
public class EffectItem {
    private final int id;
    final String name;
    final Drawable icon;
    /**
     * Starts false, so the item's row stays disabled in the list until setEnabled(true).
     */
    boolean enabled;

    public EffectItem(int id, String name, Drawable icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }
}

/*
 * Callback that hears which effect item the user picked.
 */
package zallavel.photo.effect;

public interface EffectItemCheckedChangeListener {
    void onItemCheckedChanged(EffectItem item);
}

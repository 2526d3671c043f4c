/*
 * Callback that hears an effect item was removed from a list.
 */
package zallavel.photo.effect;

public interface EffectItemRemoveListener {
    void onItemRemoved(EffectItem item);
}

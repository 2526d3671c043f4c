/*
 * Feeds a Gallery one stretched thumbnail for each resource id in the activity's overlapResIds.
 * Count, item and view all read that same array, so the gallery always matches it. Position and
 * item id are equal.
 */
package zallavel.photo.effect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The overlays' gallery. It reads the activity's overlapResIds, so a position is the index that
 * applyOverlap uses.
 */
public class OverlapAdapter extends BaseAdapter {
    private final EffectCollageActivity activity;

    public OverlapAdapter(EffectCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The array is read on every call, so the gallery follows whatever array the activity
        // holds when it redraws.
        return activity.overlapResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.overlapResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled thumbnail is reused and given the new position's image.
        ImageView item = convertView != null ? (ImageView) convertView : new ImageView(activity);
        item.setLayoutParams(new Gallery.LayoutParams(96, 96));
        // FIT_XY stretches each overlay to fill the 96 by 96 square whatever its shape.
        item.setScaleType(ImageView.ScaleType.FIT_XY);
        item.setImageResource(activity.overlapResIds[position]);
        return item;
    }
}

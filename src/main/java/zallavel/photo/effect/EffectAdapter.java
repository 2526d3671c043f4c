/*
 * Supplies a Gallery with text tiles, each word drawn on the colour at the same index. The public
 * constructor gives the seven sketching entries. The package constructor lets a subclass such as
 * ColorFilterAdapter pass its own lists. A tile's position is also its item id, so a click handler
 * can read the position directly.
 */
package zallavel.photo.effect;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * The sketching effects' gallery, in the order applySelectedEffect reads the position: black and
 * white, sepia, then pixels of grid 4, 8, 12, 16 and 20. Each item is its word on a colour.
 */
public class EffectAdapter extends BaseAdapter {
    /**
     * Kept to create new tiles when the Gallery has no view to recycle.
     */
    private final Context context;
    private final String[] words;
    /**
     * Must be at least as long as words, because getCount counts words and getView reads colors at
     * the same position.
     */
    private final int[] colors;

    public EffectAdapter(Context context) {
        this(context,
                new String[] { "B&W", "Sepia", "Pixel 4", "Pixel 8", "Pixel 12", "Pixel 16", "Pixel 20" },
                new int[] { 0xff424242, 0xff795548, 0xff1565c0, 0xff00838f, 0xff2e7d32, 0xff6a1b9a, 0xffad1457 });
    }

    /**
     * The arrays are held as given, and their order is the order the click handler reads positions
     * in.
     */
    EffectAdapter(Context context, String[] words, int[] colors) {
        this.context = context;
        this.words = words;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return words.length;
    }

    @Override
    public Object getItem(int position) {
        return words[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused and every property below is set again, so nothing from the
        // item it showed before carries over.
        TextView item = convertView != null ? (TextView) convertView : new TextView(context);
        // Every tile is 160 by 96 pixels.
        item.setLayoutParams(new Gallery.LayoutParams(160, 96));
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        item.setBackgroundColor(colors[position]);
        item.setText(words[position]);
        return item;
    }
}

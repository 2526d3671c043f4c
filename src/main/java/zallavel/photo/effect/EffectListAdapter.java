/*
 * Backs the effect list: items are kept in the order they are added, and each is shown as a text
 * row with its icon on the left. The same object is the dialog's click listener. A click maps the
 * row position to its EffectItem and passes that item to the listener registered by
 * setOnItemCheckedChangeListener. That listener must be set before the dialog can be clicked.
 */
package zallavel.photo.effect;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the effect list, each the item's icon beside its name. As the click listener of the
 * list's dialog it hands the picked item to the checked-change listener.
 */
public class EffectListAdapter extends BaseAdapter implements DialogInterface.OnClickListener {
    private final Context context;
    /**
     * List order is row order, so a dialog's row position indexes straight into this list.
     */
    private final ArrayList<EffectItem> items = new ArrayList<EffectItem>();
    private EffectItemCheckedChangeListener checkedChangeListener;
    private EffectItemRemoveListener removeListener;

    public EffectListAdapter(Context context, int mode) {
        this.context = context;
    }

    public void addItem(EffectItem item) {
        items.add(item);
        // Tells any attached list to redraw so the new row appears.
        notifyDataSetChanged();
    }

    public void setOnItemCheckedChangeListener(EffectItemCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnItemRemoveListener(EffectItemRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EffectItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own id, not its position, so a caller can tell effects apart by id
        // whatever order they were added in.
        return getItem(position).getId();
    }

    @Override
    public boolean isEnabled(int position) {
        // The list treats a row whose item is not enabled as unclickable, so such a row never
        // reaches onClick.
        return getItem(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and text, icon, padding and enabled state are all set again
        // for the new item.
        TextView row = convertView != null ? (TextView) convertView : new TextView(context);
        EffectItem item = getItem(position);
        row.setText(item.name);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        row.setCompoundDrawablePadding(16);
        row.setPadding(16, 16, 16, 16);
        row.setEnabled(item.enabled);
        return row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's position.
        checkedChangeListener.onItemCheckedChanged(getItem(which));
    }
}

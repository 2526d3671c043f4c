package zallavel.photo.effect;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning dialog shown while an effect is computed on a worker thread.
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * Private, so every instance comes from create.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Indeterminate, since the worker threads report no progress. The dialog is returned without
     * being shown.
     */
    public static LoadingDialog create(Context context, String title, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }
}

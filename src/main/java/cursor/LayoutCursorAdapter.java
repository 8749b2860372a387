/*
 * Base cursor adapter that inflates one layout resource for both list rows and drop-down rows,
 * leaving subclasses to bind the cursor data. The inflater comes from the context given to the
 * constructor.
 */
package cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class LayoutCursorAdapter extends CursorAdapter {
    private int dropDownLayout;
    private LayoutInflater inflater;
    private int viewLayout;

    public LayoutCursorAdapter(Context context, int layout, Cursor c, boolean databaseOpen) {
        super(context, c, databaseOpen);
        this.viewLayout = layout;
        this.dropDownLayout = layout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With attachToRoot false, the parent only supplies layout params, and the adapter view
        // attaches the row itself.
        return this.inflater.inflate(this.viewLayout, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(this.dropDownLayout, parent, false);
    }
}

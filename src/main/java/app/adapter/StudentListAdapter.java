package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter for the student picker: one row per student name. Each row is itself a TextView,
 * since the pickers read the clicked name back from the row view.
 */
public class StudentListAdapter extends ArrayAdapter<String> {

  public StudentListAdapter(Context context, ArrayList<String> names) {
    // simple_list_item_1 is a bare TextView, so a different row layout would break reading the
    // name back from the row.
    super(context, android.R.layout.simple_list_item_1, names);
  }
}

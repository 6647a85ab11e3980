/*
 * Shows the home_labels string array as a plain list. A tap launches the screen whose class name
 * sits at the same position in NAMES, along with the label at that position.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the playlists and the store links, and opens each by its class name.
 */
public class Main extends ListActivity {
    /**
     * Must match home_labels position for position. A label beyond the end of this array would
     * throw an index error on click.
     */
    private static final String[] NAMES = {"Audio75234", "Audio75243", "Audio75245", "Audio75248",
            "Audio75249", "Audio75250", "Audio75253", "Audio75256", "Market65912", "Market65913"};

    private String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labels = getResources().getStringArray(R.array.home_labels);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ActivityLauncher.launchActivityByName(this, NAMES[position], labels[position]);
    }
}

// Stand-in for the file selector library (paul.arian.fileselector),
// written for Muse from its callers only.
package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the folders and files of external storage. Tapping a folder opens it
 * (the ".." row or the back key goes up, never above the storage root);
 * tapping a file ticks or unticks it. The button returns RESULT_OK with the
 * ticked files as an ArrayList of java.io.File under the extra "upload".
 *
 * Views: the path TextView has id android.R.id.title, the ListView
 * android.R.id.list and the "Upload" button android.R.id.button1.
 */
public class FileSelectionActivity extends Activity {

    private static final String FILES_TO_UPLOAD = "upload";

    private File root;
    private File current;
    private final List<File> rows = new ArrayList<File>();
    private final Set<File> selected = new LinkedHashSet<File>();
    private boolean hasUpRow;

    private TextView pathView;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(this);
        pathView.setId(android.R.id.title);
        layout.addView(pathView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(position);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button upload = new Button(this);
        upload.setId(android.R.id.button1);
        upload.setText("Upload");
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        layout.addView(upload, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);

        root = Environment.getExternalStorageDirectory();
        showFolder(root);
    }

    private void showFolder(File folder) {
        current = folder;
        rows.clear();
        adapter.clear();
        listView.clearChoices();
        pathView.setText(folder.getAbsolutePath());

        hasUpRow = !folder.equals(root);
        if (hasUpRow) {
            rows.add(folder.getParentFile());
            adapter.add("..");
        }

        File[] children = folder.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File child : children) {
            rows.add(child);
            adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
        }
        adapter.notifyDataSetChanged();

        for (int i = 0; i < rows.size(); i++) {
            if (selected.contains(rows.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void onRowClicked(int position) {
        File file = rows.get(position);
        if (hasUpRow && position == 0) {
            showFolder(file);
        } else if (file.isDirectory()) {
            showFolder(file);
        } else if (listView.isItemChecked(position)) {
            selected.add(file);
        } else {
            selected.remove(file);
        }
    }

    private void returnSelection() {
        if (selected.isEmpty()) {
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(FILES_TO_UPLOAD, new ArrayList<File>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!current.equals(root)) {
            showFolder(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}

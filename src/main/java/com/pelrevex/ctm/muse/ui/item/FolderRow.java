/*
 * Wraps a Folder as a Muse list row that shows the folder's name in the row_folder layout.
 */
package com.pelrevex.ctm.muse.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.utils.Muse;

public class FolderRow implements Muse {

	private Folder folder;

	public FolderRow(Folder folder) {
		this.folder = folder;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// A recycled convertView is reused, and row_folder is inflated only when it is null. The
		// name is set on every call, so a recycled row shows this folder rather than an earlier
		// one.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_folder, null);

		TextView content = (TextView) convertView.findViewById(R.id.folder_name);
		content.setText(folder.getName());
		
		return convertView;
	}

	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}
}

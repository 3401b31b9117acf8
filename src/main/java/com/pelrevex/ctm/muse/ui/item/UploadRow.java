/*
 * A list row for one Upload behind the Muse interface. It reports view type 1 and shows only the
 * upload's title in a status_listitem row, reusing convertView when one is given.
 */
package com.pelrevex.ctm.muse.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.utils.Muse;

public class UploadRow implements Muse {

	private Context context;
	private Upload upload;

	public UploadRow(Context context, Upload upload) {
		this.context = context;
		this.upload = upload;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.status_listitem, null);

		TextView title = (TextView) convertView.findViewById(R.id.status_li_title);
		title.setText(upload.getTitle());

		return convertView;
	}
}

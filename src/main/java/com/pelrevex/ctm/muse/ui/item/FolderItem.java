/*
 * Pairs a row label with a drawable resource id for the folder list.
 */
package com.pelrevex.ctm.muse.ui.item;

public class FolderItem {

	public String tag;
	public int iconRes;

	public FolderItem(String tag, int iconRes) {
		this.tag = tag;
		this.iconRes = iconRes;
	}
}

/*
 * Retrofit byte-array body whose fileName returns the name given to the constructor instead of the
 * inherited value.
 */
package com.pelrevex.ctm.muse.utils;

import retrofit.mime.TypedByteArray;

public class ImageTypedByteArray extends TypedByteArray {

    private String filename;
    
	public ImageTypedByteArray(String mimeType, byte[] bytes, String file_name) {
		super(mimeType, bytes);
        this.filename = file_name;
	}

	@Override
	public String fileName(){
		return this.filename;
	}

}

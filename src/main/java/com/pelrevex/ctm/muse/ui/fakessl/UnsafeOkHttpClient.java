package com.pelrevex.ctm.muse.ui.fakessl;

import com.squareup.okhttp.OkHttpClient;

/* OptionActivity builds one, but makes its requests with a plain OkHttpClient */
public class UnsafeOkHttpClient extends OkHttpClient {
}

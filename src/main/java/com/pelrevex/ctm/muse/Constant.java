package com.pelrevex.ctm.muse;

public class Constant {
    /* how many files a list shows at once */
    public static final Integer defaultLimit = 1000;
}

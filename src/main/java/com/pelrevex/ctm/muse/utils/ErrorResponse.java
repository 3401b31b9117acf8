package com.pelrevex.ctm.muse.utils;

/* The error a request answered with, read from its JSON body by RetrofitUtil */
public class ErrorResponse {
    /**
     * Set from the "message" key of the error body.
     */
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}

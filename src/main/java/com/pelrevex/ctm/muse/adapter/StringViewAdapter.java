/*
 * Declares an empty class with no fields or methods.
 */
package com.pelrevex.ctm.muse.adapter;

public class StringViewAdapter {
}

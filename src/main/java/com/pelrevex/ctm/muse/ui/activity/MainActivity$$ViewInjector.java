/*
 * Binds MainActivity's floating action button to its field and sends its clicks to
 * target.onButtonClick, and reset drops the field again.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelrevex.ctm.muse.R;
import com.melnykov.fab.FloatingActionButton;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.floatingActionButton, "field 'floatingActionButton' and method 'onButtonClick'");
    target.floatingActionButton = (FloatingActionButton) view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap does
    // not run onButtonClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onButtonClick();
        }
      });
  }

  /**
   * Only the field is cleared, and the click listener stays attached to the view.
   */
  public static void reset(MainActivity target) {
    target.floatingActionButton = null;
  }
}

/*
 * Binds the dataSynced and wardButton views of an activityroutemaster by id and routes ward button
 * clicks to showVisited through a debouncing listener; unbind reverses this once.
 */
package com.callavia.softwarescanner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callavia.softwarescanner.R;

public class activityroutemaster_ViewBinding implements Unbinder {
  private activityroutemaster target;

  private View wardButtonView;

  @UiThread
  public activityroutemaster_ViewBinding(activityroutemaster target) {
    // Uses the window's decor view as the root in which the ids are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public activityroutemaster_ViewBinding(final activityroutemaster target, View source) {
    this.target = target;

    View view;
    target.dataSynced = Utils.findRequiredViewAsType(source, R.id.dataSynced, "field 'dataSynced'", ImageView.class);
    // Throws if the id is absent; the description string names both the field and the click method
    // in that error.
    view = Utils.findRequiredView(source, R.id.imageButtonWard, "field 'wardButton' and method 'showVisited'");
    target.wardButton = Utils.castView(view, R.id.imageButtonWard, "field 'wardButton'", ImageButton.class);
    wardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVisited(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    activityroutemaster target = this.target;
    // A second unbind call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataSynced = null;
    target.wardButton = null;

    // The stored view reference lets the listener be removed after the fields are cleared.
    wardButtonView.setOnClickListener(null);
    wardButtonView = null;
  }
}

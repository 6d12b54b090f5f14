package com.callavia.softwarescanner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callavia.softwarescanner.R;

public class activitylogin_ViewBinding implements Unbinder {
  private activitylogin target;

  private View loginButtonView;
  private View historyButtonView;
  private View settingButtonView;

  @UiThread
  public activitylogin_ViewBinding(activitylogin target) {
    // Uses the window's decor view as the root, so it must run after setContentView or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public activitylogin_ViewBinding(final activitylogin target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.inputName = Utils.findRequiredViewAsType(source, R.id.username, "field 'inputName'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'inputPassword'", EditText.class);
    target.inputLayoutName = Utils.findRequiredViewAsType(source, R.id.input_layout_name, "field 'inputLayoutName'", TextInputLayout.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'login' and method 'onLogin'");
    target.login = Utils.castView(view, R.id.loginButton, "field 'login'", ImageButton.class);
    loginButtonView = view;
    // Debouncing drops clicks that arrive before an earlier click's handling has cleared, so a
    // fast double tap may call onLogin only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.historyButton, "field 'historyButton' and method 'openHistoryDialog'");
    target.historyButton = Utils.castView(view, R.id.historyButton, "field 'historyButton'", ImageButton.class);
    historyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHistoryDialog(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingButton, "field 'settingButton' and method 'openSettingsDialog'");
    target.settingButton = Utils.castView(view, R.id.settingButton, "field 'settingButton'", ImageButton.class);
    settingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettingsDialog(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    activitylogin target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputName = null;
    target.inputPassword = null;
    target.inputLayoutName = null;
    target.inputLayoutPassword = null;
    target.login = null;
    target.historyButton = null;
    target.settingButton = null;

    // Removing the listeners drops their references to the activity.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
    settingButtonView.setOnClickListener(null);
    settingButtonView = null;
  }
}

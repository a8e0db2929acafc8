/*
 * Shows a two-button confirmation dialog built from a fixed layout. The first button only
 * dismisses; the second dismisses and then calls the listener's confirm. With isOnly set, the
 * dismiss-only button is hidden and the confirming one remains. Text and listener are fixed at
 * construction and put on the views in onCreate.
 */
package com.pelbevo.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmefen.hdbus.R;

public class CustomDialog extends Dialog implements
    android.view.View.OnClickListener {

  private DialogListenerImpl impl;
  private Button btn01;
  private Button btn02;
  private String content = null;
  private TextView contentText;
  private boolean isOnly;

  public CustomDialog(Context context, int theme, String content,
                      DialogListenerImpl impl) {
    // The constructor without isonly leaves isOnly false, so both buttons show.
    super(context, theme);
    this.content = content;
    this.impl = impl;
  }

  public CustomDialog(Context context, int theme, String content,
                      DialogListenerImpl impl, boolean isonly) {
    super(context, theme);
    this.content = content;
    this.impl = impl;
    this.isOnly = isonly;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_plane_layout);
    // A transparent window background lets the layout's own background give the dialog its shape.
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    initView();
  }

  public void initView() {
    btn01 = (Button) findViewById(R.id.dialog_btn01);
    btn01.setOnClickListener(this);

    btn02 = (Button) findViewById(R.id.dialog_btn02);
    btn02.setOnClickListener(this);
    if (isOnly) {
      btn01.setVisibility(View.GONE);
    }
    contentText = (TextView) findViewById(R.id.dialog_content);
    contentText.setText(content);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.dialog_btn01:
      cancel();
      break;
    case R.id.dialog_btn02:
      // cancel runs before confirm, so the dialog is already dismissed when the callback starts.
      // impl must be non-null for this button.
      cancel();
      impl.confirm();
      break;
    default:
      break;
    }
  }

  public interface DialogListenerImpl {
    void confirm();
  }

}

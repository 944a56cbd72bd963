/*
 * Satisfies ViewBinding through a getRoot that returns null, with no view fields.
 */
package com.lorneno.remotecamera.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class MenuTabBinding implements ViewBinding {

  @Override
  public final View getRoot() {
    return null;
  }
}

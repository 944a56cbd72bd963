/*
 * Meets the ViewBinding contract; getRoot supplies no root view and returns null.
 */
package com.lorneno.remotecamera.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ItemSelectBinding implements ViewBinding {

  @Override
  public final View getRoot() {
    return null;
  }
}

/*
 * Connects a Stick5Fragment to its inflated layout by finding each view by id and storing it in
 * the matching field; unbind() later clears those same fields. The constructor must run after
 * inflation, with the root view as source.
 */
package com.gartaro.lightpad;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Stick5Fragment_ViewBinding implements Unbinder {
  private Stick5Fragment target;

  /**
   * Each lookup fails with an error naming the field when the id is missing from the layout. The
   * typed lookups also check that LED views are ImageViews, so a layout change cannot silently
   * hand the fragment a wrong view type.
   */
  public Stick5Fragment_ViewBinding(Stick5Fragment target, View source) {
    this.target = target;

    target.buttonOnOff = Utils.findRequiredView(source, R.id.stick5_fragment_button_on_off, "field 'buttonOnOff'");
    target.button1 = Utils.findRequiredView(source, R.id.stick5_fragment_button1, "field 'button1'");
    target.button2 = Utils.findRequiredView(source, R.id.stick5_fragment_button2, "field 'button2'");
    target.button3 = Utils.findRequiredView(source, R.id.stick5_fragment_button3, "field 'button3'");
    target.button4 = Utils.findRequiredView(source, R.id.stick5_fragment_button4, "field 'button4'");
    target.button5 = Utils.findRequiredView(source, R.id.stick5_fragment_button5, "field 'button5'");
    target.button6 = Utils.findRequiredView(source, R.id.stick5_fragment_button6, "field 'button6'");
    target.buttonReset = Utils.findRequiredView(source, R.id.stick5_fragment_button_reset, "field 'buttonReset'");
    target.buttonDimmerMore = Utils.findRequiredView(source, R.id.stick5_fragment_button_dimmer_more, "field 'buttonDimmerMore'");
    target.buttonDimmerLess = Utils.findRequiredView(source, R.id.stick5_fragment_button_dimmer_less, "field 'buttonDimmerLess'");
    target.buttonSaturationMore = Utils.findRequiredView(source, R.id.stick5_fragment_button_saturation_more, "field 'buttonSaturationMore'");
    target.buttonSaturationLess = Utils.findRequiredView(source, R.id.stick5_fragment_button_saturation_less, "field 'buttonSaturationLess'");
    target.led1 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led1, "field 'led1'", ImageView.class);
    target.led2 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led2, "field 'led2'", ImageView.class);
    target.led3 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led3, "field 'led3'", ImageView.class);
    target.led4 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led4, "field 'led4'", ImageView.class);
    target.led5 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led5, "field 'led5'", ImageView.class);
    target.led6 = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_led6, "field 'led6'", ImageView.class);
    target.ledRGB = Utils.findRequiredViewAsType(source, R.id.stick5_fragment_ledRGB, "field 'ledRGB'", ImageView.class);
    target.slider = Utils.findRequiredView(source, R.id.stick5_fragment_slider, "field 'slider'");
  }

  @Override
  public void unbind() {
    Stick5Fragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field releases the old view hierarchy, so the fragment no longer holds views
    // after its layout is discarded.
    target.buttonOnOff = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
    target.buttonReset = null;
    target.buttonDimmerMore = null;
    target.buttonDimmerLess = null;
    target.buttonSaturationMore = null;
    target.buttonSaturationLess = null;
    target.led1 = null;
    target.led2 = null;
    target.led3 = null;
    target.led4 = null;
    target.led5 = null;
    target.led6 = null;
    target.ledRGB = null;
    target.slider = null;
  }
}

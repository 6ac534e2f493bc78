/*
 * Binds views from a fragment layout into the fields of Siudi7BFragment and forwards taps on four
 * arrow views to its handlers. The constructor finds each required view under source by id, casts
 * it to the field's type, and stores it on target. The two previous and two next arrows get
 * debounced click listeners that call onZoneClicked or onSceneClicked. unbind undoes all of this
 * exactly once.
 */
package com.gartaro.lightpad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cysavex.graphicsremotesdk.ButtonView;
import com.cysavex.graphicsremotesdk.FaderView;
import com.cysavex.graphicsremotesdk.colorWheel.ColorWheelElement;

public class Siudi7BFragment_ViewBinding implements Unbinder {
    private Siudi7BFragment target;

    /**
     * These hold the arrow views only so that unbind can remove their listeners; the two next
     * arrows have no field on target, so these are the only references to them.
     */
    private View ivPreviousZoneView;
    private View ivPreviousSceneView;
    private View ivNextSceneView;
    private View ivNextZoneView;

    public Siudi7BFragment_ViewBinding(final Siudi7BFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, including the quoted description, when
        // the id is absent from source. A layout missing any of these ids therefore fails here at
        // bind time rather than later.
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_tv_zone_number, "field 'tvZoneNumber'");
        // castView throws when the found view is not the requested class, so changing the widget
        // type in the layout breaks binding at this point.
        target.tvZoneNumber = Utils.castView(view, R.id.siudi7b_fragment_tv_zone_number, "field 'tvZoneNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_tv_scene_number, "field 'tvSceneNumber'");
        target.tvSceneNumber = Utils.castView(view, R.id.siudi7b_fragment_tv_scene_number, "field 'tvSceneNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_cpv, "field 'colorPickerView'");
        target.colorPickerView = Utils.castView(view, R.id.siudi7b_fragment_cpv, "field 'colorPickerView'", ColorWheelElement.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_sk_dimmer, "field 'skDimmer'");
        target.skDimmer = Utils.castView(view, R.id.siudi7b_fragment_sk_dimmer, "field 'skDimmer'", FaderView.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_sk_speed, "field 'skSpeed'");
        target.skSpeed = Utils.castView(view, R.id.siudi7b_fragment_sk_speed, "field 'skSpeed'", FaderView.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_iv_previous_zone, "field 'ivPreviousZone' and method 'onZoneClicked'");
        target.ivPreviousZone = Utils.castView(view, R.id.siudi7b_fragment_iv_previous_zone, "field 'ivPreviousZone'", ImageView.class);
        ivPreviousZoneView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier click is still
        // being handled. Rapid double taps therefore step the zone once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onZoneClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_iv_previous_scene, "field 'ivPreviousScene' and method 'onSceneClicked'");
        target.ivPreviousScene = Utils.castView(view, R.id.siudi7b_fragment_iv_previous_scene, "field 'ivPreviousScene'", ImageView.class);
        ivPreviousSceneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSceneClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_btn_stop, "field 'stopButton'");
        target.stopButton = Utils.castView(view, R.id.siudi7b_fragment_btn_stop, "field 'stopButton'", ButtonView.class);
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_btn_reset, "field 'resetButton'");
        target.resetButton = Utils.castView(view, R.id.siudi7b_fragment_btn_reset, "field 'resetButton'", ButtonView.class);
        // The next-scene arrow is bound only for its listener, not to a field. It shares
        // onSceneClicked with the previous-scene arrow, so the handler must tell the direction
        // apart from the clicked view it receives.
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_iv_next_scene, "method 'onSceneClicked'");
        ivNextSceneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSceneClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.siudi7b_fragment_iv_next_zone, "method 'onZoneClicked'");
        ivNextZoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onZoneClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local and clearing this.target first makes unbind single use: a
        // second call finds null and throws instead of touching cleared state.
        Siudi7BFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvZoneNumber = null;
        target.tvSceneNumber = null;
        target.colorPickerView = null;
        target.skDimmer = null;
        target.skSpeed = null;
        target.ivPreviousZone = null;
        target.ivPreviousScene = null;
        target.stopButton = null;
        target.resetButton = null;

        // Detaching the listeners stops the views from keeping the anonymous listeners, and
        // through them the fragment, reachable after unbinding.
        ivPreviousZoneView.setOnClickListener(null);
        ivPreviousZoneView = null;
        ivPreviousSceneView.setOnClickListener(null);
        ivPreviousSceneView = null;
        ivNextSceneView.setOnClickListener(null);
        ivNextSceneView = null;
        ivNextZoneView.setOnClickListener(null);
        ivNextZoneView = null;
    }
}

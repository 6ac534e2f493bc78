/*
 * Connects the views of a Siudi10Fragment layout to that fragment's fields and sends clicks on
 * both scene arrows to onSceneClicked. The constructor looks up each view by id, failing when one
 * is missing or of the wrong type, and keeps the two clickable views so unbind can remove their
 * listeners. unbind clears the fragment fields and the listeners and may be called only once.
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

public class Siudi10Fragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a second unbind call is detected.
     */
    private Siudi10Fragment target;

    private View ivPreviousSceneView;
    private View ivNextSceneView;

    public Siudi10Fragment_ViewBinding(final Siudi10Fragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.siudi10_fragment_iv_previous_scene, "field 'ivPreviousScene' and method 'onSceneClicked'");
        target.ivPreviousScene = Utils.castView(view, R.id.siudi10_fragment_iv_previous_scene, "field 'ivPreviousScene'", ImageView.class);
        ivPreviousSceneView = view;
        // Both arrows get the same debounced handler; onSceneClicked tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSceneClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.siudi10_fragment_iv_next_scene, "field 'ivNextScene' and method 'onSceneClicked'");
        target.ivNextScene = Utils.castView(view, R.id.siudi10_fragment_iv_next_scene, "field 'ivNextScene'", ImageView.class);
        ivNextSceneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSceneClicked(clicked);
            }
        });
        target.tvSceneNumber = Utils.findRequiredViewAsType(source, R.id.siudi10_fragment_tv_scene_number, "field 'tvSceneNumber'", TextView.class);
        target.dimmerFader = Utils.findRequiredViewAsType(source, R.id.siudi10_fragment_sk_dimmer, "field 'dimmerFader'", FaderView.class);
        target.resetButton = Utils.findRequiredViewAsType(source, R.id.siudi10_fragment_btn_reset, "field 'resetButton'", ButtonView.class);
    }

    @Override
    public void unbind() {
        Siudi10Fragment target = this.target;
        // A second call throws because the target reference was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPreviousScene = null;
        target.ivNextScene = null;
        target.tvSceneNumber = null;
        target.dimmerFader = null;
        target.resetButton = null;

        // Removing the listeners stops the views from holding the fragment through the anonymous
        // click handlers.
        ivPreviousSceneView.setOnClickListener(null);
        ivPreviousSceneView = null;
        ivNextSceneView.setOnClickListener(null);
        ivNextSceneView = null;
    }
}

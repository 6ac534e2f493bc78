/*
 * Binds the Stick1Fragment layout by finding each button, page, slider and LED view under source
 * by id and storing it on a field of target. The 13 touchable views are the on/off button, eight
 * numbered buttons, prev, next, select and the slider. Each gets a touch listener that forwards
 * every MotionEvent to the one target.onTouch method and returns its result as the consumed flag.
 * Page views are stored as plain View, and the 21 LED views are cast to ImageView. unbind clears
 * every field and listener, and it may run only once.
 */
package com.gartaro.lightpad;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Keeps target and the touchable views only between construction and unbind. Afterwards every
 * reference it held is null, and calling unbind again throws.
 */
public class Stick1Fragment_ViewBinding implements Unbinder {
    private Stick1Fragment target;

    /**
     * Each of these mirrors one touchable view also stored on target. unbind needs them because it
     * nulls the target fields before detaching listeners.
     */
    private View buttonOnOffView;
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;
    private View button5View;
    private View button6View;
    private View button7View;
    private View button8View;
    private View buttonPrevView;
    private View buttonNextView;
    private View buttonSelectView;
    private View sliderView;

    public Stick1Fragment_ViewBinding(final Stick1Fragment target, View source) {
        this.target = target;

        View view;
        // If button_on_off is missing, findRequiredView throws IllegalStateException whose message
        // uses this description. Every id listed in the constructor must therefore exist in the
        // inflated layout.
        view = Utils.findRequiredView(source, R.id.button_on_off, "field 'buttonOnOff' and method 'onTouch'");
        // Assigned without castView, so any widget type in the layout is accepted for this field;
        // only the LED fields below are type-checked.
        target.buttonOnOff = view;
        buttonOnOffView = view;
        // A touch listener, unlike a click listener, delivers the whole gesture (down, moves, up)
        // to target.onTouch. When onTouch returns false, Android passes the event on to the view's
        // own onTouchEvent.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        // All eight numbered buttons and the controls below share the same onTouch. That method
        // must identify which control was pressed from the touched view passed in, for example by
        // its id.
        view = Utils.findRequiredView(source, R.id.button1, "field 'button1' and method 'onTouch'");
        target.button1 = view;
        button1View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onTouch'");
        target.button2 = view;
        button2View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'onTouch'");
        target.button3 = view;
        button3View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button4, "field 'button4' and method 'onTouch'");
        target.button4 = view;
        button4View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button5, "field 'button5' and method 'onTouch'");
        target.button5 = view;
        button5View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button6, "field 'button6' and method 'onTouch'");
        target.button6 = view;
        button6View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button7, "field 'button7' and method 'onTouch'");
        target.button7 = view;
        button7View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button8, "field 'button8' and method 'onTouch'");
        target.button8 = view;
        button8View = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        // The five page views are bound as fields only, with no listener. They have no mirror
        // field here, and unbind just nulls them on target.
        view = Utils.findRequiredView(source, R.id.pageA, "field 'pageA'");
        target.pageA = view;
        view = Utils.findRequiredView(source, R.id.pageB, "field 'pageB'");
        target.pageB = view;
        view = Utils.findRequiredView(source, R.id.pageC, "field 'pageC'");
        target.pageC = view;
        view = Utils.findRequiredView(source, R.id.pageD, "field 'pageD'");
        target.pageD = view;
        view = Utils.findRequiredView(source, R.id.pageE, "field 'pageE'");
        target.pageE = view;
        // Prev, next and select use the same forwarding as the numbered buttons, so gestures on
        // them also arrive at the single onTouch.
        view = Utils.findRequiredView(source, R.id.button_prev, "field 'buttonPrev' and method 'onTouch'");
        target.buttonPrev = view;
        buttonPrevView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onTouch'");
        target.buttonNext = view;
        buttonNextView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_select, "field 'buttonSelect' and method 'onTouch'");
        target.buttonSelect = view;
        buttonSelectView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        // The slider is handled through onTouch as well. During a drag, the handler receives each
        // move event with coordinates relative to the slider view, and it must work out any slider
        // position itself.
        view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onTouch'");
        target.slider = view;
        sliderView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                return target.onTouch(touched, event);
            }
        });
        // The LED views are cast to ImageView. castView throws IllegalStateException naming the
        // field when the layout uses another widget type, so retyping one in the layout fails
        // binding here.
        view = Utils.findRequiredView(source, R.id.led_on_off, "field 'ledOnOff'");
        target.ledOnOff = Utils.castView(view, R.id.led_on_off, "field 'ledOnOff'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led1, "field 'led1'");
        target.led1 = Utils.castView(view, R.id.led1, "field 'led1'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led2, "field 'led2'");
        target.led2 = Utils.castView(view, R.id.led2, "field 'led2'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led3, "field 'led3'");
        target.led3 = Utils.castView(view, R.id.led3, "field 'led3'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led4, "field 'led4'");
        target.led4 = Utils.castView(view, R.id.led4, "field 'led4'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led5, "field 'led5'");
        target.led5 = Utils.castView(view, R.id.led5, "field 'led5'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led6, "field 'led6'");
        target.led6 = Utils.castView(view, R.id.led6, "field 'led6'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led7, "field 'led7'");
        target.led7 = Utils.castView(view, R.id.led7, "field 'led7'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led8, "field 'led8'");
        target.led8 = Utils.castView(view, R.id.led8, "field 'led8'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led_dimmer, "field 'ledDimmer'");
        target.ledDimmer = Utils.castView(view, R.id.led_dimmer, "field 'ledDimmer'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led_speed, "field 'ledSpeed'");
        target.ledSpeed = Utils.castView(view, R.id.led_speed, "field 'ledSpeed'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led_color, "field 'ledColor'");
        target.ledColor = Utils.castView(view, R.id.led_color, "field 'ledColor'", ImageView.class);
        // The nine slider LEDs, led1_slider through led9_slider, are separate ids. Adding or
        // removing one means matching changes to this list and to the nulling in unbind, or a
        // stale field keeps its view.
        view = Utils.findRequiredView(source, R.id.led1_slider, "field 'led1Slider'");
        target.led1Slider = Utils.castView(view, R.id.led1_slider, "field 'led1Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led2_slider, "field 'led2Slider'");
        target.led2Slider = Utils.castView(view, R.id.led2_slider, "field 'led2Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led3_slider, "field 'led3Slider'");
        target.led3Slider = Utils.castView(view, R.id.led3_slider, "field 'led3Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led4_slider, "field 'led4Slider'");
        target.led4Slider = Utils.castView(view, R.id.led4_slider, "field 'led4Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led5_slider, "field 'led5Slider'");
        target.led5Slider = Utils.castView(view, R.id.led5_slider, "field 'led5Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led6_slider, "field 'led6Slider'");
        target.led6Slider = Utils.castView(view, R.id.led6_slider, "field 'led6Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led7_slider, "field 'led7Slider'");
        target.led7Slider = Utils.castView(view, R.id.led7_slider, "field 'led7Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led8_slider, "field 'led8Slider'");
        target.led8Slider = Utils.castView(view, R.id.led8_slider, "field 'led8Slider'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.led9_slider, "field 'led9Slider'");
        target.led9Slider = Utils.castView(view, R.id.led9_slider, "field 'led9Slider'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copying target into a local before clearing this.target lets the rest of the method use
        // it. A repeated unbind sees null and throws "Bindings already cleared." instead of
        // running twice.
        Stick1Fragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing all 39 fields stops the fragment from holding views of a destroyed view
        // hierarchy, which would otherwise keep that hierarchy in memory.
        target.buttonOnOff = null;
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;
        target.button5 = null;
        target.button6 = null;
        target.button7 = null;
        target.button8 = null;
        target.pageA = null;
        target.pageB = null;
        target.pageC = null;
        target.pageD = null;
        target.pageE = null;
        target.buttonPrev = null;
        target.buttonNext = null;
        target.buttonSelect = null;
        target.slider = null;
        target.ledOnOff = null;
        target.led1 = null;
        target.led2 = null;
        target.led3 = null;
        target.led4 = null;
        target.led5 = null;
        target.led6 = null;
        target.led7 = null;
        target.led8 = null;
        target.ledDimmer = null;
        target.ledSpeed = null;
        target.ledColor = null;
        target.led1Slider = null;
        target.led2Slider = null;
        target.led3Slider = null;
        target.led4Slider = null;
        target.led5Slider = null;
        target.led6Slider = null;
        target.led7Slider = null;
        target.led8Slider = null;
        target.led9Slider = null;

        // Listeners are removed through this class's own mirror fields because the matching target
        // fields were already set to null above. Swapping to target.buttonOnOff here would throw
        // NullPointerException, so this order must stay.
        buttonOnOffView.setOnTouchListener(null);
        buttonOnOffView = null;
        button1View.setOnTouchListener(null);
        button1View = null;
        button2View.setOnTouchListener(null);
        button2View = null;
        button3View.setOnTouchListener(null);
        button3View = null;
        button4View.setOnTouchListener(null);
        button4View = null;
        button5View.setOnTouchListener(null);
        button5View = null;
        button6View.setOnTouchListener(null);
        button6View = null;
        button7View.setOnTouchListener(null);
        button7View = null;
        button8View.setOnTouchListener(null);
        button8View = null;
        buttonPrevView.setOnTouchListener(null);
        buttonPrevView = null;
        buttonNextView.setOnTouchListener(null);
        buttonNextView = null;
        buttonSelectView.setOnTouchListener(null);
        buttonSelectView = null;
        sliderView.setOnTouchListener(null);
        sliderView = null;
    }
}

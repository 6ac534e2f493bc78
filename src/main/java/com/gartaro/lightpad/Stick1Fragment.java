/*
 * Drives a Stick1 device from an Android screen. Touches on the bound buttons become push and
 * release calls on the device, and drags on the slider become a slide position from 0 to 100.
 * Reports the device sends back switch indicator views on and off. onCreateView picks the device
 * chosen in StickGridViewFragment and one of two layouts by serial number, onResume registers this
 * fragment as the listener and connects, and onDetach unregisters and disconnects. Reports are
 * applied on the UI thread, and the scene report reads and writes stick.sceneLedMask, state held
 * on the device object rather than in the view. Exceptions passed to fireErrorPopup are shown in
 * an alert dialog only while the application is in the foreground.
 */
package com.gartaro.lightpad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.devices.stick1.RequestStick1;
import project.gartaro.dassdk.devices.stick1.Stick1;

/**
 * Implements View.OnTouchListener for the touch binding and Stick1.Stick1Listener so the device
 * object can call notifyChanges and fireErrorPopup on it once registered in onResume.
 */
public class Stick1Fragment extends Fragment implements View.OnTouchListener, Stick1.Stick1Listener {

    public final static String TAG = "STICK_1_FRAGMENT";

    /**
     * Control views filled by ButterKnife.bind in onCreateView; onPushButton and onReleaseButton
     * compare the touched view with these fields by reference to pick which device button to push
     * or release.
     */
    @BindView(R.id.button_on_off)
    View buttonOnOff;

    @BindView(R.id.button1)
    View button1;

    @BindView(R.id.button2)
    View button2;

    @BindView(R.id.button3)
    View button3;

    @BindView(R.id.button4)
    View button4;

    @BindView(R.id.button5)
    View button5;

    @BindView(R.id.button6)
    View button6;

    @BindView(R.id.button7)
    View button7;

    @BindView(R.id.button8)
    View button8;

    /**
     * Navigation controls, handled like the numbered buttons, each with its own push and release
     * call on the device.
     */
    @BindView(R.id.button_prev)
    View buttonPrev;

    @BindView(R.id.button_select)
    View buttonSelect;

    @BindView(R.id.button_next)
    View buttonNext;


    /**
     * Scene indicator LEDs, one per bit of the scene state report: led1 for bit 0x01 up to led8
     * for bit 0x80. Only their visibility is ever changed.
     */
    @BindView(R.id.led1)
    ImageView led1;

    @BindView(R.id.led2)
    ImageView led2;

    @BindView(R.id.led3)
    ImageView led3;

    @BindView(R.id.led4)
    ImageView led4;

    @BindView(R.id.led5)
    ImageView led5;

    @BindView(R.id.led6)
    ImageView led6;

    @BindView(R.id.led7)
    ImageView led7;

    @BindView(R.id.led8)
    ImageView led8;

    /**
     * Shown only while the on/off report carries state 1.
     */
    @BindView(R.id.led_on_off)
    ImageView ledOnOff;

    /**
     * Touch strip whose width scales a touch x position into the 0 to 100 slide range in onSlide.
     */
    @BindView(R.id.slider)
    View slider;

    /**
     * Nine level LEDs driven by the dimmer value report: led1Slider marks exactly 0, led9Slider
     * marks exactly 1000, and the seven between mark bands of that range.
     */
    @BindView(R.id.led1_slider)
    ImageView led1Slider;

    @BindView(R.id.led2_slider)
    ImageView led2Slider;

    @BindView(R.id.led3_slider)
    ImageView led3Slider;

    @BindView(R.id.led4_slider)
    ImageView led4Slider;

    @BindView(R.id.led5_slider)
    ImageView led5Slider;

    @BindView(R.id.led6_slider)
    ImageView led6Slider;

    @BindView(R.id.led7_slider)
    ImageView led7Slider;

    @BindView(R.id.led8_slider)
    ImageView led8Slider;

    @BindView(R.id.led9_slider)
    ImageView led9Slider;

    /**
     * Mode indicators for opcode 105; since each tests a different state value, at most one of the
     * three is visible at a time.
     */
    @BindView(R.id.led_dimmer)
    ImageView ledDimmer;

    @BindView(R.id.led_speed)
    ImageView ledSpeed;

    @BindView(R.id.led_color)
    ImageView ledColor;

    /**
     * Page indicators, declared as View because they are TextViews in fragment_stick1 and
     * ImageViews in fragment_stick_ke2; the scene changed report casts them to the matching type.
     */
    @BindView(R.id.pageA)
    View pageA;

    @BindView(R.id.pageB)
    View pageB;

    @BindView(R.id.pageC)
    View pageC;

    @BindView(R.id.pageD)
    View pageD;

    @BindView(R.id.pageE)
    View pageE;

    /**
     * Device under control, set in onCreateView; the touch, report and detach handlers dereference
     * it without a null check, so it must be set before the view receives events.
     */
    private Stick1 stick = null;
    /**
     * Root view inflated in onCreateView and passed to ButterKnife for binding.
     */
    private View contentView;

    private static ReentrantLock lock = new ReentrantLock();


    /**
     * Takes the selected device, inflates fragment_stick1 for serial numbers up to 31000 other
     * than -2 and fragment_stick_ke2 for every other serial, then binds the annotated fields.
     * Example: serial 30500 gives fragment_stick1; serial 31001 or -2 gives fragment_stick_ke2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the selected device to be a Stick1; any other type throws
        // ClassCastException here, and a null selection makes the serial number call below throw.
        stick = (Stick1) StickGridViewFragment.selectedDevice;
        if (stick.getSerialNumber() <= 31000 && stick.getSerialNumber() != -2) {
            contentView = inflater.inflate(R.layout.fragment_stick1, container, false);
        }
        else
            contentView = inflater.inflate(R.layout.fragment_stick_ke2, container, false);

        // Binding must follow inflation and come before any touch or report, since every handler
        // reads the bound fields. ButterKnife fails on a required view missing from the inflated
        // layout, so both layouts need every id bound above.
        ButterKnife.bind(this, contentView);

        return contentView;

    }

    /**
     * Runs each time the fragment returns to the foreground: shows the device name as the activity
     * title, then registers this fragment as listener before connecting so reports produced once
     * the connection starts reach notifyChanges.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When no device was taken in onCreateView, the title, listener and connection steps are
        // all skipped.
        if(stick!=null){
            getActivity().setTitle(stick.getName());

            stick.setListener(this);
            stick.connect();
        }
    }

    /**
     * Clears the listener before disconnecting so reports or errors raised during or after the
     * disconnect no longer reach this fragment, then lets the base class finish detaching.
     */
    @Override
    public void onDetach() {
        stick.setListener((Stick1.Stick1Listener) null);
        stick.disconnect();
        super.onDetach();
    }


    @Override
    @OnTouch({R.id.button_on_off, R.id.button1,
            R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7,
            R.id.button8, R.id.button_prev,
            R.id.button_select, R.id.button_next,
            R.id.slider})
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // getAction is compared unmasked, so only the first finger's down and the gesture's final
        // up or cancel match the cases below; secondary pointer actions fall to default.
        int action = motionEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*
                 *  BUTTON PUSHED
                 */
                onPushButton(view);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel counts as a release so a gesture taken away from the view, for example by a
            // scrolling parent, still releases the device button pressed on ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                /*
                 *  BUTTON RELEASED
                 */
                onReleaseButton(view);
                break;
            // Moves and any other actions reach only onSlide below.
            default:
                break;
        }

        // Runs for every action after the push or release dispatch; for the slider, the push and
        // release methods match no branch, so only the slide calls take effect.
        onSlide(view, motionEvent);

        return true;
    }

    /**
     * Sends the push for the touched control. Nothing is sent until the device reports itself
     * authenticated, and views with no branch, such as the slider, send nothing.
     */
    private void onPushButton(View view) {

        if (!stick.isAuthentified())
            return;

        // The comparisons are by reference, so they only match the exact view objects ButterKnife
        // bound from the current layout.
        if (view == buttonOnOff) {

            stick.pushButtonOnOff();

        } else if (view == button1) {

            stick.pushButton1();


        } else if (view == button2) {

            stick.pushButton2();

        } else if (view == button3) {

            stick.pushButton3();

        } else if (view == button4) {

            stick.pushButton4();

        } else if (view == button5) {

            stick.pushButton5();

        } else if (view == button6) {

            stick.pushButton6();

        } else if (view == button7) {

            stick.pushButton7();

        } else if (view == button8) {

            stick.pushButton8();

        } else if (view == buttonPrev) {

            stick.pushButtonPrev();

        } else if (view == buttonNext) {

            stick.pushButtonNext();

        } else if (view == buttonSelect) {

            stick.pushButtonSelect();

        }
        return;
    }

    /**
     * Counterpart of onPushButton: sends the release matching the push sent on ACTION_DOWN for the
     * same view. Authentication is checked again here, so its status at each event decides on its
     * own whether that call is sent.
     */
    private void onReleaseButton(View view) {

        if (!stick.isAuthentified())
            return;

        if (view == buttonOnOff) {

            stick.releaseButtonOnOff();

        } else if (view == button1) {

            stick.releaseButton1();

        } else if (view == button2) {

            stick.releaseButton2();

        } else if (view == button3) {

            stick.releaseButton3();

        } else if (view == button4) {

            stick.releaseButton4();

        } else if (view == button5) {

            stick.releaseButton5();

        } else if (view == button6) {

            stick.releaseButton6();

        } else if (view == button7) {

            stick.releaseButton7();

        } else if (view == button8) {

            stick.releaseButton8();

        } else if (view == buttonPrev) {

            stick.releaseButtonPrev();

        } else if (view == buttonNext) {

            stick.releaseButtonNext();

        } else if (view == buttonSelect) {

            stick.releaseButtonSelect();

        }

        return;

    }

    /**
     * Turns a touch on the slider into a position and reports the gesture in three stages:
     * beganSlide on the first touch, onSlide on each move and endSlide on release or cancel.
     */
    private void onSlide(View view, MotionEvent motionEvent) {

        // View does not override equals, so this is an identity test that keeps only events from
        // the bound slider.
        if (!view.equals(slider))
            return;

        // Tested after the view check, so touches on other views never query the device's
        // authentication.
        if (!stick.isAuthentified())
            return;

        /*
         * CONVERT THE TOUCH EVENT INTO A SLIDER POSITION
         * THE SLIDER VALUE IS ALWAYS BETWEEN 0 AND 100
         */
        int sliderPos = (int) (motionEvent.getX() * 100.0f / slider.getWidth());
        // The x coordinate is relative to the slider's left edge, so dragging past either edge
        // gives values outside 0 to 100, which these two clamps pull back. Example: width 400 and
        // x 150 give 37.5, truncated to 37; x 450 gives 112, clamped to 100; x -20 gives -5,
        // clamped to 0.
        if (sliderPos < 0) sliderPos = 0;
        if (sliderPos > 100) sliderPos = 100;


        // The position is computed before this switch for every action, so the down, move and up
        // calls each carry the finger's position at that event.
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                stick.beganSlide(sliderPos);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stick.endSlide(sliderPos);
                break;

            case MotionEvent.ACTION_MOVE:
                stick.onSlide(sliderPos);
                break;

            default:
                break;
        }

        return;

    }



    /**
     * Listener entry for device reports. Invalid reports, and reports arriving while the fragment
     * has no activity, are dropped; the rest are applied in a posted runnable that switches on
     * opCode, where 102 to 107 each update a group of indicator views and any other code changes
     * nothing.
     */
    @Override
    public void notifyChanges(RequestStick1 request){

        // Reports the device marks invalid are dropped before anything is posted.
        if (!request.valid) {
            return;
        }

        // getActivity returns null once the fragment is detached, and posting to the UI thread
        // needs the activity.
        if (this.getActivity()==null) {
            return;
        }


        // Listener callbacks may come off the main thread, so view changes are posted to the UI
        // thread. The runnable checks again, as the fragment may have left its activity meanwhile.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;

                switch (request.opCode) {

                    /*
                     * Stick 1 / Client App : LED_STATE_REPORT
                     */

                    case 102:

                        // Only state 1 shows the LED; 0 or any other value hides it.
                        if (request.state == 1) {
                            ledOnOff.setVisibility(View.VISIBLE);
                        } else {
                            ledOnOff.setVisibility(View.INVISIBLE);
                        }

                        break;

                    /*
                     * Stick 1 / Client App:  SCENE STATE REPORT
                     */
                    case 103:

                        // With mode 0 a set bit lights its LED; with mode 1 a set bit toggles it,
                        // reading the matching bit of stick.sceneLedMask as the previous state; a
                        // clear bit hides the LED in every mode. For a set bit with a mode other
                        // than 0 or 1 neither inner branch runs, so the LED and mask bit stay as
                        // they are. Example: mode 1, state 0x03, mask 0x01 hides led1, shows led2
                        // and leaves the mask at 0x02.
                        if ((request.state & 0x01) > 0) {
                            // && binds tighter than ||, so this reads as (mode 1 and the bit clear
                            // in the mask) or mode 0.
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x01) <= 0) || (request.mode == 0)) {
                                led1.setVisibility(View.VISIBLE);
                                led1.requestLayout();
                                // Only this LED's bit is recorded, so the LEDs handled later in
                                // this report still read their own previous state.
                                stick.sceneLedMask |= 0x01;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x01) > 0)) {
                                led1.setVisibility(View.INVISIBLE);
                                led1.requestLayout();
                                // 0xFE has every low bit except 0x01, so the AND clears only
                                // led1's bit; each later LED uses the complement of its own bit
                                // the same way, for example 0xFD for 0x02.
                                stick.sceneLedMask &= 0xFE;
                            }
                        } else {
                            // A clear state bit hides the LED and clears its mask bit whatever the
                            // mode, so the next mode 1 report with that bit set turns it on.
                            led1.setVisibility(View.INVISIBLE);
                            led1.requestLayout();
                            stick.sceneLedMask &= 0xFE;
                        }
                        if ((request.state & 0x02) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x02) <= 0) || (request.mode == 0)) {
                                led2.setVisibility(View.VISIBLE);
                                led2.requestLayout();
                                stick.sceneLedMask |= 0x02;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x02) > 0)) {
                                led2.setVisibility(View.INVISIBLE);
                                led2.requestLayout();
                                stick.sceneLedMask &= 0xFD;
                            }
                        } else {
                            led2.setVisibility(View.INVISIBLE);
                            led2.requestLayout();
                            stick.sceneLedMask &= 0xFD;
                        }
                        if ((request.state & 0x04) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x04) <= 0) || (request.mode == 0)) {
                                led3.setVisibility(View.VISIBLE);
                                led3.requestLayout();
                                stick.sceneLedMask |= 0x04;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x04) > 0)) {
                                led3.setVisibility(View.INVISIBLE);
                                led3.requestLayout();
                                stick.sceneLedMask &= 0xFB;
                            }
                        } else {
                            led3.setVisibility(View.INVISIBLE);
                            led3.requestLayout();
                            stick.sceneLedMask &= 0xFB;
                        }
                        if ((request.state & 0x08) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x08) <= 0) || (request.mode == 0)) {
                                led4.setVisibility(View.VISIBLE);
                                led4.requestLayout();
                                stick.sceneLedMask |= 0x08;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x08) > 0)) {
                                led4.setVisibility(View.INVISIBLE);
                                led4.requestLayout();
                                stick.sceneLedMask &= 0xF7;
                            }
                        } else {
                            led4.setVisibility(View.INVISIBLE);
                            led4.requestLayout();
                            stick.sceneLedMask &= 0xF7;
                        }
                        if ((request.state & 0x10) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x10) <= 0) || (request.mode == 0)) {
                                led5.setVisibility(View.VISIBLE);
                                led5.requestLayout();
                                stick.sceneLedMask |= 0x10;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x10) > 0)) {
                                led5.setVisibility(View.INVISIBLE);
                                led5.requestLayout();
                                stick.sceneLedMask &= 0xEF;
                            }
                        } else {
                            led5.setVisibility(View.INVISIBLE);
                            led5.requestLayout();
                            stick.sceneLedMask &= 0xEF;
                        }
                        if ((request.state & 0x20) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x20) <= 0) || (request.mode == 0)) {
                                led6.setVisibility(View.VISIBLE);
                                led6.requestLayout();
                                stick.sceneLedMask |= 0x20;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x20) > 0)) {
                                led6.setVisibility(View.INVISIBLE);
                                led6.requestLayout();
                                stick.sceneLedMask &= 0xDF;
                            }
                        } else {
                            led6.setVisibility(View.INVISIBLE);
                            led6.requestLayout();
                            stick.sceneLedMask &= 0xDF;
                        }
                        if ((request.state & 0x40) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x40) <= 0) || (request.mode == 0)) {
                                led7.setVisibility(View.VISIBLE);
                                led7.requestLayout();
                                stick.sceneLedMask |= 0x40;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x40) > 0)) {
                                led7.setVisibility(View.INVISIBLE);
                                led7.requestLayout();
                                stick.sceneLedMask &= 0xBF;
                            }
                        } else {
                            led7.setVisibility(View.INVISIBLE);
                            led7.requestLayout();
                            stick.sceneLedMask &= 0xBF;
                        }
                        // 0x80 is the top bit of the low byte and 0x7F its complement, so the
                        // eight tests together cover the whole low byte of state; higher bits of
                        // state are not read.
                        if ((request.state & 0x80) > 0) {
                            if ((request.mode == 1) && ((stick.sceneLedMask & 0x80) <= 0) || (request.mode == 0)) {
                                led8.setVisibility(View.VISIBLE);
                                led8.requestLayout();
                                stick.sceneLedMask |= 0x80;
                            } else if ((request.mode == 1) && ((stick.sceneLedMask & 0x80) > 0)) {
                                led8.setVisibility(View.INVISIBLE);
                                led8.requestLayout();
                                stick.sceneLedMask &= 0x7F;
                            }
                        } else {
                            led8.setVisibility(View.INVISIBLE);
                            led8.requestLayout();
                            stick.sceneLedMask &= 0x7F;
                        }

                        break;

                    /*
                     * Stick 1 / Client App:  STATE_SCENE_CHANGED_REPORT
                     */
                    case 104:

                        /*
                         * Ignore the change for wrong Scene
                         */
                        if ((request.state > 0) && (request.state <= 25)) {
                            // The outer test admits 1 to 25, but only 1 to 5 have cases; 6 to 25
                            // reach default and leave the page indicators unchanged, as do values
                            // outside the range.
                            switch(request.state) {
                                // Each case marks one page as current, from state 1 for pageA to
                                // state 5 for pageE: in fragment_stick1 the current page gets
                                // DodgerBlue text and the others LightGrey, and in
                                // fragment_stick_ke2 only the current page's image is visible.
                                case 1:
                                    // The page indicators are TextViews in fragment_stick1 and
                                    // ImageViews in fragment_stick_ke2, so the cast uses the same
                                    // test as onCreateView: serial <= 31000 and not -2.
                                    if ((stick.getSerialNumber() <= 31000) && (stick.getSerialNumber() != -2)) {
                                        ((TextView) pageA).setTextColor(getActivity().getResources().getColor(R.color.DodgerBlue));
                                        ((TextView) pageB).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageC).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageD).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageE).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                    }
                                    else {
                                        ((ImageView) pageA).setVisibility(View.VISIBLE);
                                        ((ImageView) pageB).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageC).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageD).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageE).setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case 2:
                                    if ((stick.getSerialNumber() <= 31000) && (stick.getSerialNumber() != -2)) {
                                        ((TextView) pageA).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageB).setTextColor(getActivity().getResources().getColor(R.color.DodgerBlue));
                                        ((TextView) pageC).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageD).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageE).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                    }
                                    else {
                                        ((ImageView) pageA).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageB).setVisibility(View.VISIBLE);
                                        ((ImageView) pageC).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageD).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageE).setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case 3:
                                    if ((stick.getSerialNumber() <= 31000) && (stick.getSerialNumber() != -2)) {
                                        ((TextView) pageA).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageB).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageC).setTextColor(getActivity().getResources().getColor(R.color.DodgerBlue));
                                        ((TextView) pageD).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageE).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                    }
                                    else {
                                        ((ImageView) pageA).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageB).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageC).setVisibility(View.VISIBLE);
                                        ((ImageView) pageD).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageE).setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case 4:
                                    if ((stick.getSerialNumber() <= 31000) && (stick.getSerialNumber() != -2)) {
                                        ((TextView) pageA).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageB).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageC).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageD).setTextColor(getActivity().getResources().getColor(R.color.DodgerBlue));
                                        ((TextView) pageE).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                    }
                                    else {
                                        ((ImageView) pageA).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageB).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageC).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageD).setVisibility(View.VISIBLE);
                                        ((ImageView) pageE).setVisibility(View.INVISIBLE);
                                    }
                                    break;
                                case 5:
                                    if ((stick.getSerialNumber() <= 31000) && (stick.getSerialNumber() != -2)) {
                                        ((TextView) pageA).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageB).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageC).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageD).setTextColor(getActivity().getResources().getColor(R.color.LightGrey));
                                        ((TextView) pageE).setTextColor(getActivity().getResources().getColor(R.color.DodgerBlue));
                                    }
                                    else {
                                        ((ImageView) pageA).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageB).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageC).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageD).setVisibility(View.INVISIBLE);
                                        ((ImageView) pageE).setVisibility(View.VISIBLE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        break;

                    /*
                     * Stick 1 / Client App:  STATE DIMMER / SPEED / COLOR REPORT
                     */
                    case 105:

                        // State 0 selects the dimmer indicator, 1 speed and 2 color; any other
                        // value hides all three.
                        if (request.state == 0)
                            ledDimmer.setVisibility(View.VISIBLE);
                        else
                            ledDimmer.setVisibility(View.INVISIBLE);
                        if (request.state == 1)
                            ledSpeed.setVisibility(View.VISIBLE);
                        else
                            ledSpeed.setVisibility(View.INVISIBLE);
                        if (request.state == 2)
                            ledColor.setVisibility(View.VISIBLE);
                        else
                            ledColor.setVisibility(View.INVISIBLE);

                        break;

                    /*
                     * Stick 1 / Client App:  STATE DIMMER VALUE REPORT
                     */
                    case 106:
                        // Only an exact 1000 lights the top LED, in either mode; without mode 2,
                        // state 1000 lights led9Slider alone, since led8Slider then also needs
                        // state below 1000.
                        if (request.state == 1000)
                            led9Slider.setVisibility(View.VISIBLE);
                        else
                            led9Slider.setVisibility(View.INVISIBLE);

                        // The thresholds split the 0 to 1000 range into nine slider LEDs at 188,
                        // 313, 438, 563, 688 and 813. In mode 2 every LED from led2Slider up to
                        // the one for the level is lit, which makes a filled bar. Without mode 2
                        // only the single LED for the level is lit. Example: state 700 in mode 2
                        // lights led2Slider to led7Slider; without mode 2 only led7Slider.
                        if ((request.state >= 813) && ((request.state < 1000) || (request.mode == 2)))
                            led8Slider.setVisibility(View.VISIBLE);
                        else
                            led8Slider.setVisibility(View.INVISIBLE);

                        // The bands from led5Slider up test with >= and <, while those from
                        // led4Slider down use > and <=, so boundary values fall as follows without
                        // mode 2: state 813 lights led8Slider alone and state 313 lights
                        // led3Slider alone.
                        if ((request.state >= 688) && ((request.state < 813) || (request.mode == 2)))
                            led7Slider.setVisibility(View.VISIBLE);
                        else
                            led7Slider.setVisibility(View.INVISIBLE);

                        if ((request.state >= 563) && ((request.state < 688) || (request.mode == 2)))
                            led6Slider.setVisibility(View.VISIBLE);
                        else
                            led6Slider.setVisibility(View.INVISIBLE);

                        if ((request.state >= 438) && ((request.state < 563) || (request.mode == 2)))
                            led5Slider.setVisibility(View.VISIBLE);
                        else
                            led5Slider.setVisibility(View.INVISIBLE);

                        if ((request.state > 313) && ((request.state <= 438) || (request.mode == 2)))
                            led4Slider.setVisibility(View.VISIBLE);
                        else
                            led4Slider.setVisibility(View.INVISIBLE);

                        if ((request.state > 313) && ((request.state <= 438) || (request.mode == 2)))
                            led4Slider.setVisibility(View.VISIBLE);
                        else
                            led4Slider.setVisibility(View.INVISIBLE);

                        if ((request.state > 188) && ((request.state <= 313) || (request.mode == 2)))
                            led3Slider.setVisibility(View.VISIBLE);
                        else
                            led3Slider.setVisibility(View.INVISIBLE);

                        if ((request.state > 0) && ((request.state <= 188) || (request.mode == 2)))
                            led2Slider.setVisibility(View.VISIBLE);
                        else
                            led2Slider.setVisibility(View.INVISIBLE);

                        // led1Slider marks an exact 0 in either mode, and for 0 every other slider
                        // LED is hidden since each needs state above its lower bound; a negative
                        // state lights none of the nine.
                        if (request.state == 0)
                            led1Slider.setVisibility(View.VISIBLE);
                        else
                            led1Slider.setVisibility(View.INVISIBLE);

                        break;

                    /*
                     * Stick 1 / Client App:  UNSUPPORTED_PRODUCT_REPORT
                     */
                    case 107:

                        // Hides every LED indicator, including the on/off and slider LEDs, but
                        // leaves the page indicators and stick.sceneLedMask as they are, so a
                        // later mode 1 scene report still toggles from the old mask bits.
                        led1.setVisibility(View.INVISIBLE);
                        led2.setVisibility(View.INVISIBLE);
                        led3.setVisibility(View.INVISIBLE);
                        led4.setVisibility(View.INVISIBLE);
                        led5.setVisibility(View.INVISIBLE);
                        led6.setVisibility(View.INVISIBLE);
                        led7.setVisibility(View.INVISIBLE);
                        led8.setVisibility(View.INVISIBLE);
                        ledDimmer.setVisibility(View.INVISIBLE);
                        ledSpeed.setVisibility(View.INVISIBLE);
                        ledColor.setVisibility(View.INVISIBLE);
                        led1Slider.setVisibility(View.INVISIBLE);
                        led2Slider.setVisibility(View.INVISIBLE);
                        led3Slider.setVisibility(View.INVISIBLE);
                        led4Slider.setVisibility(View.INVISIBLE);
                        led5Slider.setVisibility(View.INVISIBLE);
                        led6Slider.setVisibility(View.INVISIBLE);
                        led7Slider.setVisibility(View.INVISIBLE);
                        led8Slider.setVisibility(View.INVISIBLE);
                        led9Slider.setVisibility(View.INVISIBLE);
                        ledOnOff.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;

                }

            }
        });
    }

    /**
     * Listener entry for device errors. It returns without showing anything when the fragment has
     * no activity or when the application's isForeground returns false, so such errors are
     * dropped, not kept for later.
     */
    @Override
    public void fireErrorPopup(final Exception e){
        if(getActivity()==null){
            return;
        }

        // The cast requires the activity's Application object to be a LightpadApplication.
        if(!((LightpadApplication)getActivity().getApplication()).isForeground()){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment may detach between
                // posting and running, and getResources and the dialog builder both need the
                // activity.
                if (getActivity() == null) return;
                Drawable icon = null;
                // The getDrawable overload taking a Theme exists from API 21, Lollipop, so older
                // versions use the one-argument form; passing null as the theme loads the drawable
                // without theme attributes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    icon = getResources().getDrawable(android.R.drawable.ic_dialog_alert);
                } else {
                    icon = getResources().getDrawable(android.R.drawable.ic_dialog_alert, null);
                }
                if (icon != null) {
                    // MULTIPLY with black multiplies every color channel by zero, so the icon's
                    // visible pixels render black while its transparent areas stay transparent.
                    icon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                }
                // The positive button's listener is empty; AlertDialog dismisses itself on a
                // button click, so tapping it only closes the dialog. The message is the
                // exception's localized message as passed in.
                new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                        .setTitle(getResources().getString(R.string.GENERIC_STRING_ERROR))
                        .setMessage(e.getLocalizedMessage())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(icon).create().show();
            }
        });


    }



}

/*
 * Shows a remote-control screen for a Stick5 device: buttons and a circular colour slider send
 * commands to the device, and its state reports update six scene LEDs and an RGB indicator.
 * Touches go through onTouch, which records the pressed view and passes events to a gesture
 * detector; its onDown and onLongPress callbacks choose the command from that recorded view, and
 * lifting a finger sends the matching release. The device talks back through the
 * NetworkDeviceListener callbacks, which may arrive off the UI thread, so view updates and dialogs
 * are posted to it. The view and this listener must be set up before connect is called, and
 * onDetach stops polling and unhooks the listener before disconnecting.
 */
package com.gartaro.lightpad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.devices.DeviceRequest;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.stick5.Stick5;
import project.gartaro.dassdk.devices.stick5.Stick5Request;
import project.gartaro.dassdk.network.NetworkException;

public class Stick5Fragment
        extends Fragment
        implements
        View.OnTouchListener,
        GestureDetector.OnGestureListener,
        NetworkDevice.NetworkDeviceListener{

    public static final String TAG = "STICK_5_FRAGMENT";

    /**
     * View that received the most recent ACTION_DOWN; onDown, onLongPress and onReleaseButton all
     * choose their command from it rather than from the event.
     */
    private View selectedView;
    /**
     * Taken from StickGridViewFragment.selectedDevice in onViewCreated and cast to Stick5, so that
     * field must hold a Stick5 by then.
     */
    private Stick5 stick=null;

    private boolean longPressIsStarted=false;

    private String passwordUser= "";

    private AlertDialog authDialog;
    private AlertDialog errorDialog;

    private GestureDetectorCompat mGestureDetector;

    /**
     * Scene LEDs keyed by bit value (1, 2, 4 … 32), so a device scene value can be matched against
     * a key or used to find a position.
     */
    private SparseArray<ImageView> leds=new SparseArray<>();

    private ProgressDialog mReconnectionDialog;

    /**
     * Single-thread scheduler that polls the device; created in onViewCreated and shut down and
     * cleared in onDetach.
     */
    private ScheduledExecutorService scheduleTaskExecutor=null;

    private static ReentrantLock lock = new ReentrantLock();


    @BindView(R.id.stick5_fragment_button_on_off) View buttonOnOff ;
    @BindView(R.id.stick5_fragment_button1) View button1 ;
    @BindView(R.id.stick5_fragment_button2) View button2 ;
    @BindView(R.id.stick5_fragment_button3) View button3 ;
    @BindView(R.id.stick5_fragment_button4) View button4 ;
    @BindView(R.id.stick5_fragment_button5) View button5 ;
    @BindView(R.id.stick5_fragment_button6) View button6 ;
    @BindView(R.id.stick5_fragment_button_reset) View buttonReset ;
    @BindView(R.id.stick5_fragment_button_dimmer_more) View buttonDimmerMore ;
    @BindView(R.id.stick5_fragment_button_dimmer_less) View buttonDimmerLess ;
    @BindView(R.id.stick5_fragment_button_saturation_more) View buttonSaturationMore ;
    @BindView(R.id.stick5_fragment_button_saturation_less) View buttonSaturationLess ;

    @BindView(R.id.stick5_fragment_led1) ImageView led1 ;
    @BindView(R.id.stick5_fragment_led2) ImageView led2 ;
    @BindView(R.id.stick5_fragment_led3) ImageView led3 ;
    @BindView(R.id.stick5_fragment_led4) ImageView led4 ;
    @BindView(R.id.stick5_fragment_led5) ImageView led5 ;
    @BindView(R.id.stick5_fragment_led6) ImageView led6 ;
    @BindView(R.id.stick5_fragment_ledRGB) ImageView ledRGB ;

    @BindView(R.id.stick5_fragment_slider) View slider;

    public static Stick5Fragment newInstance() {
        return new Stick5Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stick5, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // stick must be set here, before the dialog message below reads its name and before the
        // listener callbacks can arrive.
        stick= (Stick5) StickGridViewFragment.selectedDevice;
        // Detector feeds this fragment's OnGestureListener methods; onTouch passes it every event
        // from the bound views.
        mGestureDetector = new GestureDetectorCompat(getActivity(), this);
        // Keys are added in ascending order so indexOfKey in manageLeds gives the count of
        // lower-bit LEDs.
        leds.append(1, led1);
        leds.append(2, led2);
        leds.append(4, led3);
        leds.append(8, led4);
        leds.append(16, led5);
        leds.append(32, led6);


        buttonOnOff.setOnTouchListener(this);
        button1.setOnTouchListener(this);
        button2.setOnTouchListener(this);
        button3.setOnTouchListener(this);
        button4.setOnTouchListener(this);
        button5.setOnTouchListener(this);
        button6.setOnTouchListener(this);
        buttonReset.setOnTouchListener(this);
        buttonDimmerMore.setOnTouchListener(this);
        buttonDimmerLess.setOnTouchListener(this);
        buttonSaturationMore.setOnTouchListener(this);
        buttonSaturationLess.setOnTouchListener(this);
        slider.setOnTouchListener(this);

        // mutate() gives this ImageView its own drawable state, so tinting it red here, or with
        // device colours later, leaves other users of the same drawable unchanged.
        ledRGB.getDrawable().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN );

        // Build password dialog
        final View authDialogView = View.inflate(getActivity(),
                R.layout.popup_ask_password,
                null);

        // Not cancelable, so the user must either submit a password (OK sets it on the device and
        // checks again) or leave the screen through the back stack.
        authDialog = new AlertDialog.Builder(getActivity(),
                R.style.DialogTheme)
                .setView(authDialogView)
                .setTitle(getResources().getString(R.string.STICK1_FRAGMENT_POPUP_PASSWORD_TITLE))
                .setMessage(getResources().getString(R.string.STICK1_FRAGMENT_POPUP_PASSWORD_QUESTION)+" "+stick.getName())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        final EditText passwordTextView = authDialogView.findViewById(R.id.password);
                        stick.setPassword(passwordTextView.getText().toString());
                        stick.checkAuthentification();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                })
                .setCancelable(false)
                .create();

        errorDialog = new AlertDialog.Builder(getActivity(),
                R.style.DialogTheme)
                .setTitle("Network error")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The back stack is popped only while the fragment is visible, so the
                        // dialog can be dismissed after the screen is gone without popping another
                        // screen.
                        if(isVisible())getActivity().getSupportFragmentManager().popBackStack();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .setIcon(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_dialog_alert)).create();

        // Connection is started only on first creation; after recreation from saved state,
        // onResume reconnects if the device reports itself disconnected.
        if (savedInstanceState == null) {
            stick.setListener(this);
            stick.connect();
        }
        // Check received data regularly
        scheduleTaskExecutor= Executors.newScheduledThreadPool(1);
        // Polls received data every 30 seconds after a 20-second delay on the executor thread, not
        // the UI thread.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                stick.checkReceivedData();
            }
        }, 20, 30, TimeUnit.SECONDS);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(stick.getName());
        if(!stick.isConnected()){
            stick.setListener(this);
            stick.connect();
        }
    }

    @Override
    public void onDetach() {
        // Shutdown stops further polling runs; the listener is cleared before disconnecting so
        // late device callbacks no longer reach this detached fragment.
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor=null;

        if(stick!=null) {
            stick.setListener(null);
            if(stick.isConnected())stick.disconnect();
        }
        super.onDetach();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();

        // selectedView must be set before the detector runs below, because onDown reads it on this
        // same DOWN event.
        if(action == MotionEvent.ACTION_DOWN){
            selectedView=v;
        }

        if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            longPressIsStarted=false;
            onReleaseButton(v);
        }

        // The detector turns the stream into onDown (immediate press) and onLongPress (held
        // press); both dispatch on selectedView.
        mGestureDetector.onTouchEvent(event);

        // Slider touches become a hue value: the point is clamped to the slider bounds, so a
        // finger dragged outside still maps to an edge point.
        if(selectedView.equals(slider)){
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }

            if (x > slider.getWidth()) {
                x = slider.getWidth();
            }

            if (y > slider.getHeight()) {
                y = slider.getHeight();

            }

            int value = getAngleFromPoint(x, y, slider.getWidth(), slider.getHeight());

            // Moves stream values with onSlide; lifting or cancelling sends the final value with
            // endSlide. onDown has no slider case, so the DOWN itself sends nothing.
            if(action == MotionEvent.ACTION_MOVE){
                stick.onSlide(value);
            }else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
                stick.endSlide(value);
            }
        }

        v.performClick();
        // Returning true keeps this view receiving the rest of the gesture, which the MOVE, UP and
        // long-press handling needs.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // A quick tap sends only this press command: onSingleTapUp does nothing and release is
        // sent only for the dimmer and saturation buttons.
        switch (selectedView.getId()){
            case R.id.stick5_fragment_button_on_off: stick.pressPowerButton();break;
            case R.id.stick5_fragment_button1: stick.pressSceneButton(0);break;
            case R.id.stick5_fragment_button2: stick.pressSceneButton(1);break;
            case R.id.stick5_fragment_button3: stick.pressSceneButton(2);break;
            case R.id.stick5_fragment_button4: stick.pressSceneButton(3);break;
            case R.id.stick5_fragment_button5: stick.pressSceneButton(4);break;
            case R.id.stick5_fragment_button6: stick.pressSceneButton(5);break;
            case R.id.stick5_fragment_button_reset: stick.pressHandButton();break;
            case R.id.stick5_fragment_button_dimmer_more: stick.pressDimmerButton(true);break;
            case R.id.stick5_fragment_button_dimmer_less: Log.e("test", "press less");stick.pressDimmerButton(false);break;
            case R.id.stick5_fragment_button_saturation_more: stick.pressSaturationButton(true);break;
            case R.id.stick5_fragment_button_saturation_less: stick.pressSaturationButton(false);break;
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Power and reset have no long-press action, so holding them sends only the onDown press.
        switch (selectedView.getId()){
            case R.id.stick5_fragment_button1: stick.longPressButtonScenes(0);break;
            case R.id.stick5_fragment_button2: stick.longPressButtonScenes(1);break;
            case R.id.stick5_fragment_button3: stick.longPressButtonScenes(2);break;
            case R.id.stick5_fragment_button4: stick.longPressButtonScenes(3);break;
            case R.id.stick5_fragment_button5: stick.longPressButtonScenes(4);break;
            case R.id.stick5_fragment_button6: stick.longPressButtonScenes(5);break;
            case R.id.stick5_fragment_button_dimmer_more: stick.longPressDimmerButton(true);break;
            case R.id.stick5_fragment_button_dimmer_less: Log.e("test", "long press less");stick.longPressDimmerButton(false);break;
            case R.id.stick5_fragment_button_saturation_more: stick.longPressSaturationButton(true);break;
            case R.id.stick5_fragment_button_saturation_less: stick.longPressSaturationButton(false);break;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private void onSlide(View v, MotionEvent event){

    }

    private void onReleaseButton(View v){
        // Only dimmer and saturation buttons need a release, ending the repeat started by their
        // press or long press; other views fall through with no command.
        switch (selectedView.getId()){
            case R.id.stick5_fragment_button_dimmer_more: stick.releaseDimmerButton(true);break;
            case R.id.stick5_fragment_button_dimmer_less: stick.releaseDimmerButton(false);break;
            case R.id.stick5_fragment_button_saturation_more: stick.releaseSaturationButton(true);break;
            case R.id.stick5_fragment_button_saturation_less: stick.releaseSaturationButton(false);break;
        }
    }

    @Override
    public void notifyChanges(DeviceRequest request) {
        final Stick5Request stick5Request = (Stick5Request)request;
        if(getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked inside the posted runnable, since the fragment may be detached or
                    // hidden between posting and running; invalid requests leave the display
                    // unchanged.
                    if(isDetached() || !isVisible()||!stick5Request.valid){
                        return;
                    }
                    manageLeds(stick5Request);
                    // Combines the reported channel values with full alpha; SRC_IN keeps the
                    // drawable's shape and replaces its colour.
                    ledRGB.getDrawable().mutate().setColorFilter(Color.argb(255, stick5Request.redColor, stick5Request.greenColor, stick5Request.blueColor), PorterDuff.Mode.SRC_IN );
                }catch (Exception e){
                    System.err.println (Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * First shows only the LED whose bit equals stateScene. If stateScene+1 is also a key, all
     * LEDs below it are lit: for stateScene 3, key 4 sits at index 2, so led1 and led2 show.
     * 0b111111 (63) lights all six, since 64 is not a key.
     */
    private void manageLeds(Stick5Request request){
        for( int i=0;i<leds.size();i++){
            int scene = leds.keyAt(i);
            if(leds.keyAt(i)!=request.stateScene){
                leds.get(scene).setVisibility(View.INVISIBLE);
            }else{
                leds.get(scene).setVisibility(View.VISIBLE);
            }
        }
        if(leds.get(request.stateScene+1)!=null){
            int position=leds.indexOfKey(request.stateScene+1);
            for(int i=0;i<position;i++){
                leds.valueAt(i).setVisibility(View.VISIBLE);
            }
        }

        if(request.stateScene==(byte)0b111111){
            for( int i=0;i<leds.size();i++){
                leds.valueAt(i).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onFileLoadComplete(File file) {
        //Do nothing
    }

    @Override
    public void onFileLoadError(File file, Exception e) {
        //Do nothing
    }

    @Override
    public void onErrorOccured(Exception error) {
        // Posted to the UI thread because device errors may be reported from a network thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The message is set only when the dialog is hidden, so repeated errors just
                // re-show the already open dialog.
                if(!errorDialog.isShowing()){
                    errorDialog.setMessage(getString(R.string.stick_3_fragment_error_dialog_message));
                }
                errorDialog.show();
            }
        });
    }

    @Override
    public void onNetworkErrorOccured(NetworkException e) {
        //Do nothing
    }

    @Override
    public void onSuccessReconnection() {
        if(mReconnectionDialog!=null)mReconnectionDialog.dismiss();
    }

    @Override
    public void onFailReconnection() {
        // Runs on the calling thread, unlike onErrorOccured, and shows the same network error
        // dialog after closing any reconnection dialog.
        if(mReconnectionDialog!=null)mReconnectionDialog.dismiss();
        if(!errorDialog.isShowing())errorDialog.setMessage(getString(R.string.stick_3_fragment_error_dialog_message));
        errorDialog.show();

    }

    @Override
    public void needAuthentification(boolean needed) {
        // When needed, an empty password is tried first; the dialog appears only if
        // that attempt fails.
        if(needed)tryEmptyPassword();
    }

    @Override
    public void onAuthentificationResult(boolean isAuthentificated) {
        // Each rejected check shows the password dialog, whose OK button checks again with the
        // typed password, so the prompt repeats until a check succeeds or the user backs out.
        if(!isAuthentificated)showAuthDialog();
    }
    /**
     * Attempt authentification with empty password
     */
    private void tryEmptyPassword(){
        // Reconnects before checking, so the check runs on a fresh connection with the password
        // the device object currently holds.
        stick.connect();
        stick.checkAuthentification();
    }

    private void showAuthDialog(){
        // Callbacks can come from a non-UI thread, and the isShowing guard stops a second failed
        // result from stacking dialogs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!authDialog.isShowing()){
                    authDialog.show();
                }
            }
        });
    }
    /**
     * Maps a touch point to a hue value from 0 to 1529. y is negated to turn screen-down into
     * math-up. atan2 plus π gives degrees in (0, 360], then rotated so 150 degrees becomes zero.
     * On a 200×200 slider, (200,100) gives 180, then 30, then 127; (0,100) gives 360, then 210,
     * then 892.
     */
    private int getAngleFromPoint(int firstPointX, int firstPointY, int lenghtX, int lengthY){
        int centerX = lenghtX/2;
        int centerY = lengthY/2;

        int x = firstPointX - centerX;
        int y = -(firstPointY - centerY);

        double angle = 0.0;
        // The exact centre has no direction, so its angle stays 0 and, after rotation, maps to 210
        // degrees (892).
        if(x!=0 || y!=0){
            angle = Math.atan2(y, x) + Math.PI;
            angle = (angle/Math.PI) * 180;
        }

        // An angle of exactly 150 falls through both branches unchanged, giving 637.
        if(angle > 150.0){
            angle -= 150.0;
        }else if(angle < 150.0){
            angle +=210.0;
        }

        int valueHue = (int) ((angle * 1530.0) / 360.0);
        return valueHue;
    }
}

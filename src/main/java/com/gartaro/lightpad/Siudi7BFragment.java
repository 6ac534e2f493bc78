/*
 * Controls one lighting device with scenes and lettered zones through scene and zone arrows,
 * dimmer and speed faders, a color wheel, and stop and reset buttons. The device comes from
 * StickGridViewFragment.selectedDevice, is connected in onViewCreated and is disconnected in
 * onDetach. Control changes go to the device through onValueUpdated, scaled by 1000/255, while
 * notifyChanges takes device state on the UI thread, scales it back by 255/1000 and updates
 * currentScene, currentZone and every control. The arrows do not change the local indices
 * themselves; they wait for the device reply.
 */
package com.gartaro.lightpad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysavex.graphicsremotesdk.ButtonView;
import com.cysavex.graphicsremotesdk.ElementView;
import com.cysavex.graphicsremotesdk.ElementViewListener;
import com.cysavex.graphicsremotesdk.FaderView;
import com.cysavex.graphicsremotesdk.colorWheel.ColorWheelElement;

import java.io.File;
import java.util.Locale;

import project.gartaro.dassdk.devices.DeviceRequest;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.siudi7b.RequestSiudi7B;
import project.gartaro.dassdk.devices.siudi7b.Siudi7B;
import project.gartaro.dassdk.network.NetworkException;

public class Siudi7BFragment extends Fragment implements NetworkDevice.NetworkDeviceListener, ElementViewListener {
    public static final String TAG = "SIUDI_7B_FRAGMENT";
    /**
     * Assigned in onViewCreated; null before that, which is what onDetach checks.
     */
    private Siudi7B siudi7B = null;
    @BindView(R.id.siudi7b_fragment_sk_dimmer)
    FaderView skDimmer;
    @BindView(R.id.siudi7b_fragment_sk_speed)
    FaderView skSpeed;

    /**
     * Both indices follow the device's last valid reply, except that the stop button sets the
     * scene to 0 locally at once.
     */
    private int currentScene = 0;
    private int currentZone = 0;
    /**
     * notifyChanges ignores every device reply while this is true.
     */
    private boolean isTouched = false;
    /**
     * Display letters for zone indices 0 to 9; notifyChanges looks up currentZone here, so a
     * reported zone of 10 or more throws and the catch drops the rest of that reply.
     */
    CharSequence[] zones = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    @BindView(R.id.siudi7b_fragment_tv_zone_number)
    TextView tvZoneNumber;
    @BindView(R.id.siudi7b_fragment_tv_scene_number)
    TextView tvSceneNumber;
    @BindView(R.id.siudi7b_fragment_iv_previous_zone)
    ImageView ivPreviousZone;
    @BindView(R.id.siudi7b_fragment_iv_previous_scene)
    ImageView ivPreviousScene;
    @BindView(R.id.siudi7b_fragment_btn_stop)
    ButtonView stopButton;
    @BindView(R.id.siudi7b_fragment_btn_reset)
    ButtonView resetButton;
    @BindView(R.id.siudi7b_fragment_cpv)
    ColorWheelElement colorPickerView;

    public static Siudi7BFragment newInstance() {
        return new Siudi7BFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_siudi7b, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        siudi7B = (Siudi7B) StickGridViewFragment.selectedDevice;
        // The listener is set before connecting so callbacks raised by the connection reach this
        // fragment.
        siudi7B.setListener(this);

        if (siudi7B instanceof Siudi7B) {
            siudi7B.connect();
            siudi7B.setListener(this);
        }

        // Zone index 0 shows as "A" and scene 0 as "00" until the first reply.
        tvZoneNumber.setText(zones[currentZone]);
        tvSceneNumber.setText(String.format(Locale.getDefault(), "%02d", currentScene));

        initElement(stopButton);
        initElement(resetButton);
        initElement(skDimmer);
        initElement(skSpeed);
        initElement(colorPickerView);

        colorPickerView.setLabelText("Color Wheel");
        skSpeed.setLabelText("Speed");
        skDimmer.setLabelText("Dimmer");
        stopButton.setLabelText("Off");
        resetButton.setLabelText("Reset");
    }

    @Override
    public void onDetach() {
        // The listener is cleared before disconnecting so later device callbacks no longer target
        // this fragment.
        if (siudi7B != null) {
            siudi7B.setListener(null);
            siudi7B.disconnect();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            getActivity().setTitle(siudi7B.getName());
    }

    void initElement(ElementView elementView) {
        elementView.setThemeElement(ElementView.ThemeElement.WHITE);
        elementView.setColorBar(ContextCompat.getColor(getContext(), R.color.grey_unselected));
        elementView.setLiveMode(true);
        elementView.setListener(this);

    }

    @OnClick({R.id.siudi7b_fragment_iv_next_scene, R.id.siudi7b_fragment_iv_previous_scene})
    public void onSceneClicked(View view) {
        switch (view.getId()) {
            case R.id.siudi7b_fragment_iv_next_scene:
                // Both scene arrows keep the current zone, e.g. scene 3 in zone index 1 asks for
                // scene 4 or 2 in that same zone.
                siudi7B.triggerScene(currentScene + 1, currentZone);
                break;
            case R.id.siudi7b_fragment_iv_previous_scene:
                siudi7B.triggerScene(currentScene - 1, currentZone);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.siudi7b_fragment_iv_next_zone, R.id.siudi7b_fragment_iv_previous_zone})
    public void onZoneClicked(View view) {
        switch (view.getId()) {
            case R.id.siudi7b_fragment_iv_next_zone:
                siudi7B.triggerScene(currentScene, currentZone + 1);
                break;
            case R.id.siudi7b_fragment_iv_previous_zone:
                // The previous-zone request is skipped at zone 0 so no negative zone is sent; the
                // next-zone request is sent for any zone.
                if (currentZone > 0) {
                    siudi7B.triggerScene(currentScene, currentZone - 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyChanges(DeviceRequest response) {
        final RequestSiudi7B siudi7BRequest = (RequestSiudi7B) response;
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Replies are skipped while the view is hidden, when flagged invalid, or while
                    // isTouched is set.
                    if (isDetached() || !isVisible() || !siudi7BRequest.valid || isTouched) {
                        return;
                    }
                    currentScene = siudi7BRequest.currentScene;
                    currentZone = siudi7BRequest.currentZone;
                    tvSceneNumber.setText(String.format(Locale.getDefault(), "%02d", currentScene));
                    tvZoneNumber.setText(zones[currentZone]);
                    // The previous-scene arrow hides only at exactly scene 1, and the
                    // previous-zone arrow only at zone 0 ("A").
                    if (currentScene == 1) {
                        ivPreviousScene.setVisibility(View.INVISIBLE);
                    } else {
                        ivPreviousScene.setVisibility(View.VISIBLE);
                    }
                    if (currentZone == 0) {
                        ivPreviousZone.setVisibility(View.INVISIBLE);
                    } else {
                        ivPreviousZone.setVisibility(View.VISIBLE);
                    }
                    // Device values are scaled by 255/1000 with integer division, e.g. 501 gives
                    // 501*255/1000 = 127; multiplying before dividing keeps the precision that
                    // dividing first would lose.
                    skDimmer.setValueElementView(siudi7BRequest.dimmerValue * 255 / 1000);
                    skSpeed.setValueElementView(siudi7BRequest.speedValue * 255 / 1000);
                    colorPickerView.setValueElementView(Color.rgb(siudi7BRequest.redValue, siudi7BRequest.greenValue, siudi7BRequest.blueValue));
                } catch (Exception ignored) {

                }
            }
        });
    }

    @Override
    public void onErrorOccured(final Exception exception) {
        if (getActivity() == null)
            return;
        // Appending "" turns a null message into the text "null" instead of failing. Errors may
        // come from a socket thread, so the Toast is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), exception.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFileLoadComplete(File file) {

    }

    @Override
    public void onFileLoadError(File file, Exception exception) {

    }

    @Override
    public void onNetworkErrorOccured(NetworkException exception) {
        // Network errors only produce a Toast; no reconnection is attempted, and the reconnection
        // callbacks below do nothing.
        Toast.makeText(getContext(), exception.getMessage() + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needAuthentification(boolean needed) {

    }

    @Override
    public void onAuthentificationResult(boolean success) {

    }

    @Override
    public void onFailReconnection() {

    }

    @Override
    public void onSuccessReconnection() {

    }

    @Override
    public void onValueUpdated(int value, ElementView elementView) {
        if (elementView == skDimmer) {
            // Control values are scaled by 1000/255 with integer division, e.g. 128 sends
            // 128*1000/255 = 501 and 255 sends 1000; a round trip back through notifyChanges gives
            // 127, not 128.
            siudi7B.setDimmer(currentScene, currentZone, value * 1000 / 255);
        } else if (elementView == skSpeed) {
            siudi7B.setSpeed(currentScene, currentZone, value * 1000 / 255);
        } else if (elementView == colorPickerView) {
            // The wheel value is a packed color int split into red, green and blue; its alpha is
            // dropped.
            siudi7B.editColorScenecommand(Color.red(value), Color.green(value), Color.blue(value), currentScene, currentZone);

        } else if (elementView == resetButton) {
            siudi7B.resetScene(currentScene, currentZone);
            // The controls are set to their defaults right away rather than waiting for a device
            // reply.
            setDefaultValue();
        } else if (elementView == stopButton) {
            // Scene 0 is sent for the current zone, and the label and previous arrow are updated
            // locally without waiting for the reply.
            siudi7B.triggerScene(0,
                    currentZone);
            currentScene = 0;
            tvSceneNumber.setText(String.format(Locale.getDefault(), "%02d", currentScene));
            ivPreviousScene.setVisibility(View.INVISIBLE);
            setDefaultValue();
        }
    }

    public void setDefaultValue() {
        // Speed 62 corresponds to 243 under onValueUpdated's scaling (62*1000/255 with integer
        // division); the dimmer is set to full 255 and the wheel to blue.
        skSpeed.setValueElementView(62);
        skDimmer.setValueElementView(255);
        colorPickerView.setValueElementView(Color.BLUE);
    }

    @Override
    public void onValueUpdatedFaderCollection(int i, int i1, ElementView elementView) {

    }
}

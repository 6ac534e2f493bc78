/*
 * Drives one lighting device taken from StickGridViewFragment.selectedDevice through a screen with
 * scene arrows, a dimmer fader and a reset button. User actions go out through onSceneClicked and
 * onValueUpdated as device calls built from currentScene. Device replies come back through the
 * NetworkDeviceListener callbacks, which switch to the UI thread to refresh the scene label, the
 * previous arrow and the fader. onResume connects if needed and starts a 20-second poll, and
 * onPause stops the poll and disconnects, so the two must stay paired. Authentication and network
 * failures are handled with a password dialog, a reconnection progress dialog and an error dialog,
 * all built once in onViewCreated.
 */
package com.gartaro.lightpad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cysavex.graphicsremotesdk.ButtonView;
import com.cysavex.graphicsremotesdk.ElementView;
import com.cysavex.graphicsremotesdk.ElementViewListener;
import com.cysavex.graphicsremotesdk.FaderView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import project.gartaro.dassdk.devices.DeviceRequest;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.siudi10.Siudi10;
import project.gartaro.dassdk.devices.siudi10.Siudi10Request;
import project.gartaro.dassdk.network.NetworkException;

public class Siudi10Fragment extends Fragment implements NetworkDevice.NetworkDeviceListener, ElementViewListener {
    public static final String TAG = "SIUDI10_FRAGMENT";
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view; it is
     * assigned in onViewCreated and read by the lifecycle methods and all device callbacks.
     */
    public static Siudi10 siudi;
    /**
     * Last scene reported by the device, or 0 before any reply; the arrows and controls send
     * values relative to it, and it changes only when notifyChanges accepts a valid reply.
     */
    int currentScene = 0;
    @BindView(R.id.siudi10_fragment_iv_previous_scene)
    ImageView ivPreviousScene;
    @BindView(R.id.siudi10_fragment_iv_next_scene)
    ImageView ivNextScene;
    @BindView(R.id.siudi10_fragment_tv_scene_number)
    TextView tvSceneNumber;
    @BindView(R.id.siudi10_fragment_sk_dimmer)
    FaderView dimmerFader;
    @BindView(R.id.siudi10_fragment_btn_reset)
    ButtonView resetButton;
    private View selectedView;
    private AlertDialog errorDialog;
    private GestureDetectorCompat mGestureDetector;
    private boolean longPressIsStarted = false;
    private ProgressDialog mReconnectionDialog;
    private String passwordUser = "";
    private AlertDialog authDialog;
    private ScheduledExecutorService scheduleTaskExecutor = null;

    public static Siudi10Fragment newInstance() {
        return new Siudi10Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_siudi10, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the device selected in the grid is a Siudi10; any other type throws
        // ClassCastException here, before any dialog is built.
        siudi = (Siudi10) StickGridViewFragment.selectedDevice;
        final View viewAuth = View.inflate(getActivity(), R.layout.popup_ask_password, null);
        // Built once and shown by showAuthDialog whenever an authentication check fails; it is not
        // cancelable, so the user must either submit a password or leave the screen.
        authDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setView(viewAuth)
                .setTitle(getResources().getString(R.string.STICK1_FRAGMENT_POPUP_PASSWORD_TITLE))
                .setMessage(getResources().getString(R.string.STICK1_FRAGMENT_POPUP_PASSWORD_QUESTION) + " " + siudi.getName())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final EditText et = viewAuth.findViewById(R.id.password);
                        // Sets the typed password and checks again; the outcome returns through
                        // onAuthentificationResult, which reopens this dialog on another failure,
                        // so the user can retry until it succeeds or they decline.
                        siudi.setPassword(et.getText().toString());
                        siudi.checkAuthentification();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Declining leaves the device screen by popping the back stack.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setCancelable(false)
                .create();

        errorDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).setTitle("Network error")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The pop only runs while the fragment is visible, so dismissing the
                        // dialog after the screen has already been left does not pop another
                        // entry.
                        if (isVisible()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setIcon(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_dialog_alert))
                .create();
        // Shown by onNetworkErrorOccured while a reconnect runs, and dismissed by
        // onSuccessReconnection or onFailReconnection.
        mReconnectionDialog = new ProgressDialog(getContext(), R.style.DialogTheme);
        mReconnectionDialog.setTitle("Reconnecting");
        mReconnectionDialog.setMessage("Please wait...");
        mReconnectionDialog.setIndeterminate(true);
        mReconnectionDialog.setCancelable(true);
        initElement(dimmerFader);
        initElement(resetButton);
        dimmerFader.setLabelText("Dimmer");
        resetButton.setLabelText("Reset");
        // "%02d" pads to two digits, so scene 0 shows as "00" and scene 7 as "07"; the label shows
        // 0 until the first device reply.
        tvSceneNumber.setText(String.format(Locale.getDefault(), "%02d", currentScene));
    }

    void initElement(ElementView elementView) {
        // Every control gets the same white theme, the grey bar and this fragment as listener, so
        // all value changes arrive in onValueUpdated.
        elementView.setThemeElement(ElementView.ThemeElement.WHITE);
        elementView.setColorBar(ContextCompat.getColor(getContext(), R.color.grey_unselected));
        elementView.setLiveMode(true);
        elementView.setListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(siudi.getName());
        // The listener is set only when a connection is started here; if the device is already
        // connected, whatever listener it has stays in place.
        if (!siudi.isConnected()) {
            siudi.setListener(this);
            siudi.connect();
        }
        // A new single-thread executor is created on each resume because onPause shuts the
        // previous one down and clears the field; the first poll runs 20 seconds after resume, not
        // immediately.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        // Polls the device for received data every 20 seconds
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                siudi.checkReceivedData();
            }
        }, 20, 20, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        // shutdown stops further poll runs but does not interrupt one already executing on the
        // executor thread.
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor = null;
        if (siudi != null) {
            // Clearing the listener before disconnecting stops this fragment from being the
            // device's callback target while it is paused.
            siudi.setListener(null);
            if (siudi.isConnected()) {
                siudi.disconnect();
            }
        }
        super.onPause();
    }

    @OnClick({R.id.siudi10_fragment_iv_next_scene, R.id.siudi10_fragment_iv_previous_scene})
    public void onSceneClicked(View view) {
        // Both arrows share this handler and the target comes from currentScene, e.g. scene 4
        // sends 5 or 3; currentScene itself is only updated when the device reply reaches
        // notifyChanges.
        switch (view.getId()) {
            case R.id.siudi10_fragment_iv_next_scene:
                siudi.changesScene(currentScene + 1);
                break;
            case R.id.siudi10_fragment_iv_previous_scene:
                siudi.changesScene(currentScene - 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onValueUpdated(int value, ElementView elementView) {
        // Controls are told apart by identity against the bound fields; the fader value is sent
        // unscaled for the current scene, and the reset button's value is ignored.
        if (elementView == dimmerFader) {
            siudi.editDimmer(value, currentScene);
        } else if (elementView == resetButton) {
            siudi.resetScene(currentScene);
        }
    }

    @Override
    public void onValueUpdatedFaderCollection(int i, int i1, ElementView elementView) {

    }

    @Override
    public void notifyChanges(DeviceRequest response) {
        Log.i(TAG, "request recu");
        // The cast assumes this device only reports Siudi10Request objects; the callback may
        // arrive off the UI thread, hence the runOnUiThread below and the null check for a
        // fragment no longer attached.
        final Siudi10Request siudi10Request = (Siudi10Request) response;
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Replies are dropped while the view is hidden or when the request is flagged
                    // invalid, so such a reply never overwrites the displayed scene or dimmer.
                    if (isDetached() || !isVisible() || !siudi10Request.valid) {
                        return;
                    }
                    currentScene = siudi10Request.currentScene;
                    tvSceneNumber.setText(String.format(Locale.getDefault(), "%02d", currentScene));
                    // The previous arrow hides at scene 1 or below, e.g. scene 1 hides it and
                    // scene 2 shows it; the next arrow is never hidden here.
                    ivPreviousScene.setVisibility(siudi10Request.currentScene <= 1 ? View.INVISIBLE : View.VISIBLE);
                    dimmerFader.setValueElementView(siudi10Request.dimmerValue);
                } catch (Exception e) {
                    // Any exception while updating the views is printed and swallowed, leaving the
                    // rest of that update undone.
                    System.err.println(Log.getStackTraceString(e));
                }
            }
        });
    }

    @Override
    public void onErrorOccured(final Exception exception) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The message is only set while the dialog is closed, and show on an open dialog
                // just keeps it up, so repeated errors never stack dialogs.
                if (!errorDialog.isShowing()) {
                    errorDialog.setMessage(getString(R.string.stick_3_fragment_error_dialog_message));
                }
                errorDialog.show();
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
        // A failed reconnect is reported through onFailReconnection instead. Skipping it here
        // avoids starting another reconnect loop, as does skipping a port of 0 (Wan & Remote off),
        // which a reconnect would report again.
        if (!isAdded() || exception.getType() == NetworkException.NETWORK_EXCEPTION_RECONNECTION_FAILED
                || exception.getType() == NetworkException.NETWORK_EXCEPTION_WAN_REMOTE_DESACTIVATED) {
            return;
        }
        // The progress dialog is posted to the UI thread, while reconnect is called on the
        // reporting thread; the outcome arrives later through onSuccessReconnection or
        // onFailReconnection.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReconnectionDialog != null && !mReconnectionDialog.isShowing()) {
                    mReconnectionDialog.show();
                }
            }
        });
        siudi.reconnect();
    }


    @Override
    public void needAuthentification(boolean needed) {
        // Authentication is first tried without prompting; the password dialog appears only if
        // onAuthentificationResult reports a failure.
        if (needed)
            tryEmptyPassword();
    }

    @Override
    public void onAuthentificationResult(boolean success) {
        if (!success)
            showAuthDialog();
    }

    private void tryEmptyPassword() {
        // Reconnects and checks with whatever password the device already holds, since none is set
        // here.
        siudi.connect();
        siudi.checkAuthentification();
    }

    private void showAuthDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check stops repeated failures from showing the dialog again while
                // it is already open.
                if (!authDialog.isShowing())
                    authDialog.show();
            }
        });
    }

    @Override
    public void onFailReconnection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog closes first, then the error dialog opens, and its OK button
                // leaves the screen.
                if (mReconnectionDialog != null)
                    mReconnectionDialog.dismiss();

                if (!errorDialog.isShowing()) {
                    errorDialog.setMessage(getString(R.string.stick_3_fragment_error_dialog_message));
                }
                errorDialog.show();
            }
        });
    }

    @Override
    public void onSuccessReconnection() {
        // Only the progress dialog is closed; the screen keeps its state until the next device
        // reply updates it.
        if (mReconnectionDialog != null)
            mReconnectionDialog.dismiss();
    }
}

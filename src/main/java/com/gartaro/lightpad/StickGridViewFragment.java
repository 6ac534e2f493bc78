/*
 * Lists devices found on the network in a grid and opens a control screen for the one the user
 * taps. onResume, a swipe and the add-device dialog all call onRefresh, which empties the static
 * working list networkDevices, pushes that empty list to the adapter and starts Enumerator with
 * the saved manual addresses. The enumerator then calls onAddNetworkDevice once per device and
 * onEnumerateEnd when finished; that last step adds the manual header or the demo devices and
 * copies the working list into the static data list on the UI thread. A tap reads data, runs a
 * check on a background thread, shows a progress dialog and, once it is shown, replaces the
 * container with the fragment that matches the device's class.
 */
package com.gartaro.lightpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaro.lightpad.core.demo.Dina1Demo;
import com.gartaro.lightpad.core.demo.Siudi10Demo;
import com.gartaro.lightpad.core.demo.Siudi11Demo;
import com.gartaro.lightpad.core.demo.Siudi7BDemo;
import com.gartaro.lightpad.core.demo.Stick1Demo;
import com.gartaro.lightpad.core.demo.Stick3Demo;
import com.gartaro.lightpad.core.demo.Stick5Demo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import project.gartaro.dassdk.devices.Enumerator;
import project.gartaro.dassdk.devices.EnumeratorListener;
import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.dina1.Dina1;
import project.gartaro.dassdk.devices.siudi10.Siudi10;
import project.gartaro.dassdk.devices.siudi7b.Siudi7B;
import project.gartaro.dassdk.devices.stick1.Stick1;
import project.gartaro.dassdk.devices.stick3.Stick3;
import project.gartaro.dassdk.devices.stick5.Stick5;
import project.gartaro.dassdk.network.NetworkUtility;

public class StickGridViewFragment extends Fragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        EnumeratorListener,
        RecyclerItemClickListener.OnItemTouchRecyclerListener
{

    public static final String TAG = "STICK_GRID_VIEW_FRAGMENT";
    /**
     * Name of the preferences file that holds the manual address list.
     */
    public static final String SHARED_PREFS_FILES = "SHARED_PREFS_FILES";
    public static final String SHARED_PREFS_STATIC_IPS = "SHARED_PREFS_STATIC_IPS";

    /**
     * Working list filled during enumeration; the grid never reads it directly, only copies of it
     * made through updateData.
     */
    public static ArrayList<Object> networkDevices = new ArrayList<Object>();
    private RecyclerView gridView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView header;
    private boolean enumerate = false;
    /**
     * Counts the manually added devices appended at the tail during the current enumeration, so
     * that onEnumerateEnd knows where to insert their header.
     */
    public int numberDeviceAdded = 0;
    public ProgressDialog progressDialog;
    /**
     * Set when a device screen is launched and cleared on every resume.
     */
    private NetworkDevice connectedStick;
    public ArrayList<String> staticIpList;

    /**
     * Last tapped device, written in onItemClick.
     */
    public static NetworkDevice selectedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with an empty list, so addStaticIp works even when nothing has been saved yet.
        if ( staticIpList == null ){
            staticIpList = new ArrayList<String>();
        }

        SharedPreferences shared = getActivity().getSharedPreferences(SHARED_PREFS_FILES, Context.MODE_PRIVATE);
        // Falls back to "" when the key has never been written.
        String staticIps = shared.getString(SHARED_PREFS_STATIC_IPS, "");
        if ( staticIps != "[]" && staticIps != "" && staticIps != null ){
            staticIps = staticIps.replace("[", "");
            staticIps = staticIps.replace("]", "");
            staticIpList =  new ArrayList<String>( Arrays.asList(staticIps.split(", ")) );
        }
    }

    /**
     * The list the adapter holds and the grid shows. It is static so that the span lookup, the
     * click handler and launchStickFragment all read the same entries, and it is only refilled
     * through updateData.
     */
    public static ArrayList<Object> data = new ArrayList<>();
    /**
     * Demo devices shown when an enumeration finds nothing; rebuilt on each onCreateView, so list
     * lookups against it use the current instances.
     */
    private static ArrayList<NetworkDevice> sticksDemo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stick_grid_view, container, false);
        sticksDemo = new ArrayList<>();
        sticksDemo.add( new Stick1Demo(getContext()) );
        sticksDemo.add(new Stick3Demo(getContext()));
        sticksDemo.add(new Stick5Demo(getContext()));
        sticksDemo.add(new Siudi7BDemo(getContext()));
        sticksDemo.add(new Siudi10Demo(getContext()));
        sticksDemo.add(new Dina1Demo(getContext()));
        sticksDemo.add(new Siudi11Demo(getContext()));

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.LTGRAY, Color.DKGRAY);


        // The column count comes from resources, and the span lookup below reuses it so that a
        // header fills exactly one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.stick_num_column));
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions are those of data, the list the grid shows.
                if ( i >= data.size() ){
                    return 1;
                }
                // Section headers span the whole row
                return data.get(i) instanceof String ? getResources().getInteger(R.integer.stick_num_column) : 1 ;
            }
        });

        gridView = view.findViewById(R.id.gridView);
        // Hands the static data list to the adapter, so updateData refills data itself and the
        // span lookup sees the same positions as the grid.
        StickGridViewAdapter adapter = new StickGridViewAdapter(getActivity(), data);
        gridView.setAdapter(adapter);
        gridView.setLayoutManager(gridLayoutManager);

        gridView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

        if ( getActivity() != null ) {
            // Dismisses the progress dialog once a device fragment has been pushed onto the back
            // stack, which closes the loading spinner shown by onItemClick; this listener is
            // registered again on each onCreateView.
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs a deferred refresh only when the enumerate flag is set, then clears the flag so it
        // happens once.
        if (this.enumerate) {
            onRefresh();
            this.enumerate = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.MAIN_PAGE_SELECT_YOUR_INTERFACE));
        // Each return to this screen forgets the connected device and enumerates again from
        // scratch.
        connectedStick = null;
        onRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not.
        if (item.getItemId() == R.id.action_add_device_manually) {
            showAddDeviceDialog();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // The counter and the working list must be reset before enumerating, or manual devices
        // from the last run would shift the header index; pushing the empty list first clears the
        // grid while the spinner runs.
        numberDeviceAdded = 0;
        networkDevices.clear();
        ((StickGridViewAdapter)gridView.getAdapter()).updateData(networkDevices);
        Enumerator.enumerate(this, staticIpList);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onAddNetworkDevice(final NetworkDevice networkDevice)
    {
        // The first demo device serves as a marker that the demo set from an empty earlier result
        // is still in the list; all demos are dropped before a real device is added.
        if (sticksDemo.size() > 0 && networkDevices.contains(sticksDemo.get(0))) {
            networkDevices.removeAll(sticksDemo);
        }

        // Duplicates are skipped by comparing raw address bytes; headers and devices with no
        // address are passed over.
        for ( int i = 0; i < networkDevices.size() ; i++) {
            if ( networkDevices.get(i) instanceof String ){
                continue;
            }
            NetworkDevice existingDevice = (NetworkDevice) networkDevices.get(i);

            // A device with no address cannot be compared, so it never blocks a newcomer.
            if ( existingDevice.getInetAddress() == null ) continue;

            if (Arrays.equals(existingDevice.getInetAddress().getAddress(), networkDevice.getInetAddress().getAddress())) {
                return;
            }
        }

        // Manually added devices go to the end, below their header
        if ( staticIpList.contains(networkDevice.getInetAddress().getHostAddress()) ){
            // Appended at the tail and counted, so all manual devices stay together after the
            // discovered ones.
            networkDevices.add(networkDevice);
            this.numberDeviceAdded ++;
        }else{
            // Discovered devices go to the front, so the most recently found one is listed first.
            networkDevices.add(0, networkDevice);
        }
    }

    @Override
    public void onErrorOccured(final Exception exception) {
        if ( !((LightpadApplication)getActivity().getApplication()).isForeground() ) {
        }
    }

    @Override
    public void onEnumerateEnd()
    {

        // If the fragment has been detached, nothing is added and the grid is not updated, so the
        // spinner keeps running.
        if (getActivity() != null) {

            if (this.numberDeviceAdded > 0){
                // The header goes just before the manual block; for example, with 3 discovered and
                // 2 manual devices the size is 5, so the header is inserted at 5 - 2 = 3, ahead of
                // the two manual entries.
                networkDevices.add(networkDevices.size() - numberDeviceAdded, getResources().getString(R.string.device_add_manually));
            }

            if ( networkDevices.size() == 0 ){
                // With nothing found, the demo devices fill the grid so there is still something
                // to open.
                networkDevices.addAll(sticksDemo);
            }
            

            // Only the adapter update and the spinner stop are posted to the UI thread; the list
            // edits above run on whatever thread called this method.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    ((StickGridViewAdapter)gridView.getAdapter()).updateData(networkDevices);
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Taps on section headers do nothing.
        if ( data.get(position) instanceof String ){
            return;
        }

         final NetworkDevice selectedDevice =  (NetworkDevice)data.get(position);
         // The device is also stored in the static field so that it can be reached without this
         // instance.
         this.selectedDevice = selectedDevice;
         final InetAddress deviceInetAddress = selectedDevice.getInetAddress();
         // Taken here, on the UI thread: once the user has left, getActivity() is null.
         final Activity activity = getActivity();
         // The network check runs off the UI thread, and its result is handed back with
         // runOnUiThread on the activity captured above.
         Thread networkConfigurationThread = new Thread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    boolean isSameNetwork = false;
                    try {
                        isSameNetwork = NetworkUtility.isSameNetwork(deviceInetAddress);
                        // Demo devices have no real network to check, so they always count as
                        // reachable.
                        if ( selectedDevice instanceof Stick1Demo|| selectedDevice instanceof  Stick3Demo|| selectedDevice instanceof Siudi7BDemo || selectedDevice instanceof Stick5Demo || selectedDevice instanceof Dina1Demo || selectedDevice instanceof Siudi10Demo){
                            isSameNetwork = true;
                        }
                        // The network check is not enforced: every device is treated as reachable
                        isSameNetwork = true;
                    }
                    catch (Exception e) {
                        // A failed check also counts as reachable, so an error never blocks
                        // opening the device.
                        isSameNetwork = true;
                    }

                    // A final copy is needed for the inner Runnable to read the result.
                    final boolean finalIsSameNetwork = isSameNetwork;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user left this screen while the check ran.
                            if ( !isAdded() ) return;
                            if ( finalIsSameNetwork ){
                                progressDialog = new ProgressDialog(getActivity(), R.style.DialogTheme);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setTitle(getResources().getString(R.string.LOADING));
                                progressDialog.setMessage(getResources().getString(R.string.PLEASE_WAIT));
                                // The screen is launched only after the dialog has appeared,
                                // posted to the next pass of the UI looper; the back-stack
                                // listener then dismisses the dialog once the transaction lands.
                                progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                launchStickFragment(getActivity().getSupportFragmentManager(), position);
                                            }
                                        });
                                    }
                                });

                                progressDialog.show();
                            }
                            else{
                                Drawable dr;
                                // The two-argument getDrawable, which takes a theme, exists only
                                // from Lollipop on.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    dr = getResources().getDrawable(android.R.drawable.ic_dialog_alert);

                                } else {
                                    dr = getResources().getDrawable(android.R.drawable.ic_dialog_alert, null);
                                }
                                
                                if (dr != null) {
                                    // Darkens the alert icon to black.
                                    dr.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                                }

                                new AlertDialog
                                        .Builder(getActivity(), R.style.DialogTheme)
                                        .setTitle("Network Configuration")
                                        .setMessage("You have a bad network configuration. You can't control this interface.")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                // Leaves the current back-stack entry when the user
                                                // confirms.
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setIcon(dr)
                                        .show();
                            }
                        }
                    });



                }
            }
        );
        networkConfigurationThread.start();


    }

    @Override
    public void onItemLongPress(View view, int i) {
    }

    @Override
    public void onItemUltraLongPress(View view, int i) {

    }

    /**
     * Chooses the device screen by checking the entry's class in a fixed order and taking the
     * first match. Each branch reuses a fragment found by its tag or creates one, returns early if
     * it is already visible so repeated taps push nothing twice, replaces the container, adds the
     * change to the back stack and records the device as connected. A device matching none of the
     * branches reaches the final else, which shows the dialog again and opens nothing.
     */
    public void launchStickFragment(FragmentManager fp, int position) {
        if (data.get(position) instanceof Stick1) {

            Stick1Fragment fragmentStick = (Stick1Fragment) fp.findFragmentByTag("STICK_1_FRAGMENT");
            if ( fragmentStick == null ) {
                fragmentStick = new Stick1Fragment();
            }

            if (fragmentStick.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();

            fragmentTransaction.replace(R.id.fragment_container, fragmentStick, "STICK_1_FRAGMENT");
            // Adding to the back stack lets Back return to the grid and fires the listener that
            // dismisses the progress dialog.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);
        }
        else if (data.get(position) instanceof Stick3) {

            Stick3Fragment fragmentStick = (Stick3Fragment) fp.findFragmentByTag("STICK_3_FRAGMENT");
            if (fragmentStick == null) {
                fragmentStick = new Stick3Fragment();
            }

            if (fragmentStick.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragmentStick, "STICK_3_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);

        } else if (data.get(position) instanceof Siudi7B) {

            Siudi7BFragment fragmentSiudi7B = (Siudi7BFragment) fp.findFragmentByTag("SIUDI_7B_FRAGMENT");
            if (fragmentSiudi7B == null) {
                fragmentSiudi7B = Siudi7BFragment.newInstance();
            }

            if (fragmentSiudi7B.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragmentSiudi7B, "SIUDI_7B_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);
        } else if (data.get(position) instanceof Stick5) {

            Stick5Fragment fragmentStick = (Stick5Fragment) fp.findFragmentByTag("STICK_5_FRAGMENT");
            if (fragmentStick == null) {
                fragmentStick = Stick5Fragment.newInstance();
            }

            if (fragmentStick.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragmentStick, "STICK_5_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);
        } else if (data.get(position) instanceof Dina1) {

            Dina1Fragment dina1Fragment = (Dina1Fragment) fp.findFragmentByTag("DINA_1_FRAGMENT");
            if (dina1Fragment == null) {
                dina1Fragment = Dina1Fragment.newInstance();
            }

            if (dina1Fragment.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, dina1Fragment, "DINA_1_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);
        } else if (data.get(position) instanceof Siudi10) {

            Siudi10Fragment siudi10Fragment = (Siudi10Fragment) fp.findFragmentByTag("SIUDI10_FRAGMENT");
            if (siudi10Fragment == null) {
                siudi10Fragment = Siudi10Fragment.newInstance();
            }

            if (siudi10Fragment.isVisible()) return;

            FragmentTransaction fragmentTransaction = fp.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, siudi10Fragment, "SIUDI10_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            connectedStick = (NetworkDevice) data.get(position);
        } else {
            // No screen matches this device class, so only the loading dialog is shown.
            progressDialog.show();
        }
    }

    void showAddDeviceDialog(){
        // A one-element array lets the inner TextWatcher write the flag.
        final boolean[] ipIsValid = {false};

        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() , R.style.DialogTheme );

        builder.setTitle(R.string.ADD_DEVICE_MANUALLY_POPUP_TITLE);

        final EditText input = new EditText(getContext());
        input.setHint(R.string.ADD_DEVICE_MANUALLY_POPUP_HINT);
        input.setTextColor(getResources().getColor(R.color.text_dark_grey_color));
        builder.setView(input);

        builder.setNegativeButton(R.string.ADD_DEVICE_MANUALLY_POPUP_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton(R.string.ADD_DEVICE_MANUALLY_POPUP_ENTER, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String ipValue = input.getText().toString();

                // An address already in the list is not stored twice, but a refresh runs either
                // way.
                if ( !staticIpList.contains(ipValue) ) {
                    addStaticIp(ipValue);
                }

                onRefresh();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Enabled only while the input is a valid IP address
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setEnabled(false);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String ipValue = input.getText().toString();

                Boolean matches = android.util.Patterns.IP_ADDRESS.matcher(ipValue).matches();

                if ( matches ){
                    okButton.setEnabled(true);
                    ipIsValid[0] = true;
                }
                else{
                    okButton.setEnabled(false);
                    ipIsValid[0] = false;
                }



            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Appends the address in memory and rewrites the whole list in the bracketed, comma-separated
     * form that onCreate parses; commit writes synchronously before returning.
     */
    private void addStaticIp( String ipValue ){
        staticIpList.add(ipValue);

        SharedPreferences.Editor shared = getActivity().getSharedPreferences(SHARED_PREFS_FILES, Context.MODE_PRIVATE).edit();
        shared.putString(SHARED_PREFS_STATIC_IPS, String.valueOf(staticIpList));
        shared.commit();
    }
}

/*
 * Backs a RecyclerView with a mixed list in which String entries are section headers and
 * NetworkDevice entries are device cards. getItemViewType picks the layout from the runtime type
 * of each entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * in. The adapter keeps the very list it was given, and updateData refills that same list in place
 * before redrawing, so any other holder of that reference sees the same contents.
 */
package com.gartaro.lightpad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import project.gartaro.dassdk.devices.NetworkDevice;
import project.gartaro.dassdk.devices.Siudi11.Siudi11A;
import project.gartaro.dassdk.devices.Siudi11.Siudi11B;
import project.gartaro.dassdk.devices.Siudi11.Siudi11C;
import project.gartaro.dassdk.devices.Siudi11.Siudi11D;
import project.gartaro.dassdk.devices.dina1.Dina1;
import project.gartaro.dassdk.devices.dina1.Dina2;
import project.gartaro.dassdk.devices.siudi10.Siudi10;
import project.gartaro.dassdk.devices.siudi7b.Siudi7B;
import project.gartaro.dassdk.devices.stick1.Stick1;
import project.gartaro.dassdk.devices.stick3.Stick3;
import project.gartaro.dassdk.devices.stick5.Stick5;

public class StickGridViewAdapter extends RecyclerView.Adapter<StickGridViewAdapter.ViewHolder> {

    private ArrayList<Object> data;
    /**
     * Both view types are negative constants; every entry that is not a NetworkDevice maps to the
     * header type, but only String entries get their text set when bound.
     */
    private int ITEM_VIEW_TYPE_HEADER = -1;
    private int ITEN_VIEW_TYPE_DEVICE = -2;
    private final Context context;

    public StickGridViewAdapter(Context context, ArrayList<Object> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id shifts whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and the framework calls this often.
        Log.i("grid",data.size() + "");
        return data.size();
    }

    @Override
    public int getItemViewType(int postion) {
        return data.get(postion) instanceof NetworkDevice ? ITEN_VIEW_TYPE_DEVICE : ITEM_VIEW_TYPE_HEADER ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type gets the zone layout; every other type gets the device card layout.
        View v = viewType == ITEM_VIEW_TYPE_HEADER ? LayoutInflater.from(parent.getContext()).inflate(R.layout.view_zone, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stick_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Returns early for a position past the end, which can come from a bind that was scheduled
        // before the list shrank.
        if (position >= data.size()) return;
        Log.i("get view ", position + " " + data.get(position).getClass());
        if ( data.get(position) instanceof String) {
            ((TextView)holder.mView.findViewById(R.id.name)).setText( (String) data.get(position) );
        }
        else if ( data.get(position) instanceof NetworkDevice) {
            ImageView stickIcon = holder.mView.findViewById(R.id.stickIcon);
            // Blanks all four views first because holders are recycled; a device with no serial or
            // address would otherwise show the previous device's values.
            stickIcon.setImageDrawable(null);
            TextView name = holder.mView.findViewById(R.id.name);
            name.setText("");
            TextView serial = holder.mView.findViewById(R.id.serial);
            serial.setText("");
            TextView ipAddress = holder.mView.findViewById(R.id.ipAddress);
            ipAddress.setText("");

            if (position > -1 && position < data.size()) {
                NetworkDevice networkDevice = (NetworkDevice) data.get(position);

                Log.i("enumeration", networkDevice.getClass().toString());

                // The icon is written onto the device object itself, and these checks are separate
                // ifs rather than else-ifs, so an object matching several types ends with the last
                // match's icon; a type matching none keeps whatever getIcon already returns.
                if (networkDevice instanceof Stick1) {
                    networkDevice.setIcon(R.drawable.stick1_icon);
                }
                if (networkDevice instanceof Stick3){
                    networkDevice.setIcon(R.drawable.stick3_icon);
                }
                if (networkDevice instanceof Stick5){
                    networkDevice.setIcon(R.drawable.stick5_icon);
                }
                if (networkDevice instanceof Siudi7B) {
                    networkDevice.setIcon(R.drawable.siudi_icon);
                }
                if (networkDevice instanceof Dina1) {
                    networkDevice.setIcon(R.drawable.dina1_icon);
                }
                if (networkDevice instanceof Dina2){
                    networkDevice.setIcon(R.drawable.dina2_icon);
                }
                if (networkDevice instanceof Siudi10){
                    networkDevice.setIcon(R.drawable.siudi_icon);
                }
                if (networkDevice instanceof Siudi11A || networkDevice instanceof Siudi11B || networkDevice instanceof Siudi11C || networkDevice instanceof Siudi11D ){
                    networkDevice.setIcon(R.drawable.siudi11_icon);
                }

                stickIcon.setImageResource(networkDevice.getIcon());
                // The same grey tint is applied on every bind, so all device icons share one
                // color.
                stickIcon.setColorFilter(Color.argb(255, 217, 220, 223));

                name.setText(networkDevice.getName());
                // The serial is shown only when it is positive; zero or a negative value leaves
                // the field blank.
                if (networkDevice.getSerialNumber() > 0) {
                    serial.setText(String.valueOf(networkDevice.getSerialNumber()));
                }
                if (networkDevice.getInetAddress() != null) {
                    ipAddress.setText(networkDevice.getInetAddress().getHostAddress());
                }
            }
        }
    }

    /**
     * Holds only the root view, so each bind looks its child views up by id again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;

        ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }
    }

    /**
     * Copies into the existing list rather than replacing it. newData is copied first, so passing
     * this same list keeps its entries.
     */
    public void updateData (ArrayList<Object> newData){
        newData = new ArrayList<>(newData);
        data.clear();
        for ( Object o: newData ){
            data.add(o);
        }
        // Redraws every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

}

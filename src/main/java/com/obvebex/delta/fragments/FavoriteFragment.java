/*
 * Lists the favourite devices stored in the database and lets the user reorder, delete and open
 * them. onCreate loads and sorts the list and wraps it in the adapter before onViewCreated
 * attaches that adapter; the sort menu and the delete buttons then change the same list in place
 * and refresh the adapter. Tapping a thermostat opens its screen at once. Any other device starts
 * a history request for "Today", whose result comes back through onResult, is parsed into charges
 * and opens the plug screen with their totals. A tap also sets a flag so the next onResume reloads
 * the favourites from the database.
 */
package com.obvebex.delta.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.fragment.activity.ThermostatDetailsActivity;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.ui.adpters.FavouritesAdapter;
import com.obvebex.delta.views.popupwindow.ActionItem;
import com.obvebex.delta.views.popupwindow.PopupWindowMenu;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, HistoryCallbackListener {
    
    private ListView mFavouritesList;
    
    /**
     * Backing list shared with the adapter; sorting and deleting change it in place, so the
     * adapter only needs notifyDataSetChanged afterwards.
     */
    private List<Device> devices;
    
    private FavouritesAdapter adapter;
    
    private DataBaseHelper helper;
    
    /**
     * Delete button and arrow of the last long-pressed row, kept so that only one row shows its
     * delete button at a time.
     */
    private Button lastDeleteButton;
    
    private ImageView lastArrow;

    private ActionItem byAlphabet;
    private ActionItem byType;
    /**
     * Menu positions: the click handler switches on the position, so these must match the order in
     * which initPopup adds the items.
     */
    private static final int BY_ALPHABET = 0;
    private static final int BY_TYPE = 1;

    /**
     * Set by a row tap and cleared by onResume, which then reloads favourites that may have
     * changed while the detail screen was open.
     */
    private boolean isResumed = false;

    private ImageButton mFavouritesSort;
    private PopupWindowMenu popupMenu;

    /**
     * Metering type of the last tapped device, read again in onResult for the parser and the plug
     * screen.
     */
    private String type;

    private Device selectedDevice;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_fragment_layout, null);
        return view;
    }    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPopup();
        mFavouritesList = (ListView) view.findViewById(R.id.favourites_list);
        mFavouritesList.setOnItemClickListener(this);
        mFavouritesList.setOnItemLongClickListener(this);
        // adapter was created in onCreate, which runs before this method, so it is already set
        // here.
        mFavouritesList.setAdapter(adapter);
        mFavouritesSort = (ImageButton) view.findViewById(R.id.favourites_sort);
        mFavouritesSort.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupMenu.show(v);
                
            }
        });
    }

    private void initPopup() {
        byAlphabet = new ActionItem(BY_ALPHABET, getResources().getString(R.string.favourite_sort_by_alpabet));
        byType = new ActionItem(BY_TYPE, getResources().getString(R.string.favourite_sort_by_type));
        popupMenu = new PopupWindowMenu(getActivity(), 1);
        popupMenu.addActionItem(byAlphabet);
        popupMenu.addActionItem(byType);
        popupMenu.setOnActionItemClickListener(new com.obvebex.delta.views.popupwindow.PopupWindowMenu.OnActionItemClickListener() {
            
            @Override
            public void onItemClick(PopupWindowMenu source, int pos, int actionId) {
                // pos is the row in the menu: 0 for byAlphabet and 1 for byType, matching the
                // order in which they were added.
                switch (pos) {
                case BY_ALPHABET:
                    Collections.sort(devices, new AlphabetComparator());
                    break;
                    
                case BY_TYPE:
                    Collections.sort(devices, new TypeComparator());
                    break;

                default:
                    break;
                }
                // The sort only moved items within the list the adapter holds, so a refresh is
                // enough.
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        helper = DataBaseHelper.getInstance(getActivity());
        devices = helper.getAllFavourites();
        // Sorted before the adapter wraps it, so the first display is already in name order.
        Collections.sort(devices, new AlphabetComparator());
        adapter = new FavouritesAdapter(getActivity(), R.layout.favourites_list_element, devices);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A fresh list and adapter replace the old ones; the reloaded list is not sorted here and
        // keeps the order the database returns.
        if (isResumed) {
            devices = helper.getAllFavourites();
            adapter = new FavouritesAdapter(getActivity(), R.layout.favourites_list_element, devices);
            mFavouritesList.setAdapter(adapter);
            isResumed = false;
        } 
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        
        // Hide the previous row's delete button and bring back its arrow before showing this
        // row's.
        if (lastDeleteButton != null) {
            lastDeleteButton.setVisibility(View.GONE);
            lastArrow.setVisibility(View.VISIBLE);
        }
        final Device device = (Device)parent.getAdapter().getItem(position);

        final Button delete = (Button)view.findViewById(R.id.favourites_delete_btn);
        final ImageView arrow = (ImageView)view.findViewById(R.id.favourites_arrow_icon);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is updated first, then the in-memory list, then the list view; the
                // button on this row's view is hidden afterwards.
                helper.deleteFavouriteDevice(device);
                devices.remove(device);
                adapter.notifyDataSetChanged();
                delete.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
            }
        });
        arrow.setVisibility(View.GONE);
        lastDeleteButton = delete;
        lastArrow = arrow;
        // The long press is handled, so lifting the finger does not also open the device.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Makes the next onResume reload the favourites.
        isResumed = true;
        selectedDevice = (Device)parent.getAdapter().getItem(position);
        
        type =  selectedDevice.getMeteringType();
        
        // Thermostats open their screen directly with the device found among all devices by id, so
        // no history request or onResult follows.
        if (selectedDevice.getMeteringType().equals("thermostat")) {
            Intent intent = new Intent(getActivity(), ThermostatDetailsActivity.class);
            intent.putExtra("device", ObvebexApplication.findDeviceFromAllById(selectedDevice.getDeviceId()));
            startActivity(intent);
        } else {
            // This fragment is the callback, so the history result arrives in onResult.
            GetDeviceHistoryPerQuaterTask chargeTask = new GetDeviceHistoryPerQuaterTask(getActivity(), selectedDevice.getDeviceId(), "Today", this);
            chargeTask.startTask();
        }
        
    }

    @Override
    public void onResult(String result, boolean status, int type) {

        // When the request fails, returns nothing or cannot be read, no screen is opened.
        if (status && result != null) {

            ChargePullParser parser = new ChargePullParser(result, this.type);
            List<Charge> charges = null;
            try {
                parser.parse();
                charges = parser.getCharges();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            /** Start new activity with charges */

            Bundle bundle = new Bundle();
            // Looked up with findDeviceById, while thermostats use findDeviceFromAllById.
            bundle.putParcelable("device",ObvebexApplication.findDeviceById(selectedDevice.getDeviceId()));
            float value = 0;
            float average = 0;
            // Values and averages are each summed: values "1.5" and "2.0" give 3.5, and averages
            // "0.5" and "0.7" give 1.2. An empty list gives 0 for both.
            for(Charge charge : charges){
                value += Float.parseFloat(charge.getValue());
                average += Float.parseFloat(charge.getAverage());
            }
            bundle.putFloat("device_usage_value", value);
            bundle.putFloat("device_value_average",average);
            bundle.putString("type", this.type);
            
            Intent intent = new Intent(getActivity(), PlugDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }
    
    /**
     * Order keys are compared as strings, so numeric keys sort by their digits: 10 comes before 9
     * because '1' precedes '9'.
     */
    private class TypeComparator implements Comparator<Device> {
        
        public int compare(Device lhs, Device rhs) {
            return String.valueOf(lhs.getOrderKey()).compareTo(String.valueOf(rhs.getOrderKey()));
        }
    }
    
    /**
     * Both names are lower-cased, so case is ignored: "apple" sorts before "Banana", which plain
     * compareTo would put first.
     */
    private class AlphabetComparator implements Comparator<Device> {

        @Override
        public int compare(Device lhs, Device rhs) {
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
        
    }
    
}

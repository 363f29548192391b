/*
 * Shows a list of ResultSubModel trips as rows, inflating the your_rides_item layout and filling
 * its date, start, end and cost text views from each trip.
 */
package com.velleren.sawaqcaptain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class YourRidesAdapter extends ArrayAdapter<ResultSubModel> {

    public YourRidesAdapter(Context context, ArrayList<ResultSubModel> trips){
        // The layout resource id is 0 because getView inflates its own row layout and never relies
        // on ArrayAdapter's default view creation.
        super(context, 0 , trips);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultSubModel currentTrip = getItem(position);
        // A recycled row is reused as is; only a missing one is inflated, without attaching it,
        // because the parent adds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.your_rides_item, parent, false);
        }

        TextView dateTextView = convertView.findViewById(R.id.history_row_date);
        TextView startTextView = convertView.findViewById(R.id.history_row_start_place);
        TextView endTextView = convertView.findViewById(R.id.history_row_end_place);
        TextView costTextView = convertView.findViewById(R.id.history_row_cost);

        // On a null item nothing is set, so a recycled row keeps the text from its earlier trip.
        if (currentTrip != null) {
            startTextView.setText(currentTrip.getStart_place());
            endTextView.setText(currentTrip.getEnd_place());
            dateTextView.setText(currentTrip.getDate_added());
            costTextView.setText(currentTrip.getTotal_price());
        }

        return convertView;
    }




}

/*
 * Shows the captain's trip history as a paged list that loads more as the user scrolls toward the
 * end. historyRequest increments page and posts it with the captain id. The first response that
 * has a body and trips sets pageCount, and once page reaches that number the next call sets finish
 * instead of sending a request. Each trip's start and end coordinates are turned into address
 * lines through Geocoder before the trips are appended to tripsArray, the list the adapter
 * displays.
 */
package com.velleren.sawaqcaptain;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class YourRides extends BaseActivity {

    ListView lv_history;
    YourRidesAdapter ridesAdapter;
    ProgressBar progress_history;
    LinearLayout img_empty_history;
    /**
     * page holds the last page requested, so the first request asks for page 1. pageCount stays -1
     * until a response reports it. With pageCount 3, pages 1, 2 and 3 are fetched, and the next
     * trigger sets finish.
     */
    int page = 0, pageCount = -1;
    boolean finish = false;
    /**
     * The adapter is given this same list instance, so addAll followed by notifyDataSetChanged is
     * enough to show new rows.
     */
    ArrayList<ResultSubModel> tripsArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_rides);
        lv_history = findViewById(R.id.history_lv);
        progress_history = findViewById(R.id.history_progress);
        img_empty_history = findViewById(R.id.empty_history);

        ridesAdapter = new YourRidesAdapter(YourRides.this, tripsArray);
        lv_history.setAdapter(ridesAdapter);
        // The first page is requested up front, because the scroll listener only fires near the
        // end of a list that already has rows.
        historyRequest();

        lv_history.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // For example, with 10 rows, the first visible row at 3 and 6 rows on screen, 3 + 6 +
            // 1 equals 10, so the next page is requested.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last visible row is one short of the end. The progress bar shows
                // while a page is on its way, so no second request goes out before it returns.
                if ((firstVisibleItem + visibleItemCount) + 1 == totalItemCount && !finish
                        && progress_history.getVisibility() != View.VISIBLE) {

                    historyRequest();

                }

            }
        });

    }

    public void historyRequest() {

        // When the last known page has already been fetched, the flag is set and the scroll
        // listener stops calling this method.
        if (page == pageCount) {
            finish = true;

        } else {

            page++;
            // The visible progress bar is also the guard the scroll listener checks before
            // starting another request.
            progress_history.setVisibility(View.VISIBLE);

            ResultSubModel resultSubModel = new ResultSubModel();
            resultSubModel.setCaptin_id(getFromSharedPrefrence("CURRENT_ID"));
            resultSubModel.setPage(String.valueOf(page));


            WebServiceFunctions.getHistory(resultSubModel).enqueue(new Callback<ResultModel>() {
                @Override
                public void onResponse(Call<ResultModel> call, Response<ResultModel> response) {
                    ResultModel resultModel = response.body();
                    if (resultModel == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    // pageCount is set only once. If the first page holds no trips it stays -1,
                    // the empty view is shown, and later triggers keep asking for further pages.
                    if (pageCount == -1) {

                        if (resultModel.getProduct().size() == 0) {

                            img_empty_history.setVisibility(View.VISIBLE);

                        } else {

                            // The page count arrives as a string and is parsed to compare with
                            // page.
                            pageCount = Integer.parseInt(resultModel.getPagesCount());
                        }

                    }

                    // The bar is hidden before the success check, so the scroll guard is lifted
                    // whichever branch follows.
                    progress_history.setVisibility(View.GONE);
                    if (resultModel.getSuccess().equals("1")) {


                        ArrayList<ResultSubModel> historyArray = resultModel.getProduct();

                        // The coordinates arrive as strings. Each trip needs two geocoder lookups
                        // before the page is added.
                        for (int i = 0; i < historyArray.size(); i++) {
                            ResultSubModel trip = historyArray.get(i);
                            trip.setStart_place(getAddress(Double.parseDouble(trip.getStart_lat()), Double.parseDouble(trip.getStart_long())));
                            trip.setEnd_place(getAddress(Double.parseDouble(trip.getEnd_lat()), Double.parseDouble(trip.getEnd_long())));

                        }

                        tripsArray.addAll(historyArray);
                        ridesAdapter.notifyDataSetChanged();


                    } else {
                        makeToast(resultModel.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResultModel> call, Throwable t) {
                    // On failure the empty view is shown and the bar hidden, so a later scroll can
                    // send another request.
                    img_empty_history.setVisibility(View.VISIBLE);
                    progress_history.setVisibility(View.GONE);
                    makeToast(R.string.something_wrong);
                }
            });
        }
    }

    /**
     * Returns the first address line of the first result for the point. It returns an empty string
     * when there is no result or when the lookup throws IOException.
     */
    public String getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String address = "";

        try {
            // Asks for one result at most, because only the first is used.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return address;
    }
}

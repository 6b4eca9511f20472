/*
 * Every resume starts OrderLoadTask. It shows the loading dialog, posts stored credentials from
 * Prefs on a background thread, then parses the JSON reply on the main thread. A success value of
 * "1" clears and refills the shared pending list in reverse order, refreshes the adapter and saves
 * the returned status. A value of "5" logs out, and any other value shows the server's msg in a
 * snackbar. Tapping a row opens PendingDetailsActivity and records the tapped index in
 * ApiConstants.selectedIndex, which that screen shares.
 */
package app.balance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TrackAdapter;
import app.models.PendingItem;
import app.util.ActivityLoader;
import app.util.ApiConstants;
import app.util.ApiHelper;
import app.util.Prefs;

import com.google.android.material.snackbar.Snackbar;
import com.ixdera.PendingDetailsActivity;
import com.ixdera.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pending order list fetched by a POST request and kept in the shared
 * ApiConstants.pendingItems.
 */
public class OrdersFragment extends Fragment implements View.OnClickListener, TrackAdapter.OnTrackClickListener {


  public OrdersFragment() {
  }


  public TrackAdapter recyclerAdapter;

  // false while the pending list is being loaded
  public boolean loadFinished;

  public LinearLayout mainLayout;

  public RecyclerView recyclerView;
  public Prefs preferences;
  public ActivityLoader loadingDialog;

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every return to the fragment, including coming back from the details screen, so the
    // list is fetched again each time. onCreateView has already run by then, so the dialog and
    // adapter exist.
    new OrderLoadTask().execute();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_order, container, false);

    loadingDialog = new ActivityLoader(getActivity());
    preferences = new Prefs(getActivity());
    mainLayout = view.findViewById(R.id.mainView);
    recyclerView = view.findViewById(R.id.recycler_view);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    // The adapter gets ApiConstants.pendingItems, the same list the load task clears and refills.
    recyclerAdapter = new TrackAdapter(getActivity(), ApiConstants.pendingItems);
    recyclerView.setAdapter(recyclerAdapter);
    recyclerAdapter.listener = this;

    return view;
  }

  @Override public void onItemClick(int position) {

    startActivity(new Intent(getActivity(), PendingDetailsActivity.class));
    // The new activity is created only after this click handler returns on the main thread, so the
    // index is set before that screen starts.
    ApiConstants.selectedIndex = position;
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

    }
  }

  public class OrderLoadTask extends AsyncTask<String, Void, String> {
    /**
     * Starts empty so a failed request hands "" to onPostExecute, where new JSONObject("") throws
     * JSONException. That is caught and printed, leaving the list unchanged and showing no
     * message.
     */
    public String response = "";

    @Override public String doInBackground(String... strings) {

      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.connectTimeout(ApiConstants.CONNECT_TIMEOUT, TimeUnit.SECONDS);
      builder.readTimeout(ApiConstants.WRITE_TIMEOUT, TimeUnit.SECONDS);
      builder.writeTimeout(ApiConstants.READ_TIMEOUT, TimeUnit.SECONDS);
      OkHttpClient client = builder.addInterceptor(ApiHelper.API_BASE).build();


      FormBody.Builder formBuilder = new FormBody.Builder();
      formBuilder.add("payment_type_select", "2");
      // Prefs values are read on the background thread and sent with a fixed payment_type_select
      // of "2".
      formBuilder.add("accesstoken", preferences.getString("ACCESSTOKEN"));
      formBuilder.add("device_id", preferences.getString("DEVICE_ID"));
      formBuilder.add("marchantid", preferences.getString("USERID"));
      formBuilder.add("marchent_user_id", preferences.getString("marchent_user_id"));
      formBuilder.add("marchent_type", preferences.getString("marchent_type"));

      Request request = new Request.Builder()
          .url("https://www.store.example/apitrackmarchantv7/get_track_pending_list")
          .method("POST", formBuilder.build())
          .build();

      try {

        ApiHelper.bodyToString(request.body());

        Call call = client.newCall(request);
        Response httpResponse = call.execute();

        // Reads the whole reply body into memory as one string.
        response = httpResponse.body().string();
      } catch (Exception e) {
        // Marks loading as done even when the request fails. onPostExecute sets it again in every
        // case.
        loadFinished = true;
        e.printStackTrace();
      }

      return response;
    }


    @Override public void onPostExecute(String s) {

      super.onPostExecute(s);
      // The dialog is dismissed before parsing, so it closes whatever the reply contains.
      loadingDialog.dismiss();
      loadFinished = true;

      try {
        JSONObject jsonObject = new JSONObject(s);

        jsonObject.toString(1);

        // optJSONArray yields null when data is missing or not an array, which is why the loop is
        // guarded below.
        JSONArray array=jsonObject.optJSONArray("data");

        // optString returns "" for a missing key, so a reply without success falls to the last
        // branch and shows msg, which is also "" if absent.
        if (jsonObject.optString("success").equalsIgnoreCase("1")) {
          // The list is cleared before the null check, so a success reply without a data array
          // empties the list on screen.
          ApiConstants.pendingItems.clear();
          if (array != null) {
            for (int i = 0; i < array.length(); i++) {
              JSONObject object=array.optJSONObject(i);
              PendingItem model = new PendingItem();
              model.packageNumber = object.optString("package_number");
              object.optString("track_state");
              model.packagePrice = object.optString("gross_ammount");
              model.createdAt = object.optString("date_add");
              model.customerName = object.optString("customer_name");
              model.customerPhone = object.optString("customer_phone_number");
              model.additionalNumber = object.optString("additional_number");
              model.addressReceived = object.optString("customer_address");
              model.cityEng = object.optString("package_city");
              model.cityAr = object.optString("package_city_ar");
              model.provinceEng = object.optString("province");
              model.provinceAr = object.optString("province_ar");
              model.packageDetails = object.optString("package_details");
              model.addressSendFromEng = object.optString("address_from");
              model.addressSendFromAr = object.optString("addresss_from_ar");
              model.trackId = object.optString("track_id");
              model.editable = ApiHelper.getStringOrZero(object,"editable");

              ApiConstants.pendingItems.add(model);

            }
            // Reverses the whole filled list, so server order A, B, C is displayed as C, B, A.
            Collections.reverse(ApiConstants.pendingItems);
          }
          // The adapter holds this same list object, so notifying it is enough to redraw the new
          // contents.
          recyclerAdapter.notifyDataSetChanged();

          String status = ApiHelper.getStringOrEmpty(jsonObject, "status");

          // save client status
          SharedPreferences sharedPreferences = preferences.prefs;
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("MERCHANT_STATUS", status);
          // commit writes synchronously on the main thread, so MERCHANT_STATUS is stored before
          // this method continues.
          editor.commit();

        } else if (jsonObject.optString("success").equalsIgnoreCase("5")) {
          (new ApiHelper()).logout(getActivity());
        } else {

          // The snackbar is anchored on the fragment's main layout and shows the server's msg
          // text.
          Snackbar snackbar = Snackbar.make(mainLayout, jsonObject.optString("msg"), Snackbar.LENGTH_LONG);
          View sbView = snackbar.getView();
          // snackbar_text is the text view inside the Material snackbar layout, recolored white
          // here.
          TextView textView = sbView.findViewById(R.id.snackbar_text);
          textView.setTextColor(Color.WHITE);

          snackbar.show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override public void onPreExecute() {

      super.onPreExecute();
      // onPreExecute runs on the main thread before doInBackground, so the dialog is visible and
      // loadFinished is false before the request starts.
      loadingDialog.show(getActivity());
      loadFinished = false;
    }


  }


}

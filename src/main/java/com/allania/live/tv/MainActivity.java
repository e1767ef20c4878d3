/*
 * Builds the home screen: a toolbar, banner ads, a button and a menu item that open the same
 * messaging link, and two three-column grids of channels. onCreate wires the views and starts
 * loadTvChannels. Its response callback then calls loadWebChannels, so the two requests run one
 * after the other and never overlap. Both requests wrap a RequestEncryptor payload in an encrypted
 * "data" form field and read a "heroes" array from the reply. An ad dialog is shown over the
 * screen while the requests run, and onDestroy dismisses it.
 */
package com.allania.live.tv;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.allania.live.tv.adapter.TvChannelAdapter;
import com.allania.live.tv.adapter.WebChannelAdapter;
import com.allania.live.tv.util.ApiConstants;
import com.allania.live.tv.util.MessageHelper;
import com.allania.live.tv.util.RequestEncryptor;
import com.allania.live.tv.model.TvChannel;
import com.allania.live.tv.model.WebChannel;

import java.util.ArrayList;
import java.util.List;

import king.tamil.tv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class MainActivity extends AppCompatActivity
{
    /**
     * Shared base for both requests: loadTvChannels appends "api.php?tv" and loadWebChannels
     * appends "api.php?web".
     */
    String baseUrl = "http://api.example/Apps/Tv/Channels/";

    /**
     * Filled from the TV response; items are appended without clearing, and the list is created in
     * onCreate before the request starts.
     */
    private List<TvChannel> tvChannels;
    private RecyclerView tvGrid;
    private ProgressBar tvProgress;
    /**
     * Null until the TV response is parsed, so onCreate binds the grid to null and it shows no
     * cells until loadTvChannels installs a real adapter.
     */
    private RecyclerView.Adapter tvAdapter;
    private List<WebChannel> webChannels;
    private RecyclerView webGrid;
    private ProgressBar webProgress;
    private RecyclerView.Adapter webAdapter;
    Button adButton;
    private MessageHelper messageHelper;
    /**
     * Set by showAdDialog during onCreate, so it is non-null by the time the close button or
     * onDestroy use it.
     */
    private Dialog dialog;



    /**
     * Splits a fixed gap among the cells of each row so every column keeps the same width. Each
     * cell gives up part of the spacing on its left and right, and the left and right parts of
     * neighbouring cells add up to one full spacing.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration
    {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge)
        {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 15: column 0 gets left 15 and right 5,
                // column 1 gets 10 and 10, column 2 gets 5 and 15. The inner gaps are 5+10 and
                // 10+5, both 15, and the outer edges are 15 too.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top margin, while every cell gets a bottom one, so the
                // space between rows is one spacing and the grid has a margin above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 3 and spacing 15: column 0 gets left 0 and right
                // 10, column 1 gets 5 and 5, column 2 gets 10 and 0. Inner gaps are still 15, and
                // the outer edges are 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get the gap on top, so no space appears above the first row
                // or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Scales by the display density and rounds to whole pixels; for example, 5 dp at density 3.0
     * gives 15 px.
     */
    private int dpToPx(int dp)
    {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        //get message helper object
        messageHelper = new MessageHelper(this);




        // Each banner gets its own AdRequest and loads on its own.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView mAdView5 = (AdView) findViewById(R.id.adView5);
        AdRequest adRequest5 = new AdRequest.Builder().build();
        mAdView5.loadAd(adRequest5);


        adButton = (Button) findViewById(R.id.buttonad);
        adButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                // Opened through ACTION_VIEW, so whatever app handles the link receives it; the
                // menu's help item uses the same link with a different subject extra.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.putExtra(Intent.EXTRA_SUBJECT,"Tamil Live TV_ad");
                i.setData(Uri.parse("https://api.whatsapp.com/send?phone=000000000000&text=Add%20My%20Tv%20Channel%20In%20Your%20King%20Tamil%20Tv%20App"));
                startActivity(i);
            }
        });
        tvProgress = (ProgressBar) findViewById(R.id.pro);
        tvGrid = (RecyclerView) findViewById(R.id.recycler);
        // Both grids use three columns with a 5 dp gap that includes the outer edges, matching the
        // spanCount given to the decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        tvGrid.setLayoutManager(layoutManager);
        tvGrid.addItemDecoration(new MainActivity.GridSpacingDecoration(3, dpToPx(5), true));
        tvGrid.setItemAnimator(new DefaultItemAnimator());
        tvGrid.setAdapter(tvAdapter);
        tvChannels = new ArrayList<>();
        // Only the TV request starts here; the web request is started from its response callback.
        loadTvChannels();

        webProgress = (ProgressBar) findViewById(R.id.pro3);
        webGrid = (RecyclerView) findViewById(R.id.recycler3);
        GridLayoutManager layoutManager3 = new GridLayoutManager(this, 3);
        webGrid.setLayoutManager(layoutManager3);
        webGrid.addItemDecoration(new MainActivity.GridSpacingDecoration(3, dpToPx(5), true));
        webGrid.setItemAnimator(new DefaultItemAnimator());
        webGrid.setAdapter(webAdapter);
        // Created here, before loadWebChannels can run, because that method is called only from
        // the TV response callback.
        webChannels = new ArrayList<>();
        // Shown last, so the dialog covers the grids while their requests are still running.
        showAdDialog();



    }

    /**
     * Inflates the ad dialog layout, loads a banner inside it, and shows it as a modal dialog
     * whose close button appears only after a delay.
     */
    private void showAdDialog()
    {
        View promptView = LayoutInflater.from(this).inflate(R.layout.admob_dialog, null);



        // Kept in a field so the click listener and onDestroy can reach the same dialog.
        dialog = new Dialog(this, R.style.CustomAlertDialog);
        dialog.setContentView(promptView);


        final Button ok_btn = (Button) promptView.findViewById(R.id.cancel_btn);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        final AdView mAdView = (AdView) promptView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // With cancel and outside touch both off, Back and taps outside are ignored, and the close
        // button is the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // the close button appears only after a short delay
        ok_btn.setVisibility(View.GONE);
        // The button is hidden right after show and made visible 2600 ms later, so the ad stays up
        // for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ok_btn.setVisibility(View.VISIBLE);
            }
        }, 2600);

    }

    @Override
    protected void onDestroy()
    {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the help item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.nav_help)
        {


            Intent i = new Intent(Intent.ACTION_VIEW);
            i.putExtra(Intent.EXTRA_SUBJECT,"Tv_app");
            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=000000000000&text=Add%20My%20Tv%20Channel%20In%20Your%20King%20Tamil%20Tv%20App"));
            startActivity(i);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows the TV progress bar, posts the "Home_list1" request, and fills tvChannels from the
     * reply. Every success path, including a parse error, then calls loadWebChannels. A failed
     * request does not, so the web grid stays empty in that case.
     */
    private void loadTvChannels()
    {
        tvProgress.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Gson turns the RequestEncryptor's fields into a JSON object, "method_name" is added, and
        // the whole text is passed through RequestEncryptor.encrypt and sent as form field "data".
        JsonObject requestJson = (JsonObject)new Gson().toJsonTree(new RequestEncryptor(this));
        requestJson.addProperty("method_name", "Home_list1");
        params.put("data", RequestEncryptor.encrypt(requestJson.toString()));
        // The response handler is created on the main thread, so its callbacks run there and can
        // change views directly.
        client.post(baseUrl+"api.php?tv", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (MainActivity.this != null)
                {
                    Log.d("Response", new String(responseBody));
                    String response = new String(responseBody);
                    try {
                        String status, message;
                        JSONObject jsonResponse = new JSONObject(response);

                        //if there is an error on response
                        if (jsonResponse.has(ApiConstants.ERROR_KEY))
                        {
                            // An error reply must carry both "status" and "message"; if either is
                            // missing, getString throws and control jumps to the catch block.
                            status = jsonResponse.getString("status");
                            message = jsonResponse.getString("message");

                            //status "-2" is shown as an error
                            if (status.equals("-2"))
                            {
                                messageHelper.showErrorMessage(message);
                            }
                            else //other error code
                            {
                                messageHelper.showMessage(message);
                            }
                            tvProgress.setVisibility(View.GONE);
                            // The web request still runs after an error reply, so one failing list
                            // does not keep the other from loading.
                            loadWebChannels();
                        }
                        else
                        {
                            // Each element of "heroes" needs string fields name, about and image.
                            // A missing field throws midway, so no adapter is built and the grid
                            // stays empty, although earlier items remain in tvChannels.
                            JSONArray tvJsonArray = jsonResponse.getJSONArray("heroes");
                            for(int index= 0; index < tvJsonArray.length(); index++)
                            {
                                JSONObject tvJsonObject = tvJsonArray.getJSONObject(index);
                                TvChannel tvItem = new TvChannel(
                                        tvJsonObject.getString("name"),
                                        tvJsonObject.getString("about"),
                                        tvJsonObject.getString("image")
                                );
                                tvChannels.add(tvItem);
                            }

                            // A new adapter is built over the whole list with the application
                            // context, then swapped into the grid in place of the null one.
                            tvAdapter = new TvChannelAdapter(tvChannels, getApplicationContext());
                            tvGrid.setAdapter(tvAdapter);
                            tvProgress.setVisibility(View.GONE);
                            loadWebChannels();

                        }
                    } catch (JSONException exception) {
                        // A malformed reply hides the progress bar, shows the generic retry
                        // message and still continues to the web request.
                        exception.printStackTrace();
                        tvProgress.setVisibility(View.GONE);
                        messageHelper.showMessage(getString(R.string.failed_try_again));
                        loadWebChannels();
                        return;
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached on a transport error or an error HTTP status; loadWebChannels is not
                // called from here.
                tvProgress.setVisibility(View.GONE);
                messageHelper.showMessage(MainActivity.this.getResources().getString(R.string.failed_try_again));
            }

        });
    }

    /**
     * Same request and reply handling as loadTvChannels, but with "Home_list3" and "api.php?web",
     * filling the web grid. It is the last step of the chain and starts no further request.
     */
    private void loadWebChannels()
    {
        webProgress.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JsonObject requestJson = (JsonObject)new Gson().toJsonTree(new RequestEncryptor(this));
        requestJson.addProperty("method_name", "Home_list3");
        params.put("data", RequestEncryptor.encrypt(requestJson.toString()));
        client.post(baseUrl+"api.php?web", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (MainActivity.this != null)
                {
                    Log.d("Response", new String(responseBody));
                    String response = new String(responseBody);
                    try {
                        String status, message;
                        JSONObject jsonResponse = new JSONObject(response);

                        //if there is an error on response
                        if (jsonResponse.has(ApiConstants.ERROR_KEY))
                        {
                            status = jsonResponse.getString("status");
                            message = jsonResponse.getString("message");

                            //status "-2" is shown as an error
                            if (status.equals("-2"))
                            {
                                messageHelper.showErrorMessage(message);
                            }
                            else //other error code
                            {
                                messageHelper.showMessage(message);
                            }
                            // Only the progress bar is hidden on an error reply; the grid keeps
                            // its null adapter.
                            webProgress.setVisibility(View.GONE);
                        }
                        else
                        {
                            JSONArray webJsonArray = jsonResponse.getJSONArray("heroes");
                            for(int index= 0; index < webJsonArray.length(); index++)
                            {
                                JSONObject webJsonObject = webJsonArray.getJSONObject(index);
                                WebChannel webItem = new WebChannel(
                                        webJsonObject.getString("name"),
                                        webJsonObject.getString("about"),
                                        webJsonObject.getString("image")
                                );
                                webChannels.add(webItem);
                            }

                            // The web grid gets its adapter only here, once every element has been
                            // parsed.
                            webAdapter = new WebChannelAdapter(webChannels, getApplicationContext());
                            webGrid.setAdapter(webAdapter);
                            webProgress.setVisibility(View.GONE);

                        }
                    } catch (JSONException exception) {
                        // A parse failure only hides the progress bar and shows the retry message.
                        exception.printStackTrace();
                        webProgress.setVisibility(View.GONE);
                        messageHelper.showMessage(getString(R.string.failed_try_again));
                        return;
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure hides the spinner and shows the generic retry message.
                webProgress.setVisibility(View.GONE);
                messageHelper.showMessage(MainActivity.this.getResources().getString(R.string.failed_try_again));
            }

        });
    }
}

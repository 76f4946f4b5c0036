/*
 * Lists VPN server countries from a JSON string saved in shared preferences, split into a free
 * list and a premium list, and returns the picked country to the caller as an activity result.
 * Selection depends on the stored user type: a "free" user who taps a premium entry is sent to
 * GetPremiumActivity instead, and this screen stays open. The two adapters receive the same list
 * objects that setupServerList fills after the adapters are attached.
 */
package com.app.indiavpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.indiavpn.adapter.AdapterCountryList;
import com.app.indiavpn.interfaces.onClick;
import com.app.indiavpn.interfaces.onCountrySelected;
import com.app.indiavpn.model.CountryBean;
import com.app.indiavpn.utils.AnimTransaction;
import com.app.indiavpn.utils.ApplicationGlobles;
import com.app.indiavpn.utils.MySharedPreferencesData;
import com.app.indiavpn.utils.NoInternetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgBack;
    RelativeLayout relMore;
    RecyclerView rvFreeServerList;
    RecyclerView rvPremiumServerList;
    MySharedPreferencesData mySharedPreferencesData;
    AdapterCountryList adapterFreeServer;
    AdapterCountryList adapterPremiumServer;
    /**
     * Both lists are passed by reference to the adapters in init and are only added to by
     * setupServerList.
     */
    List<CountryBean> freeCountryBeanList = new ArrayList<>();
    List<CountryBean> premiumCountryBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        init();
    }

    private void init() {
        // Without a connection, init shows the retry dialog and returns, leaving every view and
        // list unset until a retry succeeds.
        if (!ApplicationGlobles.isConnectingToInternet(this)) {
            new NoInternetDialog(this, new onClick() {
                @Override
                public void onClickListener() {
                    init();
                }
            }).show();
            return;
        }
        mySharedPreferencesData = new MySharedPreferencesData(this);

        relMore = findViewById(R.id.relMore);
        imgBack = findViewById(R.id.imgBack);
        rvFreeServerList = findViewById(R.id.rvFreeServerList);
        rvPremiumServerList = findViewById(R.id.rvPremiumServerList);

        adapterFreeServer = new AdapterCountryList(this, freeCountryBeanList, new onCountrySelected() {
            @Override
            public void onCountrySelect(String country_name, int pos) {

                if("free".equalsIgnoreCase(mySharedPreferencesData.getUserType()) && "paid".equalsIgnoreCase(freeCountryBeanList.get(pos).getFree_paid())){
                    startActivity(new Intent(ServersActivity.this,GetPremiumActivity.class));
                }else {
                    // The result carries the entry's country and free_paid values as the extras
                    // "country_name" and "country_type"; finish returns it to the caller.
                    Intent intent = new Intent();
                    intent.putExtra("country_name", freeCountryBeanList.get(pos).getCountry());
                    intent.putExtra("country_type", freeCountryBeanList.get(pos).getFree_paid());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });

        rvFreeServerList.setAdapter(adapterFreeServer);

        adapterPremiumServer = new AdapterCountryList(this, premiumCountryBeanList, new onCountrySelected() {
            @Override
            public void onCountrySelect(String country_name, int pos) {

                // Any user whose type is "free" is redirected to purchase, whatever the entry;
                // every other type, including an unset one, gets the result.
                if ("free".equalsIgnoreCase(mySharedPreferencesData.getUserType())) {
                    startActivity(new Intent(ServersActivity.this, GetPremiumActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("country_name", premiumCountryBeanList.get(pos).getCountry());
                    intent.putExtra("country_type", premiumCountryBeanList.get(pos).getFree_paid());
                    // setResult must run before onBackPressed, because the result is taken when
                    // the activity finishes.
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }

            }
        });

        rvPremiumServerList.setAdapter(adapterPremiumServer);

        relMore.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        setupServerList();
    }

    /**
     * Parses the saved JSON array, where each object must have "free_paid", "country" and
     * "country_flag". A free_paid of "paid" in any letter case puts the entry in the premium list
     * with signal quality 3; any other value puts it in the free list with quality 2. For example,
     * {"free_paid":"Paid",...} becomes a premium entry with quality 3.
     */
    private void setupServerList() {
        try {
            JSONArray jsonArray = new JSONArray(mySharedPreferencesData.getCountriesList());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountryBean countryBean = new CountryBean();
                countryBean.setFree_paid(jsonObject.getString("free_paid"));
                countryBean.setCountry(jsonObject.getString("country"));
                countryBean.setCountry_flag(jsonObject.getString("country_flag"));

                if (jsonObject.getString("free_paid").equalsIgnoreCase("paid")) {
                    countryBean.setSignalQuality(3);
                    premiumCountryBeanList.add(countryBean);
                }else {
                    countryBean.setSignalQuality(2);
                    freeCountryBeanList.add(countryBean);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the slide animation is applied once the activity has begun
        // finishing.
        AnimTransaction.animateSlideRight(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon reuses onBackPressed so it plays the same animation; the relMore row opens
        // ProfileActivity without closing this screen.
        if (v == imgBack) {
            onBackPressed();
        } else if (v == relMore) {
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }
}

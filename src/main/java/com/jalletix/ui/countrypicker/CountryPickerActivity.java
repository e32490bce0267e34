package com.jalletix.ui.countrypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.registration.RegistrationActivity;
import me.fenvimex2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the countries in the order of the country file; the one picked becomes the user's
 * country, with its dialling code and name, and the registration screen shows again.
 */
public class CountryPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private JSONObject countries = new JSONObject();
    private final List<String> isoCodes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker);

        try {
            // If the file cannot be read or parsed, countries stays empty and the list shows no
            // country.
            countries = new JSONObject(CountryCodeLoader.readJson(this));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> labels = new ArrayList<String>();
        Iterator<String> keys = countries.keys();
        while (keys.hasNext()) {
            String iso = keys.next();
            JSONObject country = countries.optJSONObject(iso);
            // Each value must be an object whose first key is the dialling code:
            // {"IN":{"91":"India"}} gives the label "India (+91)".
            String code = country.keys().next();
            // isoCodes and labels grow together, so one list position indexes both.
            isoCodes.add(iso);
            labels.add(country.optString(code) + " (+" + code + ")");
        }

        ListView list = (ListView) findViewById(R.id.countryList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position clicked indexes isoCodes in the same order as the labels shown.
        String iso = isoCodes.get(position);
        JSONObject country = countries.optJSONObject(iso);
        String code = country.keys().next();
        AppPreferences prefs = AppPreferences.getOrCreate(this);
        prefs.setCountry(iso);
        prefs.setCountryCode(code);
        prefs.setCountryName(country.optString(code));

        // back to the registration screen below, or a new one when the picker cleared the task
        Intent intent = new Intent(this, RegistrationActivity.class);
        // SINGLE_TOP hands the intent to a registration screen already on top instead of making
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The picker finishes itself too, so Back from registration does not return here.
        finish();
    }
}

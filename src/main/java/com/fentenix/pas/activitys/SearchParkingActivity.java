/*
 * Looks up places by keyword within the city stored under "city" and returns the chosen one's
 * coordinates to the caller. A keyboard search action or a voice result goes to search, which
 * starts a Baidu city POI search. onGetPoiResult fills pois and rebuilds the list from them, and
 * onItemClick maps a tapped row back to pois by its position. pois and the list rows are always
 * rebuilt together, so row i stands for pois[i].
 */
package com.fentenix.pas.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search that ParkingActivity starts for a result: searches the typed (or, with the
 * "VOICEEARCH" extra, spoken) words in the stored city and returns the chosen place as
 * "longitude" and "latitude" extras.
 */
public class SearchParkingActivity extends BaseActivity implements
        OnGetPoiSearchResultListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Matched in onActivityResult to pick out the speech recognizer's reply.
     */
    private static final int REQUEST_VOICE = 1;

    private EditText searchField;
    private ListView resultList;
    private PoiSearch poiSearch;
    private List<PoiInfo> pois = new ArrayList<PoiInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_parking);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("搜索地点");
        searchField = (EditText) findViewById(R.id.search_field);
        resultList = (ListView) findViewById(R.id.lv_before_search);
        resultList.setOnItemClickListener(this);
        findViewById(R.id.voice_search).setOnClickListener(this);
        // The listener is set before any search can start, so every result reaches onGetPoiResult.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query, but returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchField.getText().toString().trim());
                }
                return true;
            }
        });
        if (getIntent().getIntExtra("VOICEEARCH", 0) == 1) {
            startVoiceSearch();
        }
    }

    /**
     * Asks the system recognizer for free-form speech. When no recognizer is installed, the launch
     * throws ActivityNotFoundException and a toast is shown instead.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出地名");
        try {
            startActivityForResult(intent, REQUEST_VOICE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法使用语音搜索", Toast.LENGTH_LONG).show();
        }
    }

    private void search(String keyword) {
        // The city is read at each search, so a newly stored city takes effect at once. An empty
        // keyword is reported before a missing city.
        String city = PrefUtils.getString(this, "city");
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入地名", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, "无法获取城市信息，请重新定位", Toast.LENGTH_LONG).show();
        } else {
            poiSearch.searchInCity(new PoiCitySearchOption().keyword(keyword).pageCapacity(10)
                    .city(city));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> words = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is used; it is also put in the field so the user can edit
            // it and search again.
            if (words != null && words.size() > 0) {
                searchField.setText(words.get(0));
                search(words.get(0).trim());
            }
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Cleared first so that a failed or empty search also empties the list, instead of leaving
        // old rows whose positions no longer match pois.
        pois.clear();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                || result.getAllPoi() == null || result.getAllPoi().size() == 0) {
            Toast.makeText(this, "没有找到相关地名", Toast.LENGTH_LONG).show();
        } else {
            pois.addAll(result.getAllPoi());
        }
        List<String> names = new ArrayList<String>();
        for (PoiInfo poi : pois) {
            names.add(poi.name);
        }
        resultList.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_search_list_item,
                R.id.tv_search, names));
    }

    /**
     * Only city searches are started here, so there are no detail results to handle.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poi = pois.get(position);
        // A place without coordinates cannot be returned, so the screen stays open for another
        // choice.
        if (poi.location == null) {
            Toast.makeText(this, "无法获取该地址的经纬度信息，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("longitude", poi.location.longitude);
        data.putExtra("latitude", poi.location.latitude);
        // The caller reads the two doubles from this returned intent.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        startVoiceSearch();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Closing here sets no result, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

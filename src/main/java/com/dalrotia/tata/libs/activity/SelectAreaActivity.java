/*
 * Lets the user pick a city in two steps: first a province, then a city in it, and returns both to
 * the caller. loadData parses the bundled raw city resource on a background thread into a map
 * keyed "province" and "city", then posts the result to the UI thread, where bindList shows the
 * provinces. A province tap switches the shared type field to city mode and reloads the same
 * adapter with that province's cities. A city tap finishes with the chosen area and province name.
 * The back button and key reverse city mode before they close the screen.
 */
package com.dalrotia.tata.libs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.entity.Area;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 */
public class SelectAreaActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Mode flags held in type; they decide what a row tap and the back action do, and whether rows
     * show an arrow.
     */
    private final static int TYPE_PROVINCE = 1;
    private final static int TYPE_CITY = 2;

    private ImageView btnBack;
    private TextView labTitle;
    private ProgressBar progHeader;

    private ListView listView;
    /**
     * Created once and reused for both levels; reload swaps its list instead of building a new
     * adapter.
     */
    private AreaAdapter adapter = null;
    private int type = TYPE_PROVINCE;
    /**
     * Parsed data: "province" holds the top level and "city" holds every city, which getCitys
     * filters by code prefix.
     */
    private Map<String, List<Area>> areaSet;
    private String provinceName;
    /**
     * First visible province row when a province was opened; goback scrolls back to it.
     */
    private int lastPosition = 0;

    /**
     * Made on the UI thread, so loader threads post view updates through it.
     */
    private Handler mHandler = new Handler();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_select_area);

        initView();
        loadData();
	}
	
    private void initView() {

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        labTitle = (TextView) findViewById(R.id.labTitle);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);

        listView = (ListView) findViewById(R.id.ListView01);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, final long id) {
                final Area item = adapter.getItem(position);

                // Province tap: filter the cities by the first two code characters, so a province
                // code of 440000 keeps cities whose codes start with "44".
                if (type == TYPE_PROVINCE) {
                    type = TYPE_CITY;
                    provinceName = item.Name;
                    // Saved before the list is swapped, since the swap and setSelection(0) lose
                    // the province scroll position.
                    lastPosition = listView.getFirstVisiblePosition();

                    adapter.reload(getCitys(
                            areaSet.get("city"),
                            item.Code.substring(0, 2)));
                    adapter.notifyDataSetChanged();
                    // Jump to the top so the city list does not open at the old province offset.
                    listView.setSelection(0);
                    labTitle.setText(provinceName);
                } else {
                    // City tap: the Area goes back as the "City" extra, with the province name
                    // saved at the province tap as "Province".
                    Intent intent = new Intent();
                    intent.putExtra("City", item);
                    intent.putExtra("Province", provinceName);
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
    }
    

    private void loadData(){
    	
    	// Shown until the posted callback hides it, on success or on failure.
    	progHeader.setVisibility(View.VISIBLE);
    	
        new Thread(){
        	
    		@Override
    		public void run() {
    			
    			InputStream inStream = null;
                StringBuilder json = new StringBuilder();
                // getId here is the worker Thread's id, not an activity method.
                Utility.println("loadData in thread:" + getId());
                try {
                    // Lines are joined with "\n" into one JSON string; if reading fails, whatever
                    // was read so far is still parsed.
                    inStream = getResources().openRawResource(R.raw.city);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inStream));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        json.append(line);
                        json.append("\n");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inStream != null)
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                final Map<String, List<Area>> result = Area.parseAreaSet(json.toString());
                
                // Views may only be touched on the UI thread; onDestroy drops this callback if it
                // is still queued.
                mHandler.post(new Runnable() {
					
					@Override
					public void run() {
				    	progHeader.setVisibility(View.GONE);
						// A null parse result leaves areaSet unset and shows an error toast, so
						// the list stays empty.
						if(result != null){
							areaSet = result;
							bindList();
						}else{
							Utility.showToast(getApplicationContext(), R.string.area_data_error, Toast.LENGTH_SHORT);
						}
						
					}
				});
    		}
        	
        }.start();
    }
    
    /**
     * Does the same read and parse as loadData as an AsyncTask; an empty read gives an empty map,
     * and the parser is not called.
     */
    private class AsyncTaskLoadArea extends
            AsyncTask<Void, Void, Map<String, List<Area>>> {

        @Override
        protected Map<String, List<Area>> doInBackground(Void... params) {
            InputStream inStream = null;
            StringBuilder json = new StringBuilder();
            Utility.println("taskLoadArea.doInBackground");
            try {
                inStream = getResources().openRawResource(R.raw.city);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inStream));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                    json.append("\n");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null)
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            Map<String, List<Area>> result = new HashMap<String, List<Area>>();
            if (json.length() > 0)
                result = Area.parseAreaSet(json.toString());
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, List<Area>> result) {
        	progHeader.setVisibility(View.GONE);

            areaSet = result;

            bindList();
        }

    }

    /**
     * The adapter starts on an empty list so the ListView can be attached before any data exists.
     */
    private void bindList() {

        List<Area> areas = new ArrayList<Area>();

        if (adapter == null) {
            adapter = new AreaAdapter(areas);
        }

        // Provinces are loaded only in province mode and only when data exists; otherwise the
        // adapter keeps its current list.
        if (areaSet != null && areaSet.size() > 0 && type == TYPE_PROVINCE) {
            List<Area> provinces = areaSet
                    .get("province");
            adapter.reload(provinces);
        }

        // The first call attaches the adapter; later calls only refresh it.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders by Code as strings, by character, not by number.
     */
    private Comparator<Area> comparator = new Comparator<Area>() {

        @Override
        public int compare(Area lhs, Area rhs) {
            return lhs.Code.compareTo(rhs.Code);
        }
    };

    /**
     * Keeps the areas whose Code starts with the prefix, then returns them sorted by code in a new
     * list.
     */
    private List<Area> getCitys(List<Area> list, String code) {
        List<Area> citys = new ArrayList<Area>();

        for (Area city : list) {
            if (city.Code.startsWith(code))
                citys.add(city);
        }

        Collections.sort(citys, comparator);

        return citys;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    

    protected class AreaAdapter extends BaseAdapter {

        private List<Area> list;
        private LayoutInflater inflater = getLayoutInflater();

        public AreaAdapter(List<Area> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Area getItem(int position) {
            // Positions past the end give null instead of throwing.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public void reload(List<Area> list) {
            this.list = list;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            Area item = list.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lib_item_area, null);
                holder = new ViewHolder();
                holder.labName = (TextView) convertView
                        .findViewById(R.id.lib_labName);
                holder.imgArrow = (ImageView) convertView
                        .findViewById(R.id.lib_imgArrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.labName.setText(item.Name);

            // The arrow marks provinces, which open a further level; city rows hide it.
            if (type == TYPE_PROVINCE) {
                holder.imgArrow.setVisibility(View.VISIBLE);
            } else {
                holder.imgArrow.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {

            TextView labName;
            ImageView imgArrow;

        }

    }

    @Override
    public void onClick(View v) {

        if (v == btnBack) {
            goback();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key goes through goback too, so in city mode it returns to provinces.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In province mode it closes the screen; in city mode it restores the province list, scroll
     * position and title.
     */
    private void goback() {

        if (type == TYPE_PROVINCE) {
            finish();
        } else {
        	type = TYPE_PROVINCE;

            adapter.reload(areaSet.get("province"));
            adapter.notifyDataSetChanged();
            listView.setSelection(lastPosition);

            provinceName = null;
            labTitle.setText("选择城市");
        }
    }
    
	@Override
	protected void onDestroy() {
		
		// Removes pending posts so a late load result does not update views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

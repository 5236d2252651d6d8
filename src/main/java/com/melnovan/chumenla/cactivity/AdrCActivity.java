/*
 * One ListView serves both levels: showList swaps its adapter, and the province field records
 * whether the first pick has been made, which decides what the next click means. The answer is set
 * as the result of the parent activity when there is one, and this activity then finishes.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择地区（AdrTabCActivity 的标签页）：先选省，再选市，把 "Province"、"City" 交给 AdrTabCActivity 返回。
 * "Type" 5 (partner conditions) offers "unlimited" first, which answers with no city.
 */
public class AdrCActivity extends Activity {

	private ListView listView;
	private String[] provinces;
	/**
	 * Null until a province with cities is picked; after that, clicks count as city picks.
	 */
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_adr);
		List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.adr_provinces)));
		if (getIntent().getIntExtra("Type", 0) == 5) {
			// This entry has no ":", so it never opens a city list; picking it answers with it as
			// the province and an empty city.
			list.add(0, getString(R.string.unlimited));
		}
		provinces = list.toArray(new String[list.size()]);
		listView = (ListView) findViewById(R.id.lv_adr);
		showList(provinces);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are "province:city,city,…"; a province pick shows its cities, a city pick answers.
				String[] item = ((String) parent.getItemAtPosition(position)).split(":");
				// For an entry "X:A,B", the first click lists A and B, and picking B answers
				// province X, city B. A province without a city part answers at once with an empty
				// city.
				if (province == null && item.length > 1) {
					province = item[0];
					showList(item[1].split(","));
				} else {
					answer(province == null ? item[0] : province, province == null ? "" : item[0]);
				}
			}
		});
	}

	private void showList(String[] items) {
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_c_adr, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only the part before ":" is shown, so provinces read as names; city names
				// contain no colon and show whole.
				View view = super.getView(position, convertView, parent);
				((TextView) view).setText(getItem(position).split(":")[0]);
				return view;
			}
		});
	}

	private void answer(String province, String city) {
		// When there is no parent, the result is set on this activity itself.
		Intent data = new Intent();
		data.putExtra("Province", province);
		data.putExtra("City", city);
		// The tab host's result is the one its caller receives.
		(getParent() != null ? getParent() : this).setResult(RESULT_OK, data);
		finish();
	}
}

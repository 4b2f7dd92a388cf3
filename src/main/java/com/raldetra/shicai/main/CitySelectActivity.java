/*
 * Runs a three-step picker over one nested map parsed from a raw JSON resource. The top keys are
 * provinces, each province maps city names to district lists. A single list and adapter are
 * refilled at each step by show. The level field records the current step, and the shared City
 * collects each choice until the district completes it.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldetra.shicai.R;
import com.raldetra.shicai.cityselect.City;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择省/市/区 (数据在 res/raw/city.json), 依次点选; 选完区后以结果码 8 返回 extra "city" (City)。
 * 返回键退回上一级, 在省一级时不带结果关闭。
 */
public class CitySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String[] TITLES = { "选择省份", "选择城市", "选择区县" };
	/**
	 * Province name → city name → list of district names, parsed once in onCreate.
	 */
	private Map<String, Map<String, List<String>>> data;
	private final City city = new City();
	/**
	 * 0 = province, 1 = city, 2 = district; also indexes TITLES.
	 */
	private int level;
	private TextView txt_title;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_city_select);
		// Reading as UTF-8 keeps the Chinese place names intact whatever the default charset is.
		data = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.city), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Map<String, List<String>>>>() {}.getType());
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		ListView list_city = (ListView) findViewById(R.id.list_city);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list_city.setAdapter(adapter);
		list_city.setOnItemClickListener(this);
		show(0);
	}

	private void show(int level) {
		this.level = level;
		txt_title.setText(TITLES[level]);
		adapter.clear();
		// Level 1 reads the cities of city.getProvince(), and level 2 reads the districts of
		// city.getCity(). Both depend on onItemClick storing the choice before calling show.
		adapter.addAll(level == 0 ? data.keySet() : level == 1 ? data.get(city.getProvince()).keySet()
				: data.get(city.getProvince()).get(city.getCity()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = adapter.getItem(position);
		if (level == 0) {
			city.setProvince(name);
			show(1);
		} else if (level == 1) {
			city.setCity(name);
			show(2);
		} else {
			city.setDistrict(name);
			// The caller tells this result apart by code 8; a back-out never sets a result.
			setResult(8, new Intent().putExtra("city", city));
			close();
		}
	}

	@Override
	public void onClick(View v) {
		back();
	}

	private void back() {
		// Going back keeps the old choice in city; picking again at that level overwrites it.
		if (level > 0) {
			show(level - 1);
		} else {
			close();
		}
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// The back key is consumed so it steps up a level instead of closing the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

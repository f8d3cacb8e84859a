/*
 * Shows one page of a paged emoticon grid. The page number from the "position" argument selects a
 * slice of up to 28 names from the shared SmileData list, and tapping a cell passes that entry's
 * image resource and name to the host activity. The view is inflated in onCreateView, kept in a
 * field and wired in onActivityCreated; onAttach casts the host to SmileListener, so the host must
 * implement it.
 */
package com.dalrotia.tata.chat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalrotia.listener.SmileListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.entity.SmileData;

public class SmileFragment extends Fragment implements AdapterView.OnItemClickListener {

	private int postionid;

	private GridView gridView;

	private View view;

	private SmileListener mSmileListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initUi();
		super.onActivityCreated(savedInstanceState);
	}

	private void initUi() {
		postionid = getArguments().getInt("position");

		gridView = (GridView) view.findViewById(R.id.chat_bottom_gridview);
		gridView.setAdapter(new SmileAdapter());
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		mSmileListener = (SmileListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat_smile_fragment, null, false);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same index rule as the adapter: on page 1, cell 3 reads name 1 * 28 + 3 = 31, whose map
		// entry is the image resource sent with the name.
		mSmileListener.SimleDrableEditext(
				SmileData.getInstance().smileMap.get(SmileData.getInstance().smileName[postionid * 28
						+ position]), SmileData.getInstance().smileName[postionid * 28
				+ position]);
	}

	public class SmileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A full page holds 28 and the last page holds the rest: with 70 entries, page 0 gives
			// 28 because 70 > 28, and page 2 gives 70 - 56 = 14 because 70 is not above 84.
			int i = (postionid + 1) * 28;
			return SmileData.getInstance().smileMap.size() > i
					? 28
					: SmileData.getInstance().smileMap.size() - 28 * postionid;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as an ImageView; a new one is created only when none is
			// passed in.
			ImageView conView = (ImageView) convertView;
			if (convertView == null)
				conView = new ImageView(parent.getContext());
			conView.setImageResource(SmileData.getInstance().smileMap.get(SmileData.getInstance().smileName[postionid
					* 28 + position]));
			return conView;
		}
	}

}

/*
 * Shows the tags stored under one key in the app's cached tag set and lets the user drill into
 * nested groups. The user picks either one tag or, in multi-choice mode, up to ten, and the choice
 * goes back to the caller as an activity result. onCreate reads the intent extras and any
 * preselected tags, then loadData asks the server for updated tag sets, merges them into the app
 * setting, and bindList builds the adapter from that cache. Tapping a group row swaps the
 * adapter's list for the group's children, and isRoot plus lastPosition let goback restore the
 * root list. New tags come from an add screen started with request code 20004, and
 * onActivityResult merges them into the list or returns them.
 */
package com.dalrotia.tata.libs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectTagActivity extends BaseAcitivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView labTitle;
	private Button btnSubmit;
	private RelativeLayout btnAdd;
	private TextView labAdd;
	private ListView listView;
	private ProgressBar progHeader;
	/**
	 * Stays null until bindList runs, and both item clicks and goback dereference it.
	 */
	private TagAdapter adapter = null;
	private String addTagHint = null;
	private String addAction = null;
	private boolean allowAddNew = true;
	private boolean multiChoice = false;
	/**
	 * First visible row of the root list, saved before a sub-level opens and restored by goback.
	 */
	private int lastPosition = 0;
	/**
	 * Only one flag is kept, so going back from a sub-level at any depth lands on the root list.
	 */
	private boolean isRoot = true;

	private String title;
	private String tagKey;
	private String tagText;
	/**
	 * Root list for tagKey, which may be a copy with preselected tags prepended to it.
	 */
	private List<Tag> tags;
	/**
	 * Holds the multi-choice selection shared by the checkbox listener, onActivityResult and
	 * goback, and it is never null after onCreate.
	 */
	private List<Tag> selectedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_select_tag);
		title = getIntent().getStringExtra("Title");
		tagKey = getIntent().getStringExtra("Key");
		tagText = getIntent().getStringExtra("Text");
		addTagHint = getIntent().getStringExtra("AddTagHint");
		addAction = getIntent().getStringExtra("AddAction");
		allowAddNew = getIntent().getBooleanExtra("AllowAddNew", true);
		multiChoice = getIntent().getBooleanExtra("MultiChoice", false);
		if (getIntent().hasExtra("Tags")) {
			// The extra is a wrapper Tag whose Tags children are the preselection, the same shape
			// goback returns.
			Tag tag = (Tag) getIntent().getSerializableExtra("Tags");
			selectedTags = tag.Tags;
		}
		// A missing extra and a wrapper with null children both end in an empty selection.
		if (selectedTags == null) {
			selectedTags = new ArrayList<Tag>();
		}
		Utility.println("selectedTags=" + selectedTags);
		initView();
		loadData();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		labTitle = (TextView) findViewById(R.id.labTitle);
		labTitle.setText(title);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		if (!multiChoice) {
			btnSubmit.setVisibility(View.GONE);
		}

		labAdd = (TextView) findViewById(R.id.labAdd);
		// The label is filled with tagText, and its text later becomes the add screen's title.
		labAdd.setText(getString(R.string.tag_add_txt, tagText));
		btnAdd = (RelativeLayout) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		if (!allowAddNew) {
			btnAdd.setVisibility(View.GONE);
		}

		progHeader = (ProgressBar) findViewById(R.id.progHeader);

		listView = (ListView) findViewById(R.id.ListView01);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tag tag = adapter.getItem(position);
				// A non-null child list marks a group row, even when that list is empty.
				if (tag.Tags != null) {
					// Open the sub-level and remember where the parent list was scrolled to
					lastPosition = listView.getFirstVisiblePosition();
					adapter.reload(tag.Tags);
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
					isRoot = false;
				} else {
					if (multiChoice) {
						CheckBox chk = (CheckBox) view.findViewById(R.id.chkItem);
						if (chk != null) {
							// Checking is refused once ten tags are selected, while unchecking is
							// always allowed. Toggling the box fires onCheckedChangeListener,
							// which updates selectedTags.
							if (!chk.isChecked() && selectedTags.size() >= 10) {
								Utility.showToast(getApplicationContext(), R.string.tag_to_more, Toast.LENGTH_SHORT);
							} else {
								chk.setChecked(!chk.isChecked());
							}
						}
					} else {
						Intent i = new Intent();
						i.putExtra("Tag", tag);
						i.putExtra("Key", tagKey);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}
			}
		});
	}

	private void loadData() {
		progHeader.setVisibility(View.VISIBLE);
		// The submit button stays hidden during the request, and both callbacks show it again only
		// in multi-choice mode.
		btnSubmit.setVisibility(View.GONE);
		ApiParams params = new ApiParams();
		params.with("modified", String.valueOf(TataApplication.getAppSetting().getTagModified()));
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				progHeader.setVisibility(View.GONE);
				if (multiChoice) {
					btnSubmit.setVisibility(View.VISIBLE);
				}
				// The body is parsed only if it is not a ResponseError, starts with "{" and is
				// longer than ten characters after trimming. bindList runs in every case, so the
				// cached set is shown even when the update fails.
				if (ResponseError.parseJson(result) == null) {
					if (result.trim().startsWith("{") && result.trim().length() > 10) {
						Map<String, List<Tag>> tagsList = Tag.parseTagSet(result);
						if (tagsList != null) {
							TataApplication.getAppSetting().updateTagSet(tagsList);
						}
					}
				}
				bindList();
			}

			@Override
			public void onError(String error) {
				progHeader.setVisibility(View.GONE);
				if (multiChoice) {
					btnSubmit.setVisibility(View.VISIBLE);
				}
				bindList();
			}

			@Override
			public void onLoadingTotal(int progress, int total) {
			}
		}, "/api/sys/get_updated_tagsets", params);
	}

	private void bindList() {
		// If the key is absent, tags keeps its earlier value, which is null on the first bind, so
		// the toast fires and an empty list is shown.
		if (TataApplication.getAppSetting().getTagSet() != null
				&& TataApplication.getAppSetting().getTagSet().containsKey(tagKey)) {
			tags = TataApplication.getAppSetting().getTagSet().get(tagKey);
		}
		if (tags == null) {
			Utility.showToast(getApplicationContext(), R.string.tag_nodata, Toast.LENGTH_SHORT);
			tags = new ArrayList<Tag>();
		}

		// Make sure already selected tags are shown even if missing from the tag set
		if (multiChoice && selectedTags.size() > 0) {
			// Work on a copy so the shared cached tag list is not altered
			tags = new ArrayList<Tag>(tags);
			// Each preselected tag found at no depth of the tree is inserted at index 0. For
			// example, A then B, both missing, end up as [B, A, ...].
			for (Tag tag : selectedTags) {
				if (!isExists(tags, tag.Name)) {
					tags.add(0, tag);
				}
			}
		}
		adapter = new TagAdapter(tags);
		// The first bind attaches the adapter to the ListView.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack || v == btnSubmit) {
			if (v == btnSubmit) {
				// Forcing isRoot lets Submit return the selection even while a sub-level is open.
				isRoot = true;
			}
			goback();
		} else if (v.getId() == R.id.btnAdd) {
			// Adding a Topic tag needs a verified ticket. Otherwise a confirm dialog offers
			// verification and the add screen is not opened.
			if ("Topic".equals(tagKey)) {
				if (TataApplication.getTicket().IsVerify != 1) {
					Utility.showConfirmDialog(this, getString(R.string.dialog_send_Verify_message),
							getString(R.string.dialog_Verify_btnok), getString(R.string.dialog_Verify_cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent("com.dalrotia.tata.VerifyReady");
									startActivity(i);
								}
							});
					return;
				}
			}
			Intent i;
			// A caller-supplied action opens its own add screen; without one, AddTagActivity is
			// used.
			if (addAction == null) {
				i = new Intent(v.getContext(), AddTagActivity.class);
			} else {
				i = new Intent(addAction);
			}
			i.putExtra("Title", labAdd.getText().toString());
			i.putExtra("Key", tagKey);
			i.putExtra("AddTagHint", addTagHint);
			startActivityForResult(i, 20004);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent events) {
		// Back is routed through goback so it first climbs out of a sub-level and in multi-choice
		// returns the selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		} else {
			return super.onKeyDown(keyCode, events);
		}
	}

	private void goback() {
		if (isRoot) {
			if (multiChoice) {
				// The checkbox paths cap the selection at ten, so more than ten can only come from
				// the preselected extra.
				if (selectedTags.size() > 10) {
					Utility.showToast(getApplicationContext(), R.string.tag_to_more, Toast.LENGTH_SHORT);
					return;
				}
				// Wraps the selection in a Tag's child list, matching the shape of the incoming
				// "Tags" extra.
				Tag tag = new Tag();
				tag.Tags = selectedTags;
				Intent i = new Intent();
				i.putExtra("Tag", tag);
				i.putExtra("Key", tagKey);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			// In single-choice mode back finishes without setting a result, so the caller sees
			// RESULT_CANCELED.
			finish();
		} else {
			// Return from a sub-level to the root list
			adapter.reload(tags);
			adapter.notifyDataSetChanged();
			listView.setSelection(lastPosition);
			isRoot = true;
		}
	}

	protected class TagAdapter extends BaseAdapter {
		private List<Tag> list;
		private LayoutInflater inflater = getLayoutInflater();

		public TagAdapter(List<Tag> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Tag getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void reload(List<Tag> list) {
			this.list = list;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Tag item = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lib_item_tag, null);
				viewHolder = new ViewHolder();
				viewHolder.labName = (TextView) convertView.findViewById(R.id.lib_labName);
				viewHolder.chkItem = (CheckBox) convertView.findViewById(R.id.chkItem);
				viewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.lib_imgArrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.labName.setText(item.Name);
			// Recycled rows are reset each time: the checkbox starts hidden and only multi-choice
			// leaf rows show it.
			viewHolder.chkItem.setVisibility(View.GONE);
			if (item.Tags != null) {
				viewHolder.imgArrow.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgArrow.setVisibility(View.GONE);
				if (multiChoice) {
					viewHolder.chkItem.setVisibility(View.VISIBLE);
					// Detach the listener so restoring the checked state does not count as a user change
					viewHolder.chkItem.setOnCheckedChangeListener(null);
					// The checked state comes from selectedTags by name rather than from the
					// recycled view, so reused rows show the right state.
					viewHolder.chkItem.setChecked(isSelected(item.Name));
					// Tells the shared listener which Tag this checkbox belongs to.
					viewHolder.chkItem.setTag(item);
					viewHolder.chkItem.setOnCheckedChangeListener(onCheckedChangeListener);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView labName;
			CheckBox chkItem;
			ImageView imgArrow;
		}

		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				Tag item = (Tag) v.getTag();
				if (v.isChecked()) {
					// At ten, unchecking the box calls this listener again with false.
					// removeSelected then finds no match for the refused tag, so the selection
					// stays at ten.
					if (selectedTags.size() >= 10) {
						Utility.showToast(getApplicationContext(), R.string.tag_to_more, Toast.LENGTH_SHORT);
						v.setChecked(false);
					} else {
						if (!isSelected(item.Name)) {
							selectedTags.add(item);
						}
					}
				} else {
					removeSelected(item.Name);
				}
			}
		};
	}

	/**
	 * Tags are matched by Name with a linear scan, so two tags with the same name count as one.
	 */
	private boolean isSelected(String name) {
		boolean issel = false;
		for (Tag tag : selectedTags) {
			if (tag.Name.equals(name)) {
				issel = true;
				break;
			}
		}
		return issel;
	}

	private void removeSelected(String name) {
		for (Tag tag : selectedTags) {
			if (tag.Name.equals(name)) {
				// The break is needed because continuing the for-each after remove would throw
				// ConcurrentModificationException.
				selectedTags.remove(tag);
				break;
			}
		}
	}

	/**
	 * Searches the nested child lists recursively, and a null list yields false.
	 */
	private boolean isExists(List<Tag> list, String name) {
		if (list != null) {
			for (Tag tag : list) {
				if (tag.Name.equals(name) || isExists(tag.Tags, name)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the add screen is handled, and data is used without a null check.
		if (requestCode == 20004 && resultCode == Activity.RESULT_OK) {
			Tag tag = (Tag) data.getSerializableExtra("Tag");
			if (multiChoice) {
				if (!isSelected(tag.Name)) {
					// The new tag is selected only while fewer than ten are chosen, but it is
					// still added to the list.
					if (selectedTags.size() < 10) {
						selectedTags.add(tag);
					}
					if (!isExists(tags, tag.Name)) {
						// The new tag is prepended so it shows at the top, and the list scrolls
						// there after 300 ms.
						tags.add(0, tag);
						adapter.notifyDataSetChanged();
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(0);
							}
						}, 300);
					}
				}
			} else {
				// In single-choice mode the newly added tag is returned to the caller at once.
				Intent i = new Intent();
				i.putExtra("Tag", tag);
				i.putExtra("Key", tagKey);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

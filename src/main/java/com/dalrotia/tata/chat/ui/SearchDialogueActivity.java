/*
 * Searches as the user types. Each change of the keyword first queries the local database on a
 * worker thread for matching message dialogues. It then shows them followed by one ItemBar marker
 * entry. loadSearchData and loadSearchMoreData query "/api/user/search" for users, excluding the
 * OppositeIds of the listed dialogues, and append the UserInfo results after the marker. A footer
 * view and the flag field track the state of loading more. Every asynchronous result is checked
 * against the current text of txtKeyword, so results for an older keyword are dropped or only
 * partly applied. Tapping a row opens a screen chosen by the row's type and OppositeId.
 */
package com.dalrotia.tata.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.MessageSearchAdapter;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.eventbus.MainEvent;
import com.dalrotia.tata.libs.sqilte.DBSevice;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogueActivity extends BaseAcitivity implements
		View.OnClickListener {

	private ImageView btnBack;
	private EditText txtKeyword;
	private Button btnCancel;
	private Button btnSelectAll;
	private View LayoutBottom;
	private MaterialProgressWheel btnProgress;
	private ProgressBar progSearch;

	/**
	 * Mixed list held in a fixed order: MessageDialogue rows, then one ItemBar, then UserInfo
	 * rows. The adapter shares this instance.
	 */
	private List<Object> userList = new ArrayList<Object>();
	private ListView mListView;
	private MessageSearchAdapter adapter;
	private LinearLayout pnlEmpty;
	private TextView labTitle;
	private String title = null;
	private LinearLayout llBottom;
	private TextView txtBottom;

	// 加载标记:0 正常状态 1加载中状态 2没有更多信息 3加载失败，请重新加载
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_search_dialogue_layout);
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.pullList);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		btnBack.setOnClickListener(this);
		labTitle = (TextView) findViewById(R.id.labTitle);
		if (title != null)
			labTitle.setText(title);
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		txtKeyword.setFocusable(true);
		txtKeyword.setFocusableInTouchMode(true);
		txtKeyword.requestFocus();
		Handler delayHandler = new Handler(Looper.getMainLooper());
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) txtKeyword
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(txtKeyword, 0);
			}
		}, 500);
		txtKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke starts a new local search. Results of earlier keywords are
				// discarded by the keyword check on the main thread.
				loadData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		progSearch = (ProgressBar) findViewById(R.id.progSearch);
		// The view with id btnCancel is stored as btnSelectAll. Clicking it clears txtKeyword,
		// which fires onTextChanged and so loadData(""), which empties the list.
		btnSelectAll = (Button) findViewById(R.id.btnCancel);
		btnSelectAll.setOnClickListener(this);
		// The footer is inflated once and hidden until server results arrive. It is added before
		// bindList first sets the adapter, the order older Android versions require for footers.
		LayoutBottom = LayoutInflater.from(this).inflate(
				R.layout.chat_list_footer_layout, null, false);
		llBottom = (LinearLayout) LayoutBottom.findViewById(R.id.btnLayout);
		llBottom.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the end of userList, such as the footer row, are ignored here;
				// the footer's own click listener handles them.
				if (userList.size() > position) {
					if (userList.get(position) instanceof MessageDialogue) {
						MessageDialogue mMessageDialogue = (MessageDialogue) userList
								.get(position);
						// Negative OppositeIds mark special dialogues. -2 opens received requests,
						// -3 opens sent requests, -1 opens a chat titled with the manager name,
						// and -4 starts the red_envelope_going action. Any other value opens a
						// normal chat. The -2, -1 and default cases also reset the unseen count in
						// the database and on the row.
						if (mMessageDialogue.OppositeId == -2) {
							Intent intent = new Intent(
									SearchDialogueActivity.this,
									ReceiveRequseActivity.class);
							startActivity(intent);
							TataApplication.getDbSevice()
									.UpdateMessageDialogueNoSee(
											mMessageDialogue.DialogueId);
							mMessageDialogue.NotSeeCount = 0;
							adapter.notifyDataSetChanged();
						} else if (mMessageDialogue.OppositeId == -3) {
							Intent intent = new Intent(
									SearchDialogueActivity.this,
									SendRequseActivity.class);
							startActivity(intent);
						} else if (mMessageDialogue.OppositeId == -1) {
							mMessageDialogue.OppositeNick = getString(R.string.txt_manager_name);
							Intent intent = new Intent(
									SearchDialogueActivity.this,
									ChatActivity.class);
							intent.putExtra("MESSAGE_DIALOGUE",
									mMessageDialogue);
							startActivity(intent);
							TataApplication.getDbSevice()
									.UpdateMessageDialogueNoSee(
											mMessageDialogue.DialogueId);
							mMessageDialogue.NotSeeCount = 0;
							adapter.notifyDataSetChanged();
						} else if (mMessageDialogue.OppositeId == -4) {
							Intent intent = new Intent(
									"com.dalrotia.tata.red_envelope_going");
							startActivity(intent);
						} else {
							TataApplication.getDbSevice()
									.UpdateMessageDialogueNoSee(
											mMessageDialogue.DialogueId);
							mMessageDialogue.NotSeeCount = 0;
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(
									SearchDialogueActivity.this,
									ChatActivity.class);
							intent.putExtra("MESSAGE_DIALOGUE",
									mMessageDialogue);
							startActivity(intent);
						}
						// Posted after every dialogue tap, whichever branch ran.
						EventBus.getDefault().post(new MainEvent());
					} else if (userList.get(position) instanceof UserInfo) {
						UserInfo mUserInfo = (UserInfo) userList.get(position);
						Intent intent = new Intent("com.dalrotia.tata.usershow");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Users with a UserId of zero or less are not opened.
						if (mUserInfo.UserId > 0) {
							intent.putExtra("UserId", mUserInfo.UserId);
							startActivity(intent);
						}
					}
				}
			}
		});

		btnProgress = (MaterialProgressWheel) LayoutBottom
				.findViewById(R.id.btnProgress);
		txtBottom = (TextView) LayoutBottom.findViewById(R.id.txtBottom);
		LayoutBottom.setVisibility(View.GONE);
		mListView.addFooterView(LayoutBottom);
	}

	private void loadData(final String keywork) {
		// An empty keyword resets the footer and flag and clears the list without a query.
		// bindList then shows pnlEmpty instead of the list.
		if (keywork.length() <= 0) {
			flag = 0;
			btnProgress.setVisibility(View.GONE);
			txtBottom.setText("查看更多");
			LayoutBottom.setVisibility(View.GONE);
			progSearch.setVisibility(View.GONE);
			userList.clear();
			bindList();
			return;
		}
		Utility.println("loadData:" + keywork);
		progSearch.setVisibility(View.VISIBLE);
		// The query runs on a worker thread. The list update is posted to the main looper and is
		// dropped if the keyword has changed in the meantime.
		new Thread() {
			@Override
			public void run() {
				DBSevice db = new DBSevice(SearchDialogueActivity.this);
				final List<MessageDialogue> result = db
						.getFindUserNickOrChonghaoMessageDialogue(keywork,
								TataApplication.getTicket().UserId);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Guard against stale results: if "ab" is typed and then "abc", the "ab"
						// result arrives while the text is "abc" and is dropped.
						if (!keywork.equals(txtKeyword.getText().toString()))
							return;
						flag = 0;
						btnProgress.setVisibility(View.GONE);
						txtBottom.setText("查看更多");
						LayoutBottom.setVisibility(View.GONE);
						progSearch.setVisibility(View.GONE);
						userList.clear();
						userList.addAll(result);
						// A new marker is made for each search. loadSearchData and
						// loadSearchMoreData use this field, so at least one non-empty local
						// search must have finished before they are called.
						item = new ItemBar();
						userList.add(item);
						bindList();
					}
				});
			}
		}.start();

	}

	ItemBar item;

	/**
	 * Sets the marker's Type to 1 while the request runs; the notify at the end redraws it right
	 * away. Every outcome that still matches the current keyword sets Type back to 0.
	 */
	public void loadSearchData() {
		item.Type = 1;
		final String message = txtKeyword.getText().toString();
		ApiParams apiParams = new ApiParams();
		apiParams.with("keyword", message);
		apiParams.with("startId", "0");
		apiParams.with("userId", TataApplication.getTicket().UserId + "");
		String users = "";
		// Builds the exclude list from the leading dialogue rows and stops at the first row of
		// another type or before the last entry. Dialogues with OppositeId 7 and 9 followed by the
		// ItemBar give "7,9".
		for (int i = 0; i < userList.size() - 1; i++) {
			if (userList.get(i) instanceof MessageDialogue) {
				if (i == 0)
					users += ((MessageDialogue) userList.get(i)).OppositeId;
				else
					users += "," + ((MessageDialogue) userList.get(i)).OppositeId;
			} else {
				break;
			}
		}
		apiParams.with("exclude", users);
		apiParams.with("pageSize", "20");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if (error == null) {
					item.Type = 0;
					if (message.equals(txtKeyword.getText().toString())) {
						ArrayList<UserInfo> result = UserInfo
								.parseJsonArrary(response).result;
						userList.addAll(result);
						// The footer appears only when at least one user came back, with the
						// progress wheel hidden.
						if (result.size() > 0) {
							btnProgress.setVisibility(View.GONE);
							LayoutBottom.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
				} else if (message.equals(txtKeyword.getText().toString())) {
					item.Type = 0;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingTotal(int current, int total) {
			}

			@Override
			public void onError(String error) {
				if (message.equals(txtKeyword.getText().toString())) {
					item.Type = 0;
					adapter.notifyDataSetChanged();
				}
			}

		}, "/api/user/search", apiParams);
		adapter.notifyDataSetChanged();
	}

	public void loadSearchMoreData() {
		// flag 1 makes onClick ignore further footer taps until this request finishes.
		flag = 1;
		btnProgress.setVisibility(View.VISIBLE);
		txtBottom.setText("正在加载");
		LayoutBottom.setVisibility(View.VISIBLE);
		final String message = txtKeyword.getText().toString();
		ApiParams apiParams = new ApiParams();
		apiParams.with("keyword", message);
		int postion = userList.indexOf(item);
		// startId counts the entries after ItemBar, ItemBar excluded. With ItemBar at
		// index 3 and 20 users after it, size is 24 and startId is 20.
		postion = userList.size() - postion - 1;
		apiParams.with("startId", postion + "");
		apiParams.with("userId", TataApplication.getTicket().UserId + "");
		String users = "";
		for (int i = 0; i < userList.size() - 1; i++) {
			if (userList.get(i) instanceof MessageDialogue) {
				if (i == 0)
					users += ((MessageDialogue) userList.get(i)).OppositeId;
				else
					users += "," + ((MessageDialogue) userList.get(i)).OppositeId;
			} else {
				break;
			}
		}
		apiParams.with("exclude", users);
		apiParams.with("pageSize", "20");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if (error == null) {
					if (message.equals(txtKeyword.getText().toString())) {
						ArrayList<UserInfo> result = UserInfo
								.parseJsonArrary(response).result;
						// An empty page sets flag 2 and shows the end text. Unlike flag 1, this
						// does not block another tap.
						if (result.size() > 0) {
							flag = 0;
							btnProgress.setVisibility(View.GONE);
							txtBottom.setText("查看更多");
							LayoutBottom.setVisibility(View.VISIBLE);
						} else {
							flag = 2;
							btnProgress.setVisibility(View.GONE);
							txtBottom.setText("没有更多数据");
							LayoutBottom.setVisibility(View.VISIBLE);
						}
						userList.addAll(result);
						adapter.notifyDataSetChanged();
					}
				} else {
					// The error paths update the footer without checking that the keyword is
					// unchanged.
					flag = 3;
					btnProgress.setVisibility(View.GONE);
					txtBottom.setText("数据加载失败，请重新加载");
					LayoutBottom.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingTotal(int current, int total) {
			}

			@Override
			public void onError(String error) {
				flag = 3;
				btnProgress.setVisibility(View.GONE);
				txtBottom.setText("数据加载失败，请重新加载");
				LayoutBottom.setVisibility(View.VISIBLE);
			}

		}, "/api/user/search", apiParams);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Creates the adapter on the first call and attaches it once; later calls only notify. The
	 * list is hidden and pnlEmpty shown whenever userList has no entries, marker included.
	 */
	private void bindList() {
		if (adapter == null)
			adapter = new MessageSearchAdapter(this, userList);
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (userList != null && userList.size() > 0) {
			pnlEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			pnlEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLayout) {
			// Footer taps are ignored only while a load-more request is in flight (flag 1).
			if (flag != 1) {
				loadSearchMoreData();
			}
		} else if (v.getId() == R.id.btnCancel) {
			txtKeyword.setText("");
		} else if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	/**
	 * Marker entry that separates local dialogue results from server user results. Type is 1 while
	 * loadSearchData's request runs and 0 otherwise.
	 */
	public static class ItemBar {
		public int Type = 0;
	}

}

/*
 * Shows the signed-in user's chat dialogue list, filled from the local database through
 * TataApplication.getDbSevice() and kept current by server requests and EventBus events. Paid
 * buy-time rows (QueryType 1) sit at the front of mData and regular rows (QueryType 0) follow; the
 * countdown handler and the insertion in messageNew both rely on that order. Database and network
 * work runs on worker threads, while mData and the adapter are changed on the main thread through
 * posted Runnables. A binary lock (waitLock/notifyLock) lets only one load, merge or profile
 * update run at a time; it is usually taken on a worker thread and released on the main thread
 * after the list has been changed.
 */
package com.dalrotia.tata.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.MessageAdapter;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.chat.ui.ChatSettingActivity;
import com.dalrotia.tata.chat.ui.ReceiveRequseActivity;
import com.dalrotia.tata.chat.ui.SearchDialogueActivity;
import com.dalrotia.tata.chat.ui.SendRequseActivity;
import com.dalrotia.tata.libs.ChatOffLineManager;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.dialog.MessageDeleteDialog;
import com.dalrotia.tata.libs.entity.BaseUser;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.TimerMessageEvent;
import com.dalrotia.tata.libs.eventbus.MainEvent;
import com.dalrotia.tata.libs.eventbus.MessageDeleteEvent;
import com.dalrotia.tata.libs.eventbus.MessageEvent;
import com.dalrotia.tata.libs.eventbus.MessageTxtNewsEvent;
import com.dalrotia.tata.libs.eventbus.MessageUpdatePayEvent;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.Utility;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements View.OnClickListener, OnScrollMoreListener.OnLoadMoreListener {
	private View view;
	private PullToRefreshListView pullList;
	private ListView mListView;
	private MessageAdapter mAdapter;
	/**
	 * Read by worker threads (size, first and last rows) and rewritten on the main thread; it is
	 * handed to the adapter, and each change is followed by notifyDataSetChanged.
	 */
	private List<MessageDialogue> mData = Collections.synchronizedList(new ArrayList<MessageDialogue>());
	/**
	 * Lock state: lockFlag true means free. waitLock sets it false and notifyLock sets it back, so
	 * each waitLock must be matched by exactly one notifyLock or every later waitLock keeps
	 * waiting.
	 */
	private Object lock = new Object();
	private boolean lockFlag = true;
	private View viewHead;
	private TextView btnSetting;
	private TextView btnGroup;
	private RelativeLayout pnlTitle;
	/**
	 * This fragment is its OnLoadMoreListener, so load-more requests arrive in onLoadMore; the
	 * fragment sets its loading flag true when a load starts and false when it ends.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

	/**
	 * Built with no Looper argument, so it posts to the thread that constructs the fragment;
	 * requsetListUserInfo and messageNew use it to get back to that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the onEventBackgroundThread handlers below
		// receive events only between these two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat_message_layout, null, false);
		initView();
		// Fetches paid dialogues from the server; the result is merged by newMessageBuyTime, which
		// waits on the same lock as the database load started in initView.
		getMessageDialogueBuyTimeList();
		return view;
	}

	private void initView() {
		ChatOffLineManager.initOffLineData();// 启动一下离线模块
		pnlTitle = (RelativeLayout) view.findViewById(R.id.pnlTitle);
		btnSetting = (TextView) view.findViewById(R.id.btnSetting);
		btnGroup = (TextView) view.findViewById(R.id.btnGroup);
		pullList = (PullToRefreshListView) view.findViewById(R.id.pullList);
		viewHead = LayoutInflater.from(getActivity()).inflate(R.layout.chat_head_search_layout, null, false);

		mListView = pullList.getRefreshableView();
		mListView.setOnScrollListener(onScrollMoreListener);
		// The header is added before setAdapter, which runs later from initData's posted Runnable;
		// it sits at list position 1 and dialogue rows start at position 2.
		mListView.addHeaderView(viewHead);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sets the loading flag for the refresh; initData clears it once the reload is
				// shown, and onError clears it directly.
				onScrollMoreListener.setLoadingMore(true);
				ChatOffLineManager.addRequestOffLineFresh(new ChatOffLineManager.ChatOffLineManagerLisener() {

					@Override
					public void onFinsh() {
						// Reloads the whole list from the database once offline data is refreshed;
						// initData does its own posting to the main thread.
						initData();
					}

					@Override
					public void onError() {
						// The error callback may arrive off the main thread, so the spinner is
						// stopped through a main-looper Handler.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								pullList.onRefreshComplete();
								onScrollMoreListener.setLoadingMore(false);
							}

						});
					}
				});
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The data index is position - 2 and must stay below mData.size(). Position 1
				// gives -1, which always passes and opens the search screen. Example with 3
				// dialogues: position 4 gives index 2 and is accepted; position 5 gives index 3
				// and is rejected.
				if (mData.size() > position - 2) {
					if (position == 1) {
						Intent mIntent = new Intent(getActivity(), SearchDialogueActivity.class);
						startActivity(mIntent);
					} else if (mData.get(position - 2).OppositeId == -2) { // 接收色友消息
						Intent mIntent = new Intent(getActivity(), ReceiveRequseActivity.class);
						startActivity(mIntent);
						TataApplication.getDbSevice().UpdateMessageDialogueNoSee(mData.get(position - 2).DialogueId);
						mData.get(position - 2).NotSeeCount = 0;
						mAdapter.notifyDataSetChanged();
					} else if (mData.get(position - 2).OppositeId == -3) { // 发送色友消息
						Intent mIntent = new Intent(getActivity(), SendRequseActivity.class);
						startActivity(mIntent);
					} else if (mData.get(position - 2).OppositeId == -1) {
						mData.get(position - 2).OppositeNick = getString(R.string.txt_manager_name);
						Intent mIntent = new Intent(getActivity(), ChatActivity.class);
						// The row travels as a Serializable extra under "MESSAGE_DIALOGUE"; the
						// nickname is set first so ChatActivity receives it.
						mIntent.putExtra("MESSAGE_DIALOGUE", (Serializable) mData.get(position - 2));
						startActivity(mIntent);
						TataApplication.getDbSevice().UpdateMessageDialogueNoSee(mData.get(position - 2).DialogueId);
						mData.get(position - 2).NotSeeCount = 0;
						mAdapter.notifyDataSetChanged();
					} else if (mData.get(position - 2).OppositeId == -4) {// 红包
						Intent intent = new Intent("com.dalrotia.tata.red_envelope_going");
						startActivity(intent);
					} else {
						TataApplication.getDbSevice().UpdateMessageDialogueNoSee(mData.get(position - 2).DialogueId);
						mData.get(position - 2).NotSeeCount = 0;
						mAdapter.notifyDataSetChanged();
						Intent mIntent = new Intent(getActivity(), ChatActivity.class);
						mIntent.putExtra("MESSAGE_DIALOGUE", (Serializable) mData.get(position - 2));
						startActivity(mIntent);
					}
					// Posted after every click that passes the guard, the search header included.
					EventBus.getDefault().post(new MainEvent());
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// header rows hold no dialogue to delete
				if (position < 2) {
					return false;
				}
				MessageDeleteDialog mReportDialog = new MessageDeleteDialog(getActivity(), new MessageDeleteDialog.OnMessageItemListener() {
					@Override
					public void onItem(int type) {
						// The dialog's type argument is ignored. Any choice clears the unseen
						// count, deletes the dialogue from the database, then removes it from
						// mData at the same index.
						TataApplication.getDbSevice().UpdateMessageDialogueNoSee(mData.get(position - 2).DialogueId);
						TataApplication.getDbSevice().deleteLockMessageDialogue(mData.get(position - 2));
						mData.remove(position - 2);
						mAdapter.notifyDataSetChanged();
						EventBus.getDefault().post(new MainEvent());
					}
				});
				mReportDialog.show();
				// Width is the screen width less Utility.dip2px of 40; the height of -2 is
				// ViewGroup.LayoutParams.WRAP_CONTENT.
				mReportDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(getActivity(), 40.0F), -2);
				return true;
			}
		});
		pullList.onRefreshComplete();
		btnSetting.setOnClickListener(this);
		btnGroup.setOnClickListener(this);
		// The loading flag stays set until initData's posted Runnable clears it.
		onScrollMoreListener.setLoadingMore(true);
		initData();
		viMyQueen();
	}

	private void viMyQueen() {
		// btnGroup is shown only when the ticket's IsQueen is above zero; zero or a negative value
		// hides it.
		if (TataApplication.getTicket().IsQueen > 0) {
			btnGroup.setVisibility(View.VISIBLE);
		} else {
			btnGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocks the calling thread until the lock is free, then claims it; an interrupt is only
	 * printed and the loop keeps waiting. Here it is called only from worker threads, because the
	 * posted main-thread Runnables that release the lock could not run while the main thread
	 * waits.
	 */
	public void waitLock() {
		synchronized (lock) {
			while (!lockFlag) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			lockFlag = false;
		}
	}

	/**
	 * Frees the lock and wakes one waiter, which rechecks lockFlag and claims it, so only one
	 * holder runs at a time.
	 */
	public void notifyLock() {
		synchronized (lock) {
			lockFlag = true;
			lock.notify();
		}
	}

	private void initData() {
		// The worker holds the lock from the two database reads until the main thread has replaced
		// mData, so no other merge can interleave with the rebuild.
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitLock();
				final ArrayList<MessageDialogue> arrayListBuyTime = TataApplication.getDbSevice().getLockBuyTimeMessageDialogues(TataApplication.getTicket().UserId,
						Long.MAX_VALUE);
				final ArrayList<MessageDialogue> arrayList = TataApplication.getDbSevice().getLockMessageDialogues(TataApplication.getTicket().UserId, Long.MAX_VALUE);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The rebuild sets the ordering invariant: buy-time rows first, regular
						// rows after.
						mData.clear();
						mData.addAll(arrayListBuyTime);
						mData.addAll(arrayList);
						// The adapter is created on the first load only; later loads just notify
						// it.
						if (mAdapter == null) {
							mAdapter = new MessageAdapter(getActivity(), mData);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						pullList.onRefreshComplete();
						onScrollMoreListener.setLoadingMore(false);
						// Released on the main thread, and only after the new list is on screen.
						notifyLock();
					}
				});
				// Profile lookup covers the regular rows only and runs outside the lock; its own
				// worker waits for the lock before editing these same row objects, which are now
				// in mData.
				requsetListUserInfo(arrayList);
			}
		}).start();
	}

	private void moreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Paging needs a last row for its cursor, so an empty list loads nothing.
				if (mData.size() == 0) {
					return;
				}
				// The last row's LastTime is the cursor for the next page; this path does not take
				// the lock.
				final ArrayList<MessageDialogue> arrayList = TataApplication.getDbSevice().getLockMessageDialogues(TataApplication.getTicket().UserId,
						mData.get(mData.size() - 1).LastTime);
				// When the page is empty nothing is posted, so setLoadingMore(false) is not called
				// on that path.
				if (arrayList.size() >= 1) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							mData.addAll(arrayList);
							if (mAdapter == null) {
								mAdapter = new MessageAdapter(getActivity(), mData);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							onScrollMoreListener.setLoadingMore(false);
						}
					});
					requsetListUserInfo(arrayList);
				}
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSetting) {
			Intent mIntent = new Intent(getActivity(), ChatSettingActivity.class);
			// Intent.FLAG_ACTIVITY_CLEAR_TOP 跳转到的Activity（存在于栈中) 清除上面的Activity
			// 目前的Activity 不销毁
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else if (v.getId() == R.id.btnGroup) {
			// An implicit Intent by action string, so the target is whichever activity declares
			// that action.
			Intent mIntent = new Intent("com.dalrotia.tata.selectdialogueuser");
			// Intent.FLAG_ACTIVITY_CLEAR_TOP 跳转到的Activity（存在于栈中) 清除上面的Activity
			// 目前的Activity 不销毁
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}

 
	/**
	 * Fills in missing profile data. A row qualifies when OppositeIcon is null or shorter than 5
	 * characters and OppositeId is not negative, so special rows are never sent. Ids are joined by
	 * commas: rows 12, -1 and 40 without icons give "12,40". No request is made when no row
	 * qualifies.
	 */
	public void requsetListUserInfo(final ArrayList<MessageDialogue> arrayList) {
		if (arrayList != null) {
			String userIds = null;
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).OppositeIcon == null || arrayList.get(i).OppositeIcon.length() < 5) {
					if (arrayList.get(i).OppositeId >= 0) {
						if (userIds == null) {
							userIds = "" + arrayList.get(i).OppositeId;
						} else {
							userIds += "," + arrayList.get(i).OppositeId;
						}
					}
				}
			}
			if (userIds != null) {
				ApiParams mApiParams = new ApiParams();
				mApiParams.with("userIds", userIds);
				addRequest(new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						final ResponseError mError = ResponseError.parseJson(response);
						// A parsed error is shown as a toast; a null result means the body is
						// treated as the user array.
						if (mError != null) {
							Utility.showToast(getActivity().getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
						} else {
							final String s = response;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Parsing and the writes into the rows happen under the lock,
									// since the rows may already be shown from mData.
									waitLock();
									ArrayList<BaseUser> mBaseUsers = BaseUser.parseJsonArray(s);
									for (int i = 0; i < mBaseUsers.size(); i++) {
										for (int j = 0; j < arrayList.size(); j++) {
											// Each user updates only the first row with a matching
											// id: the profile fields are copied and the row is
											// saved to the database.
											if (mBaseUsers.get(i).UserId.equals(arrayList.get(j).OppositeId)) {
												arrayList.get(j).OppositeBirthday = mBaseUsers.get(i).Birthday;
												arrayList.get(j).OppositeCity = mBaseUsers.get(i).City;
												arrayList.get(j).OppositeGender = mBaseUsers.get(i).Gender;
												arrayList.get(j).OppositeIsVerify = mBaseUsers.get(i).IsVerify;
												arrayList.get(j).OppositeIsVip = mBaseUsers.get(i).IsVip;
												arrayList.get(j).OppositeLevel = mBaseUsers.get(i).Level;
												arrayList.get(j).OppositeIcon = mBaseUsers.get(i).UserIcon;
												arrayList.get(j).OppositeNick = mBaseUsers.get(i).UserNick;
												arrayList.get(j).OppositeChongHao = mBaseUsers.get(i).CongHao;
												TataApplication.getDbSevice().UpdateMessageDialogueInfor(arrayList.get(j));
												break;
											}
										}
									}
									// The lock is released and the adapter refreshed on mHandler's
									// thread.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											notifyLock();
											if (mAdapter != null) {
												mAdapter.notifyDataSetChanged();
											}
										}
									});

								}
							}).start();
						}
					}

					// Network errors are ignored; rows keep their old profile data.
					@Override
					public void onError(String message) {

					}

					@Override
					public void onLoadingTotal(int loadedBytes, int totalBytes) {

					}
				}, "/api/user/get_userpublics", mApiParams);
			}
		}
	}

	/**
	 * EventBus runs onEventBackgroundThread handlers off the main thread, on the posting thread
	 * when that is already a worker. That allows the blocking messageNew here, and UI work in the
	 * handlers below goes through a main-looper Handler.
	 */
	public void onEventBackgroundThread(MessageEvent mMessageEvent) {
		messageNew();
	}
	public void onEventBackgroundThread(MessageUpdatePayEvent mMessageEvent) {
		// An empty list with flagUpdate false skips the database insert and only regroups the
		// buy-time rows read from the database.
		ArrayList<MessageDialogue> arrayList=new ArrayList<MessageDialogue>();
		newMessageBuyTime(arrayList,false);
	}
	public void onEventBackgroundThread(MessageTxtNewsEvent mMessageEvent) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unread counts are cleared in memory only; the database keeps its values.
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).NotSeeCount = 0;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	public void onEventBackgroundThread(TimerMessageEvent mMessageEvent) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The loop ends at the first regular row, relying on buy-time rows being at the
				// front; paid rows whose PayStatus is not 2 are passed over.
				for (int i = 0; i < mData.size(); i++) {
					if(mData.get(i).QueryType==1&&mData.get(i).PayStatus==2){
						// Each event advances the countdown by 1000 ms. Remaining whole seconds
						// are (EndTime - CurrentTime) / 1000, e.g. 65,500 ms left gives 65.
						mData.get(i).CurrentTime=mData.get(i).CurrentTime+1000;
						int du=(int) ((mData.get(i).EndTime-mData.get(i).CurrentTime)/1000);
						// The row view is found by the tag "payDuration" plus the list index. The
						// text is updated, or expiry handled, only when that row's view exists.
						TextView txtdu=(TextView) mListView.findViewWithTag("payDuration"+i);
						final MessageDialogue messageDialogue=mData.get(i);
						if( txtdu!=null){
							if(du>=0){
								txtdu.setText(Utility.getDurationString(du));
							}else{
								// On expiry the row becomes a regular row in memory, and
								// MessageUpdatePayEvent triggers a regroup through
								// newMessageBuyTime.
								mData.get(i).QueryType=0;
								txtdu.setVisibility(View.GONE);
								EventBus.getDefault().post(new MessageUpdatePayEvent());
							}
						}
						// The new countdown is saved on a fresh thread, one per counting row on
						// each event.
						new Thread(new Runnable() {
							@Override
							public void run() {
								TataApplication.getDbSevice().updateLockMessageDialogueBuyTimeCountdown(messageDialogue);
							}
						}).start();
					}else if(mData.get(i).QueryType==0){
						break;
					}
				}
			}
		});
	}
	public void onEventBackgroundThread(final MessageDeleteEvent mMessageEvent) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped until the adapter exists; only the first row with a matching OppositeId
				// gets the new last message.
				if (mAdapter != null) {
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).OppositeId.equals(mMessageEvent.OppositeId)) {
							mData.get(i).LastType = mMessageEvent.LastType;
							mData.get(i).LastContent = mMessageEvent.LastContent;
							mData.get(i).LastTime = mMessageEvent.LastTime;
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Merges changed dialogues into mData, using the first row's LastTime as the cursor, or 0 when
	 * the list is empty. synchronized makes concurrent MessageEvent deliveries enter one at a
	 * time.
	 */
	public synchronized void messageNew() {
		waitLock();
		final ArrayList<MessageDialogue> list;
		if (mData.size() > 0) {
			list = TataApplication.getDbSevice().getLockMessageDialoguesBefore(TataApplication.getTicket().UserId, mData.get(0).LastTime);
		} else {
			list = TataApplication.getDbSevice().getLockMessageDialoguesBefore(TataApplication.getTicket().UserId, 0L);
		}
		if (list != null && list.size() > 0) {
			final ArrayList<Integer> removeArrary = new ArrayList<Integer>();
			// Indices of old rows that a returned row replaces, collected in ascending order.
			for (int j = 0; j < mData.size(); j++) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).OppositeId.equals(mData.get(j).OppositeId)) {
						removeArrary.add(j);
						break;
					}
				}
			}
			for (MessageDialogue Messagep : mData) {
				// The row for the conversation open in ChatActivity (its static OppositeId) gets
				// its unread count zeroed.
				if (Messagep.OppositeId.intValue() == ChatActivity.OppositeId) {
					Messagep.NotSeeCount = 0;
					break;
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Removal runs from the highest index down so earlier removals do not shift
					// later ones; [1, 4] removes 4, then 1.
					for (int i = removeArrary.size() - 1; i >= 0; i--) {
						// An int selects List.remove(int) by index; an Integer would select
						// remove(Object).
						int postion = removeArrary.get(i);
						mData.remove(postion);
					}
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).QueryType == 1){
							// Each paid row goes to index 0, so returned rows land reversed: [A,
							// B] becomes B, A at the front.
							mData.add(0, list.get(i));
						}
					}
					// Index of the first regular row, i.e. just past the buy-time block. It stays
					// at the list end when no regular row exists.
					int current = mData.size();
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).QueryType == 0) {
							current = i;
							break;
						}
					}
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).QueryType == 0){
							// Regular rows are inserted in turn at the same index, so they also
							// end up reversed, just after the paid block.
							mData.add(current, list.get(i));
						}
					}
					
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// Called on the main thread; its worker waits for the lock, which becomes free
					// only at the notifyLock below.
					requsetListUserInfo(list);
					notifyLock();
				}
			});
		} else {
			// Nothing new to merge, so the lock is released at once.
			notifyLock();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onLoadMore(AbsListView absListView) {
		moreData();
	}
	
	/**
	 * Requests all paid dialogues of the user (isAll "1"). A body with a non-null MessageDialogue
	 * field is parsed and passed to newMessageBuyTime with flagUpdate true. Server and JSON errors
	 * show nothing to the user.
	 */
	public void getMessageDialogueBuyTimeList() {
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", "" + TataApplication.getTicket().UserId);
		apiParams.with("isAll", "1");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseError mError = ResponseError.parseJson(response);
				if (mError == null) {
					try{
						JSONObject jObject = new JSONObject(response);
						if (!jObject.isNull("MessageDialogue")) {
							String sarray = jObject.getString("MessageDialogue");
							ArrayList<MessageDialogue> arrayList = MessageDialogue.parseJsonArrary(sarray);
							newMessageBuyTime(arrayList,true);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String message) {
			}

			@Override
			public void onLoadingTotal(int loadedBytes, int totalBytes) {
			}
		}, "/api/chat/paychat_list", apiParams);
	}
	/**
	 * Regroups the paid rows under the lock. With flagUpdate true,
	 * updateLockMessageDialoguePayTime is called for the user first, then each server row is
	 * marked QueryType 1 and LastType 1 and inserted. In both cases the paid rows are then re-read
	 * from the database.
	 */
	public void newMessageBuyTime(final ArrayList<MessageDialogue> arrayList,final boolean flagUpdate){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitLock();
				if(flagUpdate){
					TataApplication.getDbSevice().updateLockMessageDialoguePayTime(TataApplication.getTicket().UserId);
					for(int i=0;i<arrayList.size();i++){
						arrayList.get(i).QueryType=1;
						arrayList.get(i).LastType=1;
						TataApplication.getDbSevice().insertLockMessageDialogueBuyTime(arrayList.get(i));
					}
				}
				final ArrayList<MessageDialogue>arrayListBuyTime= TataApplication.getDbSevice().getLockBuyTimeMessageDialogues(TataApplication.getTicket().UserId, Long.MAX_VALUE);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Old rows matching any database paid row are removed, then any remaining
						// QueryType 1 rows, and then the fresh set goes to the front. Example:
						// mData [P(1), Q(0), R(0)] with database rows [Q'] gives [Q', R].
						ArrayList<Integer> ints=new ArrayList<Integer>();
						for(int i=0;i<mData.size();i++){
							for(int j=0;j<arrayListBuyTime.size();j++){
								if(arrayListBuyTime.get(j).OppositeId.equals(mData.get(i).OppositeId)){
									ints.add(i);
									break;
								}
							}
						}
						if(mData.size()>0){
							for(int i=ints.size()-1;i>=0;i--){
								// Descending order and an int index, for the same reasons as in
								// messageNew.
								int postion=ints.get(i);
								mData.remove(postion);
							}
						}
						ints.clear();
						for(int i=0;i<mData.size();i++){
							if(mData.get(i).QueryType == 1){
								ints.add(i);
							}
						}
						for(int i=ints.size()-1;i>=0;i--){
							int postion=ints.get(i);
							mData.remove(postion);
						}
						mData.addAll(0, arrayListBuyTime);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						notifyLock();
					}
				});
			}
		}).start();
	}

}

package com.dalrotia.tata.chat.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.ui.BaseChatActivity;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.Constant;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.dialog.VideoDialog;
import com.dalrotia.tata.libs.entity.ChatContent;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chat rows of one conversation. Rows come in four families (system line, text, photo/video,
 * voice); bubble families have an own-side and an other-side view type, which share the content
 * layout and differ only in the frame. Every clickable view carries its ChatLog as its tag, and the
 * clicks go back to the host's BaseChatActivity hooks.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * View types: a family, plus 1 for a row the current user sent.
	 */
	private static final int ROW_SYSTEM = 0;
	private static final int ROW_TEXT = 2;
	private static final int ROW_MEDIA = 4;
	private static final int ROW_VOICE = 6;

	private ArrayList<ChatLog> mData;
	private MessageDialogue mMessageDialogue;
	private BaseChatActivity mActivity;
	private ChatLog curentVoice = null;
	private AnimationDrawable animationDrawable;
	private HttpTools httpTools;

	public ChatRecyclerAdapter(ArrayList<ChatLog> data, MessageDialogue messageDialogue, BaseChatActivity activity) {
		mData = data;
		mMessageDialogue = messageDialogue;
		mActivity = activity;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		ChatLog log = mData.get(position);
		switch (log.Type) {
			case ChatLog.CHATLOG_TYPE_RECEVIE_REQUSE:
			case ChatLog.CHATLOG_TYPE_SEND_REQUSE:
			case ChatLog.CHATLOG_TYPE_HIDE:
				return ROW_SYSTEM;
			case ChatLog.CHATLOG_TYPE_PHOTO:
			case ChatLog.CHATLOG_TYPE_VIDEO:
			case ChatLog.CHATLOG_TYPE_PAY_VIDEO:
			case ChatLog.CHATLOG_TYPE_PAY_PHOTO:
				return ROW_MEDIA + (isMine(log) ? 1 : 0);
			case ChatLog.CHATLOG_TYPE_VOICE:
				return ROW_VOICE + (isMine(log) ? 1 : 0);
			default:
				return ROW_TEXT + (isMine(log) ? 1 : 0);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == ROW_SYSTEM) {
			return new SystemHolder(inflater.inflate(R.layout.chat_row_system, parent, false));
		}
		View row = inflater.inflate(viewType % 2 == 1 ? R.layout.chat_row_right : R.layout.chat_row_left, parent, false);
		ViewGroup content = (ViewGroup) row.findViewById(R.id.flChatContent);
		int family = viewType - viewType % 2;
		if (family == ROW_MEDIA) {
			inflater.inflate(R.layout.chat_row_media, content, true);
			return new MediaHolder(row);
		} else if (family == ROW_VOICE) {
			inflater.inflate(R.layout.chat_row_voice, content, true);
			return new VoiceHolder(row);
		}
		inflater.inflate(R.layout.chat_row_text, content, true);
		return new TextHolder(row);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChatLog log = mData.get(position);
		RowHolder rowHolder = (RowHolder) holder;
		// The time is shown over the first row and wherever more than 5 minutes passed since the
		// row before.
		if (position == 0 || log.Pubtime - mData.get(position - 1).Pubtime > 5 * 60 * 1000) {
			rowHolder.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(log.Pubtime), "MM-dd HH:mm"));
			rowHolder.txtTime.setVisibility(View.VISIBLE);
		} else {
			rowHolder.txtTime.setVisibility(View.GONE);
		}
		rowHolder.bind(log);
	}

	private boolean isMine(ChatLog log) {
		return TataApplication.getTicket().UserId.equals(log.FromUserId);
	}

	/**
	 * Text with smileys and links; with a nick list, the nicks are appended as profile links.
	 */
	private void setText(TextView view, ChatContent content) {
		if (content.UserNickArray != null) {
			SmileData.textUserId(view, content);
		} else {
			SmileData.textSmileUrl(view, content.Text);
		}
	}

	private void setAction(TextView btnAction, ChatLog log, int textId) {
		btnAction.setText(textId);
		btnAction.setTag(log);
		btnAction.setVisibility(View.VISIBLE);
	}

	private abstract class RowHolder extends RecyclerView.ViewHolder {
		TextView txtTime;

		RowHolder(View itemView) {
			super(itemView);
			txtTime = (TextView) itemView.findViewById(R.id.txtTime);
		}

		abstract void bind(ChatLog log);
	}

	/**
	 * Request lines (types 4 and 5) and hidden/system lines (type 18). A type 18 line whose Content
	 * Type is 1 ends a paid chat the user bought, and offers the impression screen; the screen's
	 * result (20012) marks the line as rated (Content Type 2).
	 */
	private class SystemHolder extends RowHolder {
		TextView txtSystem;
		TextView btnAction;

		SystemHolder(View itemView) {
			super(itemView);
			txtSystem = (TextView) itemView.findViewById(R.id.txtSystem);
			txtSystem.setMovementMethod(LinkMovementMethod.getInstance());
			btnAction = (TextView) itemView.findViewById(R.id.btnAction);
			btnAction.setOnClickListener(ChatRecyclerAdapter.this);
		}

		@Override
		void bind(ChatLog log) {
			setText(txtSystem, log.Content);
			btnAction.setVisibility(View.GONE);
			if (log.Type == ChatLog.CHATLOG_TYPE_HIDE && log.Content.Type == 1 && log.Content.IsBuyUser != null && log.Content.IsBuyUser == 1) {
				setAction(btnAction, log, R.string.chat_row_impression);
			}
		}
	}

	/**
	 * Frame of a bubble row: avatar, the content slot, and the send state. Sending shows the wheel,
	 * a failed send shows the retry icon.
	 */
	private abstract class BubbleHolder extends RowHolder {
		ImageView imgHead;
		View flChatContent;
		View progSend;
		View imgFail;

		BubbleHolder(View itemView) {
			super(itemView);
			imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
			flChatContent = itemView.findViewById(R.id.flChatContent);
			progSend = itemView.findViewById(R.id.progSend);
			imgFail = itemView.findViewById(R.id.imgFail);
			imgHead.setOnClickListener(ChatRecyclerAdapter.this);
			flChatContent.setOnClickListener(ChatRecyclerAdapter.this);
			flChatContent.setOnLongClickListener(ChatRecyclerAdapter.this);
			imgFail.setOnClickListener(ChatRecyclerAdapter.this);
		}

		@Override
		void bind(ChatLog log) {
			boolean mine = isMine(log);
			String icon = mine ? TataApplication.getTicket().UserIcon : mMessageDialogue.OppositeIcon;
			if (!mine && mMessageDialogue.OppositeId == MessageDialogue.SYSTEM_USERID_MANAGE) {
				imgHead.setImageResource(R.drawable.icon_mesage_manager);
			} else if (icon != null && icon.length() > 0) {
				ImageLoader.getInstance().displayImage(icon, imgHead, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
			} else {
				imgHead.setImageResource(R.drawable.icon_user_default);
			}
			imgHead.setTag(log);
			flChatContent.setTag(log);
			imgFail.setTag(log);
			progSend.setVisibility(log.SendStatus == 2 ? View.VISIBLE : View.GONE);
			imgFail.setVisibility(mine && log.SendStatus == 1 ? View.VISIBLE : View.GONE);
			bindContent(log, mine);
		}

		abstract void bindContent(ChatLog log, boolean mine);
	}

	/**
	 * Text, gifts (hug, kiss, reward, please-hug, please-kiss), red packet, invite, and the
	 * please-photo/please-video requests, which the receiver answers with paid media.
	 */
	private class TextHolder extends BubbleHolder {
		TextView txtContent;
		TextView btnAction;

		TextHolder(View itemView) {
			super(itemView);
			txtContent = (TextView) itemView.findViewById(R.id.txtContent);
			txtContent.setMovementMethod(LinkMovementMethod.getInstance());
			// Links make the text view take the touches, so it also handles the row's taps.
			txtContent.setOnClickListener(ChatRecyclerAdapter.this);
			txtContent.setOnLongClickListener(ChatRecyclerAdapter.this);
			btnAction = (TextView) itemView.findViewById(R.id.btnAction);
			btnAction.setOnClickListener(ChatRecyclerAdapter.this);
		}

		@Override
		void bindContent(ChatLog log, boolean mine) {
			txtContent.setTag(log);
			btnAction.setVisibility(View.GONE);
			if (log.Type == ChatLog.CHATLOG_TYPE_PLEASE_PHOTO || log.Type == ChatLog.CHATLOG_TYPE_PLEASE_VIDEO) {
				boolean photo = log.Type == ChatLog.CHATLOG_TYPE_PLEASE_PHOTO;
				String text = txtContent.getContext().getString(photo ? R.string.chat_row_please_photo : R.string.chat_row_please_video, log.Content.Money);
				SmileData.textSmileUrl(txtContent, log.Content.Text.length() > 0 ? text + "\n" + log.Content.Text : text);
				if (!mine) {
					setAction(btnAction, log, photo ? R.string.chat_row_send_photo : R.string.chat_row_send_video);
				}
			} else {
				setText(txtContent, log.Content);
			}
		}
	}

	/**
	 * Photo and video, plain or paid. A paid one received and not yet paid (Content Status 0) is
	 * locked: a tap offers to unlock it.
	 */
	private class MediaHolder extends BubbleHolder {
		ImageView imgPhoto;
		ImageView imgPlay;
		TextView txtMedia;

		MediaHolder(View itemView) {
			super(itemView);
			imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
			imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
			txtMedia = (TextView) itemView.findViewById(R.id.txtMedia);
		}

		@Override
		void bindContent(ChatLog log, boolean mine) {
			ImageLoader.getInstance().displayImage(log.Content.Url, imgPhoto);
			boolean video = log.Type == ChatLog.CHATLOG_TYPE_VIDEO || log.Type == ChatLog.CHATLOG_TYPE_PAY_VIDEO;
			imgPlay.setVisibility(video ? View.VISIBLE : View.GONE);
			if (log.SendStatus == 2) {
				txtMedia.setText((int) (log.Progress * 100) + "%");
				txtMedia.setVisibility(View.VISIBLE);
			} else if (isLocked(log, mine)) {
				txtMedia.setText(txtMedia.getContext().getString(video ? R.string.chat_row_pay_video : R.string.chat_row_pay_photo, log.Content.Money));
				txtMedia.setVisibility(View.VISIBLE);
			} else {
				txtMedia.setVisibility(View.GONE);
			}
		}
	}

	private boolean isLocked(ChatLog log, boolean mine) {
		return !mine && (log.Type == ChatLog.CHATLOG_TYPE_PAY_PHOTO || log.Type == ChatLog.CHATLOG_TYPE_PAY_VIDEO) && log.Content.Status == 0;
	}

	/**
	 * Voice: length, the playing animation on the row being played, and a dot on a received voice
	 * not yet heard.
	 */
	private class VoiceHolder extends BubbleHolder {
		ImageView imgVoice;
		TextView txtVoiceTime;
		View viewUnread;

		VoiceHolder(View itemView) {
			super(itemView);
			imgVoice = (ImageView) itemView.findViewById(R.id.imgVoice);
			txtVoiceTime = (TextView) itemView.findViewById(R.id.txtVoiceTime);
			viewUnread = itemView.findViewById(R.id.viewUnread);
		}

		@Override
		void bindContent(ChatLog log, boolean mine) {
			txtVoiceTime.setText(log.Content.Duration + "\"");
			viewUnread.setVisibility(!mine && log.IsRead == 0 ? View.VISIBLE : View.GONE);
			if (curentVoice == log) {
				if (animationDrawable != null && animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				imgVoice.setBackgroundResource(R.anim.anim_chat_adapter_voice_my);
				animationDrawable = (AnimationDrawable) imgVoice.getBackground();
				animationDrawable.start();
			} else {
				imgVoice.setBackgroundResource(R.drawable.icon_chat_apdater_voice_my_default);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final ChatLog log = (ChatLog) v.getTag();
		if (v.getId() == R.id.imgHead) {
			// Only real users have a profile; the manager (-1) and other system ids do not.
			int userId = isMine(log) ? TataApplication.getTicket().UserId : mMessageDialogue.OppositeId;
			if (userId > 0) {
				Intent intent = new Intent("com.dalrotia.tata.usershow");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("UserId", userId);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.imgFail) {
			retry(log);
		} else if (v.getId() == R.id.btnAction) {
			if (log.Type == ChatLog.CHATLOG_TYPE_PLEASE_PHOTO) {
				mActivity.creatPayPhoto(log.Content.Money);
			} else if (log.Type == ChatLog.CHATLOG_TYPE_PLEASE_VIDEO) {
				mActivity.creatPayVideo(log.Content.Money);
			} else if (log.Type == ChatLog.CHATLOG_TYPE_HIDE) {
				Intent intent = new Intent(Constant.ACTION_CLASS_PAY_IMPRESSION);
				intent.putExtra("toUserId", mMessageDialogue.OppositeId.intValue());
				intent.putExtra("logId", log.LogId.longValue());
				intent.putExtra("postion", mData.indexOf(log));
				mActivity.startActivityForResult(intent, Constant.RESULT_ACTIVITY_IMPRESSION);
			}
		} else if (v.getId() == R.id.flChatContent || v.getId() == R.id.txtContent) {
			openContent(log);
		}
	}

	/**
	 * Sends a failed row again through the host's hook for its type.
	 */
	private void retry(ChatLog log) {
		switch (log.Type) {
			case ChatLog.CHATLOG_TYPE_TXT:
				mActivity.postTxt(log);
				break;
			case ChatLog.CHATLOG_TYPE_PHOTO:
				mActivity.postPhoto(log);
				break;
			case ChatLog.CHATLOG_TYPE_VOICE:
				mActivity.postVoice(log);
				break;
			case ChatLog.CHATLOG_TYPE_VIDEO:
				mActivity.postVideo(log);
				break;
			case ChatLog.CHATLOG_TYPE_PAY_PHOTO:
				((ChatActivity) mActivity).postPayPhoto(log);
				break;
			case ChatLog.CHATLOG_TYPE_PAY_VIDEO:
				((ChatActivity) mActivity).postPayVideo(log);
				break;
		}
	}

	/**
	 * A tap on the bubble: a locked paid item asks to unlock, a photo opens the browser, a video
	 * plays, a voice plays or stops, and a gift with a sound plays that sound.
	 */
	private void openContent(ChatLog log) {
		boolean mine = isMine(log);
		if (isLocked(log, mine)) {
			mActivity.postPayMedia(log);
		} else if (log.Type == ChatLog.CHATLOG_TYPE_PHOTO || log.Type == ChatLog.CHATLOG_TYPE_PAY_PHOTO) {
			Photo photo = new Photo();
			photo.Url = log.Content.Url;
			photo.Thumb = log.Content.Url;
			photo.HdImage = log.Content.Url;
			ArrayList<Photo> photos = new ArrayList<Photo>();
			photos.add(photo);
			Intent intent = new Intent(mActivity, PhotoBrowerActivity.class);
			intent.putExtra(PhotoBrowerActivity.BROWER_INTENT_PUT, photos);
			intent.putExtra(PhotoBrowerActivity.BROWER_INTENT_POSTION, 0);
			mActivity.startActivity(intent);
		} else if (log.Type == ChatLog.CHATLOG_TYPE_VIDEO || log.Type == ChatLog.CHATLOG_TYPE_PAY_VIDEO) {
			// A video this user sent keeps its local path in Audio.
			String url = log.Content.Audio.contains("://") ? log.Content.Audio : "file://" + log.Content.Audio;
			new VideoDialog(mActivity, url).show();
		} else if (log.Type == ChatLog.CHATLOG_TYPE_VOICE) {
			play(log);
		} else if (log.Content.Audio != null && log.Content.Audio.length() > 5) {
			mActivity.PlayGiftVoice(log);
		}
	}

	/**
	 * Long press: copy (text rows) and delete. Only a row the server knows (with a LogId) can be
	 * deleted.
	 */
	@Override
	public boolean onLongClick(View v) {
		final ChatLog log = (ChatLog) v.getTag();
		final ArrayList<String> items = new ArrayList<String>();
		if (log.Type == ChatLog.CHATLOG_TYPE_TXT) {
			items.add(mActivity.getString(R.string.chat_row_copy));
		}
		if (log.LogId != null) {
			items.add(mActivity.getString(R.string.chat_row_delete));
		}
		if (items.size() == 0) {
			return false;
		}
		ItemDialog dialog = new ItemDialog(mActivity, mActivity.getString(R.string.chat_row_menu_title), items, new ItemDialog.OnSeclectItemDialog() {
			@Override
			public void onItem(int position) {
				if (position == 0 && log.Type == ChatLog.CHATLOG_TYPE_TXT) {
					Utility.textCpy(log.Content.Text, mActivity);
				} else {
					mActivity.removeChatLog(log);
				}
			}
		});
		dialog.show();
		dialog.getWindow().setLayout(mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, 40f), ViewGroup.LayoutParams.WRAP_CONTENT);
		return true;
	}

	/**
	 * Plays a voice row with the shared Recorder; a tap on the row being played stops it. A remote
	 * voice is downloaded into the sound cache first and played when the download ends, unless
	 * another voice was chosen meanwhile.
	 */
	private void play(final ChatLog log) {
		final Recorder recorder = Recorder.getInstance();
		final String sFile;
		if (log.Content.Url.contains("http://") || log.Content.Url.contains("https://")) {
			sFile = FileUtils.creatFileCacheSound(mActivity) + new Md5FileNameGenerator().generate(log.Content.Url);
		} else {
			sFile = log.Content.Url;
		}
		if (curentVoice == log) {
			// Also drops a voice still downloading, so it does not start when the download ends.
			curentVoice = null;
			recorder.clear();
			notifyDataSetChanged();
		} else if (FileUtils.isFileExist(sFile)) {
			recorder.clear();
			curentVoice = log;
			if (!isMine(log) && log.IsRead == 0) {
				log.IsRead = 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						TataApplication.getDbSevice().UpdateChatLogSeeRead(log);
					}
				}).start();
			}
			recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
				@Override
				public void onStateChanged(int state) {
					if (state != Recorder.PLAYING_STATE && curentVoice == log) {
						curentVoice = null;
					}
					notifyDataSetChanged();
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int error) {
					if (curentVoice == log) {
						curentVoice = null;
					}
					notifyDataSetChanged();
				}
			});
			recorder.startPlayback(sFile.replaceAll("file://", ""));
		} else {
			recorder.clear();
			curentVoice = log;
			if (httpTools == null) {
				httpTools = new HttpTools(mActivity);
			}
			httpTools.download(log.Content.Url, sFile, true, new HttpCallback() {
				@Override
				public void onStart() {
					log.SendStatus = 2;
					notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					if (log.SendStatus == 2) {
						log.SendStatus = 0;
						notifyDataSetChanged();
						if (curentVoice == log && new File(sFile).length() > 0) {
							curentVoice = null;
							play(log);
						}
					}
				}

				@Override
				public void onError(VolleyError e) {
					log.SendStatus = 0;
					if (curentVoice == log) {
						curentVoice = null;
					}
					notifyDataSetChanged();
					Utility.showToast(TataApplication.getContext(), R.string.chat_row_download_error, Toast.LENGTH_SHORT);
				}

				@Override
				public void onResult(String result) {
				}

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onCancelled() {
					log.SendStatus = 0;
				}
			});
		}
	}

	/**
	 * Stops the voice animation and playback, and the voice downloads.
	 */
	public void onFinish() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		curentVoice = null;
		Recorder.getInstance().stop();
		Recorder.getInstance().setOnStateChangedListener(null);
		if (httpTools != null) {
			httpTools.cancelAllRequest();
			httpTools.quitDownloadQueue();
		}
	}
}

/*
 * Declares chat-action hooks (posting text, photo, voice and video logs, paid media, greetings and
 * gift animations) whose bodies are empty here, so they act only where a subclass overrides them,
 * plus a pager adapter that feeds emoticon pages.
 */
package com.dalrotia.tata.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalrotia.tata.chat.fragment.SmileFragment;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatLog;

public class BaseChatActivity extends BaseAcitivity {
	public void playKissGif() {
	}

	public void playHugGif() {
	}

	public void playAwerdGif() {
	}

	public void PlayGiftVoice(ChatLog mChatLog) {
	}

	public void removeChatLog(ChatLog mChatLog) {
	}

	public void sendHug() {
	}

	public void sendKiss() {
	}

	public void postTxt(ChatLog mChatLog) {
	}

	public void postPhoto(ChatLog mChatLog) {
	}

	public void postVoice(ChatLog mChatLog) {
	}

	public void postVideo(ChatLog mChatLog) {
	}

	public void postHi(String Hi, int index) {
	}

	public void creatPayPhoto(int TempId) {
	}

	public void creatPayVideo(int TempId) {
	}

	public void postPayMedia(ChatLog mSendKissChatLog) {
	}

	public void postPayTime(ChatLog mSendKissChatLog) {
	}

	public void sendPleaseKiss() {

	}

	public class SmileFragmentAdapter extends FragmentStatePagerAdapter {

		public SmileFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new SmileFragment whose "position" argument is the page index, which
			// the fragment turns into its slice of 28 entries.
			Fragment fragment = new SmileFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at three pages, so at most 3 * 28 = 84 emoticons can be reached however many
			// SmileData holds.
			return 3;
		}
	}
}

/*
 * Lets the user search their message contacts, tick any number of them, and go on to a group-send
 * screen. Each keyword change runs a database query on a new thread and posts the rows to the UI
 * thread, where bindList fills a checkbox list or shows an empty panel. Ticks are stored in the
 * static selectedUsers list. A horizontal RecyclerView shows that list, and each of its items can
 * be removed. Row checkboxes, the remove callback, select-all and refreshSelectedViews all work on
 * that one list and keep the list, the strip and the submit count in step. The selection is
 * cleared when the screen opens, and again on destroy unless submit succeeded.
 */
package com.dalrotia.tata.libs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.adapter.SelectDialogueAdapter;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.sqilte.DBSevice;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogueUserActivity extends BaseAcitivity implements
        View.OnClickListener {

    /**
     * Static, so the selection outlives this activity; onCreate empties it and onDestroy keeps it
     * only after a successful submit.
     */
    public static ArrayList<MessageDialogue> selectedUsers = new ArrayList<MessageDialogue>();

    private ImageView btnBack;
    private TextView labTitle;

    private ProgressBar progSearch;

    private ListView listView;
    /**
     * Adapter backing list; it is filled in place by each query result so the adapter reference
     * stays valid.
     */
    private List<MessageDialogue> userList = new ArrayList<MessageDialogue>();
    private UsersAdapter adapter = null;
    private String title = null;

    private Button btnSubmit;
    private Button btnSelectAll;
    private RecyclerView selectedListView;
    private LinearLayout pnlEmpty;
    private EditText txtKeyword;

    /**
     * Set only on a successful submit; tells onDestroy not to clear selectedUsers.
     */
    private boolean flag = false;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_select_dialogue_user);

        selectedUsers.clear();
        title = getIntent().getStringExtra("Title");
        initView();

        // An empty keyword is passed on to the query as-is for the first load.
        loadData("");
    }

    private void initView() {

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        labTitle = (TextView) findViewById(R.id.labTitle);

        if (title != null)
            labTitle.setText(title);

        txtKeyword = (EditText) findViewById(R.id.txtKeyword);
        txtKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Each edit starts its own query thread; the list shows whichever result is posted
                // last.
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

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(this);

        selectedListView = (RecyclerView) findViewById(R.id.selectedListView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                this, LinearLayout.HORIZONTAL, false);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayout.HORIZONTAL);
        selectedListView.setLayoutManager(mLayoutManager);
        // The strip's adapter gets the static list itself, so notifying it shows every add and
        // remove.
        selectedListView.setAdapter(new SelectDialogueAdapter(selectedUsers,
                new SelectDialogueAdapter.OnDataSetChanged() {

                    @Override
                    public void onRemove(MessageDialogue user) {

                        // A removed strip item is dropped by id; the main list is notified so its
                        // checkbox unticks.
                        removeSelected(user.OppositeId);
                        refreshSelectedViews();
                        adapter.notifyDataSetChanged();
                    }
                }));

        pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
        listView = (ListView) findViewById(R.id.ListView01);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Toggling the checkbox runs onCheckedChangeListener, so a row tap adds or removes
                // the user like a direct tick.
                final CheckBox chk = (CheckBox) (view.findViewById(R.id.chkItem));
                if (chk != null) {
                    chk.setChecked(!chk.isChecked());
                }
            }
        });
    }

    private void loadData(final String keywork) {
        Utility.println("loadData:" + keywork);
        progSearch.setVisibility(View.VISIBLE);

        new Thread() {

            @Override
            public void run() {
                DBSevice db = new DBSevice(SelectDialogueUserActivity.this);

                // Queried with the current user's id from the app ticket, plus the keyword.
                final List<MessageDialogue> result = db.getFindUserNickOrChonghaoMessageDialogue(
                        keywork, TataApplication.getTicket().UserId);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        progSearch.setVisibility(View.GONE);
                        userList.clear();
                        // Cleared and refilled instead of replaced, because UsersAdapter holds
                        // this same list object.
                        userList.addAll(result);
                        bindList();
                    }
                });

            }

        }.start();
    }

    private void bindList() {

        if (adapter == null) {
            adapter = new UsersAdapter(userList);
        }

        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // No matches hide the list and show the empty panel.
        if (userList == null || userList.size() <= 0) {
            pnlEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            pnlEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    protected class UsersAdapter extends BaseAdapter {

        private List<MessageDialogue> list;
        private LayoutInflater inflater = getLayoutInflater();

        public UsersAdapter(List<MessageDialogue> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public MessageDialogue getItem(int position) {
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                MessageDialogue user = (MessageDialogue) buttonView.getTag();

                // Adds only if the id is not already selected, so ticking never makes duplicates;
                // unticking removes by id.
                if (buttonView.isChecked()) {
                    if (!isSelected(user.OppositeId)) {
                        selectedUsers.add(user);
                    }
                } else {
                    removeSelected(user.OppositeId);
                }

                // Both the strip and the submit label are refreshed after every tick change.
                selectedListView.getAdapter().notifyDataSetChanged();
                refreshSelectedViews();
            }

        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            MessageDialogue item = list.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lib_item_user, null);
                holder = new ViewHolder();
                holder.labNick = (TextView) convertView
                        .findViewById(R.id.labNick);
                holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
                holder.labCity = (TextView) convertView
                        .findViewById(R.id.labCity);
                holder.imgPhoto = (ImageView) convertView
                        .findViewById(R.id.imgPhoto);
                holder.imgGender = (ImageView) convertView
                        .findViewById(R.id.imgGender);
                holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
                holder.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
                holder.chkItem = (CheckBox) convertView.findViewById(R.id.chkItem);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item.OppositeIcon != null && item.OppositeIcon.length() > 0) {
                ImageLoader.getInstance().displayImage(item.OppositeIcon,
                        holder.imgPhoto,
                        TataApplication.getAppSetting().userIconOptions,
                        TataApplication.getAppSetting().imageLoadingListener);
            } else {
                holder.imgPhoto
                        .setImageResource(R.drawable.icon_user_default);
            }

            // The photo opens the user's profile through onClick, which reads the OppositeId set
            // as its tag.
            holder.imgPhoto.setOnClickListener(SelectDialogueUserActivity.this);
            holder.imgPhoto.setTag(item.OppositeId);
            
            Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);

            holder.labCity.setText(item.OppositeCity);

            // Cleared before setChecked so restoring a recycled row's state does not fire the
            // listener and add or remove the wrong user.
            holder.chkItem.setOnCheckedChangeListener(null);
            holder.chkItem.setChecked(isSelected(item.OppositeId));
            // The listener reads the row's MessageDialogue from this tag.
            holder.chkItem.setTag(item);
            holder.chkItem.setOnCheckedChangeListener(onCheckedChangeListener);

            return convertView;
        }

        private class ViewHolder {

            TextView labNick;
            TextView labAge;
            TextView labCity;
            ImageView imgPhoto;
            ImageView imgGender;
            ImageView imgVip;
            ImageView imgVerify;
            CheckBox chkItem;
        }

    }

    @Override
    public void onClick(View v) {

        if (v == btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnSubmit) {
            // Submit with nothing selected shows a toast and stays on the screen.
            if (selectedUsers.size() <= 0) {
                Utility.showToast(getApplicationContext(),
                        R.string.select_dialogue_user_empty,
                        Toast.LENGTH_SHORT);
            } else {
                // Marks success so onDestroy, after finish, leaves the selection in place.
                flag = true;
                Intent intent = new Intent("com.dalrotia.tata.chatsendgroup");
                startActivity(intent);
                finish();
            }
        } else if (v.getId() == R.id.imgPhoto) {
            Intent intent = new Intent("com.dalrotia.tata.usershow");
            // CLEAR_TOP makes an existing instance of the profile screen come to the front instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("UserId", (Integer) v.getTag());
            startActivity(intent);
        } else if (v.getId() == R.id.btnSelectAll) {
            // Adds every user in the current search result and skips those already in
            // selectedUsers by list contains; earlier selections stay.
            for (MessageDialogue user : userList) {
                if (!selectedUsers.contains(user)) {
                    selectedUsers.add(user);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                selectedListView.getAdapter().notifyDataSetChanged();
                refreshSelectedViews();
            }
        }

    }

    @Override
    protected void onDestroy() {

        mHandler.removeCallbacksAndMessages(null);

        if (!flag)
            selectedUsers.clear();

        super.onDestroy();
    }

    /**
     * Linear scan by OppositeId; the Integer id is compared with equals against the boxed
     * argument.
     */
    protected boolean isSelected(int userId) {
        boolean flag = false;
        for (MessageDialogue user : selectedUsers) {
            if (user.OppositeId.equals(userId)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    protected void removeSelected(int userId) {

        // Runs from the end so removing an entry does not shift the indexes still to be checked;
        // every entry with the id is removed.
        for (int i = selectedUsers.size() - 1; i >= 0; i--) {
            if (selectedUsers.get(i).OppositeId.equals(userId))
                selectedUsers.remove(i);
        }

    }

    private void refreshSelectedViews() {
        // The label shows the count, e.g. three selected gives "确定(3)"; the strip is hidden when
        // empty.
        btnSubmit.setText("确定(" + selectedUsers.size() + ")");

        if (selectedListView.getAdapter()
                .getItemCount() > 0) {
            selectedListView.setVisibility(View.VISIBLE);
        } else {
            selectedListView.setVisibility(View.GONE);
        }

    }
}

/*
 * Lets the user tick contacts in a paged server list and returns the ticked user ids to the
 * activity that started it. onCreate builds the screen and requests the first page. loadData posts
 * to the contacts API with a startId cursor; its response either replaces userList (startId of
 * Integer.MAX_VALUE) or appends to it, then bindList refreshes the adapter and the empty panel.
 * Scrolling to the end pulls further pages through onScrollMoreListener while hasMore holds.
 * FansAdapter's check boxes record user ids in selectedIds, which onClick turns into the "UserIds"
 * result extra when submit is pressed.
 */
package com.dalrotia.tata.libs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.Contact;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserActivity extends BaseAcitivity implements View.OnClickListener {
    /**
     * Rows asked for per request; a page that comes back with fewer rows than this clears hasMore
     * and ends paging.
     */
    private static final int PAGE_SIZE = 15;
    private TextView labTitle;
    private ImageView btnBack;
    private LinearLayout pnlEmpty;
    private Button btnSearch;
    private Button btnAll;
    private TextView labEmpty;
    private ProgressBar progHeader;
    private ListView listView;
    private Button btnSubmit;
    private EditText txtKeyword;
    /**
     * The same list object is handed to FansAdapter, so clear and addAll here show up in the list
     * view once bindList notifies the adapter.
     */
    private List<Contact> userList = new ArrayList<Contact>();
    /**
     * Keys are the user ids of checked rows and only the keys are read. The map is never cleared
     * on reload, so picks made before a search or an "all" reload are kept and still returned.
     */
    private Map<Integer,Boolean> selectedIds=new HashMap<Integer, Boolean>();
    private FansAdapter adapter = null;
    /**
     * Taken from the "Title" intent extra; when it is null, the title text from the layout stays.
     */
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_select_user);
        title = getIntent().getStringExtra("Title");
        initView();

        // Integer.MAX_VALUE as startId marks a first-page load, which the response handler treats
        // as the signal to clear the list before adding rows.
        loadData(Integer.MAX_VALUE);
    }

    private void initView() {
        btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        labTitle = (TextView)findViewById(R.id.labTitle);
        txtKeyword= (EditText) findViewById(R.id.txtKeyword);
        btnSearch= (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        if (this.title != null) {
            labTitle.setText(this.title);
        }
        progHeader = (ProgressBar)findViewById(R.id.progHeader);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnAll= (Button) findViewById(R.id.btnAll);
        btnAll.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        pnlEmpty = (LinearLayout)findViewById(R.id.pnlEmpty);
        labEmpty = (TextView)findViewById(R.id.labEmpty);
        String[] labList1 = {"帅哥", "美女"};
        if (TataApplication.getTicket() != null && "女".equals(TataApplication.getTicket().Gender)) labList1 = new String[]{ "美女", "帅哥"};
        labEmpty.setText(R.string.select_user_empty);
        txtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        listView = (ListView)findViewById(R.id.ListView01);
        // Tapping anywhere on a row flips its check box, which fires the adapter's check listener,
        // so selectedIds follows row taps as well as box taps.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox chk=(CheckBox)view.findViewById(R.id.chkItem);
                if (chk!=null){
                    chk.setChecked(!chk.isChecked());
                }
            }
        });
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(onScrollMoreListener);
    }

    /**
     * Asks for the next page when the list is scrolled to its end, but only if rows exist and the
     * last page was full. The cursor is the ContactId of the last loaded contact; with an empty
     * list it falls back to Integer.MAX_VALUE.
     */
    private OnScrollMoreListener onScrollMoreListener=new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(AbsListView view) {
            if (adapter != null && adapter.getCount() > 0 && hasMore) {
                int lastId = Integer.MAX_VALUE;
                if (userList.size() > 0) {
                    lastId = userList.get(userList.size() - 1).ContactId;
                }
                loadData(lastId);
            }
        }
    });
    /**
     * hasMore is set back to true at the start of every request and cleared only when a page comes
     * back short. flag, when true, adds the keyword to requests: the search button sets it and the
     * "all" button clears it.
     */
    private boolean hasMore=true;
    private boolean flag=false;

    /**
     * Shows the header spinner and hides submit while the request is in flight, then builds the
     * parameters from the current ticket, keyword mode, page size and startId.
     */
    private void loadData(final int startId) {
        progHeader.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        // Reset here so that a new search or reload can page again after an earlier result ran
        // out.
        hasMore=true;
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket()!=null) apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        // The keyword is read when each request is built, so later pages of a search use whatever
        // the text box holds at that moment.
        if(flag){apiParams.with("keyword", txtKeyword.getText().toString());}
        apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
        apiParams.with("startId", String.valueOf(startId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int current, int total) {
            }

            @Override
            public void onResponse(String s) {
                // Both callbacks clear the loading state and bring back submit, so the scroll
                // listener can ask for another page and the user can confirm.
                onScrollMoreListener.setLoadingMore(false);
                progHeader.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                // An error payload is checked first; any remaining body that does not start with
                // "{" is reported as a network error and nothing is bound.
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    return;
                }
                if (!s.trim().startsWith("{")) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    return;
                }
                Contact.Contacts fanss = Contact.parseJsonArrary(s);
                if (fanss != null) {
                    // Only first-page loads clear the list. For example, a search sends MAX_VALUE
                    // and replaces the rows, while a load from cursor 120 appends to them.
                    if (startId >= Integer.MAX_VALUE) {
                        userList.clear();
                    }
                    userList.addAll(fanss.result);
                    bindList();
                    // Example: 15 rows back keeps paging on; 9 rows back sets hasMore false, so
                    // the next onLoadMore does nothing.
                    if(fanss.result.size()<PAGE_SIZE) {hasMore=false;}
                }
            }

            @Override
            public void onError(String error) {
                onScrollMoreListener.setLoadingMore(false);
                progHeader.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_contacts", apiParams);
    }

    /**
     * Creates the adapter once over userList, attaches it on the first call and only notifies it
     * on later calls, then shows either the list or the empty panel depending on whether any rows
     * exist.
     */
    private void bindList() {
        if (adapter == null) {
            adapter = new FansAdapter(userList);
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (userList != null && userList.size() > 0) {
            pnlEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            pnlEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * btnBack is matched by reference and the other views by id. imgPhoto clicks come from adapter
     * rows and carry the user id in their tag.
     */
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            onBackPressed();
        }
        else if (v.getId()==R.id.btnSubmit){
            // The ids follow HashMap key order, not the order in which rows were ticked.
            ArrayList<Integer> ids=new ArrayList<Integer>();
            for(Integer key:selectedIds.keySet()){
                ids.add(key);
            }
            Intent intent=new Intent();
            intent.putIntegerArrayListExtra("UserIds", ids);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (v.getId() == R.id.imgPhoto) {
            // Opens the user page through an intent action; CLEAR_TOP drops activities above an
            // existing instance of that screen.
            Intent intent = new Intent("com.dalrotia.tata.usershow");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("UserId", (Integer) v.getTag());
            startActivity(intent);
        }else if(v.getId()==R.id.btnSearch){
            // An empty keyword only shows a toast and sends no request.
            if(!(txtKeyword.getText()!=null&&txtKeyword.getText().toString().length()>0)){
                Utility.showToast(this, "请输入想要查找的昵称或者宠号", Toast.LENGTH_LONG);
            }else {
                flag=true;
                loadData(Integer.MAX_VALUE);
            }
        }else if(v.getId()==R.id.btnAll){
            // Leaves keyword mode and reloads from the first page.
            flag=false;
            loadData(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Renders contacts into recycled rows. Each row's check state is taken from selectedIds and
     * not from the recycled view, so ticks stay with their contact while scrolling.
     */
    protected class FansAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Contact> list;

        public FansAdapter(List<Contact> list) {
            inflater = getLayoutInflater();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Contact getItem(int i) {
            // Returns null past the end instead of throwing.
            return i < list.size() ? list.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Contact item = list.get(position);
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder kept as the view
            // tag; recycled rows reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.lib_item_user, null);
                holder = new ViewHolder();
                holder.labNick = (TextView) view.findViewById(R.id.labNick);
                holder.labAge = (TextView) view.findViewById(R.id.labAge);
                holder.labCity = (TextView) view.findViewById(R.id.labCity);
                holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                holder.imgGender = (ImageView) view.findViewById(R.id.imgGender);
                holder.imgVip = (ImageView) view.findViewById(R.id.imgVip);
                holder.imgVerify = (ImageView) view.findViewById(R.id.imgVerify);
                holder.chkItem=(CheckBox)view.findViewById(R.id.chkItem);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A missing or empty icon URL sets the default drawable, so a recycled row does not
            // keep the previous contact's photo.
            if (item.UserIcon != null && item.UserIcon.length() > 0) {
                ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
            } else {
                holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
            }
            holder.imgPhoto.setOnClickListener(SelectUserActivity.this);
            holder.imgPhoto.setTag(item.UserId);

            Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip,holder.imgVerify);
            holder.labCity.setText(item.City);
            // The listener is detached before setChecked so that restoring a recycled row's state
            // cannot add or remove ids for the wrong contact. It is attached again after the tag
            // points at the new item.
            holder.chkItem.setOnCheckedChangeListener(null);
            holder.chkItem.setChecked(selectedIds.containsKey(item.UserId));
            holder.chkItem.setTag(item);
            holder.chkItem.setOnCheckedChangeListener(onCheckedChangeListener);
            return view;
        }

        /**
         * One listener for all rows: it reads the Contact from the box's tag, adds or removes its
         * UserId and shows the count on submit, e.g. three ticked rows give "确定(3)".
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                Contact item=(Contact)v.getTag();
                if(v.isChecked()){
                    selectedIds.put(item.UserId,true);
                }
                else {
                    selectedIds.remove(item.UserId);
                }
                btnSubmit.setText("确定("+selectedIds.size()+")");
            }
        };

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

}

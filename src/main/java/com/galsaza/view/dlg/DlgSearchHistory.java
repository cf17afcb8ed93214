/*
 * Shows a full-width popup with a search box above a list of stored searches for one record type,
 * plus a "clear" footer row that appears only while the list has entries. The constructor inflates
 * the layout, then initView builds the adapter from storage and bindSlots wires the delete, back,
 * item and search callbacks to that adapter, so the order of those calls matters. Every path that
 * starts a search saves the query through SearchHistoryAction, dismisses the popup and then hands
 * the item to OnHistoryItemClickListener. The public handler lets other code swap the list to
 * server suggestions or back to stored history while the popup is visible.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.SearchHistoryAction;
import com.galsaza.adapter.MenuSearchHistoryAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.utils.InputerChecker;
import com.galsaza.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DlgSearchHistory extends PopupWindow implements IInitView {
    Context context;
    OnHistoryItemClickListener onHistoryItemClickListener;
    SearchView searchView;
    TextView vclear;
    private View cview = null;
    private ListView vlist = null;
    private Button vback = null;
    /**
     * Tracks whether vclear is attached as a footer so it is added at most once and removed when
     * the list empties; every place that adds or removes the footer updates it.
     */
    private boolean bAddClearView = false;
    private String searchRecordType = null;

    private MenuSearchHistoryAdapter vhisAdapter = null;

    SearchHistoryAction historyAction = new SearchHistoryAction();

    public DlgSearchHistory(Context context, String searchRecordType) {
        super(context);
        this.setSearchRecordType(searchRecordType);
        this.context = context;
        cview = LayoutInflater.from(context).inflate(R.layout.frag_menu_search_history, null);
        setContentView(cview);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Outside touches close the popup because a background drawable is also set; being
        // focusable lets the embedded SearchView take keyboard input.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.dlg_favorite_anim_style);
        // initView must run before bindSlots, which dereferences vhisAdapter, vback, vlist and
        // searchView created there.
        initView();
        bindSlots();
        initUtils();
    }

    public String getSearchRecordType() {
        return searchRecordType;
    }

    private void setSearchRecordType(String searchRecordType) {
        this.searchRecordType = searchRecordType;
    }

    public void initView() {
        vlist = (ListView) cview.findViewById(R.id.listhistory);
        vback = (Button) cview.findViewById(R.id.vback);
        searchView = (SearchView) cview.findViewById(R.id.vsearch_view);
        searchView.setParentPopup(this);

        vback.setBackgroundResource(0);
        vback.setBackgroundResource(R.drawable.select_icon_menu_back);
        searchView.setVisibility(View.VISIBLE);
        // Built in code rather than from the layout; the item-click handler recognises it by
        // comparing the clicked view with this reference.
        vclear = new TextView(context);
        vclear.setText(R.string.music_search_clear);
        vclear.setPadding(15, 15, 15, 15);
        vclear.setGravity(Gravity.CENTER);
        vclear.setTextColor(Color.WHITE);
        vclear.setBackgroundResource(R.drawable.select_libg);
        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX instead of scaled
        // units.
        vclear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.ts_bigger));

        List<SearchHistoryItem> historyItems = historyAction.queryAllHistory(getSearchRecordType());
        // Stored history is built with false as the third argument, whereas suggestion lists from
        // the handler pass true.
        vhisAdapter = new MenuSearchHistoryAdapter(context, historyItems, false);

        vlist.setAdapter(vhisAdapter);

        // The footer is appended after the data rows, so list positions of history rows equal
        // their indexes in the adapter's list.
        if (historyItems.size() > 0) {
            vlist.addFooterView(vclear);
            bAddClearView = true;
        }

        if (historyItems.size() == 0 && bAddClearView) {
            vlist.removeFooterView(vclear);
            bAddClearView = false;
        }
    }

    public void bindSlots() {
        // Deletes the row from storage first, then from the adapter's list, and drops the footer
        // once the last row is gone.
        vhisAdapter.setDelMenuItemAdapterListener(new MenuSearchHistoryAdapter.IDelMenuItemAdapterListener() {

            @Override
            public void del(int pos, List<SearchHistoryItem> historyItems) {
                SearchHistoryItem item = historyItems.get(pos);
                historyAction.removeHistoryItem(item);
                historyItems.remove(pos);

                vhisAdapter.notifyDataSetChanged();

                if (vhisAdapter.getHistoryItems().size() == 0) {
                    vlist.removeFooterView(vclear);
                    bAddClearView = false;
                }
            }

        });

        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });

        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing wipes storage for this record type and empties the adapter's list in
                // place, so the same list object stays bound.
                if (view == vclear) {
                    historyAction.clearHistory(getSearchRecordType());
                    vhisAdapter.getHistoryItems().clear();
                    vhisAdapter.notifyDataSetChanged();
                    vlist.removeFooterView(vclear);
                    bAddClearView = false;
                } else {
                    SearchHistoryItem item;
                    // When isbHideDel is true the row came from a suggestion list and is not yet
                    // stored, so it is added; otherwise the stored entry gets a fresh timestamp
                    // and record type and is updated.
                    if (vhisAdapter.isbHideDel()) {
                        item = vhisAdapter.getHistoryItems().get(position);
                        historyAction.addHistoryItem(item);
                    } else {
                        item = vhisAdapter.getHistoryItems().get(position);
                        item.searchDate = System.currentTimeMillis();
                        item.searchType = getSearchRecordType();
                        historyAction.updateHistoryItem(item);
                    }
                    // The chosen key is echoed into the search box before searching dismisses the
                    // popup.
                    searchView.setInputText(item.searchKey);
                    searchView.hideSoftKeyboard();
                    searching(item);
                }
            }

        });

        searchView.setSearchListener(new SearchView.ISearchListener() {

            @Override
            public void executeSearch(String condition) {
                // Blank input and keys rejected by InputerChecker only show a toast and leave the
                // popup open; a valid key is trimmed, e.g. "  abc " is saved as "abc".
                if (condition == null || condition.trim().length() == 0) {
                    WAApplication.me.toastMessage((Activity) context, true, WAApplication.me.getString(R.string.msg_ttpod_search_no_key));
                } else {
                    if (!InputerChecker.isValidSearchKey(condition)) {
                        WAApplication.me.toastMessage((Activity) context, true, WAApplication.me.getString(R.string.msg_ttpod_search_key_length_error));
                    } else {
                        searchView.hideSoftKeyboard();
                        SearchHistoryItem item = new SearchHistoryItem();
                        item.searchKey = condition.trim();
                        item.searchDate = System.currentTimeMillis();
                        item.searchType = getSearchRecordType();
                        historyAction.addHistoryItem(item);
                        searching(item);
                    }
                }
            }
        });

    }

    public void initUtils() {
    }

    /**
     * Lets outside code record a search as if typed here: shows the key, stores it and closes the
     * popup. Returns true once the item has been passed to storage; it does not call the click
     * listener.
     */
    public boolean addHistoryItem(SearchHistoryItem historyItem) {
        boolean addOk = false;
        if (searchView != null) {
            searchView.setInputText(historyItem.searchKey);
        }

        if (historyAction != null) {
            historyAction.addHistoryItem(historyItem);
            addOk = true;
        }

        dismiss();

        return addOk;
    }

    /**
     * The input is cleared after the keyboard is shown, so each opening starts with an empty box.
     */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");
    }

    @Override
    public void dismiss() {
        List<SearchHistoryItem> historyItems = historyAction.queryAllHistory(getSearchRecordType());
        vhisAdapter.getHistoryItems().clear();
        vhisAdapter.getHistoryItems().addAll(historyItems);
        vhisAdapter.notifyDataSetChanged();

        if (historyItems.size() == 0) {
            vlist.removeFooterView(vclear);
            bAddClearView = false;
        } else {
            if (!bAddClearView) {
                vlist.addFooterView(vclear);
                bAddClearView = true;
            }
        }

        super.dismiss();
    }

    private void searching(SearchHistoryItem item) {
        // Dismissing first refreshes the list from storage, which already holds the item saved by
        // each caller, and only then is the listener notified.
        dismiss();
        if (onHistoryItemClickListener != null) {
            onHistoryItemClickListener.onClick(item);
        }
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener onHistoryItemClickListener) {
        this.onHistoryItemClickListener = onHistoryItemClickListener;
    }

    public static interface OnHistoryItemClickListener {
        public void onClick(SearchHistoryItem item);
    }

    /**
     * Created without a Looper, so messages are handled on the thread that constructed the popup;
     * messages arriving while it is hidden or before its views exist are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (vlist == null || context == null || !isShowing())
                return;
            switch (msg.what) {
                // what 1 carries a JSON string in obj and is acted on only for the "ttpod_search"
                // record type. Each string in its "data" array becomes an unsaved suggestion item,
                // e.g. {"data":["a","b"]} shows two rows; an empty array shows an empty list.
                // Either way the footer is removed, and parse errors are only printed.
                case 1:
                    if ("ttpod_search".equals(getSearchRecordType())) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            if (jsonObject != null) {
                                JSONArray arr = jsonObject.getJSONArray("data");
                                if (arr != null) {
                                    if (arr.length() > 0) {
                                        List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
                                        for (int i = 0; i < arr.length(); i++) {
                                            SearchHistoryItem item = new SearchHistoryItem();
                                            item.searchKey = arr.getString(i);
                                            item.searchDate = System.currentTimeMillis();
                                            item.searchType = getSearchRecordType();
                                            historyItems.add(item);
                                        }
                                        vhisAdapter = new MenuSearchHistoryAdapter(context, historyItems, true);
                                        vlist.setAdapter(vhisAdapter);
                                        vlist.removeFooterView(vclear);
                                        bAddClearView = false;
                                    } else {
                                        List<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();
                                        vhisAdapter = new MenuSearchHistoryAdapter(context, historyItems, true);
                                        vlist.setAdapter(vhisAdapter);
                                        vlist.removeFooterView(vclear);
                                        bAddClearView = false;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // what 2 switches back to stored history with a new adapter; because the delete
                // listener set in bindSlots belonged to the old adapter, the same delete behaviour
                // is attached again here.
                case 2:
                    List<SearchHistoryItem> historyItems = historyAction.queryAllHistory(getSearchRecordType());
                    if (historyItems != null) {
                        vhisAdapter = new MenuSearchHistoryAdapter(context, historyItems, false);
                        vlist.setAdapter(vhisAdapter);
                        if (vhisAdapter.getHistoryItems().size() == 0) {
                            vlist.removeFooterView(vclear);
                            bAddClearView = false;
                        } else {
                            if (!bAddClearView) {
                                vlist.addFooterView(vclear);
                                bAddClearView = true;
                            }
                        }
                        vhisAdapter.setDelMenuItemAdapterListener(new MenuSearchHistoryAdapter.IDelMenuItemAdapterListener() {

                            @Override
                            public void del(int pos, List<SearchHistoryItem> historyItems) {
                                SearchHistoryItem item = historyItems.get(pos);
                                historyAction.removeHistoryItem(item);
                                historyItems.remove(pos);
                                vhisAdapter.notifyDataSetChanged();
                                if (vhisAdapter.getHistoryItems().size() == 0) {
                                    vlist.removeFooterView(vclear);
                                    bAddClearView = false;
                                }
                            }

                        });
                    }
                    break;
            }
        }
    };
}

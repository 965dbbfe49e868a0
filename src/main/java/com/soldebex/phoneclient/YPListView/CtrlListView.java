package com.soldebex.phoneclient.YPListView;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;
import org.obvazo.event.ICallBack;
import org.obvazo.event.IEventDispatcher;

/**
 * Wraps an XListView, forwards list calls to it, and turns its refresh and load-more callbacks
 * into REQUEST_REFRESH and REQUEST_LOADING_MORE events for listeners added here.
 */
public class CtrlListView implements IEventDispatcher,
        XListView.IXListViewListener {

    protected IEventDispatcher eventDispatcher;
    public static final String REQUEST_REFRESH = "request_refresh";
    public static final String REQUEST_LOADING_MORE = "request_loading_more";

    protected XListView mXListView;

    public CtrlListView(XListView xListView) {
        this.mXListView = xListView;
        // The list calls onRefresh and onLoadMore on this object, and both are re-dispatched as
        // events.
        xListView.setXListViewListener(this);
        // Load-more starts enabled; call setPullLoadEnable(false) when there is nothing more to
        // load.
        setPullLoadEnable(true);
        eventDispatcher = new EventDispatcher();
    }

    public ListAdapter getAdapter() {
        return mXListView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter) {
        mXListView.setAdapter(adapter);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mXListView.setOnItemLongClickListener(listener);
    }

    public void setSelection(int position) {
        mXListView.setSelection(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mXListView.setOnItemClickListener(listener);
    }

    /**
     * Adds a header view to the list.
     *
     * @param v The view to add.
     * @param data Data to associate with this view
     * @param isSelectable whether the item is selectable
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mXListView.addHeaderView(v, data, isSelectable);
    }

    public void addFooterView(View v) {
        mXListView.addFooterView(v);
    }

    /**
     * Appends the specified view to the end of the list.
     *
     * @param v The view to add.
     * @param data Data to associate with this view
     * @param isSelectable whether the item is selectable
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        mXListView.addFooterView(v, data, isSelectable);
    }

    public void addHeaderView(View v) {
        mXListView.addHeaderView(v);
    }

    public void setFreshLoadChange() {
        mXListView.setFreshLoadChange();
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        mXListView.setPullLoadEnable(enable);
    }

    public void stopRefresh() {
        mXListView.stopRefresh();
    }

    /**
     * Stop load more, reset footer view.
     */
    public void stopLoadMore() {
        mXListView.stopLoadMore();
    }

    /**
     * stop refresh and loading more
     */
    public void stopRefreshAndLoad() {
        // Resets both footer and header, so the caller need not track which request was pending.
        stopLoadMore();
        stopRefresh();
    }

    /**
     * set last refresh time to the current time; the argument is not used
     */
    public void setRefreshTime(String time) {
        // Gives text like "03-07 14:05" in the default locale and time zone; a new formatter is
        // made on each call.
        SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");
        String formatted = fmt.format(new Date());
        mXListView.setRefreshTime(formatted);
    }

    /**
     * Listener handling goes to the internal dispatcher; the capitalised names come from
     * IEventDispatcher.
     */
    @Override
    public void AddEventListener(String type, ICallBack callListener) {
        eventDispatcher.AddEventListener(type, callListener);
    }

    @Override
    public void RemoveEventListener(String type, ICallBack callListener) {
        eventDispatcher.RemoveEventListener(type, callListener);
    }

    @Override
    public boolean HasEventListener(String type) {
        return eventDispatcher.HasEventListener(type);
    }

    @Override
    public void RemoveAllEventListener() {
        eventDispatcher.RemoveAllEventListener();
    }

    @Override
    public void DispatchEvent(Event event) {
        eventDispatcher.DispatchEvent(event);
    }

    @Override
    public void onRefresh() {
        // Listeners subscribe with the public REQUEST_ constants, so the type strings must match.
        DispatchEvent(new Event(REQUEST_REFRESH));
    }

    public void setState() {
        mXListView.setState();
    }

    @Override
    public void onLoadMore() {
        DispatchEvent(new Event(REQUEST_LOADING_MORE));
    }

    public void setDivider(Drawable divider) {
        mXListView.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        mXListView.setDividerHeight(height);
    }

    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        mXListView.setHeaderDividersEnabled(headerDividersEnabled);
    }

    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        mXListView.setFooterDividersEnabled(footerDividersEnabled);
    }
}

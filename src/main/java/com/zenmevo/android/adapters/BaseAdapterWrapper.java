/*
 * Adapts a list of T for list views. getView asks the subclass for a row view through createView,
 * then fills that view with bindView and the item at the same position. The list can be replaced
 * or shrunk, and every such change calls notifyDataSetChanged so the list view redraws.
 */
package com.zenmevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a typed item list. Subclasses create the row view and bind an item to it.
 */
public abstract class BaseAdapterWrapper<T> extends BaseAdapter {

	protected LayoutInflater inflater;

	protected int itemLayoutResId;

	/**
	 * Never null: both this initializer and setItems put an empty list in place of null.
	 */
	private List<T> items = new ArrayList<T>();

	public BaseAdapterWrapper(Context context, int itemLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.itemLayoutResId = itemLayoutResId;
	}

	protected abstract View createView(int position, View convertView, ViewGroup parent);

	protected abstract void bindView(int position, View convertView, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids of later items shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// createView gets convertView and decides whether to reuse it. bindView always gets the
		// view that createView returned.
		View view = createView(position, convertView, parent);
		bindView(position, view, getItem(position));
		return view;
	}

	public List<T> getItems() {
		// Returns the live list. Edits made through it are seen by the adapter but do not notify
		// the list view.
		return items;
	}

	/**
	 * A null list empties the adapter.
	 */
	public void setItems(List<T> items) {
		// The given list is kept as it is, not copied, so later changes to it by the caller show
		// up here.
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		// Removes the first element equal to item. An item that is not in the list leaves it
		// unchanged, but the adapter still notifies.
		items.remove(item);
		notifyDataSetChanged();
	}
}

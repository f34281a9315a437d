/*
 * An ExpandableListView is fed from a list of key/value pairs. Each group view shows the key in
 * font 1, and its only child renders the value through Html.fromHtml in font 0. onGroupExpanded
 * collapses every other index on the list view passed in, so after any expansion only the
 * just-opened group stays open.
 */
package com.welrilia.gestures;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welrilia.dm.model.StringPair;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Each StringPair is one group: its key is the heading, its value the one child text (HTML, as
 * the terms string is). Opening a group closes the others in the list.
 */
public class InfoExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private ExpandableListView listView;
	private ArrayList<StringPair> items;

	public InfoExpandableAdapter(Context context, ExpandableListView listView, ArrayList<StringPair> items) {
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, even when its value is an empty string.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition).key;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).value;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The ids are the positions themselves, so they stay tied to a pair only while the list keeps
	 * its order.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused view may still show another group, so the text and font are set on every
			// call, not only when inflating.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(items.get(groupPosition).key);
		tv.setTypeface(FontLoader.getFont(1));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// The HTML is parsed on each bind; markup in the value becomes styled text in the built-in
		// single-line item layout.
		tv.setText(Html.fromHtml(items.get(groupPosition).value));
		tv.setTypeface(FontLoader.getFont(0));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Collapsing a group that is already closed has no visible effect, so the loop does not
		// need to know which group was open before.
		for (int i = 0; i < items.size(); i++) {
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}
	}
}

/*
 * Feeds text rows to an Android dropdown. Subclasses supply the entries and items, item ids are
 * the positions themselves, and getView shows each item's toString text in a row inflated from one
 * layout. A new row keeps its title TextView in a holder set as the view's tag, so a recycled row
 * reuses it without another lookup.
 */
package com.mideto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mideto.hscope.R;

import java.util.ArrayList;

public abstract class DropdownAdapter extends BaseAdapter {
  public final Context context;
  public final int textColor = -1;

  public abstract ArrayList getEntries();

  public abstract Object getItem2(int i);

  public DropdownAdapter(Context context) {
    this.context = context;
  }

  @Override // android.widget.Adapter
  public long getItemId(int position) {
    return position;
  }

  @Override // android.widget.Adapter
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView;
    View view;
    if (convertView == null) {
      view = LayoutInflater.from(this.context).inflate(R.layout.spinner_dropdown_item2, parent, false);
      textView = (TextView) view.findViewById(R.id.titleText);
      if (this.textColor >= 0) {
        textView.setTextColor(this.textColor);
      }
      // Layout direction 1 is right-to-left, and text direction 4 forces right-to-left text to
      // match it.
      if (this.context.getResources().getConfiguration().getLayoutDirection() == 1) {
        textView.setTextDirection(4);
      }
      TextViewHolder textViewHolder = new TextViewHolder();
      textViewHolder.textView = textView;
      view.setTag(textViewHolder);
    } else {
      view = convertView;
      textView = ((TextViewHolder) convertView.getTag()).textView;
    }
    textView.setText(getItem(position).toString());
    return view;
  }
}

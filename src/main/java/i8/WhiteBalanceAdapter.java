/*
 * Renders the options as padded TextView rows, reusing a recycled view only when it is a TextView.
 * The row at selectedIndex is coloured yellow and all other rows white, and each item's id is its
 * position.
 */
package i8;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of white-balance labels; the row at selectedIndex (-1 for none) is highlighted.
 */
public class WhiteBalanceAdapter extends BaseAdapter {
    private final List<WhiteBalanceOption> options;
    private final int selectedIndex;

    public WhiteBalanceAdapter(List<WhiteBalanceOption> options, int selectedIndex) {
        this.options = options;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public WhiteBalanceOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setPadding(24, 24, 24, 24);
        row.setText(getItem(position).toString());
        // The colour is set on every call because a recycled row may still carry another
        // position's highlight; with selectedIndex -1 no position matches.
        row.setTextColor(position == selectedIndex ? Color.YELLOW : Color.WHITE);
        return row;
    }
}

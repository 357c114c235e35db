/*
 * Builds a ListView over the given adapter and adds it to the container at full width and content
 * height. A row click empties the container and then passes that row's option to the listener, if
 * one is set.
 */
package i8;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Drop-down list of white-balance modes shown inside a container; a pick closes it.
 */
public class WhiteBalanceMenu {

    public interface OnOptionSelectedListener {
        void onOptionSelected(WhiteBalanceOption option);
    }

    /**
     * May stay null, in which case a pick only closes the list.
     */
    private OnOptionSelectedListener listener;

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void show(final RelativeLayout container, final WhiteBalanceAdapter adapter) {
        ListView list = new ListView(container.getContext());
        list.setBackgroundColor(0xFF24292D);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes every child of the container, not only this list.
                container.removeAllViews();
                if (listener != null) {
                    listener.onOptionSelected(adapter.getItem(position));
                }
            }
        });
        container.addView(list, new RelativeLayout.LayoutParams(-1, -2));
    }
}

/*
 * Stores the tapped position as the fragment's selectedPosition and rebinds all rows, so
 * GoodsAdapter moves the highlight and refreshes the detail area.
 */
package cn.drabevex.android.user;

import android.view.View;

class ItemClickListener implements View.OnClickListener{

    final GoodsAdapter adapter;
    final int position;

    public ItemClickListener(GoodsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }
}

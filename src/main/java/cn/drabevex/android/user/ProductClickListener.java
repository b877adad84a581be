/*
 * Stores the tapped cell's position as the fragment's selectedIndex, then rebinds every row so
 * ProductAdapter redraws selection and the buy-now details.
 */
package cn.drabevex.android.user;

import android.view.View;

class ProductClickListener implements View.OnClickListener{
    final ProductAdapter adapter;
    final int position;

    ProductClickListener(ProductAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.selectedIndex = position;
        adapter.notifyDataSetChanged();
    }
}

package app.albums;

import android.view.View;
import android.widget.TextView;

import y0.e0_2;

public final class GenreViewHolder extends e0_2 implements View.OnClickListener {
    public TextView titleText;
    public TextView subtitleText;
    public MainListAdapter adapter;

    @Override
    public final void onClick(View view) {
        adapter.onItemClick(view, c());
    }

    public GenreViewHolder(View view) {
        super(view);
    }
}

/*
 * A RecyclerView adapter for page indicator dots: it holds one PaginationElement per page and
 * binds each element's selected flag onto an ImageView's selected state. The constructor selects
 * the first dot. setSelectedPosition moves the mark to another dot and refreshes every row.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.ui.R;

public class PaginationAdapter extends RecyclerView.Adapter<PaginationAdapter.MyViewHolder> {

    private List<PaginationElement> paginationElements = new ArrayList<>();

    public PaginationAdapter(int count) {
        for (int i = 0; i < count; i++) {
            paginationElements.add(new PaginationElement());
        }
        // With a count of 0 the adapter is empty and nothing is selected.
        if (paginationElements.size() > 0) paginationElements.get(0).setSelected(true);
    }

    @Override
    public PaginationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_layout, parent, false);
        return new PaginationAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaginationAdapter.MyViewHolder holder, int position) {

        holder.bind(paginationElements.get(position));
    }

    @Override
    public int getItemCount() {
        return paginationElements.size();
    }

    /**
     * All flags are cleared first. For an index at or past the size, the method returns before
     * notifyDataSetChanged, so the visible dots keep their old state until they are next rebound.
     */
    public void setSelectedPosition(int i) {

        for(PaginationElement paginationElement : paginationElements) {
            paginationElement.setSelected(false);
        }

        if (i >= paginationElements.size()) return;

        paginationElements.get(i).setSelected(true);
        this.notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the icon up on every bind because the holder does not cache it.
         */
        void bind(PaginationElement paginationElements) {
            ImageView image = itemView.findViewById(R.id.pagination_icon);
            image.setSelected(paginationElements.isSelected());
        }
    }
}

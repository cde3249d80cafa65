/*
 * Shows the map names in a RecyclerView with one highlighted row, and saves a tapped row as the
 * job's chosen map. onBindViewHolder draws every row from the shared selectedPosition. The
 * holder's click handler moves that position, redraws the old and new rows, and saves the index
 * through MapFilesCatalog. It then opens MapHasCoverageDialog when the newly chosen map already
 * has coverage data. The edit area on the highlighted row opens MapEditDialog.
 */
package tech.i4m.project.job.map;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.i4m.i4mglimplementationlib.I4mCoverageModelData;
import tech.i4m.project.R;
import tech.i4m.project.file.MapFilesCatalog;
import tech.i4m.project.file.MapFilesCatalogFactory;
import tech.i4m.project.utils.WorkMode;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.MapListViewHolder> {
    /**
     * Rows are read from this list by position, and getItemCount returns its size.
     */
    private final List<MapListItem> mapListItems;
    private final WorkMode workMode;
    /**
     * Index of the highlighted row. A value outside 0..size-1 highlights no row until the user
     * taps one.
     */
    private int selectedPosition;

    /**
     * initialPosition becomes the highlighted row; workMode only chooses the icon for rows that
     * are not highlighted.
     */
    public MapListAdapter(List<MapListItem> mapListItems, int initialPosition, WorkMode workMode) {
        this.mapListItems = mapListItems;
        this.workMode = workMode;
        selectedPosition = initialPosition;
    }

    @NonNull
    @Override
    public MapListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_select_list_item, parent, false);
        return new MapListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MapListViewHolder holder, int position) {
        MapListItem mapListItem = mapListItems.get(position);
        holder.mapName.setText(mapListItem.getName());

        // Both branches set the background, the icon and the edit area, so a recycled view never
        // keeps an earlier row's highlight.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
            holder.mapImage.setImageResource(R.drawable.resized_tick);
            holder.editContainer.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Rows that are not highlighted get a map icon in variable-rate mode and a coverage
            // icon in any other mode.
            int resourceId = (workMode == WorkMode.VARIABLE_RATE) ? R.drawable.resized_map2 : R.drawable.resized_coverage;
            holder.mapImage.setImageResource(resourceId);
            holder.editContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mapListItems.size();
    }

    /**
     * An inner (non-static) class, so the click handler can change the adapter's selectedPosition
     * and call its notify methods.
     */
    public class MapListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mapName;
        ImageView mapImage;
        LinearLayout editContainer;

        public MapListViewHolder(@NonNull View itemView) {
            super(itemView);
            mapName = itemView.findViewById(R.id.mapName);
            mapImage = itemView.findViewById(R.id.mapImage);
            editContainer = itemView.findViewById(R.id.editContainer);
            // Only the highlighted row shows this container, so the edit dialog can be opened only
            // from the selected map's row.
            editContainer.setOnClickListener(v -> {
                Intent intent = new Intent(itemView.getContext(), MapEditDialog.class);
                itemView.getContext().startActivity(intent);
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A removed row, or one not yet laid out, reports NO_POSITION; the tap is ignored so
            // no invalid index is stored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // update item under highlight
            notifyItemChanged(selectedPosition);
            // The old row is notified before selectedPosition changes, so it is redrawn without
            // the highlight. For example, moving from row 2 to row 5 redraws row 2 plain and row 5
            // highlighted.
            selectedPosition = getAdapterPosition();
            notifyItemChanged(selectedPosition);

            // update map selection
            MapFilesCatalog mapFilesCatalog = MapFilesCatalogFactory.fromJobWorkMode(v.getContext());
            // The stored index is the adapter position. It matches the catalog only because
            // MapSelectActivity builds the rows in the catalog's display-name order.
            mapFilesCatalog.putJobMapIndex(selectedPosition);

            // show map has coverage dialog
            I4mCoverageModelData coverageModelData = mapFilesCatalog.getJobMapGraphicsCoverageData();
            // A null result means the selected map has no coverage yet, so no dialog opens.
            if (coverageModelData != null) {
                Intent intent = new Intent(v.getContext(), MapHasCoverageDialog.class);
                v.getContext().startActivity(intent);
            }
        }
    }
}

/*
 * Hosts settings lists: the common settings_main layout with a vertical RecyclerView fed by a
 * SettingsAdapter, whose rows come from the subclass's buildList.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.settings.SettingsAdapter;
import tv.caldelio.threeready.ui.settings.SettingsBuilder;

public abstract class SettingsBaseListFragment extends SettingsBaseFragment {
    private SettingsAdapter adapter;

    @Override
    int getLayout() {
        return R.layout.settings_main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.settings_list);
        // A new adapter is made each time the view is created, so its first setItems stores the
        // list without diffing.
        adapter = new SettingsAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        buildAdapterData();
    }

    /**
     * Subclasses can call this again to rebuild, and later calls diff against the current rows.
     * buildList must return the builder whose list should be shown.
     */
    protected final void buildAdapterData() {
        SettingsBuilder builder = new SettingsBuilder();
        builder = buildList(builder);
        adapter.setItems(builder.build());
    }

    abstract SettingsBuilder buildList(SettingsBuilder builder);
}

/*
 * Builds the profile list screen. It inflates a layout and, if the root is a RecyclerView, shows
 * it as one column or as a grid depending on columnCount. It then fills the list with profiles
 * from the app's profile store, active ones first and then by display name. The other overrides
 * return the page title, a fixed screen tag and fixed answers for the floating action button and
 * back navigation.
 */
package com.solnevio.TakeYourPills.fragments;

public final class ProfileListFragment extends app.history.BaseFragment {

    /**
     * A value of 1 or less gives a vertical list, and larger values give a grid with that many
     * columns. It is read only in onCreateView, so a change takes effect only when the view is
     * created again.
     */
    public int columnCount = 1;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        android.view.View view = inflater.inflate(com.solnevio.TakeYourPills.R.layout.fragment_profile_list, container, false);
        // Set the adapter
        if ((view instanceof androidx.recyclerview.widget.RecyclerView)) {
            androidx.recyclerview.widget.RecyclerView recyclerView  =  (androidx.recyclerview.widget.RecyclerView) (view);
            if (this.columnCount <= 1) {
                recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(recyclerView.getContext()));
            } else {
                recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(recyclerView.getContext(), this.columnCount));
            }
            java.util.List<app.reminder.Profile> profiles  =  com.solnevio.TakeYourPills.App.getInstance().getProfileStore().getItems(false);
            // active profiles first, then by display name
            kotlin.jvm.functions.Function1[] selectors = { com.solnevio.TakeYourPills.fragments.Selector.byDisabled, com.solnevio.TakeYourPills.fragments.Selector.byValue };
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selectors, "selectors");
            // compareBy tries the selectors in order. byDisabled yields !active, so active
            // profiles (false) sort before inactive ones (true), and display names only break
            // ties. For example, an inactive "Anna" comes after an active "Zoe".
            java.util.Comparator<app.reminder.Profile> cmp  =  kotlin.comparisons.ComparisonsKt.compareBy(selectors);
            // sortedWith returns a new list, so the list from the store keeps its own order.
            java.util.List<app.reminder.Profile> sortedWith = kotlin.collections.CollectionsKt.sortedWith(profiles, cmp);

            recyclerView.setAdapter(new app.history.ProfileAdapter(sortedWith));
        }
        return view;
    }

    @java.lang.Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @java.lang.Override
    public java.lang.String getTitle() {
        java.lang.String pageName = getResources().getString(com.solnevio.TakeYourPills.R.string.page_title_profiles);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pageName, "resources.getString(R.string.page_title_profiles)");
        return pageName;
    }

    @java.lang.Override
    public boolean isFabVisible() {
        return true;
    }

    @java.lang.Override
    public boolean isBackEnabled() {
        return false;
    }

    @java.lang.Override
    public void onHideKeyboard() {
    }

    @java.lang.Override
    public java.lang.String getScreenTag() {
        return "ProfileListFragment";
    }

}

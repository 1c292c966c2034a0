/*
 * Shows the available packs alongside the user's own and corporate available consultations, built
 * from three separate requests. The pack list is handled in the single-argument callback, while
 * the user and corporate requests pass 'c' and 'e' and are handled in the two-argument callback.
 * Each of the three list fields is null until its response arrives. Each callback checks the other
 * two fields before hiding the progress bar, so the list appears only after all three have
 * answered, in any order. Pull-to-refresh sets the three fields back to null and sends the
 * requests again.
 */
package com.belrovo.mydoctor.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.PacksAdapter;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.AvailableConsultation;
import com.belrovo.mydoctor.communication.response.AvailableCorporateConsultationsResponse;
import com.belrovo.mydoctor.communication.response.PacksResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.communication.response.UserPacksResponse;
import com.belrovo.mydoctor.model.Pack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PacksFragment extends Fragment implements ICommunicationCompleted {

    private RecyclerView recyclerView;
    private PacksAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * packs, corporateAvailableConsultations and userAvailableConsultations also act as arrival
     * flags: null means the matching response has not come back yet.
     */
    private List<Pack> packs;
    private List<AvailableConsultation> corporateAvailableConsultations;
    private List<AvailableConsultation> userAvailableConsultations;

    private ProgressBar progressBar;

    public static PacksFragment newInstance() {
        PacksFragment fragment = new PacksFragment();
        return fragment;
    }

    private void setupRecyclerView(View mainView) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with three empty lists; later responses fill them through getPacks
        // and the two update methods.
        ArrayList<Pack> packs = new ArrayList<>();
        ArrayList<AvailableConsultation> corporateConsultations = new ArrayList<>();
        ArrayList<AvailableConsultation> availableConsultations = new ArrayList<>();

        adapter = new PacksAdapter(packs, corporateConsultations, availableConsultations, getContext());
        recyclerView.setAdapter(adapter);
    }

    private void loadPacks() {
        String url = WebService.SERVER + "//api/pack?orderby_position=ASC";
        Type type = new TypeToken<PacksResponse>() {
        }.getType();
        // Built without a request code; the single-argument communicationCompleted is the callback
        // that casts the result to PacksResponse.
        WebService webService = new WebService(WebService.GET_TASK, this, type);
        webService.execute(url);
    }

    private void setupSwipeRefresh(View mainView) {
        refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting all three to null marks every response as pending again, so
                // setRefreshing(false) runs only after all three new responses have arrived.
                packs = null;
                userAvailableConsultations = null;
                corporateAvailableConsultations = null;

                loadUserPacks();
                loadCorporatePacks();
                loadPacks();
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.myDoctorBlue),
                ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    private void loadUserPacks() {
        String url = WebService.SERVER + "//api/user/patient/userpack/show";
        Type type = new TypeToken<UserPacksResponse>() {
        }.getType();
        // The char 'c' is the request code that the two-argument callback switches on to handle
        // this response as the user's packs.
        WebService webService = new WebService(WebService.GET_TASK, this, 'c', type);
        webService.execute(url);
    }

    private void loadCorporatePacks() {
        String url = WebService.SERVER + "//api/user/patient/corporate/show";
        // 'e' marks the corporate request; its result type is passed as a Class, not as a
        // TypeToken type.
        WebService webService = new WebService(WebService.GET_TASK, this, 'e', AvailableCorporateConsultationsResponse.class);
        webService.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_packs, container, false);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        setupRecyclerView(mainView);
        setupSwipeRefresh(mainView);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three requests start on each resume, and their responses can be handled in any
        // order.
        loadPacks();
        loadUserPacks();
        loadCorporatePacks();
    }

    @Override
    public void communicationCompleted(Response response) {
        // This check runs before packs is set, so it passes only when this is the last of the
        // three responses. Example: if the user and corporate responses came first, this call sees
        // both fields non-null and hides the bar.
        if (userAvailableConsultations != null && corporateAvailableConsultations != null) {
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // packs becomes non-null even when the request fails, so the other callbacks' checks still
        // count this response as answered.
        packs = new ArrayList<>();

        // On an error the server message shows for five seconds and the adapter's packs stay as
        // they were.
        if (response.getCode() != 200) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    response.getMessage(), 5000).show();
            return;
        }

        PacksResponse packsResponse = (PacksResponse) response.getObject();
        List<Pack> partialPacks = packsResponse.getPackconsultations();

        packs.clear();
        packs.addAll(partialPacks);

        // The adapter's own pack list is cleared, refilled with the returned packs, and then
        // redrawn.
        adapter.getPacks().clear();
        adapter.getPacks().addAll(partialPacks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void communicationCompleted(Response response, char requestCode) {
        switch (requestCode) {
            case 'c':
                // Same last-to-arrive check as for packs: it tests the other two fields before
                // this one is set.
                if (packs != null && corporateAvailableConsultations != null) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Set before the code check, so an error response still counts as answered.
                userAvailableConsultations = new ArrayList<>();
                if (response.getCode() != 200) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            response.getMessage(), 5000).show();
                    return;
                }

                UserPacksResponse userPacksResponse = (UserPacksResponse) response.getObject();
                List<AvailableConsultation> partialUserAvailableConsultations = userPacksResponse.getAvailableConsults();

                userAvailableConsultations.clear();
                userAvailableConsultations.addAll(partialUserAvailableConsultations);

                adapter.updateOwnConsultations(userAvailableConsultations);
                break;
            case 'e':
                if (packs != null && userAvailableConsultations != null) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Works like case 'c' for the corporate list: mark it as answered, report any
                // error, then pass the list to updateCorporateConsultations.
                corporateAvailableConsultations = new ArrayList<>();
                if (response.getCode() != 200) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            response.getMessage(), 5000).show();
                    return;
                }

                AvailableCorporateConsultationsResponse corporateConsultationsResponse = (AvailableCorporateConsultationsResponse) response.getObject();
                List<AvailableConsultation> partialCorporateAvailableConsultations = corporateConsultationsResponse.getAvailableConsults();

                corporateAvailableConsultations.clear();
                corporateAvailableConsultations.addAll(partialCorporateAvailableConsultations);

                adapter.updateCorporateConsultations(corporateAvailableConsultations);
                break;
        }
    }

}

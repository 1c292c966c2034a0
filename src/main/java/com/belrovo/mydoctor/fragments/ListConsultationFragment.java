/*
 * Shows consultations in a paged list that grows as the user scrolls and starts over on
 * pull-to-refresh or on resume. loadConsultations requests the current page.
 * communicationCompleted either appends the returned page or replaces the list, advances page, and
 * copies the result into the adapter. The two paths share page, appendingPage, lastPageReached,
 * loadingMore and the consultations list, which is kept apart from the adapter's own list.
 */
package com.belrovo.mydoctor.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.ConsultationAdapter;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.ListConsultationResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Consultation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListConsultationFragment extends Fragment implements ICommunicationCompleted {

    private RecyclerView recyclerView;
    private ConsultationAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Next page number to request; it starts at 1 and advances only after a response with code
     * 200.
     */
    private int page;
    /**
     * True while the pending request should add to the list instead of replacing it; only the
     * scroll listener sets it.
     */
    private boolean appendingPage;
    /**
     * Set once an appended page comes back empty. It stops further scroll-triggered loads until a
     * replacing load or a resume clears it.
     */
    private boolean lastPageReached;
    private List<Consultation> consultations;

    /**
     * Stops a second scroll-triggered request from starting before the first one answers; it is
     * cleared at the top of every completion.
     */
    private boolean loadingMore;

    public static ListConsultationFragment newInstance() {
        ListConsultationFragment fragment = new ListConsultationFragment();
        return fragment;
    }

    private void setupRecyclerView(View mainView) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list; each completion clears the adapter's list and
        // refills it from consultations.
        ArrayList<Consultation> list = new ArrayList<>();
        adapter = new ConsultationAdapter(list, getContext());
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!lastPageReached) {
                    // Load the next page once the last item becomes visible while scrolling down
                    if (dy > 0) {
                        int visibleItemCount = layoutManager.getChildCount();
                        final int totalItemCount = layoutManager.getItemCount();

                        // Example: with 10 items, 4 children attached and the first visible item
                        // at position 6, 4 + 6 equals 10, so the next page loads; the zero check
                        // skips an empty list.
                        if ((visibleItemCount + layoutManager.findFirstVisibleItemPosition()) == totalItemCount && totalItemCount != 0) {
                            if (!loadingMore) {
                                loadingMore = true;
                                appendingPage = true;
                                loadConsultations();
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadConsultations() {
        // The %s placeholder takes the page number, so page 2 gives page=2, with the most recently
        // updated consultations first.
        String url = WebService.SERVER + "//api/user/patient/consultation/show?page=%s&orderby_updated_at=DESC";

        Type type = new TypeToken<ListConsultationResponse>() {
        }.getType();
        WebService webService = new WebService(WebService.GET_TASK, this, getString(R.string.loading), type);
        webService.execute(String.format(url, String.valueOf(page)));
    }

    private void setupSwipeRefresh(View mainView) {
        refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from page 1; with appendingPage false, the response replaces the
                // list instead of adding to it.
                consultations.clear();
                page = 1;
                loadConsultations();
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.myDoctorBlue),
                ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_list_consultation, container, false);
        setupRecyclerView(mainView);
        setupSwipeRefresh(mainView);

        page = 1;
        appendingPage = false;
        lastPageReached = false;
        consultations = new ArrayList<>();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume resets paging and reloads page 1, so coming back to the screen shows fresh
        // data instead of the pages scrolled through before.
        page = 1;
        appendingPage = false;
        lastPageReached = false;
        consultations = new ArrayList<>();

        loadConsultations();
    }

    @Override
    public void communicationCompleted(Response response) {
        refreshLayout.setRefreshing(false);
        loadingMore = false;

        // On a failed request the server message shows for five seconds and page stays the same,
        // so the next scroll asks for that page again.
        if (response.getCode() != 200) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    response.getMessage(), 5000).show();
            return;
        }

        // Page advances before the body is read, so after page 1 loads, the next request asks for
        // page 2.
        page++;

        ListConsultationResponse listConsultationResponse = (ListConsultationResponse) response.getObject();

        List<Consultation> partialConsultations = listConsultationResponse.getConsultations();

        // An empty appended page marks the end of the list; a non-empty one keeps scroll loading
        // on.
        if (appendingPage) {
            consultations.addAll(partialConsultations);
            adapter.notifyDataSetChanged();

            appendingPage = false;

            if (partialConsultations.size() == 0) {
                lastPageReached = true;
            } else {
                lastPageReached = false;
            }
        } else {
            lastPageReached = false;
            consultations.clear();
            consultations.addAll(partialConsultations);
            adapter.notifyDataSetChanged();
        }

        // The adapter keeps its own list, so the collected consultations are copied into it after
        // every successful response.
        adapter.getConsultations().clear();
        adapter.getConsultations().addAll(consultations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void communicationCompleted(Response response, char requestCode) {

    }

}

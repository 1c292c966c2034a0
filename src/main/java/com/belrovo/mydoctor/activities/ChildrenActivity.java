/*
 * Lists the signed-in user's children, fetched from the server, in a RecyclerView, and shows a
 * hint text when that list is empty. setupRecycler creates the list and gives the same object to
 * ChildrenAdapter, so the reply handler appends to it and notifies the adapter instead of
 * replacing it. The floating button opens AddChildActivity with code 222, and a successful result
 * clears the list and fetches it again.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.ChildrenAdapter;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildrenActivity extends AppCompatActivity implements ICommunicationCompleted {

    private RecyclerView recyclerView;
    private ChildrenAdapter adapter;
    /**
     * The adapter holds this same reference. Reassigning the field after setupRecycler would leave
     * the adapter showing the old list.
     */
    private List<User> children;
    private TextView addChildrenText;

    /**
     * Must run before loadChildren, because the reply handler appends to the list created here.
     */
    private void setupRecycler()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        children = new ArrayList<>();
        recyclerView.setLayoutManager(llm);

        adapter = new ChildrenAdapter(children, getContext());

        recyclerView.setAdapter(adapter);
        DividerItemDecoration div = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        recyclerView.addItemDecoration(div);
    }

    private void loadChildren()
    {
        Type listType = new TypeToken<List<User>>(){}.getType();
        WebService webService = new WebService(WebService.GET_TASK, this, getString(R.string.loading), listType);
        webService.execute(WebService.SERVER + "//api/user/patient/children");
    }

    /**
     * The object is a List<User> because loadChildren passed that type. The hint is shown only
     * when the list is still empty after the append, and a non-200 reply only shows the message
     * for 5000 ms.
     */
    @Override
    public void communicationCompleted(Response response)
    {
        if (response.getCode() != 200)
        {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            return;
        }

        List<User> users = (List<User>) response.getObject();
        children.addAll(users);

        addChildrenText.setVisibility(children.size() == 0 ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
    }

    /**
     * No request in this activity sends a request id, so there is nothing to handle here.
     */
    @Override
    public void communicationCompleted(Response response, char requestId)
    {

    }

    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * Only an OK result for request code 222 triggers a reload. Any other result leaves the list
     * as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != 222 || resultCode != RESULT_OK)
            return;

        // Cleared before reloading because the response handler appends. Without this, every entry
        // would appear twice. The adapter is told at once, so no row outlives the list until the
        // reply.
        children.clear();
        adapter.notifyDataSetChanged();
        loadChildren();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChildrenActivity.this, AddChildActivity.class);
                startActivityForResult(intent, 222);
            }
        });

        // Bound before loadChildren, since the reply handler sets this view's visibility.
        addChildrenText = (TextView) findViewById(R.id.textViewAddChildren);

        setupRecycler();

        loadChildren();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the screen. Every item still reaches the superclass, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}

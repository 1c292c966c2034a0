package com.belrovo.mydoctor.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Adaptador de spinner con un primer elemento de pista. Usa un adaptador interno en el que delega toda la
 * gestión del Spinner excepto la de la pista. Toma como parámetro uno o dos Ids de layout, que se inflan como
 * pista en la vista del combo y en la lista desplegable.
 */
public class HintSpinnerAdapter implements ListAdapter, SpinnerAdapter {

    protected SpinnerAdapter wrappedAdapter;
    protected Context context;
    protected int promptResourceId;
    protected int dropDownPromptResourceId;
    protected LayoutInflater inflater;

    /**
     * Constructor del adaptador sin pista en la lista desplegable.
     * @param spinnerAdapter    Adaptador original del spinner (incluye la gestión de los items).
     * @param hintStyle         Id del layout que se infla como pista.
     * @param context           Context de la Activity que contiene el combo.
     */
    public HintSpinnerAdapter(SpinnerAdapter spinnerAdapter, int hintStyle, Context context) {
        // -1 means no drop-down hint. getDropDownView then returns an empty View for position 0.
        this(spinnerAdapter, hintStyle, -1, context);
    }

    public HintSpinnerAdapter(SpinnerAdapter spinnerAdapter, int hintStyle, int dropDownHintStyle, Context context) {
        this.wrappedAdapter = spinnerAdapter;
        this.context = context;
        this.promptResourceId = hintStyle;
        this.dropDownPromptResourceId = dropDownHintStyle;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Factoría que crea la vista usada para la pista.
     *
     * @return      Retorna la vista inflada.
     */
    protected View inflatePrompt(ViewGroup parent) {
        return inflater.inflate(promptResourceId, parent, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Position 0, the hint, is never enabled.
        return false;
    }

    protected View inflateDropDownPrompt(ViewGroup parent) {
        return inflater.inflate(dropDownPromptResourceId, parent, false);
    }

    @Override
    public int getCount() {
        int count = wrappedAdapter.getCount();
        // An empty wrapped adapter adds no hint row. Otherwise positions shift by one: 3 items
        // give a count of 4, and position 1 maps to wrapped item 0.
        return count == 0 ? 0 : 1 + count;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            if (dropDownPromptResourceId == -1){
                return new View(context);
            }
            return inflateDropDownPrompt(parent);
        }

        // All rows share one view type, so a recycled view could be the hint. Passing null keeps
        // it from reaching the wrapped adapter.
        return wrappedAdapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public Object getItem(int position) {
        if (position == 0)
            return null;

        return wrappedAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The hint gets id -1 (0 - 1). Items keep the ids of the wrapped adapter.
        return position >= 1 ? wrappedAdapter.getItemId(position-1) : position -1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Final, so the hint is customised only by overriding inflatePrompt.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            return inflatePrompt(parent);
        }

        return wrappedAdapter.getView(position -1, null, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Matches getCount, which also reports nothing when the wrapped adapter is empty.
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Observers go to the wrapped adapter, so its data changes reach the spinner directly.
        wrappedAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
    }
}

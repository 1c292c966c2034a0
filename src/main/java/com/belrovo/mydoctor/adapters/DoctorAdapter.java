/*
 * Shows a list of Medico as item_doctor rows with the full name. setDoctors replaces the contents
 * of the adapter's existing list in place and then tells RecyclerView to rebind every row.
 */
package com.belrovo.mydoctor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.model.Medico;

import java.util.List;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.DoctorViewHolder> {

    private final Context context;
    private List<Medico> doctors;

    public DoctorAdapter(List<Medico> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    @Override
    public DoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor, parent, false);
        return new DoctorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DoctorViewHolder holder, int position) {
        // Stores the bound doctor on the holder so it matches the row shown after recycling.
        holder.doctor = doctors.get(position);
        holder.nameText.setText(holder.doctor.getName() + ' ' + holder.doctor.getSurname1() + ' ' + holder.doctor.getSurname2());
    }

    /**
     * The adapter keeps its original list object, so the list passed to the constructor is emptied
     * and refilled too. That list has to be mutable, because clear and addAll are called on it.
     */
    public void setDoctors(List<Medico> doctors) {
        this.doctors.clear();
        this.doctors.addAll(doctors);
        // Without this call RecyclerView would keep showing the old rows and item count.
        this.notifyDataSetChanged();
    }

    public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nameText;
        public Medico doctor;

        public DoctorViewHolder(View rootView) {
            super(rootView);

            nameText = (TextView) rootView.findViewById(R.id.textViewName);
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}

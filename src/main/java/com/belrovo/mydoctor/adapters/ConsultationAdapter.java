/*
 * Shows consultations as rows made from item_consulta. Each row has a reformatted creation time, a
 * body text chosen between the answer and the question by state, a title and premium badge chosen
 * by type, and an icon chosen by state. Tapping a row opens ConsultationActivity with only the
 * consultation id. getConsultations returns the same list the adapter reads, so changes made to it
 * appear once the adapter is notified.
 */
package com.belrovo.mydoctor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.ConsultationActivity;
import com.belrovo.mydoctor.model.Consultation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConsultationAdapter extends RecyclerView.Adapter<ConsultationAdapter.ConsultationViewHolder> {

    private List<Consultation> consultations;
    private final Context context;
    /**
     * The parse pattern has to match created_at exactly. Formatting with displayFormat drops the
     * seconds, so "yyyy-MM-dd HH:mm:ss" text becomes "dd/MM/yyyy HH:mm".
     */
    private DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public ConsultationAdapter(List<Consultation> consultations, Context context) {
        this.consultations = consultations;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return consultations.size();
    }

    @Override
    public ConsultationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consulta, parent, false);
        return new ConsultationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConsultationViewHolder holder, int position) {
        holder.consultation = consultations.get(position);

        // Starting at null lets a parse failure fall through to empty text below instead of
        // showing a stale date from a recycled row.
        Date createdAtDate = null;
        try {
            createdAtDate = parseFormat.parse(holder.consultation.getCreated_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.dateText.setText(createdAtDate != null ? displayFormat.format(createdAtDate) : "");

        // The answer is shown only when the state id is 6 or 4 and the answer is non-null. For
        // example, state 4 with a null answer still shows the question, and so does any other
        // state.
        if((holder.consultation.getConsultation_state_patient_id() == 6 || holder.consultation.getConsultation_state_patient_id() == 4) && holder.consultation.getAnswer() != null){
            holder.descriptionText.setText(holder.consultation.getAnswer());
        } else {
            holder.descriptionText.setText(holder.consultation.getQuestion());
        }

        // Type id 2 gets the visible premium badge and the premium title, and any other type gets
        // GONE and the standard title. Each branch sets both values because holders are reused.
        if(holder.consultation.getConsultation_type_id() == 2){
            holder.premiumImage.setVisibility(View.VISIBLE);
            holder.titleText.setText(context.getString(R.string.PremiumConsultation));
        } else {
            holder.premiumImage.setVisibility(View.GONE);
            holder.titleText.setText(context.getString(R.string.StandarConsultation));
        }

        // The tint is reset first because only case 6 applies one. Without this, a reused row that
        // last showed state 6 would keep the blue tint on a different icon.
        holder.iconImage.setColorFilter(null);
        // Ids 1 and 2 share one icon, and so do 4 and 5. An id outside 1–6 matches no case and
        // leaves the image as it was.
        switch (holder.consultation.getConsultation_state_patient_id()) {
            case 1:
            case 2:
                holder.iconImage.setImageResource(R.drawable.ic_icon_asignada);
                break;
            case 3:
                holder.iconImage.setImageResource(R.drawable.ic_icon_abierta);
                break;
            case 6:
                holder.iconImage.setImageResource(R.drawable.ic_closed);
                holder.iconImage.setColorFilter(ContextCompat.getColor(context, R.color.myDoctorBlue));
                break;
            case 4:
            case 5:
                holder.iconImage.setImageResource(R.drawable.ic_icon_cerrada);
                break;
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Consultation> getConsultations() {
        return consultations;
    }

    /**
     * Keeps the row's views and the consultation last bound to it. It opens that consultation when
     * the row is tapped.
     */
    class ConsultationViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        final View rootView;
        TextView titleText;
        TextView dateText;
        TextView descriptionText;
        ImageView iconImage;
        ImageView premiumImage;

        Consultation consultation;

        ConsultationViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            this.titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
            this.dateText = (TextView) rootView.findViewById(R.id.textViewDate);
            this.descriptionText = (TextView) rootView.findViewById(R.id.textViewDescription);
            this.iconImage = (ImageView) rootView.findViewById(R.id.imageViewIcon);
            this.premiumImage = (ImageView) rootView.findViewById(R.id.imageViewPremium);

            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ConsultationActivity.class);
            // Only the id is passed, under the key "idConsultation". It belongs to whichever
            // consultation was last bound to this holder.
            intent.putExtra("idConsultation", consultation.getId());
            context.startActivity(intent);
        }
    }
}

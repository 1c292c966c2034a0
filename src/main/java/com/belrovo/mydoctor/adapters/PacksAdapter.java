/*
 * Lists purchasable packs below a header row that shows remaining consultations, so adapter
 * position 0 is the header and position p shows packs.get(p-1). The header shows own and premium
 * counts from entries 0 and 1 of ownConsultations, and corporate counts from
 * corporateConsultations. Its button opens a dialog that posts a code to the web service, with
 * this adapter as the callback. A successful response adds the redeemed amounts to the header.
 * Tapping a pack asks for confirmation, then opens PurchaseResumeActivity with that pack.
 */
package com.belrovo.mydoctor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.PurchaseResumeActivity;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.UseCodeRequest;
import com.belrovo.mydoctor.communication.response.AvailableConsultation;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.communication.response.UserCodeResponse;
import com.belrovo.mydoctor.model.Pack;
import com.belrovo.mydoctor.model.UserCodeType;

import java.lang.reflect.Type;
import java.util.List;

public class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		ICommunicationCompleted{

	private List<Pack> packs;
	/**
	 * When not empty, entry 0 is read as the own count and entry 1 as the premium count, so it
	 * must hold at least two entries.
	 */
	private List<AvailableConsultation> ownConsultations;
	/**
	 * Same layout as ownConsultations: entry 0 is the corporate count and entry 1 the premium
	 * corporate count.
	 */
	private List<AvailableConsultation> corporateConsultations;
	private final Context context;
	/**
	 * Last header holder bound; the code response reads and writes its count views, so a header
	 * must have been bound before a code is used.
	 */
	private HeaderViewHolder headerHolder;
	
	public PacksAdapter(List<Pack> packs, List<AvailableConsultation> ownConsultations,
						List<AvailableConsultation> corporateConsultations, Context context) {
		this.packs = packs;
		this.context = context;
		this.ownConsultations = ownConsultations;
		this.corporateConsultations = corporateConsultations;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = null;
		// View type 1 is the header and 2 a pack row, matching getItemViewType.
		switch (viewType){
			case 1:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.header_packs, parent, false);
				return new HeaderViewHolder(v);
			case 2:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_pack, parent, false);
				return new PackViewHolder(v);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		switch (getItemViewType(position)){
			case 1:
				bindHeader((HeaderViewHolder)holder);
				break;
			case 2:
				bindPack((PackViewHolder)holder, position);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// One extra item for the header; with no packs only the header shows.
		return packs.size()+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 1;
		}else{
			return 2;
		}
	}
	
	private void bindPack(PackViewHolder holder, int position) {
		// Shifts by one because position 0 is the header.
		holder.pack = packs.get(position-1);
		holder.nameView.setText(holder.pack.getName());
		holder.descriptionView.setText(holder.pack.getBody());
		// Shows the discounted price with a comma for the decimal point and a euro sign, e.g.
		// "12.50" becomes "12,50€".
		holder.priceView.setText(holder.pack.getPrice_discount().replaceAll("\\.", ",")+"\u20ac");
	}
	
	private void bindHeader(HeaderViewHolder holder) {
		headerHolder = holder;
		if(!(ownConsultations.size() == 0)) {
			holder.ownConsultationsView.setText(String.valueOf(ownConsultations.get(0).getAvailable()));
			holder.premiumConsultationsView.setText(String.valueOf(ownConsultations.get(1).getAvailable()));
		}else{
			holder.ownConsultationsView.setText("0");
			holder.premiumConsultationsView.setText("0");
		}
		
		// The corporate section and both section labels are shown only when corporate data exists;
		// otherwise the own counts appear without a label.
		if(!(corporateConsultations.size() == 0)) {
			holder.corporateLayout.setVisibility(View.VISIBLE);
			holder.corporateConsultationsLabel.setVisibility(View.VISIBLE);
			holder.ownConsultationsLabel.setVisibility(View.VISIBLE);
			holder.corporateConsultationsView.setText(String.valueOf(corporateConsultations.get(0).getAvailable()));
			holder.premiumCorporateView.setText(String.valueOf(corporateConsultations.get(1).getAvailable()));
		} else {
			holder.corporateLayout.setVisibility(View.GONE);
			holder.corporateConsultationsLabel.setVisibility(View.GONE);
			holder.ownConsultationsLabel.setVisibility(View.GONE);
		}
		
		// Set again on each bind, because the holder may be rebound.
		holder.useButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCodeDialog();
			}
		});
		
	}
	
	public List<Pack> getPacks() {
		return packs;
	}
	
	/**
	 * Replaces the contents of the list passed to the constructor, not the reference, then rebinds
	 * only the header row.
	 */
	public void updateOwnConsultations(List<AvailableConsultation> ownConsultations){
		this.ownConsultations.clear();
		this.ownConsultations.addAll(ownConsultations);
		notifyItemChanged(0);
	}
	
	public void updateCorporateConsultations(List<AvailableConsultation> corporateConsultations){
		this.corporateConsultations.clear();
		this.corporateConsultations.addAll(corporateConsultations);
		notifyItemChanged(0);
	}
	
	public class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private TextView nameView;
		private TextView descriptionView;
		private TextView priceView;
		public Pack pack;
		
		public PackViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.textViewName);
			descriptionView = (TextView) itemView.findViewById(R.id.textViewDescription);
			priceView = (TextView) itemView.findViewById(R.id.textViewPrice);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Yes opens the purchase summary for this row's pack; No just closes the dialog.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	dialog.dismiss();			        	
			        	Intent intent = new Intent(context, PurchaseResumeActivity.class);
						intent.putExtra("pack", pack);
						context.startActivity(intent);
			        	break;
			        case DialogInterface.BUTTON_NEGATIVE:
			        	dialog.cancel();
			            break;
			        }
			    }
			};

			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
			// The DoYouWantBuy string is used as a format with the pack name as its argument.
			builder.setMessage(String.format(context.getString(R.string.DoYouWantBuy), pack.getName()))
					.setPositiveButton(context.getString(R.string.Yes), dialogClickListener)
			        .setNegativeButton(context.getString(R.string.No), dialogClickListener)
					.show();
		}
		
	}
	
	public class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView ownConsultationsView;
		private TextView premiumConsultationsView;
		private TextView corporateConsultationsView;
		private TextView premiumCorporateView;
		private TextView ownConsultationsLabel;
		private TextView corporateConsultationsLabel;
		private LinearLayout corporateLayout;
		private AppCompatButton useButton;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			ownConsultationsView = (TextView) itemView.findViewById(R.id.textViewNumConsultation);
			premiumConsultationsView = (TextView) itemView.findViewById(R.id.textViewNumConsultationPremium);
			corporateConsultationsView = (TextView) itemView.findViewById(R.id.textViewNumConsultationCorporate);
			premiumCorporateView = (TextView) itemView.findViewById(R.id.textViewNumConsultationPremiumCorporate);
			ownConsultationsLabel = (TextView) itemView.findViewById(R.id.textViewOwnConsultations); 
			corporateConsultationsLabel = (TextView) itemView.findViewById(R.id.textViewCorporateConsultations);
			corporateLayout = (LinearLayout) itemView.findViewById(R.id.linearCorporateConsultations);
			useButton = (AppCompatButton) itemView.findViewById(R.id.buttonUse);
		}
		
	}

	/**
	 * Metodo llamado cuando finaliza la comunicacion con el web service
	 */
	@Override
	public void communicationCompleted(Response response) {
		// Failed responses are ignored, and the header keeps its current counts.
		if(response.getCode() != 200){
			return;
		}else {
			UserCodeResponse userCodeResponse = (UserCodeResponse) response.getObject();
			// Adds each redeemed amount to the number on screen instead of reloading the lists,
			// and to the list entry that the header is bound from, so a rebound header keeps it.
			// For example, if "2" is shown and the code grants 3, the view shows "5". Type 1
			// updates the own count and type 2 the premium count. Other types and the corporate
			// counts are left unchanged.
			for (UserCodeType userCodeType : userCodeResponse.getUser_code().getUserCodeTypes()) {
				if(userCodeType.getConsultation_type_id() == 1){
					// The old amount is parsed back from the text on screen, which is the last
					// number written by bindHeader or an earlier response.
					int oldAmount = Integer.parseInt(headerHolder.ownConsultationsView.getText().toString());
					headerHolder.ownConsultationsView.setText(String.valueOf(oldAmount+userCodeType.getAmount()));
					if(!ownConsultations.isEmpty())
						ownConsultations.get(0).setAvailable(oldAmount+userCodeType.getAmount());
				}
				if(userCodeType.getConsultation_type_id() == 2){
					int oldAmount = Integer.parseInt(headerHolder.premiumConsultationsView.getText().toString());
					headerHolder.premiumConsultationsView.setText(String.valueOf(oldAmount+userCodeType.getAmount()));
					if(!ownConsultations.isEmpty())
						ownConsultations.get(1).setAvailable(oldAmount+userCodeType.getAmount());
				}
			}
		}
	}
	
	@Override
	public void communicationCompleted(Response response, char whatData) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.belrovo.mydoctor.communication.ICommunicationCompleted#getContext()
	 */
	@Override
	public Context getContext() {
		return context;
	}
	
	/**
	 * Posts the entered code as a UseCodeRequest body. This adapter is the callback, so the
	 * redeemed amounts reach communicationCompleted(Response).
	 */
	private void useCode(String code){
		Type responseType = new TypeToken<UserCodeResponse>(){}.getType();
		WebService request = new WebService(WebService.POST_TASK, this, context.getString(R.string.loading), responseType);
		
		UseCodeRequest codeRequest = new UseCodeRequest();
		codeRequest.setCode(code);
		request.addObjectParameter(codeRequest);
		request.execute(WebService.SERVER + "//api/user/patient/code/store");
	}
	
	/**
	 * Builds a dialog with a plain text field. An empty entry shows a toast instead of sending
	 * anything, and any non-empty text is sent as it is.
	 */
	private void showCodeDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(context.getString(R.string.introduzcaCodigo));
        final EditText input = new EditText(context);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(input.getText().toString().length() > 0){
            		dialog.cancel();
                        useCode(input.getText().toString());
            	}else {
					Toast.makeText(context, context.getString(R.string.invalidCode), Toast.LENGTH_SHORT).show();
				}
                
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
	}
	
}

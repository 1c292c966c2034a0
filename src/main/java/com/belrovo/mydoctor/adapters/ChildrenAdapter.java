/*
 * Shows a list of User records as rows with the full name, an avatar picked by the sex id and the
 * birthdate. The birthdate is turned from yyyy-MM-dd text into dd/MM/yyyy text. Tapping a row
 * opens ChildActivity for that user through startActivityForResult, so the context given to the
 * constructor has to be an AppCompatActivity. The adapter keeps the list reference it is given and
 * reads it on every bind.
 */
package com.belrovo.mydoctor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.ChildActivity;
import com.belrovo.mydoctor.model.User;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChildrenAdapter extends RecyclerView.Adapter<ChildrenAdapter.ChildViewHolder> {

    private final Context context;
    private List<User> users;
    /**
     * Both formats are made once per adapter and reused on each bind. parseFormat has to match how
     * the birthdate is stored, because that text is converted by parsing and then formatting
     * again, so "yyyy-MM-dd" text comes out as "dd/MM/yyyy".
     */
    private DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public ChildrenAdapter(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_children, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        // The bound user is stored on the holder so the click listener sends the user currently
        // shown, since RecyclerView reuses holders across positions.
        holder.user = users.get(position);

        // The name and both surnames are joined with single spaces. The char ' ' is concatenated
        // as text because the left operand is already a String.
        holder.nameText.setText(holder.user.getName() + " " + holder.user.getSurname1() + ' ' + holder.user.getSurname2());

        // A sex id of 1 selects ic_picture_perfil2, and any other value falls through to
        // ic_picture_perfil. Both branches set the image, so a recycled row never keeps the
        // previous avatar.
        if(holder.user.getPerson_sex_id() == 1){
            holder.avatarImage.setImageResource(R.drawable.ic_picture_perfil2);
        } else {
            holder.avatarImage.setImageResource(R.drawable.ic_picture_perfil);
        }

        try {
            // Text that does not match yyyy-MM-dd throws ParseException.
            Date birthDate = parseFormat.parse(holder.user.getBirthdate());
            holder.birthDateText.setText(displayFormat.format(birthDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // The text is cleared on failure so a recycled row does not show the previous child's
            // date.
            holder.birthDateText.setText("");
        }
    }

    /**
     * Looks up the row's views once and handles taps on the whole row.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View rootView;

        private ImageView avatarImage;
        private TextView nameText;
        private TextView birthDateText;
        public User user;

        public ChildViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            avatarImage = (ImageView) rootView.findViewById(R.id.imageView);
            nameText = (TextView) rootView.findViewById(R.id.textViewName);
            birthDateText = (TextView) rootView.findViewById(R.id.textViewBirthDate);

            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast needs context to be an AppCompatActivity or it throws ClassCastException.
            // The result is then delivered to that activity.
            Intent intent = new Intent(context, ChildActivity.class);
            // putExtra only accepts the User here because it is Parcelable or Serializable.
            intent.putExtra("child", user);
            ((AppCompatActivity) context).startActivityForResult(intent, 222);
        }
    }
}

/*
 * Shows one patient consultation fetched from the server by the id passed in the intent, in one or
 * two question-and-answer blocks. When the consultation is a follow-up, its parent fills the first
 * block and the follow-up fills the second. WebService calls report back through the two
 * communicationCompleted methods: the untyped one carries the consultation, the 'b' one carries
 * banners and the 'X' one carries the result of a rating. The consultation field must be set
 * before updateButtonVisibility and populateConsultationData run, because both read it. Banners
 * rotate on a Handler that onStop clears and onRestart restarts by fetching them again.
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.request.RateConsultationRequest;
import com.belrovo.mydoctor.communication.response.BannerResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.model.Banner;
import com.belrovo.mydoctor.model.Consultation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the WebService callback interface, so both communicationCompleted methods and
 * getContext are called by WebService once its requests finish.
 */
public class ConsultationActivity extends AppCompatActivity implements ICommunicationCompleted {

    /**
     * Names with 1 or no number belong to the first block, which shows the main consultation or
     * the parent. Names with 2 belong to the second block, which shows the follow-up.
     */
    private TextView consultationIdText, questionText, questionDateText, answerText, answerDateText, question2Text, question2DateText, answer2Text, answer2DateText, commentText, comment2Text,
            ratingText, doctorNameText, licenseText, privateConsultationText, contactText, specialityText, answer1DoctorNameText, answer1DoctorIdText,
            answer2DoctorNameText, answer2DoctorIdText, consultationSpecialityText, answer1SpecialityText, answer2SpecialityText, consultationTypeText;
    private LinearLayout attachedLayout, attached2Layout;
    private ImageView patientImage, patient2Image, consultationTypeImage, bannerImage;
    private RatingBar ratingBar;
    private Button answerDoctorButton, acceptButton, privateConsultationButton;
    private RelativeLayout answerLayout, question2Layout, answer2Layout, informationLayout;
    /**
     * Reads server timestamps, written year first with 24-hour time and seconds. A string in any
     * other shape raises ParseException.
     */
    private DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Turns parsed dates into day/month/year hour:minute for display, so the seconds are dropped.
     */
    private DateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    /**
     * Set only by a 200 response to loadConsultation, and replaced when a newly created follow-up
     * is loaded.
     */
    private Consultation consultation;
    /**
     * Stays null until a banner response arrives; the banner click listener checks for this.
     */
    private List<Banner> banners;
    /**
     * Position in banners of the image shown, which is also the one a click opens. It starts at 0.
     */
    private int currentBannerIndex;
    /**
     * Created only when more than one banner arrives. While the screen is visible, it holds at
     * most the one pending rotation.
     */
    private Handler bannerHandler;

    /**
     * Sends the rating as a PUT that shows the loading message. The 'X' tag sends the reply to the
     * 'X' case of the typed callback.
     */
    private void rateConsultation(float rate) {
        WebService rateWebService = new WebService(WebService.PUT_TASK, this, getString(R.string.loading), 'X', null);
        RateConsultationRequest rateConsultationRequest = new RateConsultationRequest();
        rateConsultationRequest.setConsultation_id(consultation.getId());
        // The cast drops the fraction, so a rating of 3.5 from the bar is sent as score 3.
        rateConsultationRequest.setScore((int) rate);
        rateWebService.addObjectParameter(rateConsultationRequest);
        String url = WebService.SERVER + "//api/user/patient/consultation/rate";
        rateWebService.execute(url);
    }

    private void loadConsultation(int id) {
        WebService consultationWebService = new WebService(WebService.GET_TASK, this, getString(R.string.loading), Consultation.class);
        // The id goes into the URL path. A missing intent extra gives id 0, which the server
        // answers like any other id.
        String url = String.format(WebService.SERVER + "//api/user/patient/consultation/show/%s", String.valueOf(id));
        consultationWebService.execute(url);
    }

    /**
     * Fills the second block from a follow-up consultation. It only sets text and visibility, and
     * updateButtonVisibility decides whether the block is shown.
     */
    private void showFollowUpConsultation(Consultation followUp) {
        question2Text.setText(followUp.getQuestion());
        comment2Text.setText(followUp.getCommentary());
        try {
            // If the creation date fails to parse, the stack trace is printed and the date text
            // keeps its layout value.
            Date date = apiDateFormat.parse(followUp.getCreated_at());
            question2DateText.setText(displayDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The attachments row is hidden when the follow-up has no media, so an empty list gives no
        // dead tap target.
        attached2Layout.setVisibility(followUp.getMedia().size() == 0 ? View.GONE : View.VISIBLE);
        answer2Text.setText(followUp.getAnswer());
        // A follow-up not answered yet may have no doctor, as in the main block.
        if (followUp.getMedico() != null && followUp.getMedico().getMedicoSpecialities() != null) {
            answer2SpecialityText.setText(followUp.getMedico().getMedicoSpecialities());
        }
        try {
            // The broader catch means that any failure to read the answer date, such as on a
            // consultation with no answer yet, only leaves the date text unchanged.
            Date answerDate = apiDateFormat.parse(followUp.getFecha_respondida());
            answer2DateText.setText(displayDateFormat.format(answerDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the first block. The caller passes the consultation itself, or its parent when the
     * consultation is a follow-up.
     */
    private void showMainConsultation(Consultation mainConsultation) {
        questionText.setText(mainConsultation.getQuestion());
        commentText.setText(mainConsultation.getCommentary());
        try {
            Date date = apiDateFormat.parse(mainConsultation.getCreated_at());
            questionDateText.setText(displayDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Same rule as in the follow-up block: no media means the attachments row is gone.
        attachedLayout.setVisibility(mainConsultation.getMedia().size() == 0 ? View.GONE : View.VISIBLE);
        answerText.setText(mainConsultation.getAnswer());
        if (mainConsultation.getMedico() != null && mainConsultation.getMedico().getMedicoSpecialities() != null) {
            answer1SpecialityText.setText(mainConsultation.getMedico().getMedicoSpecialities());
        }
        try {
            Date answerDate = apiDateFormat.parse(mainConsultation.getFecha_respondida());
            answerDateText.setText(displayDateFormat.format(answerDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns views on, except for the answer button in the follow-up case. Views that were
     * already visible stay visible when a follow-up is loaded into the same screen.
     */
    private void updateButtonVisibility() {
        if (consultation.getParent() != null) {
            answerLayout.setVisibility(View.VISIBLE);
            question2Layout.setVisibility(View.VISIBLE);
            // A follow-up shows its answer block only in states 6 and 4. In any other state, only
            // the parent's answer and the follow-up question appear.
            if (consultation.getConsultation_state_patient_id() == 6 || consultation.getConsultation_state_patient_id() == 4)
                answer2Layout.setVisibility(View.VISIBLE);
            // The parent shown before the follow-up was created may have shown the button.
            answerDoctorButton.setVisibility(View.GONE);
        } else {
            // A main consultation in state 4, 5 or 6 shows its answer. The button to ask a
            // follow-up appears in states 4 and 5 but not in 6. For example, state 5 gives an
            // answer plus the button, and state 6 gives the answer alone.
            if (consultation.getConsultation_state_patient_id() == 6 || consultation.getConsultation_state_patient_id() == 4 || consultation.getConsultation_state_patient_id() == 5) {
                answerLayout.setVisibility(View.VISIBLE);
                if (consultation.getConsultation_state_patient_id() != 6)
                    answerDoctorButton.setVisibility(View.VISIBLE);
            }
        }
        // State 6 adds rating, the private consultation button and the banner. State 4 adds only
        // rating, and the other states add none of them.
        if (consultation.getConsultation_state_patient_id() == 6) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingText.setVisibility(View.VISIBLE);
            privateConsultationButton.setVisibility(View.VISIBLE);
            bannerImage.setVisibility(View.VISIBLE);
        }
        if (consultation.getConsultation_state_patient_id() == 4) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run right after setContentView and before any listener is attached or any data is
     * shown, because every later method uses these fields.
     */
    private void bindViews() {
        consultationIdText = findViewById(R.id.textViewConsultationId);
        questionText = findViewById(R.id.textViewQuestion);
        questionDateText = findViewById(R.id.textViewQuestionDate);
        answerLayout = findViewById(R.id.layoutAnswer);
        answerText = findViewById(R.id.textViewAnswer);
        answerDateText = findViewById(R.id.textViewAnswerDate);
        question2Layout = findViewById(R.id.layoutQuestion2);
        question2Text = findViewById(R.id.textViewQuestion2);
        question2DateText = findViewById(R.id.textViewQuestionDate2);
        answer2Layout = findViewById(R.id.layoutAnswer2);
        answer2Text = findViewById(R.id.textViewAnswer2);
        answer2DateText = findViewById(R.id.textViewAnswerDate2);
        patientImage = findViewById(R.id.imageViewPatient);
        patient2Image = findViewById(R.id.imageViewPatient2);
        consultationTypeImage = findViewById(R.id.imageViewConsultationType);
        commentText = findViewById(R.id.textViewComment);
        comment2Text = findViewById(R.id.textViewComment2);
        attachedLayout = findViewById(R.id.linearAttached);
        attached2Layout = findViewById(R.id.linearAttached2);
        answerDoctorButton = findViewById(R.id.buttonAnswerDoctor);
        ratingBar = findViewById(R.id.ratingBar);
        ratingText = findViewById(R.id.textViewRating);
        informationLayout = findViewById(R.id.layoutInformation);
        doctorNameText = findViewById(R.id.textViewDoctorName);
        licenseText = findViewById(R.id.textViewLicense);
        privateConsultationText = findViewById(R.id.textViewPrivateConsultation);
        contactText = findViewById(R.id.textViewContact);
        specialityText = findViewById(R.id.textViewSpeciality);
        acceptButton = findViewById(R.id.buttonAccept);
        answer1DoctorNameText = findViewById(R.id.textViewDoctorNameAnswer1);
        answer1DoctorIdText = findViewById(R.id.textViewDoctorIdAnswer1);
        answer2DoctorNameText = findViewById(R.id.textViewDoctorNameAnswer2);
        answer2DoctorIdText = findViewById(R.id.textViewDoctorIdAnswer2);
        consultationSpecialityText = findViewById(R.id.textViewConsultationSpeciality);
        answer1SpecialityText = findViewById(R.id.textViewSpecialityAnswer1);
        answer2SpecialityText = findViewById(R.id.textViewSpecialityAnswer2);
        consultationTypeText = findViewById(R.id.textViewConsultationType);
        privateConsultationButton = findViewById(R.id.buttonPrivateConsultation);
        bannerImage = findViewById(R.id.imageViewBanner);
    }

    /**
     * Runs only from the handler, which is posted only while two or more banners exist. With one
     * banner, the loop below could never find a different index.
     */
    private void showRandomBanner() {
        int randomIndex;
        Random random = new Random();
        do {
            // Draws again until the index differs from the current one, so the same banner is
            // never shown twice in a row.
            randomIndex = random.nextInt(banners.size());
        } while (randomIndex == currentBannerIndex);
        currentBannerIndex = randomIndex;
        // The image URL is the server base, a slash, the banner's path and then its file name.
        Glide.with(this).load(WebService.SERVER + "/" + banners.get(currentBannerIndex).getPathImages() + banners.get(currentBannerIndex).getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The next rotation is scheduled only once this image has loaded, on the
                        // handler that onStop and a new banner response cancel, after cancelling
                        // what it holds, and only while two banners or more remain. A failed load
                        // goes to onException, which schedules nothing, so rotation stops there.
                        bannerHandler.removeCallbacksAndMessages(null);
                        if (banners.size() < 2)
                            return false;
                        bannerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRandomBanner();
                            }
                        }, banners.get(currentBannerIndex).getTime() * 1000);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(bannerImage);
    }

    private void populateConsultationData() {
        // A type id of 2 shows the premium label. Every other value shows the standard label, and
        // both are upper-cased.
        consultationTypeText.setText(consultation.getConsultation_type_id() == 2 ? getString(R.string.PremiumConsultation).toUpperCase() : getString(R.string.StandarConsultation).toUpperCase());
        // Displayed number wraps the id between the first and last two hex digits of (id + 4368)
        String consultationNumber = Integer.toHexString(consultation.getId() + 4368);
        // For id 1, the sum 4369 is 1111 in hex, so the text reads "Nº 11111". Ids from 0 to 61167
        // give exactly four hex digits, and larger ids have their last hex digit left out.
        consultationIdText.setText("N\u00ba " + consultationNumber.substring(0, 2) + consultation.getId() + consultationNumber.substring(2, 4));
        consultationSpecialityText.setText(consultation.getSpeciality().getName());
        // A sex id of 1 picks the second profile picture for both blocks. Any other value, or a
        // missing patient, picks the first one.
        if (consultation.getPatient() != null && consultation.getPatient().getUser_consultation().getPerson_sex_id() == 1) {
            patientImage.setImageResource(R.drawable.ic_picture_perfil2);
            patient2Image.setImageResource(R.drawable.ic_picture_perfil2);
        } else {
            patientImage.setImageResource(R.drawable.ic_picture_perfil);
            patient2Image.setImageResource(R.drawable.ic_picture_perfil);
        }
        // Picks the status icon by state. Only state 6 also tints the icon blue, and states
        // outside 1 to 6 keep the icon from the layout.
        switch (consultation.getConsultation_state_patient_id()) {
            case 1:
            case 2:
                consultationTypeImage.setImageResource(R.drawable.ic_icon_asignada);
                break;
            case 3:
                consultationTypeImage.setImageResource(R.drawable.ic_icon_abierta);
                break;
            case 4:
            case 5:
                consultationTypeImage.setImageResource(R.drawable.ic_icon_cerrada);
                break;
            case 6:
                consultationTypeImage.setImageResource(R.drawable.ic_closed);
                consultationTypeImage.setColorFilter(ContextCompat.getColor(this, R.color.myDoctorBlue));
                break;
        }
        // A stored score fills the bar and makes it read-only so the patient cannot rate twice.
        // Setting it in code reaches the listener with fromUser false, so no rating request is
        // sent.
        if (consultation.getScore() != null) {
            ratingBar.setRating(consultation.getScore().intValue());
            ratingBar.setIsIndicator(true);
        }
        // A follow-up shows its parent first and itself second; a main consultation fills only the
        // first block.
        if (consultation.getParent() == null) {
            showMainConsultation(consultation);
        } else {
            showMainConsultation(consultation.getParent());
            showFollowUpConsultation(consultation);
        }
        // The consultation's doctor fills both answer blocks and the information panel. Without a
        // doctor, these views keep their layout text.
        if (consultation.getMedico() != null) {
            answer2DoctorNameText.setText(consultation.getMedico().getName());
            answer2DoctorIdText.setText(String.format(getString(R.string.licenseNumber), consultation.getMedico().getMembership_number()));
            answer1DoctorNameText.setText(consultation.getMedico().getName());
            answer1DoctorIdText.setText(String.format(getString(R.string.licenseNumber), consultation.getMedico().getMembership_number()));
            doctorNameText.setText(consultation.getMedico().getName());
            licenseText.setText(String.format(getString(R.string.licenseNumber), consultation.getMedico().getMembership_number()));
            specialityText.setText(consultation.getSpeciality().getName());
            // A value of 1 shows the private-practice text and the contact details. Any other
            // value shows the negative text, and the contact line stays as it was.
            if (consultation.getMedico().getHave_private_consultation() == 1) {
                privateConsultationText.setText(getString(R.string.havePrivateConsultation));
                contactText.setText(String.format(getString(R.string.Contact_), consultation.getMedico().getContact_information()));
            } else {
                privateConsultationText.setText(getString(R.string.dontHavePrivateConsultation));
            }
        }
    }

    @Override
    public void communicationCompleted(Response response) {
        // Handles replies to loadConsultation, the only request here sent without a type char.
        switch (response.getCode()) {
            case 200:
                consultation = (Consultation) response.getObject();
                // Visibility is set before the data is filled, and both need the consultation
                // assigned on the line above.
                updateButtonVisibility();
                populateConsultationData();
                break;
            // Code 550 means the server refuses to show this consultation to the user, so the
            // screen shows a message and closes.
            case 550:
                Toast.makeText(this, getString(R.string.CanSeeThisConsultation), Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                break;
        }
    }

    @Override
    public void communicationCompleted(Response response, char typeProcess) {
        switch (typeProcess) {
            // Banner list from loadBanners. A non-200 reply leaves any current banner and rotation
            // as they are.
            case 'b':
                if (response.getCode() == 200) {
                    BannerResponse bannerResponse = (BannerResponse) response.getObject();
                    // A new response replaces the rotation that an earlier one started.
                    if (bannerHandler != null)
                        bannerHandler.removeCallbacksAndMessages(null);
                    banners = bannerResponse.getBanners();
                    // With two or more banners, a random start index is picked and the first
                    // rotation waits that banner's time. No image is loaded until showRandomBanner
                    // runs.
                    if (banners.size() > 1) {
                        currentBannerIndex = new Random().nextInt(banners.size());
                        bannerHandler = new Handler();
                        bannerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRandomBanner();
                            }
                        }, banners.get(currentBannerIndex).getTime() * 1000);
                    } else if (banners.size() == 1) {
                        // A single banner is loaded once with no listener, so it never rotates. An
                        // empty list loads nothing.
                        currentBannerIndex = 0;
                        Glide.with(this).load(WebService.SERVER + "/" + banners.get(currentBannerIndex).getPathImages() + banners.get(currentBannerIndex).getImage()).into(bannerImage);
                    }
                }
                break;
            // Reply to rateConsultation. On success the bar is locked. On failure it stays
            // interactive, so the patient can rate again and resend.
            case 'X':
                if (response.getCode() == 200) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.ConsultationRated), 5000).show();
                    ratingBar.setIsIndicator(true);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                }
                break;
        }
    }


    public void loadBanners() {
        // Uses the constructor without a loading message and tags the reply 'b'. The filter asks
        // the server for banners of type 2.
        WebService loadBannerWebService = new WebService(WebService.GET_TASK, this, 'b', BannerResponse.class);
        String url = String.format(WebService.SERVER + "//api/banner?filter_banner_type_id=%s", String.valueOf(2));
        loadBannerWebService.execute(url);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 654 matches the request code used when starting the follow-up screen. On success the
        // screen switches to the new follow-up by its returned id; onRestart reloads the banners.
        if (requestCode == 654) {
            if (resultCode == RESULT_OK) {
                // The new screen returns the id of the follow-up it created, and loading it
                // replaces the consultation shown here.
                int followUpId = data.getIntExtra("idConsultation", 0);
                loadConsultation(followUpId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        bindViews();

        attachedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultationActivity.this, AttachActivity.class);
                // The first block shows the parent of a follow-up, so its attachments are the
                // parent's media. Otherwise they are the consultation's own media.
                Consultation toShow = consultation.getParent() != null ? consultation.getParent() : consultation;
                intent.putParcelableArrayListExtra("multimedias", (ArrayList<? extends Parcelable>) toShow.getMedia());
                intent.putExtra("add", false);
                startActivity(intent);
            }
        });

        attached2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultationActivity.this, AttachActivity.class);
                // The second block always shows the consultation itself, which is the follow-up
                // when one is loaded.
                intent.putParcelableArrayListExtra("multimedias", (ArrayList<? extends Parcelable>) consultation.getMedia());
                intent.putExtra("add", false);
                startActivity(intent);
            }
        });

        answerDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsultationActivity.this, NewConsultationActivity.class);
                intent.putExtra("second", true);
                intent.putExtra("idParentConsultation", consultation.getId());
                // Passes the current id as the parent and uses request code 654, which
                // onActivityResult matches to load the result.
                startActivityForResult(intent, 654);
            }
        });

        // Both doctor pictures and the private consultation button open the same panel, and only
        // when a doctor is assigned. acceptButton hides it again.
        findViewById(R.id.imageViewDoctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consultation.getMedico() != null) {
                    informationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.imageViewDoctor2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consultation.getMedico() != null) {
                    informationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationLayout.setVisibility(View.GONE);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user touches send a rating; changes made in code, such as filling a stored
                // score, are ignored.
                if (fromUser)
                    rateConsultation(rating);
            }
        });

        privateConsultationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (consultation.getMedico() != null) {
                    informationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current banner's link in another app only when the list exists, the
                // index is in range and the link is non-empty.
                if (banners != null && currentBannerIndex < banners.size() && banners.get(currentBannerIndex).getLink() != null && !banners.get(currentBannerIndex).getLink().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(banners.get(currentBannerIndex).getLink()));
                    startActivity(intent);
                }
            }
        });

        // Starts both requests at once. Their replies arrive separately, through the untyped and
        // the 'b' callbacks.
        int idConsultation = getIntent().getIntExtra("idConsultation", 0);
        loadConsultation(idConsultation);
        loadBanners();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen rather than rebuilding the parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler exists only after banners have loaded. Removing all callbacks stops pending
        // rotations while the screen is not visible; onRestart starts them again.
        if (bannerHandler != null)
            bannerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cleared the rotation, so this fetches a fresh list and restarts it from the
        // response.
        loadBanners();
    }
}

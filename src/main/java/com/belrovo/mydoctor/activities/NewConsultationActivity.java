/*
 * Runs the screen where a patient writes and sends a medical consultation, either a new one or a
 * follow-up to an earlier consultation. Form state is kept as a draft in the "userData"
 * preferences and restored on the next launch: question text, patient, speciality, consultation
 * type and attachments. Every network call goes through WebService with a one-character code, and
 * communicationCompleted routes each answer by that code. Loading runs as the chain 'c', then 'e',
 * then 'd'. Sending a new consultation runs a festive check with code 'Z', and only its answer
 * triggers the real store request ('V').
 */
package com.belrovo.mydoctor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.adapters.HintSpinnerAdapter;
import com.belrovo.mydoctor.communication.ICommunicationCompleted;
import com.belrovo.mydoctor.communication.WebService;
import com.belrovo.mydoctor.communication.response.AvailableConsultation;
import com.belrovo.mydoctor.communication.response.AvailableCorporateConsultationsResponse;
import com.belrovo.mydoctor.communication.response.IsFestiveResponse;
import com.belrovo.mydoctor.communication.response.NewConsultationResponse;
import com.belrovo.mydoctor.communication.response.Response;
import com.belrovo.mydoctor.communication.response.SpecialitiesResponse;
import com.belrovo.mydoctor.communication.response.SuperSpecialitiesResponse;
import com.belrovo.mydoctor.communication.response.UserPacksResponse;
import com.belrovo.mydoctor.model.Catalogue;
import com.belrovo.mydoctor.model.Multimedia;
import com.belrovo.mydoctor.model.Pack;
import com.belrovo.mydoctor.model.Speciality;
import com.belrovo.mydoctor.model.User;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewConsultationActivity extends AppCompatActivity implements ICommunicationCompleted {

    /**
     * Request code for AttachActivity, matched in onActivityResult; the purchase screen uses 456
     * and profile completion uses 789.
     */
    private static int attachRequestCode = 333;
    /**
     * Filled only by the 'D' answer and read when building the super-speciality spinner.
     */
    private List<Catalogue> superSpecialities;
    /**
     * Filled by the 'E' answer. Spinner position k shows entry k-1, because the hint row sits at
     * position 0.
     */
    private List<Speciality> specialities;
    private Spinner superSpecialitySpinner, specialitySpinner, patientSpinner;
    private EditText commentEdit, consultationEdit;
    private CheckBox acceptCheckBox;
    private RadioButton premiumRadio, standardRadio;
    private Button sendButton;

    /**
     * Attachments, restored from the JSON draft in onCreate and replaced by AttachActivity's
     * result. Both store requests send every entry as a file, while uploadNextFile consumes
     * entries from the head.
     */
    private List<Multimedia> multimedias;

    /**
     * secondConsultation comes from the "second" extra and switches validation and the send path.
     * completeProfileRequired comes from the "completeProfile" extra.
     */
    private boolean secondConsultation = false, completeProfileRequired;
    /**
     * Sent as parent_consultation_id for follow-ups; defaults to 0 when the extra is absent.
     */
    private int parentConsultationId;

    /**
     * Index 0 is the logged-in user and children are appended after it, so the patient spinner
     * position indexes this list directly.
     */
    private List<User> patients;

    /**
     * The "userData" preferences, holding "userInfo" and every "draft_consultation…" key.
     */
    private SharedPreferences preferences;
    private TextView consultationCharsLeft, commentCharsLeft, multimediaSizeText;

    /**
     * Sent as creditospaciente: 0 by default, 1 after the user accepts paying with own credit in
     * the 551 dialog.
     */
    private int useOwnCredit = 0;

    /**
     * Per-type available counts from the 'c' and 'e' answers. Index 0 is read as standard and
     * index 1 as premium, so each list needs at least two entries once read.
     */
    private List<AvailableConsultation> availableConsults, corporateConsults;


    /**
     * The passed code decides what follows. With 'd' the answer may only show a notice dialog;
     * with 'Z' the answer is fed into submitConsultation.
     */
    private void requestFestiveCheck(char code){
        WebService webService = new WebService(WebService.POST_TASK, this, getString(R.string.loading), code, IsFestiveResponse.class);
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/consultation/isfestive"});
    }

    /**
     * Builds the list from the whole specialities list in its original order and wraps it in
     * HintSpinnerAdapter, so position 0 is the hint. The saved draft position is then restored.
     */
    private void setupSpecialitySpinner(int superSpecialityId) {
        List<Speciality> items = specialities;
        String[] names = new String[items.size()];

        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }

        ArrayAdapter<String> specialitiesAdapter = new ArrayAdapter<>(NewConsultationActivity.this, R.layout.item_spinner_multiline, names);
        specialitiesAdapter.setDropDownViewResource(R.layout.item_spinner_multiline);
        HintSpinnerAdapter hintSpecialityAdapter = new HintSpinnerAdapter(specialitiesAdapter, R.layout.speciallity_spinner_nothing_selected, NewConsultationActivity.this);

        specialitySpinner.setAdapter(hintSpecialityAdapter);
        specialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the raw spinner position, hint row included, so setSelection at restore
                // time lands on the same row.
                preferences.edit().putInt("draft_consultation_speciallity", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Default 0 leaves the hint row selected, which validateForm rejects with
        // SelectSpeciality.
        specialitySpinner.setSelection(preferences.getInt("draft_consultation_speciallity", 0));
    }

    /**
     * Sends the new consultation as a multipart POST with code 'V'. Preconditions: validateForm
     * has passed, so the speciality spinner is past the hint, and both patients and specialities
     * are loaded.
     */
    private void submitConsultation(IsFestiveResponse isFestiveResponse){
        WebService webService = new WebService(WebService.POST_TASK, NewConsultationActivity.this,
                getString(R.string.loading), 'V', NewConsultationResponse.class);
        // The spinner position indexes patients, so position 0 sends the logged-in user's patient
        // id.
        webService.addMultiPartParameter("patient_id", String.valueOf(patients.get(patientSpinner.getSelectedItemPosition()).getPatient().getId()));
        // Type 1 when standard is checked and 2 otherwise, which in this form means premium.
        webService.addMultiPartParameter("consultation_type_id", standardRadio.isChecked()?String.valueOf(1):String.valueOf(2));
        // position 0 of the speciality spinner is the hint row
        webService.addMultiPartParameter("medical_speciality_id", String.valueOf(specialities.get(specialitySpinner.getSelectedItemPosition() - 1).getId()));
        webService.addMultiPartParameter("question", consultationEdit.getText().toString());
        webService.addMultiPartParameter("commentary", commentEdit.getText().toString());
        // Both values are echoed unchanged from the 'Z' festive-check answer that triggered this
        // call.
        webService.addMultiPartParameter("cuantocuestaconsulta", String.valueOf(isFestiveResponse.getCuantocuestaconsulta()));
        webService.addMultiPartParameter("es_festivo", String.valueOf(isFestiveResponse.getEs_festivo()));
        webService.addMultiPartParameter("creditospaciente", String.valueOf(useOwnCredit));
        // Every attachment goes out in this same request, with its stored path and MIME type.
        for (Multimedia multimedia : multimedias) {
            webService.addMultiPartFile(new File(multimedia.getPath()), multimedia.getMime());
        }
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/consultation/store"});
    }

    /**
     * Counters show limit minus current length. For example, 30 typed characters in the question
     * show 970, and 30 in the comment show 220.
     */
    private void setupTextWatchers(){
        TextWatcher consultationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the draft on every change. Because onCreate registers this watcher before
                // it calls setText on the draft, the restored text also refreshes the counter.
                preferences.edit().putString("draft_consultation", consultationEdit.getText().toString()).apply();
                consultationCharsLeft.setText(String.valueOf(1000 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        consultationEdit.addTextChangedListener(consultationWatcher);

        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comment is only counted, never saved to the draft, so it starts empty on
                // every launch.
                commentCharsLeft.setText(String.valueOf(250 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        commentEdit.addTextChangedListener(commentWatcher);
    }


    /**
     * Removes the first attachment and posts with code 'W'. The 'W' handler calls this again while
     * entries remain, so each call shrinks the list by one. Called on an empty list, remove(0)
     * throws IndexOutOfBoundsException.
     */
    private void uploadNextFile() {
        Multimedia multimedia = multimedias.remove(0);
        WebService webService = new WebService(WebService.POST_TASK, NewConsultationActivity.this,
                getString(R.string.uploadingFiles), 'W', NewConsultationResponse.class);
        File file = new File(multimedia.getPath());
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/consultation/storetest"});
    }

    /**
     * Follow-up store: it sends only question, comment and parent id, with no patient, speciality
     * or type. It reuses code 'V', so success and error handling match a new consultation.
     */
    private void storeSecondConsultation() {
        WebService webService = new WebService(WebService.POST_TASK, NewConsultationActivity.this,
                getString(R.string.loading), 'V', NewConsultationResponse.class);
        webService.addMultiPartParameter("question", consultationEdit.getText().toString());
        webService.addMultiPartParameter("commentary", commentEdit.getText().toString());
        // Comes from the "idParentConsultation" extra read in onCreate.
        webService.addMultiPartParameter("parent_consultation_id", String.valueOf(parentConsultationId));
        for (Multimedia multimedia : multimedias) {
            webService.addMultiPartFile(new File(multimedia.getPath()), multimedia.getMime());
        }

        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/consultation/storesecond"});
    }


    /**
     * First link of the loading chain. A successful 'c' answer requests corporate consultations,
     * and that answer requests the festive check 'd'.
     */
    private void loadUserPacks(){
        WebService webService = new WebService(WebService.GET_TASK,
                NewConsultationActivity.this,
                'c', UserPacksResponse.class);
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/userpack/show"});
    }

    /**
     * Requested only from the successful 'c' handler, so availableConsults is already set when 'e'
     * arrives.
     */
    private void loadCorporateConsultations(){
        WebService webService = new WebService(WebService.GET_TASK,
                NewConsultationActivity.this,
                'e', AvailableCorporateConsultationsResponse.class);
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/corporate/show"});
    }


    /**
     * Must run before setupTextWatchers and any other step in onCreate that touches these views.
     */
    private void bindViews(){
        superSpecialitySpinner = (Spinner) findViewById(R.id.spinnerSpecialitySuper);
        specialitySpinner = (Spinner) findViewById(R.id.spinnerSpeciality);
        patientSpinner = (Spinner) findViewById(R.id.spinnerPatient);
        commentEdit = (EditText) findViewById(R.id.editTextComment);
        consultationEdit = (EditText) findViewById(R.id.editTextConsultation);
        acceptCheckBox = (CheckBox) findViewById(R.id.checkbox);
        premiumRadio = (RadioButton) findViewById(R.id.radioPremium);
        standardRadio = (RadioButton) findViewById(R.id.radioStandart);
        sendButton = (Button) findViewById(R.id.buttonSend);
        consultationCharsLeft = (TextView) findViewById(R.id.textViewCharConsultation);
        commentCharsLeft = (TextView) findViewById(R.id.textViewCharComment);
        multimediaSizeText = (TextView) findViewById(R.id.textViewMultimediaSize);
    }


    /**
     * Checks run in order, and only the first failure shows a snackbar. A question made only of
     * spaces counts as empty after trim.
     */
    private boolean validateForm() {
        if (consultationEdit.getText().toString().trim().length() == 0) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.ConsultationMotiveRequired), 5000).show();
            return false;
        }

        if (!acceptCheckBox.isChecked()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.MustAcceptDocument), 5000).show();
            return false;
        }

        // Speciality is skipped for follow-ups because that spinner is hidden and never gets an
        // adapter in that mode.
        if (!secondConsultation && specialitySpinner.getSelectedItemPosition() == 0) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.SelectSpeciality), 5000).show();
            return false;
        }

        return true;
    }

    private void setupPatientSpinner(){
        String[] names = new String[patients.size()];
        for (int i = 0; i < patients.size(); i++) {
            // Display text is the name and both surnames joined by single spaces.
            names[i] = patients.get(i).getName() + " " + patients.get(i).getSurname1() + " " + patients.get(i).getSurname2();
        }
        patientSpinner.setAdapter(new ArrayAdapter<>(NewConsultationActivity.this, R.layout.item_spinner_multiline, names));
        patientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the position; it is restored when this spinner is built again on a later
                // launch.
                preferences.edit().putInt("draft_consultation_patient", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        patientSpinner.setSelection(preferences.getInt("draft_consultation_patient", 0));
    }

    /**
     * Selecting a super-speciality rebuilds the speciality spinner. That rebuild restores the
     * saved speciality position, so a selection survives the rebuild.
     */
    private void setupSuperSpecialitySpinner(){
        String[] superSpecialityNames = new String[superSpecialities.size()];

        for (int i = 0; i < superSpecialities.size(); i++) {
            superSpecialityNames[i] = superSpecialities.get(i).getName();
        }

        superSpecialitySpinner.setAdapter(new ArrayAdapter<>(NewConsultationActivity.this, R.layout.item_spinner_multiline, superSpecialityNames));
        superSpecialitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setupSpecialitySpinner(superSpecialities.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Uses a TypeToken Type rather than a class for parsing. The query asks for names in ascending
     * order, which fixes the order of spinner rows and indexes.
     */
    private void loadSpecialities() {
        Type type = new TypeToken<SpecialitiesResponse>() {
        }.getType();
        WebService webService = new WebService(WebService.GET_TASK, this, getString(R.string.loading), 'E', type);
        webService.execute(new String[]{WebService.SERVER + "//api/catalog/speciality?orderby_name=ASC"});
    }

    /**
     * This constructor takes no code, so the answer arrives at the one-argument
     * communicationCompleted.
     */
    private void loadChildren() {
        Type type = new TypeToken<List<User>>() {
        }.getType();
        WebService webService = new WebService(WebService.GET_TASK, NewConsultationActivity.this, getString(R.string.loading), type);
        webService.execute(new String[]{WebService.SERVER + "//api/user/patient/children"});
    }


    /**
     * Handles the code-less answer, which here comes only from loadChildren. Both branches build
     * the patient spinner, so it is built exactly once per launch in that path.
     */
    @Override
    public void communicationCompleted(Response response) {
        if (response.getCode() != 200) {
            Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
            // Without the children, the logged-in user is still the one patient to choose.
            setupPatientSpinner();
        } else {
            // Children are appended after the logged-in user, keeping index 0 for that user.
            List<User> children = (List<User>) response.getObject();
            patients.addAll(children);
            setupPatientSpinner();
        }
    }

    /**
     * Dispatches every coded answer. Each code corresponds to one request kind started elsewhere
     * in this activity.
     */
    @Override
    public void communicationCompleted(Response response, char code) {
        switch (code) {
            case 'D':
                if (response.getCode() != 200) {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                    finish();
                } else {
                    // The spinner is built only when specialities have also arrived, whichever
                    // answer comes second.
                    superSpecialities = ((SuperSpecialitiesResponse) response.getObject()).getMedicalspecialitysupers();
                    if (specialities!=null&&superSpecialities != null) {
                        setupSuperSpecialitySpinner();
                    }
                }
                break;
            // Store result, shared by new consultations and follow-ups.
            case 'V':

                switch (response.getCode()) {
                    case 200:
                        Toast.makeText(NewConsultationActivity.this, getString(R.string.ConsultationCreated), Toast.LENGTH_LONG).show();
                        // Clears every draft key so the next launch starts with an empty form;
                        // attachments are cleared too.
                        preferences.edit().remove("draft_consultation").remove("draft_consultation_media").remove("draft_consultation_type").
                                remove("draft_consultation_patient").remove("draft_consultation_speciallity").apply();
                        Intent intent = new Intent();
                        // Hands the new consultation id back to the caller through the result
                        // intent.
                        intent.putExtra("idConsultation", ((NewConsultationResponse)response.getObject()).getConsultation().getId());
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // 550: balance too low. If the server also sent a pack, the dialog opens
                    // PurchaseResumeActivity with request code 456, and a successful purchase
                    // retries via the 'Z' festive check in onActivityResult.
                    case 550:
                        final Pack pack = ((NewConsultationResponse) response.getObject()).getPack();
                        if (pack != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.saldo_insuficiente)
                                    .setPositiveButton(R.string.Accept, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent1 = new Intent(NewConsultationActivity.this, PurchaseResumeActivity.class);
                                            intent1.putExtra("pack", pack);
                                            startActivityForResult(intent1, 456);
                                        }
                                    })
                                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.NoStock), 5000).show();
                        }
                        break;
                    // 551: corporate credit too low. Accepting sets useOwnCredit to 1 and repeats
                    // the 'Z' check, so the next store sends creditospaciente=1.
                    case 551:
                        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.CorporateNoCredit))
                                .setMessage(getString(R.string.ConfirmateConsultationOwnCredit))
                                .setPositiveButton(getString(R.string.Accept), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        useOwnCredit = 1;
                                        requestFestiveCheck('Z');
                                    }
                                })
                                .setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        break;
                    // Any other status shows the server message and closes the screen with the
                    // draft kept.
                    default:
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                }
                break;

            case 'E':
                if (response.getCode() != 200) {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                    finish();
                } else {
                    // The spinner is built at once, showing the hint row, before any
                    // super-speciality is chosen.
                    specialities = ((SpecialitiesResponse) response.getObject()).getMedicalspecialities();
                    setupSpecialitySpinner(0);
                }
                break;
            case 'W':
                // Every branch assigns the snackbar so the show call after them compiles under
                // Java's definite-assignment rule.
                Snackbar snackbar;
                if (response.getCode() != 200) {
                     snackbar = Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000);

                } else {
                    // An empty list means the last upload finished. Only the question draft key is
                    // removed here, unlike 'V', which clears all draft keys.
                    if (multimedias.size() == 0) {
                        preferences.edit().remove("draft_consultation").apply();
                        Toast.makeText(NewConsultationActivity.this, getString(R.string.ConsultationCreated), Toast.LENGTH_LONG).show();
                        // A follow-up restarts MainActivity on a cleared task, while a new
                        // consultation just returns to the caller.
                        if (secondConsultation) {
                            Intent new_intent = new Intent(NewConsultationActivity.this, MainActivity.class);
                            new_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            new_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(new_intent);
                            snackbar = Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000);

                        } else {
                            finish();
                            snackbar = Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000);
                        }
                    } else {
                        // More files remain, so the next upload starts; each success answer drives
                        // the following one.
                        uploadNextFile();
                        snackbar = Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000);
                    }
                }
                snackbar.show();

                break;
            case 'c':
                // On failure the chain stops, and no corporate or festive request is made.
                if (response.getCode() != 200) {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                } else {
                    availableConsults = ((UserPacksResponse)response.getObject()).getAvailableConsults();
                    loadCorporateConsultations();
                }
                break;
            case 'e':
                if (response.getCode() != 200) {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                } else {
                    corporateConsults = ((AvailableCorporateConsultationsResponse)response.getObject()).getAvailableConsults();
                    // Each label shows personal plus corporate availability. For example, 2
                    // personal standard plus 3 corporate standard shows 5. Without corporate
                    // entries, only personal counts are shown.
                    if(corporateConsults.size()>0){
                        standardRadio.setText(String.format(getString(R.string.Standart_), availableConsults.get(0).getAvailable()+corporateConsults.get(0).getAvailable()));
                        premiumRadio.setText(String.format(getString(R.string.Premium_), availableConsults.get(1).getAvailable()+corporateConsults.get(1).getAvailable()));
                    }else {
                        standardRadio.setText(String.format(getString(R.string.Standart_), availableConsults.get(0).getAvailable()));
                        premiumRadio.setText(String.format(getString(R.string.Premium_), availableConsults.get(1).getAvailable()));
                    }
                    // The festive check starts only after both lists are known, because its
                    // handler reads both.
                    requestFestiveCheck('d');
                }
                break;
            case 'd':
                if (response.getCode() != 200) {
                    Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000).show();
                } else {
                    IsFestiveResponse responseFestive = ((IsFestiveResponse) response.getObject());
                    // On a festive day each available count is compared with cuantocuestaconsulta.
                    // For example, with a cost of 2, counts [1,3] make that side free because 3 >=
                    // 2.
                    if (responseFestive.getEs_festivo() == 1) {
                        boolean hasCorporates = corporateConsults.size()>0;
                        boolean isCorporateFree = hasCorporates && (corporateConsults.get(0).getAvailable() >= responseFestive.getCuantocuestaconsulta() || corporateConsults.get(1).getAvailable() >= responseFestive.getCuantocuestaconsulta());
                        boolean isStandardFree = (availableConsults.get(0).getAvailable()>= responseFestive.getCuantocuestaconsulta() ||
                                        availableConsults.get(1).getAvailable() >= responseFestive.getCuantocuestaconsulta());


                        // Shows the notice when corporate entries exist and neither covers the
                        // cost, or when none exist and no personal count covers it. For example,
                        // with cost 2 and corporate [1,0], the notice shows even if personal is
                        // [5,5].
                        if((hasCorporates&&(!isCorporateFree&&!isCorporateFree)) || (!hasCorporates&&!isStandardFree)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.IsFestiveConsultation))
                                    .setPositiveButton(getString(R.string.Accept), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.show();
                        }
                    }
                }
                break;
            // The festive answer is the input to submission. If the check fails, the screen closes
            // without sending.
            case 'Z':
                if (response.getCode() != 200) {
                   Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    IsFestiveResponse responseFestive = ((IsFestiveResponse) response.getObject());
                    submitConsultation(responseFestive);
                }
                break;


        }


    }

    /**
     * Returns the activity itself as the Context used for the toasts in this class.
     */
    @Override
    public Context getContext() {
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Attachment picker result: replaces the list and saves it as a JSON draft for the next
        // launch.
        if (requestCode == attachRequestCode && resultCode == RESULT_OK) {
            multimedias = data.getParcelableArrayListExtra("multimedias");
            preferences.edit().putString("draft_consultation_media", new Gson().toJson(multimedias)).apply();
            if (multimedias.size() > 0) {
                multimediaSizeText.setVisibility(View.VISIBLE);
                // One file uses the singular text, while several format the count into
                // FilesAttach; for example, 3 fills in "3".
                multimediaSizeText.setText(multimedias.size() == 1?getText(R.string.FileAttach):
                        String.format(getText(R.string.FilesAttach).toString(), String.valueOf(multimedias.size())));
            } else {
                multimediaSizeText.setVisibility(View.GONE);
            }
        }

        // Purchase result: success retries the full send through the 'Z' festive check, and cancel
        // shows the NoStock message.
        if(requestCode == 456){
            if(resultCode == RESULT_OK){
                requestFestiveCheck('Z');
            }else if(resultCode == RESULT_CANCELED){
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.NoStock), 5000).show();
            }
        }

        // Profile completed, so the send continues exactly as when no profile step is needed.
        if(requestCode == 789 && resultCode == RESULT_OK){
                requestFestiveCheck('Z');
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_consultation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Same preferences store that holds the logged-in user under "userInfo".
        preferences = getSharedPreferences("userData", MODE_PRIVATE);
        completeProfileRequired = getIntent().getBooleanExtra("completeProfile", false);
        bindViews();
        setupTextWatchers();
        // Each new instance starts without own-credit payment until a 551 dialog is accepted.
        useOwnCredit = 0;

        multimedias = new ArrayList<>();
        Type typeTokenList = new TypeToken<List<Multimedia>>() {
        }.getType();
        // Restores saved attachments. The "[]" default yields an empty list when no draft exists,
        // replacing the ArrayList created just above.
        multimedias = new Gson().fromJson(preferences.getString("draft_consultation_media", "[]"), typeTokenList);

        if (multimedias.size() > 0) {
            multimediaSizeText.setVisibility(View.VISIBLE);
            multimediaSizeText.setText(multimedias.size() == 1?getText(R.string.FileAttach):String.format(getText(R.string.FilesAttach).toString(), String.valueOf(multimedias.size())));
        } else {
            multimediaSizeText.setVisibility(View.GONE);
        }

        // Expects "userInfo" to hold the logged-in user with patient data, because the
        // new-consultation branch below reads getPatient() from it.
        User loggedUser = new Gson().fromJson(preferences.getString("userInfo", ""), User.class);

        // Setting the text fires the watcher registered earlier, which refreshes the character
        // counter.
        consultationEdit.setText(preferences.getString("draft_consultation", ""));

        patients = new ArrayList<>();
        patients.add(loggedUser);

        // Follow-up mode hides patient, speciality and type controls. Children and specialities
        // are never loaded, so those spinners stay without adapters.
        if (getIntent().getBooleanExtra("second", false)) {
            secondConsultation = true;
            parentConsultationId = getIntent().getIntExtra("idParentConsultation", 0);
            standardRadio.setVisibility(View.GONE);
            premiumRadio.setVisibility(View.GONE);
            patientSpinner.setVisibility(View.GONE);
            specialitySpinner.setVisibility(View.GONE);
            superSpecialitySpinner.setVisibility(View.GONE);
            findViewById(R.id.textViewPatient).setVisibility(View.GONE);
            findViewById(R.id.textViewSpeciality).setVisibility(View.GONE);
            findViewById(R.id.textViewSpecialitySuper).setVisibility(View.GONE);
        } else {

            // Children are fetched only when the stored count is above 0. Otherwise the spinner is
            // built immediately with just the logged-in user.
            if (loggedUser.getPatient().getNumber_children() > 0) {
                loadChildren();
            } else {
                setupPatientSpinner();
            }
            loadSpecialities();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {

                    if (secondConsultation) {
                        storeSecondConsultation();
                    } else {

                        // Profile completion runs first, and its 789 result resumes the send in
                        // onActivityResult.
                        if (completeProfileRequired){
                            Intent intent = new Intent(NewConsultationActivity.this, CompleteProfileActivity.class);
                            startActivityForResult(intent, 789);
                        }else{
                            requestFestiveCheck('Z');
                        }
                    }
                }
            }
        });

        findViewById(R.id.imageViewAddMultimedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewConsultationActivity.this, AttachActivity.class);
                // The cast relies on the list being an ArrayList, which is what both Gson's
                // default List parsing and getParcelableArrayListExtra produce.
                intent.putParcelableArrayListExtra("multimedias", (ArrayList<? extends Parcelable>) multimedias);
                startActivityForResult(intent, attachRequestCode);
            }
        });

        findViewById(R.id.textViewConditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewConsultationActivity.this, TextActivity.class);
                intent.putExtra("title", getString(R.string.ACCORDANCE_DOCUMENT));
                // Passes a raw resource id for TextActivity to display the accordance document.
                intent.putExtra("id", R.raw.accordance_document);
                startActivity(intent);
            }
        });

        RadioGroup consultationTypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        consultationTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Stores the checked view id rather than an index, so the restore below passes it
                // straight to check.
                preferences.edit().putInt("draft_consultation_type", i).apply();
            }
        });

        // Falls back to the standard option when no draft type is stored; checking also fires the
        // listener, which saves the id again.
        consultationTypeRadioGroup.check(preferences.getInt("draft_consultation_type", R.id.radioStandart));

        // Starts the 'c', 'e', 'd' loading chain in both modes, so the hidden radios in follow-up
        // mode are still labelled.
        loadUserPacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen but keeps the saved draft for the next launch.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

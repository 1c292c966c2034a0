/*
 * Lets the user complete their profile (birth date, sex, allergies, medical history, regular
 * medication), sends it to the server, and stores the returned user. onCreate loads the stored
 * user JSON. It then either reads the cached catalogue list or starts CatalogueLoader, whose
 * onLoadFinished callback fills the sex spinner and birth date field. The date picker updates
 * birthCalendar and the text field. On send, validateFields runs first, then copyFormToUser, then
 * sendUpdate. communicationCompleted saves the returned user and finishes with RESULT_OK.
 */
package com.belrovo.mydoctor.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker

import com.google.gson.Gson
import com.belrovo.mydoctor.R
import com.belrovo.mydoctor.helper.CatalogueLoader
import com.belrovo.mydoctor.helper.CommonUtils
import com.belrovo.mydoctor.communication.ICommunicationCompleted
import com.belrovo.mydoctor.communication.WebService
import com.belrovo.mydoctor.communication.request.CompleteProfileRequest
import com.belrovo.mydoctor.communication.response.LoginResponse
import com.belrovo.mydoctor.communication.response.Response
import com.belrovo.mydoctor.model.Catalogue
import com.belrovo.mydoctor.model.User

import kotlinx.android.synthetic.main.activity_complete_profile.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CompleteProfileActivity : AppCompatActivity(), CatalogueLoader.CatalogueHost, ICommunicationCompleted {

    private var datePicker: DatePickerDialog? = null
    private var catalogues: List<Catalogue> = ArrayList()
    private var user: User = User()
    private val displayFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val apiFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private var birthCalendar: Calendar = Calendar.getInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_profile)

        // The !! throws if the activity's theme provides no support action bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        val gson = Gson()
        val settings = getSharedPreferences("userData", Context.MODE_PRIVATE)
        // A user must already be stored under "userInfo"; later steps call its getters and
        // getPatient() without null checks.
        user = gson.fromJson(settings.getString("userInfo", ""), User::class.java)

        val prefs = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE)
        // The cached list is used only when this key exists; otherwise the spinner and birth date
        // are filled later by onLoadFinished.
        if (prefs.contains("I")) {
            catalogues = gson.fromJson(prefs.getString("G", ""), SavedCatalogueListToken().type)
            setupSexSpinner()
            loadBirthdate()

        } else {
            CatalogueLoader(this).loadCatalogues()
        }

        initDatePicker()

        buttonSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The form is copied into user only after validation passes, because the request
                // sent by sendUpdate wraps that same user object.
                if (validateFields()) {
                    copyFormToUser()
                    sendUpdate()
                }
            }
        })
    }

    /**
     * Writes the server's user back under the key read in onCreate, so later reads see the updated
     * profile.
     */
    private fun saveUser(response: LoginResponse) {
        val settings = getSharedPreferences("userData", Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("userInfo", Gson().toJson(response.user))
        editor.apply()
    }

    override fun getContext(): Context {
        return this
    }

    private fun copyFormToUser() {
        try {
            // Converts the display date to the API format, e.g. "25/12/1990" becomes "1990-12-25".
            // On a parse failure the previous birthdate is kept and still sent.
            user.setBirthdate(apiFormat.format(displayFormat.parse(editTextBirthDate.text.toString())))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Assumes the spinner positions match the catalogues list order, as built by
        // setupSexSpinner.
        user.setPerson_sex_id(catalogues[spinnerSex.selectedItemPosition].id)
        user.getPatient().setMedical_allergy(editTextAllergy.text.toString())
        user.getPatient().setMedical_history(editTextMedicalHistory.text.toString())
        user.getPatient().setMedical_regular_medication(editTextRegularMedication.text.toString())
    }


    private fun initDatePicker() {
        editTextBirthDate.setOnClickListener { if (datePicker != null) datePicker!!.show() }

        val calendar = Calendar.getInstance()
        // The picker opens on today's date, not on the stored birth date.
        datePicker = DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                birthCalendar = Calendar.getInstance()
                // DatePicker months are zero-based, like Calendar's, so month is passed unchanged.
                birthCalendar.set(year, month, dayOfMonth)
                editTextBirthDate.setText(displayFormat.format(birthCalendar.time))
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

    }

    /**
     * Parses the stored API date, e.g. "1990-12-25", shows "25/12/1990" and sets birthCalendar,
     * which the age check relies on.
     */
    private fun loadBirthdate() {
        if (user.getBirthdate() != null) {
            try {
                val date = apiFormat.parse(user.getBirthdate())
                birthCalendar = Calendar.getInstance()
                birthCalendar.time = date
                editTextBirthDate.setText(displayFormat.format(date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
    }

    private fun setupSexSpinner() {

        val sexList = arrayOfNulls<String>(catalogues.size)
        var selectedIdx = 0
        for (i in catalogues.indices) {
            sexList[i] = catalogues[i].getName()

            // If several catalogues match, the last one wins; with no match, position 0 is
            // selected.
            if (user.getPerson_sex_id() != null) {
                val sex_id = user.getPerson_sex_id()
                val catalogue_id = catalogues[i].id

                if (sex_id != null && sex_id == catalogue_id) {
                    selectedIdx = i
                }
            }
        }

        spinnerSex.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sexList)
        spinnerSex.setSelection(selectedIdx)
    }


    private fun validateFields(): Boolean {

        // Errors are cleared first so that only the current failure is shown.
        textInputBirthDate.error = null
        editTextAllergy.error = null

        // The checks run in order and only the first failing one is reported. msg keeps -1 only on
        // the success path, which returns before the Snackbar.
        var msg = -1
        if (editTextBirthDate.text.toString().trim { it <= ' ' }.isEmpty()) {
            msg = R.string.BirthaAteRequired
            textInputBirthDate.error = getString(msg)
        } else if (editTextAllergy.text.toString().trim { it <= ' ' }.isEmpty()) {
            msg = R.string.AllergyRequired
            editTextAllergy.error = getString(R.string.AllergyRequired)

        } else if (CommonUtils.getAge(birthCalendar) < 14) {
            msg = R.string.BadAge
            textInputBirthDate.error = getString(msg)
        } else {
            return true
        }


        val snack = Snackbar.make(findViewById(android.R.id.content), getString(msg), 5000)
        snack.show()
        return false
    }

    /**
     * Called once CatalogueLoader has stored the catalogues; it re-reads them from preferences
     * before filling the form.
     */
    override fun onLoadFinished() {
        val prefs = getSharedPreferences("cataloguesData", Context.MODE_PRIVATE)
        catalogues = Gson().fromJson(prefs.getString("G", ""), CatalogueListToken().type)
        loadBirthdate()
        setupSexSpinner()
    }

    private fun sendUpdate() {
        val type = LoginResponseToken().type
        // The type token tells WebService how to deserialize the reply into a LoginResponse; the
        // loading string is passed along as its message.
        val webservice = WebService(WebService.PUT_TASK, this, getString(R.string.loading), type)
        webservice.addObjectParameter(CompleteProfileRequest(user))
        // The patient id replaces %s in the update URL.
        webservice.execute(String.format(WebService.SERVER + "//api/user/patient/updateMinimum/%s", user.getPatient().getId()))
    }

    override fun communicationCompleted(response: Response<*>) {
        // Any code other than 200 shows the server message and keeps the screen open for another
        // try.
        if (response.getCode() != 200) {
            val snack = Snackbar.make(findViewById(android.R.id.content), response.getMessage(), 5000)
            snack.show()
        } else {
            saveUser(response.getObject() as LoginResponse)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun communicationCompleted(response: Response<*>, type: Char) {
        TODO("not implemented")
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button closes this screen without sending anything.
            android.R.id.home ->
                finish()
        }
        return super.onOptionsItemSelected(item)
    }

}

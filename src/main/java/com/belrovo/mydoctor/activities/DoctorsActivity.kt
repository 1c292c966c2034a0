package com.belrovo.mydoctor.activities

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import com.google.gson.reflect.TypeToken
import com.belrovo.mydoctor.AppResources
import com.belrovo.mydoctor.R
import com.belrovo.mydoctor.adapters.DoctorAdapter
import com.belrovo.mydoctor.adapters.HintSpinnerAdapter
import com.belrovo.mydoctor.communication.ICommunicationCompleted
import com.belrovo.mydoctor.communication.WebService
import com.belrovo.mydoctor.communication.response.MedicosResponse
import com.belrovo.mydoctor.communication.response.Response
import com.belrovo.mydoctor.communication.response.SpecialitiesResponse
import com.belrovo.mydoctor.model.Medico
import com.belrovo.mydoctor.model.Speciality

/**
 * Lists doctors by medical speciality: specialities fill the spinner first, and choosing one loads
 * its doctors into the recycler view.
 */
class DoctorsActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener, ICommunicationCompleted {

    // Array to handle the specialities
    private var specialities: List<Speciality>? = ArrayList()

    // Array to handle the shown doctors
    private var medicos: MutableList<Medico> = ArrayList()

    // Doctors adapters to manage the list of doctors on the recycler view
    private val doctorsAdapter = DoctorAdapter(medicos, this)


    /* Web request utils */

    // Get the list of doctors for the given medical specialty
    private fun loadDoctors(specialityId: Int) {
        // The anonymous TypeToken subclass keeps the full response type at runtime so Gson can
        // deserialize into MedicosResponse.
        val type = object : TypeToken<MedicosResponse>() {}.getType()
        val webService = WebService(WebService.GET_TASK, this, getString(R.string.loading), type)
        // %s prints the Int id in decimal, so speciality 7 requests ".../medicos/7".
        webService.execute(String.format(WebService.SERVER + "//api/user/patient/medicos/%s", specialityId))
    }

    // Get the medical specialties from the server to populate the spinner
    private fun loadSpecialities() {
        val type = object : TypeToken<SpecialitiesResponse>() {}.getType()
        // The 'E' tag is what the two-argument communicationCompleted checks for; a result without
        // it is ignored there.
        val webService = WebService(WebService.GET_TASK, this, getString(R.string.loading),
                'E', type)
        webService.execute(WebService.SERVER + "//api/catalog/speciality?orderby_name=ASC")
    }


    /* Interface methods */

    private fun populateSpecialitySpinner() {
        // Spinner rows follow the order of this list; onItemSelected relies on that order to map a
        // row back to its id.
        // Get the speciality names to bind them
        val spinnerArray = Array(specialities!!.size, {specialities!![it].name})
        val spinnerArrayAdapter = ArrayAdapter<String>(this, R.layout.item_spinner_multiline, spinnerArray)
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_multiline)
        val spinner: Spinner = findViewById(AppResources.ResourceIds.spinnerSpeciality)
        spinner.adapter = HintSpinnerAdapter(spinnerArrayAdapter,
                R.layout.speciallity_spinner_doctors_nothing_selected, this)
    }


    /* Communication Completed method */

    override fun communicationCompleted(response: Response<*>?) {
        // Check the code to determine if there was an error
        when(response?.code) {
            200 -> {
                val relative: RelativeLayout = findViewById(AppResources.ResourceIds.relativeDoctors2)
                relative.visibility = View.GONE
                val recyclerView: RecyclerView = findViewById(AppResources.ResourceIds.recyclerView)
                recyclerView.visibility = View.VISIBLE
                // Get the response and bind the new list of doctors to the recycler view
                val medicosResponse: MedicosResponse = response!!.getObject() as MedicosResponse
                // The adapter was built with the original list reference, so reassigning medicos
                // alone would leave it on the old list; setDoctors hands over the new one.
                medicos = medicosResponse.medicos
                doctorsAdapter.setDoctors(medicos)
                return
            }
            else -> {
                // Show an error Snackbar
                val mainView = this.findViewById<View>(android.R.id.content)
                // Any code other than 200 shows the server message for 5000 ms and closes the
                // screen.
                val snackbar = Snackbar.make(mainView, response!!.message, 5000)
                snackbar.show()
                finish()
                return
            }
        }
    }

    /**
     * Handles the tagged specialities request; results carrying any other tag return without
     * effect.
     */
    override fun communicationCompleted(response: Response<*>?, requestType: Char) {
        if (requestType != 'E') {
            // Only the specialities request is handled here
            return
        }
        // Check the code to determine if there was an error
        when(response?.code) {
            200 -> {
                // Get the response and bind the specialities
                val specialitiesResponse: SpecialitiesResponse = response!!.getObject() as SpecialitiesResponse
                specialities = specialitiesResponse.medicalspecialities
                populateSpecialitySpinner()
                return
            }
            else -> {
                // Show an error Snackbar
                val mainView = this.findViewById<View>(android.R.id.content)
                val snackbar = Snackbar.make(mainView, response!!.message, 5000)
                snackbar.show()
                finish()
                return
            }
        }
    }

    /**
     * Also what this.context returns in onCreate, so the layout manager gets the activity itself.
     */
    override fun getContext(): Context {
        return this
    }


    /* Activity and display methods */

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_doctors)

        // Load the specialities to populate the spinner
        loadSpecialities()

        // Set the recycler view to manage the list of doctors from the server
        val layoutManager = LinearLayoutManager(this.context)
        val recyclerView: RecyclerView = findViewById(AppResources.ResourceIds.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = doctorsAdapter

        // Set listener for the spinner
        val spinner: Spinner = findViewById(AppResources.ResourceIds.spinnerSpeciality)
        spinner.onItemSelectedListener = this
    }

    /**
     * Row 0 is the hint, so row n maps to specialities[n - 1]; selecting row 3 loads speciality
     * index 2.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first position is the hint row
        if (position == 0)
            return

        // Send request with the selected speciality id
        loadDoctors(specialities!![position-1].id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("not implemented")
    }

    /**
     * The home arrow closes the screen; the item is still passed to the superclass, whose result
     * is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}

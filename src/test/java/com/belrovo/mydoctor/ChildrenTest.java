/*
 * Robolectric tests drive the children screens end to end: from the signed-in main screen through
 * the drawer's profile entry to the children list, then to the child profile, the add or edit form
 * and its second step. The private helpers build on one another. openChildren ends in loaded,
 * which polls the list adapter's count; openChild clicks a row and waits for the profile's name
 * text. form waits until the form's catalogues fill the sex spinner, and send replays results
 * innermost first. Every test starts from a backend that holds one child, which is why
 * openChildren waits for exactly one row.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.AddChild2Activity;
import com.belrovo.mydoctor.activities.AddChild3Activity;
import com.belrovo.mydoctor.activities.AddChild4Activity;
import com.belrovo.mydoctor.activities.AddChildActivity;
import com.belrovo.mydoctor.activities.ChildActivity;
import com.belrovo.mydoctor.activities.ChildrenActivity;
import com.belrovo.mydoctor.model.Patient;
import com.belrovo.mydoctor.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChildrenTest extends AppTest {

    /**
     * Picks the profile item in the navigation drawer and waits until the see-children button
     * exists and is shown before clicking it. It then takes the ChildrenActivity that click
     * started and returns it once its list has exactly one row, so callers can rely on the single
     * stored child.
     */
    private static ChildrenActivity openChildren(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        waitUntil(() -> main.findViewById(R.id.buttonViewSeeChilds) != null
                && main.findViewById(R.id.buttonViewSeeChilds).isShown());
        main.findViewById(R.id.buttonViewSeeChilds).performClick();
        return loaded(next(main, ChildrenActivity.class), 1);
    }

    /**
     * Polls until the adapter reports exactly rows items, then settles before returning, so that
     * row lookups that follow see bound view holders. It returns the same activity so calls can be
     * chained, as in openChildren and the reloaded list of the last test.
     */
    private static ChildrenActivity loaded(ChildrenActivity children, int rows) {
        waitUntil(() -> list(children).getAdapter().getItemCount() == rows);
        settle();
        return children;
    }

    private static RecyclerView list(Activity children) {
        return children.findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no bound holder. Callers
     * must therefore have waited for the list with loaded, or this throws a NullPointerException.
     */
    private static View row(Activity children, int position) {
        return list(children).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A name text longer than zero is the sign that the child's details reached the profile
     * screen. Assertions on visibleTexts run only after that point.
     */
    private static ChildActivity openChild(ChildrenActivity children, int position) {
        row(children, position).performClick();
        ChildActivity child = next(children, ChildActivity.class);
        waitUntil(() -> text(child, R.id.textViewName).length() > 0);
        return child;
    }

    /**
     * A non-null sex spinner adapter marks the end of the form's catalogue loading. Tests read
     * spinner selections, such as the default country, right after this returns.
     */
    private static AddChildActivity form(Activity from) {
        AddChildActivity form = next(from, AddChildActivity.class);
        waitUntil(() -> spinner(form, R.id.spinnerSex).getAdapter() != null);
        return form;
    }

    /**
     * Clicking the step-two FAB sends the child, and the helper waits for that step to finish.
     * Results are then handed back innermost first, from step two to the form and then from the
     * form to the opener, following the back stack. The opener is the list when adding and the
     * child profile when editing.
     */
    private static void send(Activity opener, AddChildActivity form, AddChild3Activity step2) {
        step2.findViewById(R.id.fab).performClick();
        waitUntil(step2::isFinishing);
        returnTo(form, step2);
        returnTo(opener, form);
    }

    // The list shows each child with picture, name and birth date; the FAB adds a child,
    // loading the catalogues when none are stored.
    @Test
    public void listShowsTheChildren() {
        ChildrenActivity children = openChildren(signIn());
        // The single stored child's row shows exactly two visible texts: the full name, then the
        // birth date as dd/MM/yyyy.
        assertEquals(Arrays.asList("Pablo García Pérez", "03/09/2016"), visibleTexts(row(children, 0)));
        assertEquals(R.drawable.ic_picture_perfil, picture(row(children, 0), R.id.imageView));
        assertFalse(children.findViewById(R.id.textViewAddChildren).isShown());
        children.getSharedPreferences("cataloguesData", 0).edit().clear().commit();
        children.findViewById(R.id.fab).performClick();
        assertEquals("España", spinner(form(children), R.id.spinnerCountry).getSelectedItem());
    }

    // The child profile shows the child's fields; Delete asks and deletes, and the list reloads empty.
    @Test
    public void childProfileShowsAndDeletes() {
        ChildrenActivity children = openChildren(signIn());
        // Position 0 is the only row here, so the profile belongs to the one stored child.
        ChildActivity child = openChild(children, 0);
        List<String> texts = visibleTexts(child);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pablo García Pérez", "03/09/2016", "Hombre",
                "Place of birth: Madrid", "Address: Calle Mayor 1, 28013, Madrid", "Country: España", "Province: Madrid", "Height: 130 cm", "Weight: 28 kg",
                "Race: Caucásica", "Skin phototype: Tipo II", "Sporting habits: Regular", "Studies: Primarios",
                child.getString(R.string.HavePrivateInsurance), "Medical history: Asma leve", "Toxic habits: No data",
                "Vaccine schedule: Al día")));
        // The women-only section stays hidden for a child shown as Hombre.
        assertFalse(child.findViewById(R.id.linearWoman).isShown());
        assertEquals(R.drawable.ic_picture_perfil, picture(child.getWindow().getDecorView(), R.id.imageViewProfile));

        // The delete menu item opens a confirmation AlertDialog whose message is WantDelete. Its
        // positive button performs the delete, after which the profile finishes.
        shadowOf(child).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(child.getString(R.string.WantDelete),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(child::isFinishing);
        synchronized (backend) { // the reload waits: the list shows no stale row meanwhile
            returnTo(children, child);
            assertEquals(0, list(children).getChildCount());
        }
        // Once the lock on backend is released, the reload completes with zero rows and the
        // add-children hint appears.
        waitUntil(() -> children.findViewById(R.id.textViewAddChildren).isShown());
        assertEquals(0, list(children).getAdapter().getItemCount());
    }

    // Adding a child in two steps refuses each rule, Back keeps the typing, the list shows the child.
    @Test
    public void addChildInTwoSteps() {
        ChildrenActivity children = openChildren(signIn());
        children.findViewById(R.id.fab).performClick();
        AddChildActivity form = form(children);
        // Each refuses call checks one required field, in the order the form validates them: name,
        // surname, place of birth, birth date, then a valid age. Each field is filled only after
        // its refusal is seen.
        refuses(form, R.id.imageViewNext, R.string.NameRequired);
        type(form, R.id.editTextName, "Lucía");
        refuses(form, R.id.imageViewNext, R.string.SurameRequired);
        type(form, R.id.editTextSurname, "García");
        type(form, R.id.editTextSurname2, "Ruiz");
        refuses(form, R.id.imageViewNext, R.string.PlaceOfBirthRequired);
        type(form, R.id.editTextPlaceOfBirth, "Bilbao");
        refuses(form, R.id.imageViewNext, R.string.BirthaAteRequired);
        // A birth date fifteen years back, on 1 January, is refused as BadChildAge.
        pickDate(form, R.id.editTextBirthDate, Calendar.getInstance().get(Calendar.YEAR) - 15, 0, 1);
        refuses(form, R.id.imageViewNext, R.string.BadChildAge);
        pickDate(form, R.id.editTextBirthDate, 2020, 1, 10);
        select(form, R.id.spinnerSex, 0);
        assertEquals("España", spinner(form, R.id.spinnerCountry).getSelectedItem());
        select(form, R.id.spinnerCountry, 7);
        assertFalse(form.findViewById(R.id.spinnerProvince).isShown());
        select(form, R.id.spinnerCountry, 3);
        select(form, R.id.spinnerProvince, 5);
        form.findViewById(R.id.imageViewNext).performClick();

        AddChild3Activity first = next(form, AddChild3Activity.class);
        assertTrue(first.findViewById(R.id.linearWoman).isShown());
        refuses(first, R.id.fab, R.string.AllergyRequired);
        type(first, R.id.editTextAllergy, "Polen");
        refuses(first, R.id.fab, R.string.VaccineRequired);
        first.findViewById(R.id.imageViewBack).performClick();
        returnTo(form, first);
        assertEquals("Lucía", text(form, R.id.editTextName));
        form.findViewById(R.id.imageViewNext).performClick();

        AddChild3Activity second = next(form, AddChild3Activity.class);
        assertEquals("Polen", text(second, R.id.editTextAllergy));
        type(second, R.id.editTextVaccineSchedule, "Al día");
        send(children, form, second);
        // After sending, the list reloads to two rows, and the new child is the second row.
        loaded(children, 2);
        assertEquals(Arrays.asList("Lucía García Ruiz", "10/02/2020"), visibleTexts(row(children, 1)));
        // The girl's row uses a different drawable from the one on the first child's row.
        assertEquals(R.drawable.ic_picture_perfil2, picture(row(children, 1), R.id.imageView));
        List<String> texts = visibleTexts(openChild(children, 1));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mujer", "Place of birth: Bilbao",
                "Province: Bizkaia", "Allergies: Polen", "Vaccine schedule: Al día", "Menarche: No")));
    }

    // Edit opens the same two steps filled from the child, titled EditChild, and sending updates it.
    @Test
    public void editChildInTwoSteps() {
        ChildrenActivity children = openChildren(signIn());
        ChildActivity child = openChild(children, 0);
        // Edit reuses AddChildActivity filled from the shown child, with the title EditChild
        // instead of the add title.
        shadowOf(child).clickMenuItem(R.id.action_edit);
        AddChildActivity form = form(child);
        assertEquals(form.getString(R.string.EditChild), form.getSupportActionBar().getTitle());
        assertEquals("Pablo", text(form, R.id.editTextName));
        assertEquals("03/09/2016", text(form, R.id.editTextBirthDate));
        assertEquals("Hombre", spinner(form, R.id.spinnerSex).getSelectedItem());
        assertEquals("Madrid", spinner(form, R.id.spinnerProvince).getSelectedItem());
        type(form, R.id.editTextName, "Pablito");
        form.findViewById(R.id.imageViewNext).performClick();

        AddChild3Activity step2 = next(form, AddChild3Activity.class);
        // The edit flag travels as the "edit" extra into step two. Step two is also filled from
        // the child: its allergy, numeric weight and height, race, skin type, habits, studies and
        // insurance.
        assertTrue(step2.getIntent().getBooleanExtra("edit", false));
        assertEquals("Ninguna", text(step2, R.id.editTextAllergy));
        assertEquals(Arrays.asList(28, 130, "Caucásica", "Tipo II", "Regular", "Primarios"),
                selectedItems(step2, R.id.spinnerWeight, R.id.spinnerHeight, R.id.spinnerRace, R.id.spinnerSkin,
                        R.id.spinnerSportHabits, R.id.spinnerStudies));
        assertTrue(((CheckBox) step2.findViewById(R.id.checkboxPrivateInsurance)).isChecked());
        assertFalse(step2.findViewById(R.id.linearWoman).isShown());
        type(step2, R.id.editTextAllergy, "Polen");
        // Here the opener passed to send is the child profile, which itself finishes after the
        // update. The list is reached by a further returnTo and still holds one row, now carrying
        // the new name.
        send(child, form, step2);
        waitUntil(child::isFinishing);
        returnTo(children, child);
        loaded(children, 1);
        assertEquals("Pablito García Pérez", visibleTexts(row(children, 0)).get(0));
        assertTrue(visibleTexts(openChild(children, 0)).contains("Allergies: Polen"));
    }

    // AddChild2 and AddChild4, started with the extras they read, do their own step.
    @Test
    public void addressAndNotesStepsRunWhenStarted() {
        MainActivity main = signIn();
        ChildrenActivity children = openChildren(main);
        // The row click only queues the ChildActivity intent. Its "child" extra is read without
        // launching that screen, to feed AddChild2 with the stored child.
        row(children, 0).performClick();
        User stored = shadowOf(children).getNextStartedActivity().getParcelableExtra("child");
        Intent intent = new Intent(main, AddChild2Activity.class).putExtra("child", stored).putExtra("edit", true);
        // resolveActivity being non-null shows the manifest declares the step, so it can be
        // started by an intent.
        assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
        AddChild2Activity address = start(AddChild2Activity.class, intent);
        editAddress(address);
        // After the address is edited, the step starts AddChild3 with the edit flag kept. The
        // child it forwards carries the new home address and city id 3.
        AddChild3Activity step3 = next(address, AddChild3Activity.class);
        assertTrue(step3.getIntent().getBooleanExtra("edit", false));
        User sent = step3.getIntent().getParcelableExtra("child");
        assertEquals("Calle Sol 2", sent.getHome_address());
        assertEquals(Integer.valueOf(3), sent.getHome_city_id());

        // The girl is built directly, with an empty Patient attached and person_sex_id 1.
        // AddChild4 shows the women-only section for her, with menarche preset to No.
        User girl = new User();
        girl.setPatient(new Patient());
        girl.setName("Marta");
        girl.setSurname1("García");
        girl.setSurname2("Ruiz");
        girl.setBirthdate("2019-06-01");
        girl.setPerson_sex_id(1);
        intent = new Intent(main, AddChild4Activity.class).putExtra("child", girl);
        assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
        AddChild4Activity notes = start(AddChild4Activity.class, intent);
        assertTrue(notes.findViewById(R.id.linearWoman).isShown());
        assertEquals("No", spinner(notes, R.id.spinnerMenarche).getSelectedItem());
        refuses(notes, R.id.fab, R.string.AllergyRequired);
        type(notes, R.id.editTextAllergy, "Ninguna");
        type(notes, R.id.editTextVaccineSchedule, "Al día");
        notes.findViewById(R.id.fab).performClick();
        waitUntil(notes::isFinishing);
        // The notes step finishes with this result code after it sends the child.
        assertEquals(222, shadowOf(notes).getResultCode());
        // The notes step was not started from the list, so a fresh ChildrenActivity is built. It
        // should now load two rows, with the new girl second.
        ChildrenActivity reloaded = loaded(Robolectric.buildActivity(ChildrenActivity.class).setup().get(), 2);
        assertEquals(Arrays.asList("Marta García Ruiz", "01/06/2019"), visibleTexts(row(reloaded, 1)));
        List<String> texts = visibleTexts(openChild(reloaded, 1));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mujer", "Allergies: Ninguna", "Menarche: No"))
                && texts.stream().anyMatch(line -> line.startsWith("Country:")));
    }
}

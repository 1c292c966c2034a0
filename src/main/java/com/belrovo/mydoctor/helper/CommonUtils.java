/*
 * Static helpers: an age from a birth date, ending the stored session, an email pattern check, a
 * MIME type from a URL's extension and HTML parsing across API levels.
 */
package com.belrovo.mydoctor.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.IntroActivity;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Year difference, minus one when today's day of year is earlier than the birth's; e.g. born
     * on day 200 of 1990, on day 150 of 2020 gives 30 - 1 = 29. A null date gives 0.
     */
    public static int getAge(Calendar dob) {
        int age = 0;
        if (dob != null) {
            Calendar today = Calendar.getInstance();
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
        }
        return age;
    }

    /**
     * Removes the session keys and the consultation draft, leaving other "userData" entries, then
     * opens the intro screen as a new task with the back stack cleared.
     */
    public static void logout(Context context) {
        SharedPreferences userData = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor userDataEditor = userData.edit();
        userDataEditor.remove("userInfo");
        userDataEditor.remove("token");
        userDataEditor.remove("refresh_token");
        userDataEditor.remove("draft_consultation");
        userDataEditor.apply();
        Toast.makeText(context, context.getString(R.string.sessionExpired), Toast.LENGTH_LONG).show();
        Intent introActivity = new Intent(context, IntroActivity.class);
        introActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        introActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(introActivity);
    }

    public static boolean isValidEmail(String target) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(target);
        return (matcher.matches());
    }

    public static String getMimeType(String url) {
        // Text after the last dot is the extension: "photo.jpg" gives "jpg" and then "image/jpeg";
        // "x.jpg?s=1" gives "jpg?s=1", which maps to null.
        String[] separated = url.split("\\.");
        String type = separated[separated.length - 1];
        if (type != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        }
        return null;
    }

    public static Spanned fromHtml(String html){
        Spanned result;
        // From API 24 the flag form is used; FROM_HTML_MODE_LEGACY parses like the older
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            @SuppressWarnings("deprecation")
            Spanned legacy = Html.fromHtml(html);
            result = legacy;
        }
        return result;
    }
}

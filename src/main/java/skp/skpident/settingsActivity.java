/*
 * Settings form over the "spFile" preferences. onCreate loads each value with a default, builds
 * one checkbox per stored antenna name, and shows the stored reader. save writes everything back
 * in one commit and then closes the screen. Antenna names are only read here, while the enabled
 * flags are rewritten by position in checkbox order. Forgetting the reader only marks the choice
 * until save, so leaving without saving keeps the stored reader.
 */
package skp.skpident;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits what MainActivity reads from the "spFile" preferences: the portal's domain, key and
 * language, manual mode, the scan button, the reader's antennas and the stored reader.
 */
public class settingsActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private EditText domain;
    private EditText key;
    private EditText lang;
    private CheckBox manuel;
    private CheckBox scanButton;
    private LinearLayout antennas;
    private TextView scannerName;
    /**
     * Set by the forget button, and only save acts on it.
     */
    private boolean forgetScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ScreenInsets.apply(this);
        sharedPref = getSharedPreferences("spFile", MODE_PRIVATE);

        domain = findViewById(R.id.domain);
        key = findViewById(R.id.key);
        lang = findViewById(R.id.lang);
        manuel = findViewById(R.id.manuel);
        scanButton = findViewById(R.id.scanButton);
        antennas = findViewById(R.id.antennas);
        scannerName = findViewById(R.id.scannerName);

        // The defaults apply when a key was never stored, so a fresh install shows demo, 1234 and
        // en.
        domain.setText(sharedPref.getString("domain", "demo"));
        key.setText(sharedPref.getString("key", "1234"));
        lang.setText(sharedPref.getString("lang", "en"));
        manuel.setChecked(sharedPref.getBoolean("manuel", false));
        scanButton.setChecked(sharedPref.getBoolean("scanButton", true));

        // One checkbox per stored antenna name, ticked from the flag at the same place.
        String[] names = sharedPref.getString("antennaNames", "").split(";");
        // An empty string splits into a single empty element, which the loop skips, so with no
        // stored antennas no box is added.
        String[] enabled = sharedPref.getString("antennaEnabled", "").split(";");
        for (int i = 0; i < names.length; i++) {
            if (names[i].isEmpty())
                continue;
            CheckBox antenna = new CheckBox(this);
            antenna.setText(names[i]);
            // If no flag exists at that position, for example two names but only one flag, the box
            // is left unticked.
            antenna.setChecked(i < enabled.length && "true".equals(enabled[i]));
            antennas.addView(antenna);
        }

        // The stored reader value "null" means no reader, so the stored name is shown only while a
        // reader is stored.
        showScanner("null".equals(sharedPref.getString("scanner", "null")) ? "" : sharedPref.getString("scannerName", ""));
        findViewById(R.id.forgetScanner).setOnClickListener(view -> {
            forgetScanner = true;
            // Only the label changes now. The preferences keep the reader until save.
            showScanner("");
        });
        findViewById(R.id.save).setOnClickListener(view -> save());
    }

    private void showScanner(String name) {
        scannerName.setText(name.isEmpty() ? "No scanner" : "Scanner: " + name);
    }

    private void save() {
        // Builds the flags in child order. For example, a ticked box followed by an unticked one
        // gives "true;false;".
        String antennaEnabled = "";
        for (int i = 0; i < antennas.getChildCount(); i++)
            antennaEnabled += ((CheckBox) antennas.getChildAt(i)).isChecked() + ";";

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("domain", domain.getText().toString());
        editor.putString("key", key.getText().toString());
        editor.putString("lang", lang.getText().toString());
        editor.putBoolean("manuel", manuel.isChecked());
        editor.putBoolean("scanButton", scanButton.isChecked());
        editor.putString("antennaEnabled", antennaEnabled);
        if (forgetScanner) {
            // Writes the text "null", the same marker onCreate checks for, instead of removing the
            // key.
            editor.putString("scanner", "null");
            editor.putString("scannerName", "");
        }
        // commit writes synchronously, so the values are stored before finish returns to the
        // previous screen.
        editor.commit();
        finish();
    }
}

/*
 * Checks a typed PIN against the stored one: a match opens PrefsActivity and finishes this screen,
 * anything else shows a short toast and leaves it open.
 */
package nl.melvono.cclauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;

/**
 * Guards the settings: only the stored PIN opens PrefsActivity.
 */
public class PinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        final EditText pinInput = findViewById(R.id.pin_input);
        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compared by exact string equality; if the stored PIN is empty or null no entry
                // can match, since only non-empty entries are compared.
                String pin = pinInput.getText().toString();
                // An empty entry never opens the settings.
                if (!pin.isEmpty() && pin.equals(Preferences.getInstance().getPrefPin())) {
                    startActivity(new Intent(PinActivity.this, PrefsActivity.class));
                    finish();
                } else {
                    Globals.getInstance().ShowToastNow("Wrong PIN!", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}

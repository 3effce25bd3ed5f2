/*
 * Lets the user type a country code, stores it upper-cased through AppApplication, and then starts
 * SplashActivity.
 */
package in.live.radiofm.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;

public class CountryCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        final EditText countryCode_et = findViewById(R.id.country_code_et);
        Button save_btn = findViewById(R.id.save_country_code_btn);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input only shows a toast. Other input is stored
                // upper-cased but not trimmed, so " in " is saved as " IN ".
                if (countryCode_et.getText().toString().trim().length() != 0) {
                    AppApplication.getInstance().setCountryCode(countryCode_et.getText().toString().toUpperCase());
                    // The splash screen is started without finishing this one, so this screen
                    // stays on the back stack.
                    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                } else {
                    Toast.makeText(CountryCodeActivity.this, "22 country code tan bhar lai...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

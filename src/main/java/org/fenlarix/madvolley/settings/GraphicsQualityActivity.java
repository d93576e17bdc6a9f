package org.fenlarix.madvolley.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;

public class GraphicsQualityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfxquality);
        final Spinner spinner = findViewById(R.id.gqSpinner);
        // The order of R.array.graphics must match the GRAPHICS_HIGH - position mapping used when
        // reading and writing the quality.
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this,
                R.array.graphics, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Quality runs from low to high and maps to spinner position GRAPHICS_HIGH - gq, so high
        // is position 0 and low is position 2; the default high applies only when the extra is
        // absent.
        int gq = getIntent().getExtras().getInt(Constants.INTENT_EXTRAS_RECOMMENDED_GQ, Constants.GRAPHICS_HIGH);
        int pos = Constants.GRAPHICS_HIGH - gq;
        
        // spinner entries run from highest to lowest quality
        try {
            // A position outside the adapter's range is ignored, leaving the spinner on its
            // default entry.
            spinner.setSelection(pos);
        }
        catch(Exception ex) {
        }
        
        Button ok = findViewById(R.id.gqButtonOk);
        ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Reverses the mapping used at load; a position with no quality from low to high
                // reports a cancel instead of an out-of-range value.
                int gq = Constants.GRAPHICS_HIGH - spinner.getSelectedItemPosition();
                if ( gq > Constants.GRAPHICS_HIGH || gq < Constants.GRAPHICS_LOW) {
                    setResult(RESULT_CANCELED);
                }
                else {
                    setResult(RESULT_OK, new Intent().putExtra(Constants.INTENT_EXTRAS_RECOMMENDED_GQ, gq));
                }
				finish();
			}
		});
        
        Button cancel = findViewById(R.id.gqButtonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    }
}

package org.fenlarix.madvolley.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import org.fenlarix.madvolley.R;

public class GraphicsQualityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfxquality);
        final Spinner spinner = (Spinner)findViewById(R.id.gqSpinner);
        // The order of R.array.graphics must match the 3 - position mapping used when reading and
        // writing the quality.
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this,
                R.array.graphics, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Quality runs 1 to 3 and maps to spinner position 3 - gq, so quality 3 is position 0 and
        // quality 1 is position 2; the default 3 applies only when the extra is absent.
        int gq = getIntent().getExtras().getInt("recommendedGraphicsQuality", 3);
        int pos = 3 - gq;
        
        // spinner entries run from highest to lowest quality
        try {
            // A position outside the adapter's range is ignored, leaving the spinner on its
            // default entry.
            spinner.setSelection(pos);
        }
        catch(Exception ex) {
        }
        
        Button ok = (Button)findViewById(R.id.gqButtonOk);
        ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Reverses the mapping used at load; a position with no quality in 1..3 reports a
                // cancel instead of an out-of-range value.
                int gq = 3 - spinner.getSelectedItemPosition();
                if ( gq > 3 || gq < 1) {
                    setResult(RESULT_CANCELED);
                }
                else {
                    setResult(RESULT_OK, new Intent().putExtra("recommendedGraphicsQuality", gq));
                }
				finish();
			}
		});
        
        Button cancel = (Button)findViewById(R.id.gqButtonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
    }
}

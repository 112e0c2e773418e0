/*
 * Shows the latest alert's text, search query and link, taken from the extras of the intent that
 * started or reopened this screen, and opens the link in a browser when it is tapped.
 */
package uk.co.obratra.FBGroupAlerts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {

	TextView tvText;
	TextView tvQuery;
	TextView tvUrl;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tvText = (TextView) findViewById(R.id.tvText);
		tvQuery = (TextView) findViewById(R.id.tvQuery);
		tvUrl = (TextView) findViewById(R.id.tvUrl);

		// Open the alert's link in the browser
		tvUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}

		});
		showAlert(getIntent());
	}

	// A notification tapped while this screen is on top
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with what is shown.
		setIntent(intent);
		showAlert(intent);
	}

	private void showAlert(Intent intent) {
		// A missing extra gives null, which clears its field and makes a link tap do nothing; only
		// a missing text falls back to the placeholder.
		url = intent.getStringExtra("u");
		tvText.setText(intent.hasExtra("t") ? intent.getStringExtra("t") : "Alerts arrive as notifications");
		tvQuery.setText(intent.getStringExtra("q"));
		tvUrl.setText(url);
	}
}

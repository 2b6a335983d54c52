/*
 * Shows a subscription summary for one parking lot and car, using values from the launching
 * intent's extras, then moves on to the certification screen. onCreate fills parkingId, carNumber
 * and the action bar title, and onClick passes those same values forward, so the next screen gets
 * the same lot and car.
 */
package com.fentenix.pas.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.pas.R;

public class SetupSubscribeActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView parkingNameView, payFeeView, billingDateView,
            carNumberView;

    private Button nextButton;

    private String parkingName, parkingId, carNumber, monthlyPrice,
            monthlyBillingDate;

    @Override
    public void onClick(View v) {
        // A reference comparison is enough because this activity listens only to the next button.
        if (nextButton == v) {
            Intent i = new Intent();
            // onCreate set the title to the parking name, so this forwards that name under the
            // same "name" key it arrived with.
            i.putExtra("name", getActionBar().getTitle());
            i.putExtra("parking_id", parkingId);
            i.putExtra("car_number", carNumber);
            i.setClass(this, CertificationActivity.class);
            startActivity(i);
            // Finishing removes this screen from the back stack, so pressing back on the
            // certification screen does not return here.
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.ic_devide);

        setContentView(R.layout.activity_setup_subscribe);
        parkingNameView = (TextView) findViewById(R.id.parking_name);
        carNumberView = (TextView) findViewById(R.id.car_number);
        payFeeView = (TextView) findViewById(R.id.pay_fee);
        billingDateView = (TextView) findViewById(R.id.billing_date);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // These extra keys must match what the sender used. Any extra that is missing comes back
        // as null.
        Intent i = getIntent();
        parkingName = i.getStringExtra("name");
        parkingId = i.getStringExtra("parking_id");
        carNumber = i.getStringExtra("car_number");
        monthlyPrice = i.getStringExtra("monthly_price");
        monthlyBillingDate = i.getStringExtra("monthly_billing_date");
        getActionBar().setTitle(parkingName);

        parkingNameView.setText(parkingName);
        // The fee text starts with the fullwidth yen sign and the price is appended after it, so a
        // price of "200" shows as ¥200.
        payFeeView.setText("\uffe5");
        carNumberView.setText(carNumber);
        payFeeView.append(monthlyPrice);
        billingDateView.setText(monthlyBillingDate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in onCreate just closes this screen; it does not navigate to a
        // parent.
        case android.R.id.home:
            finish();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}

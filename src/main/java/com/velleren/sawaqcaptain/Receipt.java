/*
 * Shows the trip cost passed in the launching intent under "COST". When the captain taps the
 * collect button, it opens the customer rating screen.
 */
package com.velleren.sawaqcaptain;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Receipt extends BaseActivity {
    String cost;
    TextView tv_cost;
    Button btn_collect_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        tv_cost = findViewById(R.id.cost_tv);
        btn_collect_amount = findViewById(R.id.collect_amount_btn);


        // If the extra is missing, cost is null and the view shows no text.
        cost = getIntent().getStringExtra("COST");
        tv_cost.setText(cost);
        btn_collect_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewActivity(Receipt.this, RateCustomer.class);
            }
        });

    }

}

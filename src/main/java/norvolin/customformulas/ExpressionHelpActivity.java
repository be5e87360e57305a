package norvolin.customformulas;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the expression help layout, with an options menu inflated from the expression_help menu
 * resource.
 */
public class ExpressionHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_help);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.expression_help, menu);
        return true;
    }


}

package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that sets up its content once it is created, then loads it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void setupContent();

    public abstract void reloadContent();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupContent();
        reloadContent();
    }
}

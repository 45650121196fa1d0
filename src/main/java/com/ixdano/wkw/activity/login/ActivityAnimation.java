/*
 * Chooses the first real screen from a stored welcome flag. When the flag is already set it opens
 * BookMainActivity. Otherwise it opens ActivityMainView and then sets the flag, so only the very
 * first launch goes there.
 */
package com.ixdano.wkw.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.ixdano.wkw.R;
import com.ixdano.wkw.activity.book.BookMainActivity;
import com.ixdano.wkw.utils.util.SharedUtils;

public class ActivityAnimation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);

        if (SharedUtils.getWelcomeBollean(this)) {

            Intent intent = new Intent(ActivityAnimation.this,
                    BookMainActivity.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(ActivityAnimation.this,
                    ActivityMainView.class);
            startActivity(intent);
            // The flag is set after the intent is started, so every later launch takes the
            // BookMainActivity branch.
            SharedUtils.setWelecomeBollean(getBaseContext(), true);
        }
    }

}
